-- Pastes a link to item ?2 under item ?1 (ItemListFragment, paste as link): a row after the last
-- child of ?1 that shows item ?2 and lists its children. Not made for a link row, or under ?2
-- itself or anything below it, or under an item that is gone. Answers 1 when the link was made, else 0.
INSERT INTO objects (parent, pos, type, text, created, modified, link)
 SELECT ?1, COALESCE((SELECT MAX(p.pos) + 1 FROM objects p WHERE p.parent = ?1), 0), o.type, '', o.created, o.modified, o.id
 FROM objects o WHERE o.id = ?2 AND o.link = 0 AND (?1 = 0 OR EXISTS (SELECT 1 FROM objects q WHERE q.id = ?1))
 AND ?1 NOT IN (WITH RECURSIVE sub(id) AS (SELECT ?2 UNION SELECT c.id FROM objects c JOIN sub ON c.parent = sub.id) SELECT id FROM sub);
SELECT changes();
