-- Adds an item class named ?1 with colour ?2 (ItemFunctionsActivity.saveColor: the class manager's
-- add button, and ItemFragment's new class from the colour picker). Classes of the user start at
-- 100; answers the new class id.
INSERT INTO classes (id, name, color, flags) SELECT MAX(100, COALESCE(MAX(id), 0) + 1), ?1, ?2, 0 FROM classes;
SELECT last_insert_rowid();
