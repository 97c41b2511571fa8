-- Tracks (?1 is the operation, ?2 an item id):
-- 1,id  the points of track id, oldest first: text (geo text), time (local seconds), id
-- 3,id  how many items are id or link to it (ItemListFragment.hasMultipleLinks)
-- 4,id  the number of points of track id
SELECT text, created, id FROM objects WHERE ?1 = 1 AND parent = ?2 AND type = 28
UNION ALL SELECT (SELECT COUNT(*) FROM objects WHERE id = ?2 OR link = ?2), NULL, NULL WHERE ?1 = 3
UNION ALL SELECT (SELECT COUNT(*) FROM objects WHERE parent = ?2 AND type = 28), NULL, NULL WHERE ?1 = 4
ORDER BY 2, 3;
