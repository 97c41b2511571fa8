-- Marks the attachments the next note write (mn_blob_markupblk_add) acts on; ReminderSaveTask
-- sends one call per selected attachment: ?1 1 starts a new set with attachment ?2, 2 adds ?2.
UPDATE blobs SET mark = 0 WHERE ?1 = 1 AND mark != 0;
UPDATE blobs SET mark = 1 WHERE id = ?2;
