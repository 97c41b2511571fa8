-- The files marked in the file picker of a book, by folder (table file_selection). ?1 is the
-- operation: 2 marks the names ?3 (separated by //) in folder ?2, -2 unmarks name ?3 in folder
-- ?2, or every name there when ?3 is absent, 0 unmarks all, 3 lists the names marked in folder
-- ?2 (column 0), 4 lists every marked file (column 0 folder, column 1 name).
INSERT OR IGNORE INTO file_selection (dir, name) SELECT ?2, name FROM (WITH RECURSIVE parts(name, rest) AS (SELECT '', ?3 || '//' WHERE ?1 = 2 UNION ALL SELECT substr(rest, 1, instr(rest, '//') - 1), substr(rest, instr(rest, '//') + 2) FROM parts WHERE rest <> '') SELECT name FROM parts) WHERE name <> '';
DELETE FROM file_selection WHERE ?1 = -2 AND dir = ?2 AND (?3 IS NULL OR name = ?3);
DELETE FROM file_selection WHERE ?1 = 0;
SELECT CASE WHEN ?1 = 4 THEN dir ELSE name END, name FROM file_selection WHERE (?1 = 3 AND dir = ?2) OR ?1 = 4 ORDER BY dir, name;
