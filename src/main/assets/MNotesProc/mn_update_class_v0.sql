-- Renames class ?1 to ?2, or gives it and its items the colour ?3 (ItemFunctionsActivity / ItemFunctionsClickListener);
-- a NULL argument leaves that field as it is.
UPDATE classes SET name = COALESCE(?2, name), color = COALESCE(?3, color) WHERE id = ?1;
UPDATE objects SET color = COALESCE(?3, color) WHERE type = ?1;
