-- Small commands picked by ?1; ?2 and ?3 are their arguments. The engine answers with the last
-- SELECT, so each query is a branch (guarded by ?1, padded with NULL columns) of the one SELECT below;
-- writes are statements of their own, guarded by ?1.
-- 6: the segment markup of item ?2 (ComplexNoteActivityLight.loadNoteMarkup), 'NULL' when none.
-- 10 and 11 (ItemListFragment.updateToggleText): how many items of the book are marked active
-- (11: the second column's mark). 13 and 14 (BaseBookActivity mark/unmark with a filter): their ids.
-- 17: text and type of item ?2 (NoteActivity); 20: item ?2 gets the text ?3 (NoteActivity.deleteNote).
-- 12: the name of class ?2 (ItemSettingsActivity.loadNote, the title of the reminder settings).
UPDATE objects SET text = ?3, modified = CAST(strftime('%s', 'now') AS INTEGER) WHERE ?1 = 20 AND id = ?2;
SELECT COALESCE((SELECT layout FROM markup WHERE id = ?2), 'NULL'), NULL WHERE ?1 = 6
UNION ALL
SELECT (SELECT COUNT(*) FROM objects WHERE active & (?1 - 9) <> 0), NULL WHERE ?1 IN (10, 11)
UNION ALL
SELECT name, NULL FROM classes WHERE ?1 = 12 AND id = ?2
UNION ALL
SELECT id, NULL FROM objects WHERE ?1 IN (13, 14) AND active & (?1 - 12) <> 0
UNION ALL
SELECT text, type FROM objects WHERE ?1 = 17 AND id = ?2;
