-- The trace of kind ?1 keeps its first ?2 pages (SavedPosition.truncatePages); item ?3, when not
-- -1, becomes the selection kept for the page after them (book setting 2, or 8 for kind 1).
DELETE FROM trace WHERE kind = ?1 AND pos > ?2;
INSERT OR REPLACE INTO name_values (id, value) SELECT CASE ?1 WHEN 1 THEN 8 ELSE 2 END, CAST(?3 AS TEXT) WHERE ?3 <> -1;
