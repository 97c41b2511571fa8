-- Rows of a book's grid. ?1 an item id, ?2 the mode, ?3 the longest text to give (8192; all of it when missing).
-- Mode 3 (PageLoadTask, ReminderActivity): the item ?1 with its neighbours among its siblings
-- (same parent, by place): column 6 is the page, 0 the one before, 1 the item, 2 the one after.
-- Columns: text, id, date (modified), colour, type, flags, page, second date, 0.
-- Mode 6 (PageLoadTask, a search hit in an attachment): the attachment ?1 as NoteFragment shows
-- it: id, type code, name, size in bytes.
-- Any other mode (ItemListFragment.buildAdapter: 0, 1, 2 for a parent without a class such as
-- the top, 4, 5, +0x400 in display mode 2) lists the children
-- of ?1 by place (0 = the top items; a link row lists the children of the item it points at),
-- a link row showing the item it points at. Columns: text, id, date, colour, type, flags, second
-- date (Long.MIN_VALUE when none), 0, and whether the row is marked active (mode 5: the second
-- column's mark).
-- Mode -1 (ItemFunctionsActivity.queryFirstValue, the list's text tint): column 0 is the colour
-- the top items are shown on, white (the top has no colour of its own).
-- The engine answers a query with the first SELECT, so each mode is a branch of it.
SELECT substr(o.text, 1, COALESCE(?3, length(o.text))), o.id, o.modified, o.color, o.type, o.flags, 1, o.date2, 0 FROM objects o WHERE ?2 = 3 AND o.id = ?1
UNION ALL
SELECT id, kind, name, length(data), 0, 0, 0, 0, 0 FROM blobs WHERE ?2 = 6 AND id = ?1
UNION ALL
SELECT * FROM (SELECT substr(p.text, 1, COALESCE(?3, length(p.text))), p.id, p.modified, p.color, p.type, p.flags, 0, p.date2, 0 FROM objects o JOIN objects p ON p.parent = o.parent AND (p.pos < o.pos OR (p.pos = o.pos AND p.id < o.id))
 WHERE ?2 = 3 AND o.id = ?1 ORDER BY p.pos DESC, p.id DESC LIMIT 1)
UNION ALL
SELECT * FROM (SELECT substr(p.text, 1, COALESCE(?3, length(p.text))), p.id, p.modified, p.color, p.type, p.flags, 2, p.date2, 0 FROM objects o JOIN objects p ON p.parent = o.parent AND (p.pos > o.pos OR (p.pos = o.pos AND p.id > o.id))
 WHERE ?2 = 3 AND o.id = ?1 ORDER BY p.pos, p.id LIMIT 1)
UNION ALL
SELECT * FROM (SELECT substr(COALESCE(t.text, o.text), 1, COALESCE(?3, length(COALESCE(t.text, o.text)))), o.id, COALESCE(t.modified, o.modified),
 COALESCE(t.color, o.color), COALESCE(t.type, o.type), COALESCE(t.flags, o.flags), COALESCE(t.date2, o.date2, -9223372036854775808), 0,
 (o.active >> (CASE WHEN ?2 & 127 = 5 THEN 1 ELSE 0 END)) & 1
 FROM objects o LEFT JOIN objects t ON o.link <> 0 AND t.id = o.link
 WHERE ?2 <> -1 AND ?2 & 127 NOT IN (3, 6) AND o.parent = COALESCE((SELECT NULLIF(link, 0) FROM objects WHERE id = ?1), ?1) ORDER BY o.pos, o.id)
UNION ALL
SELECT 16777215, 0, 0, 0, 0, 0, 0, 0, 0 WHERE ?2 = -1;
-- The further result (MemDatabase.queryAll). Modes 4 and 5 (ItemListFragment.buildAdapter): the
-- footer's sum of the numbers that start the texts of the active rows, read as applyAmount reads
-- them (leading newlines skipped), as a double, and how many there are; no row when none. Mode 6
-- (PageLoadTask): the note of the attachment ?1 as a row of mode 3, page 0 (its head).
SELECT sum_double, n, 0, 0, 0, 0, 0, 0 FROM (SELECT SUM(CAST(LTRIM(COALESCE(t.text, o.text), char(10)) AS REAL)) AS sum_double, COUNT(*) AS n
 FROM objects o LEFT JOIN objects t ON o.link <> 0 AND t.id = o.link
 WHERE ?2 & 127 IN (4, 5) AND (o.active >> (CASE WHEN ?2 & 127 = 5 THEN 1 ELSE 0 END)) & 1 = 1
  AND o.parent = COALESCE((SELECT NULLIF(link, 0) FROM objects WHERE id = ?1), ?1)
  AND (LTRIM(COALESCE(t.text, o.text), char(10)) GLOB '[0-9]*' OR LTRIM(COALESCE(t.text, o.text), char(10)) GLOB '-[0-9]*'))
 WHERE n > 0
UNION ALL
SELECT substr(o.text, 1, COALESCE(?3, length(o.text))), o.id, o.modified, o.color, o.type, o.flags, 0, o.date2 FROM objects o
 WHERE ?2 = 6 AND o.id = (SELECT owner FROM blobs WHERE id = ?1);
