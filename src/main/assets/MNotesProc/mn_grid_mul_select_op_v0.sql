-- Compares two lists (PracticeDialog modes 19-22 and its SearchWorker), run on the book ?4: the
-- items under ?1 in the book ?3 whose text no item under ?2 in this book has are the ones that
-- differ. ?6 & 127 = 127 counts them: the marked ones (active bit 1), all, 0 and the text of item
-- ?2. Another value (the option chosen) copies them under ?2, only the marked ones for options 3
-- and 5, and answers the number copied, 0 and 1 (done). ?2 = -1 (options 6 and 7) has no list to
-- copy into. ?6 = 8 (confirmAndSave) asks for the attachments left to import: the copy takes the
-- item rows only, so none.
ATTACH DATABASE CASE WHEN ?3 IN ('', ?4) THEN ':memory:'
 ELSE (SELECT substr(file, 1, length(file) - length(?4) - 3) FROM pragma_database_list WHERE name = 'main') || ?3 || '.db' END AS source;
CREATE TABLE IF NOT EXISTS source.objects (id, parent, pos, type, flags, color, text, created, modified, date2, active, link);
CREATE TEMP TABLE IF NOT EXISTS differ (id INTEGER PRIMARY KEY, pos, type, flags, color, text, created, modified, date2, active, link);
DELETE FROM differ;
INSERT INTO differ SELECT id, pos, type, flags, color, text, created, modified, date2, active, link
 FROM (SELECT * FROM source.objects WHERE ?3 NOT IN ('', ?4) UNION ALL SELECT * FROM main.objects WHERE ?3 IN ('', ?4)) s
 WHERE parent = ?1 AND ?2 <> -1 AND ?6 <> 8 AND text NOT IN (SELECT text FROM main.objects WHERE parent = ?2)
 AND (?6 & 127 NOT IN (3, 5) OR active & 1);
INSERT INTO main.objects (id, parent, pos, type, flags, color, text, created, modified, date2, active, link)
 SELECT COALESCE((SELECT MAX(id) FROM main.objects), 0) + ROW_NUMBER() OVER (ORDER BY pos, id), ?2,
  COALESCE((SELECT MAX(pos) FROM main.objects WHERE parent = ?2), 0) + ROW_NUMBER() OVER (ORDER BY pos, id),
  type, flags, color, text, created, modified, date2, 0, CASE WHEN ?3 = ?4 THEN link ELSE 0 END
 FROM differ WHERE ?6 & 127 <> 127;
SELECT (SELECT COUNT(*) FROM differ WHERE active & 1), (SELECT COUNT(*) FROM differ), 0,
  COALESCE((SELECT text FROM main.objects WHERE id = ?2), '') WHERE ?6 & 127 = 127
UNION ALL
SELECT (SELECT COUNT(*) FROM differ), 0, 1, '' WHERE ?6 & 127 <> 127 AND ?6 <> 8;
DETACH DATABASE source;
