-- Marks the items under ?1 active or not (ActionClickListener: all of them with ?2 = -1; the row
-- checkbox: item ?2 alone). ?3: 4 marks and 1 unmarks, 6 and 3 do the same for the second
-- column's mark (bit 2 of active).
UPDATE objects SET active = CASE WHEN ?3 IN (4, 6) THEN active | (?3 / 3) ELSE active & ~(?3 / 2 + 1) END
 WHERE parent = COALESCE((SELECT NULLIF(link, 0) FROM objects WHERE id = ?1), ?1) AND (?2 = -1 OR id = ?2);
