-- Home-screen widget rows of a book (WidgetSetupClickListener, ItemSelectRouter kind 3, CacheReader,
-- RecordCache, ListWidgetFactory). ?1 is the operation. An item row is: text, id, created,
-- type, flags (the readers' body, colorIndex, created, priority, updated); 14 adds a sixth
-- column, 1 when the item has children. Every operation answers through the one SELECT below,
-- whose unused columns are NULL (LIMIT and OFFSET take their argument only for their own operation,
-- since SQLite rejects a NULL limit even where the WHERE is false).
--  1,folder          number of items in the folder
--  2,folder,pos      the item at position pos of the folder
--  3,id,-1,NULL,title[,hint]  the widget's own item: id when it exists, else a new top item titled title
--  4,id              the item id
--  5                 number of items in the book
--  6,0,n,stamp       up to n items created at or before stamp, newest first; 7: at or after, oldest first
--  9,id,-1,NULL,all,allClasses  the text of item id, or all when there is none
-- 10,0,n,stamp       as 6 and 7, the created times only; 11 as 7
-- 12,0 / 13,0        the book as a tree in order: id and nesting level (1 = top); 12 stops at 1000
-- 14,id,pos          the item id with its children mark
INSERT INTO objects (parent, pos, text, created, modified)
  SELECT 0, (SELECT COALESCE(MAX(pos), -1) + 1 FROM objects WHERE parent = 0), ?5,
    CAST(strftime('%s', 'now') AS INTEGER), CAST(strftime('%s', 'now') AS INTEGER)
  WHERE ?1 = 3 AND NOT EXISTS (SELECT 1 FROM objects WHERE id = ?2);
SELECT (SELECT COUNT(*) FROM objects WHERE parent = ?2), NULL, NULL, NULL, NULL, NULL WHERE ?1 = 1
UNION ALL SELECT * FROM (SELECT text, id, created, type, flags, NULL FROM objects
  WHERE ?1 = 2 AND parent = ?2 ORDER BY pos, id LIMIT 1 OFFSET CASE WHEN ?1 = 2 THEN ?3 ELSE 0 END)
UNION ALL SELECT COALESCE((SELECT id FROM objects WHERE id = ?2), last_insert_rowid()), NULL, NULL, NULL, NULL, NULL
  WHERE ?1 = 3
UNION ALL SELECT text, id, created, type, flags, NULL FROM objects WHERE ?1 = 4 AND id = ?2
UNION ALL SELECT (SELECT COUNT(*) FROM objects), NULL, NULL, NULL, NULL, NULL WHERE ?1 = 5
UNION ALL SELECT * FROM (SELECT text, id, created, type, flags, NULL FROM objects
  WHERE ?1 = 6 AND created <= ?4 ORDER BY created DESC, id DESC LIMIT CASE WHEN ?1 = 6 THEN ?3 ELSE 0 END)
UNION ALL SELECT * FROM (SELECT text, id, created, type, flags, NULL FROM objects
  WHERE ?1 = 7 AND created >= ?4 ORDER BY created, id LIMIT CASE WHEN ?1 = 7 THEN ?3 ELSE 0 END)
UNION ALL SELECT COALESCE((SELECT text FROM objects WHERE id = ?2), ?5), NULL, NULL, NULL, NULL, NULL WHERE ?1 = 9
UNION ALL SELECT * FROM (SELECT created, NULL, NULL, NULL, NULL, NULL FROM objects
  WHERE ?1 = 10 AND created <= ?4 ORDER BY created DESC, id DESC LIMIT CASE WHEN ?1 = 10 THEN ?3 ELSE 0 END)
UNION ALL SELECT * FROM (SELECT created, NULL, NULL, NULL, NULL, NULL FROM objects
  WHERE ?1 = 11 AND created >= ?4 ORDER BY created, id LIMIT CASE WHEN ?1 = 11 THEN ?3 ELSE 0 END)
UNION ALL SELECT * FROM (WITH RECURSIVE tree (id, level, path) AS (
    SELECT id, 1, printf('%010d.%010d', pos, id) FROM objects WHERE parent = 0 AND ?1 IN (12, 13)
    UNION ALL SELECT o.id, tree.level + 1, tree.path || '/' || printf('%010d.%010d', o.pos, o.id)
      FROM objects o JOIN tree ON o.parent = tree.id)
  SELECT id, level, NULL, NULL, NULL, NULL FROM tree ORDER BY path LIMIT CASE WHEN ?1 = 12 THEN 1000 ELSE -1 END)
UNION ALL SELECT text, id, created, type, flags, EXISTS (SELECT 1 FROM objects c WHERE c.parent = objects.id)
  FROM objects WHERE ?1 = 14 AND id = ?2;
