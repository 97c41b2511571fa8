-- Pastes a copy of an item with everything under it (ItemListFragment.linkContact): item ?3 of
-- the book file ?2 goes under item ?1 of the book file ?4, after its last child (?5, ?6: the kind
-- of paste). Only a copy within one book is made here; from another book nothing is copied.
-- Answers the new id (-1 when nothing was copied), the number of items copied and the number of
-- attachments left to copy (0). With ?6 = 2 (AbstractPagerActivity.loadCounters: ?5 the item)
-- nothing is copied: the item count of the subtree and 0 items in the way.
CREATE TEMP TABLE IF NOT EXISTS copy_map (old INTEGER PRIMARY KEY, new INTEGER);
DELETE FROM copy_map;
INSERT INTO copy_map (old, new)
 WITH RECURSIVE sub(id) AS (SELECT id FROM objects WHERE id = ?3 AND ?2 = ?4 AND ?6 <> 2
  UNION SELECT o.id FROM objects o JOIN sub ON o.parent = sub.id)
 SELECT id, (SELECT MAX(id) FROM objects) + ROW_NUMBER() OVER (ORDER BY id) FROM sub;
INSERT INTO objects (id, parent, pos, type, flags, color, text, created, modified, date2, active, link)
 SELECT m.new, CASE WHEN o.id = ?3 THEN ?1 ELSE (SELECT n.new FROM copy_map n WHERE n.old = o.parent) END,
  CASE WHEN o.id = ?3 THEN COALESCE((SELECT MAX(p.pos) + 1 FROM objects p WHERE p.parent = ?1), 0) ELSE o.pos END,
  o.type, o.flags, o.color, o.text, o.created, o.modified, o.date2, 0, o.link
 FROM objects o JOIN copy_map m ON m.old = o.id;
INSERT INTO markup (id, layout) SELECT m.new, k.layout FROM markup k JOIN copy_map m ON m.old = k.id;
SELECT COALESCE((SELECT new FROM copy_map WHERE old = ?3), -1), (SELECT COUNT(*) FROM copy_map), 0 WHERE ?6 <> 2
UNION ALL
SELECT (WITH RECURSIVE sub(id) AS (SELECT id FROM objects WHERE id = ?5 UNION SELECT o.id FROM objects o JOIN sub ON o.parent = sub.id)
 SELECT COUNT(*) FROM sub), 0, 0 WHERE ?6 = 2;
