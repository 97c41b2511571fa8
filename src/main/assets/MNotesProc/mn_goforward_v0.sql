-- A page is added at the end of the trace of kind ?1 (SavedPosition.appendPage): it lists the
-- children of item ?2.
INSERT INTO trace (kind, pos, id) SELECT ?1, COALESCE(MAX(pos), 0) + 1, ?2 FROM trace WHERE kind = ?1;
