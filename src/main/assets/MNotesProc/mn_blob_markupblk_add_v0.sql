-- Writes a note's text and segment markup (ReminderSaveTask). ?1 option bits, ?2 the note,
-- ?3 its folder, ?4 the markup (null: none), ?5 the text when bit 4 or 0x10000 is set.
-- Bit 4: new text. Bit 4 or 8: the markup is replaced by ?4. Bit 0x80000: answers the note's
-- second date (NULL reads as 0). Bit 0x10000 (with 16 or 32, and 0x8000 from a plan widget): a
-- new note under ?2, after its last sibling, in the colour of class 0; its markup goes to it, and
-- its id is answered first.
INSERT INTO objects (parent, pos, type, color, text, created, modified) SELECT ?2, COALESCE((SELECT MAX(pos) + 1 FROM objects WHERE parent = ?2), 0), 0, COALESCE((SELECT color FROM classes WHERE id = 0), 0), COALESCE(?5, ''), strftime('%s', 'now'), strftime('%s', 'now') WHERE (?1 & 65536) != 0;
UPDATE objects SET text = COALESCE(?5, ''), modified = strftime('%s', 'now') WHERE (?1 & 4) != 0 AND id = ?2;
DELETE FROM markup WHERE (?1 & 12) != 0 AND (?1 & 65536) = 0 AND id = ?2;
INSERT INTO markup (id, layout) SELECT CASE WHEN (?1 & 65536) != 0 THEN last_insert_rowid() ELSE ?2 END, ?4 WHERE (?1 & 12) != 0 AND ?4 IS NOT NULL;
SELECT last_insert_rowid() WHERE (?1 & 65536) != 0 UNION ALL
SELECT COALESCE(date2, 0) FROM objects WHERE (?1 & 524288) != 0 AND id = ?2;
-- Bit 0x400: the note's attachments marked by mn_blobs_pos_change are deleted.
DELETE FROM blobs WHERE (?1 & 1024) != 0 AND owner = ?2 AND mark = 1;
