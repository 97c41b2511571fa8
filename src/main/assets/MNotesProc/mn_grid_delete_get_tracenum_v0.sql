-- Deletes item ?3 (ItemListFragment.deleteItem; ?2 its page's parent, ?4 1 when confirmed): a link
-- row alone, any other item with everything under it and the link rows pointing into it. The
-- trace of kind ?1 is then cut before its first page whose item is gone. Answers the number of
-- pages left in the trace.
CREATE TEMP TABLE IF NOT EXISTS deleted_items (id INTEGER PRIMARY KEY);
DELETE FROM deleted_items;
INSERT INTO deleted_items (id)
 WITH RECURSIVE sub(id) AS (SELECT id FROM objects WHERE id = ?3
  UNION SELECT o.id FROM objects o JOIN sub ON o.parent = sub.id AND (SELECT link FROM objects WHERE id = ?3) = 0)
 SELECT id FROM sub;
DELETE FROM objects WHERE id IN (SELECT id FROM deleted_items) OR (link <> 0 AND link IN (SELECT id FROM deleted_items) AND (SELECT link FROM objects WHERE id = ?3) = 0);
DELETE FROM markup WHERE id IN (SELECT id FROM deleted_items);
DELETE FROM trace WHERE kind = ?1 AND pos >= (SELECT MIN(t.pos) FROM trace t WHERE t.kind = ?1 AND NOT EXISTS (SELECT 1 FROM objects o WHERE o.id = t.id));
SELECT COUNT(*) FROM trace WHERE kind = ?1;
