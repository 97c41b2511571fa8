-- Pastes a copy of an item with everything under it (ItemListFragment.linkContact): item ?3 of
-- the book file ?2 goes under item ?1 of this book, the file ?4, after its last child, down to
-- ?5 levels (the item is the first; 0: all). From another book the item rows and their markup
-- are copied, and links within that book are dropped. Answers the new id (-1 when nothing was
-- copied), the number of items copied and the number of attachments left to copy, those of the
-- copied items with ?6 = 1 (else 0). With ?6 = 2
-- (AbstractPagerActivity.loadCounters: ?3 the book file, ?5 the item) nothing is copied: the
-- item count of the subtree and the number of its attachments.
ATTACH DATABASE CASE WHEN (CASE WHEN ?6 = 2 THEN ?3 ELSE ?2 END) = ?4 THEN ':memory:'
 ELSE (SELECT substr(file, 1, length(file) - length(?4) - 3) FROM pragma_database_list WHERE name = 'main')
  || (CASE WHEN ?6 = 2 THEN ?3 ELSE ?2 END) || '.db' END AS source;
CREATE TABLE IF NOT EXISTS source.objects (id, parent, pos, type, flags, color, text, created, modified, date2, active, link);
CREATE TABLE IF NOT EXISTS source.markup (id, layout);
CREATE TABLE IF NOT EXISTS source.blobs (id, owner, pos, kind, name, data);
CREATE TEMP TABLE IF NOT EXISTS copy_from (id INTEGER PRIMARY KEY, parent, pos, type, flags, color, text, created, modified, date2, link, layout);
DELETE FROM copy_from;
INSERT INTO copy_from
 SELECT o.id, o.parent, o.pos, o.type, o.flags, o.color, o.text, o.created, o.modified, o.date2, o.link, k.layout
 FROM source.objects o LEFT JOIN source.markup k ON k.id = o.id WHERE (CASE WHEN ?6 = 2 THEN ?3 ELSE ?2 END) <> ?4
 UNION ALL
 SELECT o.id, o.parent, o.pos, o.type, o.flags, o.color, o.text, o.created, o.modified, o.date2, o.link, k.layout
 FROM main.objects o LEFT JOIN main.markup k ON k.id = o.id WHERE (CASE WHEN ?6 = 2 THEN ?3 ELSE ?2 END) = ?4;
CREATE TEMP TABLE IF NOT EXISTS copy_map (old INTEGER PRIMARY KEY, new INTEGER);
DELETE FROM copy_map;
INSERT INTO copy_map (old, new)
 WITH RECURSIVE sub(id, level) AS (SELECT id, 1 FROM copy_from WHERE id = ?3 AND ?6 <> 2
  UNION SELECT o.id, sub.level + 1 FROM copy_from o JOIN sub ON o.parent = sub.id WHERE ?5 = 0 OR sub.level < ?5)
 SELECT id, COALESCE((SELECT MAX(id) FROM main.objects), 0) + ROW_NUMBER() OVER (ORDER BY id) FROM sub;
INSERT INTO main.objects (id, parent, pos, type, flags, color, text, created, modified, date2, active, link)
 SELECT m.new, CASE WHEN o.id = ?3 THEN ?1 ELSE (SELECT n.new FROM copy_map n WHERE n.old = o.parent) END,
  CASE WHEN o.id = ?3 THEN COALESCE((SELECT MAX(p.pos) + 1 FROM main.objects p WHERE p.parent = ?1), 0) ELSE o.pos END,
  o.type, o.flags, o.color, o.text, o.created, o.modified, o.date2, 0, CASE WHEN ?2 = ?4 THEN o.link ELSE 0 END
 FROM copy_from o JOIN copy_map m ON m.old = o.id;
INSERT INTO main.markup (id, layout) SELECT m.new, o.layout FROM copy_from o JOIN copy_map m ON m.old = o.id WHERE o.layout IS NOT NULL;
CREATE TEMP TABLE IF NOT EXISTS copy_blobs (id INTEGER PRIMARY KEY, owner, size);
DELETE FROM copy_blobs;
INSERT INTO copy_blobs
 SELECT b.id, m.new, length(b.data) FROM copy_map m JOIN (SELECT id, owner, data FROM source.blobs WHERE ?2 <> ?4
  UNION ALL SELECT id, owner, data FROM main.blobs WHERE ?2 = ?4) b ON b.owner = m.old WHERE ?6 = 1;
SELECT COALESCE((SELECT new FROM copy_map WHERE old = ?3), -1), (SELECT COUNT(*) FROM copy_map), (SELECT COUNT(*) FROM copy_blobs) WHERE ?6 <> 2
UNION ALL
SELECT * FROM (SELECT COUNT(DISTINCT s.id), COUNT(b.owner), 0 FROM (WITH RECURSIVE sub(id) AS (SELECT id FROM copy_from WHERE id = ?5 UNION SELECT o.id FROM copy_from o JOIN sub ON o.parent = sub.id)
 SELECT id FROM sub) s LEFT JOIN (SELECT owner FROM source.blobs WHERE ?3 <> ?4 UNION ALL SELECT owner FROM main.blobs WHERE ?3 = ?4) b ON b.owner = s.id) WHERE ?6 = 2;
-- The further result (MemDatabase.queryAll, read when column 2 above is not 0): the attachments
-- left to copy, as DatabaseTask reads an ImportJob: the blob in the book ?2, 1 (kept once
-- copied), the new item that gets it and the size.
SELECT id, 1, owner, size FROM copy_blobs;
DETACH DATABASE source;
