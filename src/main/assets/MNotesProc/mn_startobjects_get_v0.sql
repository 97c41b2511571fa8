-- The page trace of kind ?1 (SavedPosition.loadPageList; 0 the pager, 1 the second column's own
-- trace): one row per page from page 1 on, the item whose children the page lists.
SELECT id FROM trace WHERE kind = ?1 ORDER BY pos;
