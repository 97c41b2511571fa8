-- Rows of a book's grid. ?1 an item id, ?2 the mode, ?3 the longest text to give (8192; all of it when missing).
-- Mode 3 (PageLoadTask, ReminderActivity): the item ?1 with its neighbours among its siblings
-- (same parent, by place): column 6 is the page, 0 the one before, 1 the item, 2 the one after.
-- Columns: text, id, date (modified), colour, type, flags, page, second date.
-- The engine answers with the last SELECT, so each mode is a branch of this one SELECT.
SELECT substr(o.text, 1, COALESCE(?3, length(o.text))), o.id, o.modified, o.color, o.type, o.flags, 1, o.date2 FROM objects o WHERE ?2 = 3 AND o.id = ?1
UNION ALL
SELECT * FROM (SELECT substr(p.text, 1, COALESCE(?3, length(p.text))), p.id, p.modified, p.color, p.type, p.flags, 0, p.date2 FROM objects o JOIN objects p ON p.parent = o.parent AND (p.pos < o.pos OR (p.pos = o.pos AND p.id < o.id))
 WHERE ?2 = 3 AND o.id = ?1 ORDER BY p.pos DESC, p.id DESC LIMIT 1)
UNION ALL
SELECT * FROM (SELECT substr(p.text, 1, COALESCE(?3, length(p.text))), p.id, p.modified, p.color, p.type, p.flags, 2, p.date2 FROM objects o JOIN objects p ON p.parent = o.parent AND (p.pos > o.pos OR (p.pos = o.pos AND p.id > o.id))
 WHERE ?2 = 3 AND o.id = ?1 ORDER BY p.pos, p.id LIMIT 1);
