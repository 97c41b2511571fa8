-- Sets the pager's trace (kind 0) to the path from the top down to item ?1 (findEntryIndex, a view
-- mode change): page 1 lists the children of its top ancestor, the last page the item's siblings.
-- ?1 becomes the selection kept on that page (book setting 2), ?2 the one on the next (setting 3).
-- Answers the page of the item, the number of pages before it.
DELETE FROM trace WHERE kind = 0;
INSERT INTO trace (kind, pos, id)
 WITH RECURSIVE up(id, parent, depth) AS (SELECT id, parent, 0 FROM objects WHERE id = ?1
  UNION ALL SELECT o.id, o.parent, up.depth + 1 FROM objects o JOIN up ON o.id = up.parent WHERE up.depth < 1000)
 SELECT 0, (SELECT MAX(depth) FROM up) - depth + 1, id FROM up WHERE depth > 0;
INSERT OR REPLACE INTO name_values (id, value) VALUES (2, CAST(?1 AS TEXT));
INSERT OR REPLACE INTO name_values (id, value) VALUES (3, CAST(?2 AS TEXT));
SELECT COUNT(*) FROM trace WHERE kind = 0;
