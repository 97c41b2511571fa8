-- Small commands picked by ?1; ?2 and ?3 are their arguments. Each operation is one statement
-- guarded by ?1 (areas add theirs the same way).
-- 6: the segment markup of item ?2 (ComplexNoteActivityLight.loadNoteMarkup), 'NULL' when none.
SELECT COALESCE((SELECT layout FROM markup WHERE id = ?2), 'NULL') WHERE ?1 = 6;
