-- Writes a note's text and segment markup (ReminderSaveTask). ?1 option bits, ?2 the note,
-- ?3 its folder, ?4 the markup (null: none), ?5 the text when bit 4 is set.
-- Bit 4: new text. Bit 4 or 8: the markup is replaced by ?4. Bit 0x80000: answers the note's
-- second date (NULL reads as 0).
UPDATE objects SET text = COALESCE(?5, ''), modified = strftime('%s', 'now') WHERE (?1 & 4) != 0 AND id = ?2;
DELETE FROM markup WHERE (?1 & 12) != 0 AND id = ?2;
INSERT INTO markup (id, layout) SELECT ?2, ?4 WHERE (?1 & 12) != 0 AND ?4 IS NOT NULL;
SELECT COALESCE(date2, 0) FROM objects WHERE (?1 & 524288) != 0 AND id = ?2;
-- Bit 0x400: the note's attachments marked by mn_blobs_pos_change are deleted.
DELETE FROM blobs WHERE (?1 & 1024) != 0 AND owner = ?2 AND mark = 1;
