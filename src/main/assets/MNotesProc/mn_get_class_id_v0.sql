-- The class (type) of item ?1 (ItemListFragment.refreshSelection); no row for the top (0).
SELECT type FROM objects WHERE id = ?1;
