-- The attachments of note ?1 for its grid (ComplexNoteFragment.loadNotes): id, type code, name,
-- size in bytes. ?2's low bits pick the order (0 grid place, 1 name, 2 type, 3 size, other: as
-- added) and its sign bit reverses it.
SELECT id, kind, name, length(data) FROM blobs WHERE owner = ?1
ORDER BY CASE WHEN ?2 >= 0 THEN CASE ?2 & 7 WHEN 0 THEN pos WHEN 1 THEN name WHEN 2 THEN kind WHEN 3 THEN length(data) ELSE id END END,
CASE WHEN ?2 < 0 THEN CASE ?2 & 7 WHEN 0 THEN pos WHEN 1 THEN name WHEN 2 THEN kind WHEN 3 THEN length(data) ELSE id END END DESC, id;
