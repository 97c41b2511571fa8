-- Checks a kept selection (SavedPosition, AbstractPagerActivity.findEntryIndex): column 0 is item
-- ?1 when it still exists, else 0; column 1 is item ?2 when it still exists under ?1, else -1.
SELECT COALESCE((SELECT id FROM objects WHERE id = ?1), 0),
 COALESCE((SELECT c.id FROM objects c WHERE c.id = ?2 AND c.parent = ?1), -1);
