-- A book's `#tags` (table tags), picked by ?1; ?2 a tag name (ops 1, 4 and 6: the localised label
-- of tags, unused here), ?3 an item, ?5 the label of colours (unused here).
-- 1 (TagListFragment.loadTags): every tag of the book and 1 when it is on item ?3 as the open editor
-- shows it (?3 = -1 for the other books: 0). 2: adds tag ?2 to the book's list. 3: toggles tag ?2 on
-- the open editor's note. 4: takes every tag off item ?3 in the open editor. 5: how many tags the
-- open editor toggled. 6 (ReminderSaveTask): the toggled tags go onto or off item ?3, answers its
-- tag count. 0xFFFFFFFD (ComplexNoteActivityLight.discardAndExit): the toggles are dropped.
INSERT OR IGNORE INTO tags (item, name) SELECT 0, ?2 WHERE ?1 = 2;
INSERT INTO tags (item, name) SELECT -2, ?2 WHERE ?1 = 3 AND NOT EXISTS (SELECT 1 FROM tags WHERE item = -1 AND name = ?2);
DELETE FROM tags WHERE ?1 = 3 AND item = -1 AND name = ?2;
UPDATE tags SET item = -1 WHERE ?1 = 3 AND item = -2;
DELETE FROM tags WHERE ?1 = 4 AND item = -1;
INSERT INTO tags (item, name) SELECT -1, name FROM tags WHERE ?1 = 4 AND item = ?3;
UPDATE tags SET item = -2 WHERE ?1 = 6 AND item = -1 AND name NOT IN (SELECT name FROM tags WHERE item = ?3);
DELETE FROM tags WHERE ?1 = 6 AND item = ?3 AND name IN (SELECT name FROM tags WHERE item = -1);
UPDATE tags SET item = ?3 WHERE ?1 = 6 AND item = -2;
DELETE FROM tags WHERE ?1 IN (6, 4294967293) AND item = -1;
SELECT n.name, ?3 > 0 AND EXISTS (SELECT 1 FROM tags t WHERE t.item = ?3 AND t.name = n.name)
    <> EXISTS (SELECT 1 FROM tags e WHERE e.item = -1 AND e.name = n.name)
  FROM (SELECT DISTINCT name FROM tags WHERE item >= 0) n WHERE ?1 = 1
UNION ALL
SELECT (SELECT COUNT(*) FROM tags WHERE item = -1), NULL WHERE ?1 = 5
UNION ALL
SELECT (SELECT COUNT(*) FROM tags WHERE item = ?3), 1 WHERE ?1 = 6;
