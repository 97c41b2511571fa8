-- Moves an item among its siblings (ItemListFragment menu, DynamicListView drag; ?2 their parent):
-- ?1 1 or 4 item ?3 one place up, 0 or 3 one place down, 2 or 5 item ?4 to the place of item ?3
-- (the items between shift by one). Answers 1 when an item moved, 0 when none could.
CREATE TEMP TABLE IF NOT EXISTS move_rank (id INTEGER PRIMARY KEY, rank INTEGER);
DELETE FROM move_rank;
INSERT INTO move_rank (id, rank) SELECT id, ROW_NUMBER() OVER (ORDER BY pos, id) FROM objects WHERE parent = (SELECT parent FROM objects WHERE id = ?3);
UPDATE objects SET pos = (SELECT rank FROM move_rank WHERE move_rank.id = objects.id) WHERE id IN (SELECT id FROM move_rank);
UPDATE objects SET pos = CASE WHEN id = ?3 THEN pos - 1 ELSE pos + 1 END
 WHERE ?1 IN (1, 4) AND id IN (?3, (SELECT id FROM move_rank WHERE rank = (SELECT rank FROM move_rank WHERE id = ?3) - 1));
UPDATE objects SET pos = CASE WHEN id = ?3 THEN pos + 1 ELSE pos - 1 END
 WHERE ?1 IN (0, 3) AND id IN (?3, (SELECT id FROM move_rank WHERE rank = (SELECT rank FROM move_rank WHERE id = ?3) + 1))
 AND (SELECT rank FROM move_rank WHERE id = ?3) < (SELECT MAX(rank) FROM move_rank);
UPDATE objects SET pos = CASE WHEN id = ?4 THEN (SELECT rank FROM move_rank WHERE id = ?3)
  WHEN pos >= (SELECT rank FROM move_rank WHERE id = ?3) AND pos < (SELECT rank FROM move_rank WHERE id = ?4) THEN pos + 1
  WHEN pos <= (SELECT rank FROM move_rank WHERE id = ?3) AND pos > (SELECT rank FROM move_rank WHERE id = ?4) THEN pos - 1
  ELSE pos END
 WHERE ?1 IN (2, 5) AND id IN (SELECT id FROM move_rank) AND EXISTS (SELECT 1 FROM move_rank WHERE id = ?4);
SELECT CASE WHEN (SELECT pos FROM objects WHERE id = ?3) <> (SELECT rank FROM move_rank WHERE id = ?3) THEN 1 ELSE 0 END;
