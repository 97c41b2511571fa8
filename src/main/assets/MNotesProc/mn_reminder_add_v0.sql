-- Adds a reminder (ReminderActivity.saveReminder): ?1 the parent item, ?2 the class, ?3 the flag
-- bits, ?4 the alarm time (the item's date, local seconds), ?5 the text, ?6 the name of the
-- reminders folder. With parent -1 the reminder goes into the folder whose id is the book's key 5;
-- the folder is made at the top, named ?6, when there is none. With parent -1 and no name it goes
-- to the top. Each takes its class's colour, as in mn_grid_add. Answers the new id and its second
-- date (Long.MIN_VALUE when unset).
INSERT INTO objects (parent, pos, type, color, text, created, modified)
 SELECT 0, COALESCE((SELECT MAX(pos) + 1 FROM objects WHERE parent = 0), 0), 0, COALESCE((SELECT color FROM classes WHERE id = 0), 0), ?6, strftime('%s', 'now'), strftime('%s', 'now')
 WHERE ?1 = -1 AND ?6 IS NOT NULL
 AND NOT EXISTS (SELECT 1 FROM objects o JOIN name_values v ON v.id = 5 AND o.id = CAST(v.value AS INTEGER));
INSERT OR REPLACE INTO name_values (id, value) SELECT 5, CAST(last_insert_rowid() AS TEXT) WHERE changes() > 0 AND ?1 = -1 AND ?6 IS NOT NULL;
INSERT INTO objects (parent, pos, type, flags, color, text, created, modified)
 SELECT p.id, COALESCE((SELECT MAX(pos) + 1 FROM objects WHERE parent = p.id), 0), ?2, ?3, COALESCE((SELECT color FROM classes WHERE id = ?2), 0), COALESCE(?5, ''), strftime('%s', 'now'), ?4
 FROM (SELECT CASE WHEN ?1 <> -1 THEN ?1 WHEN ?6 IS NULL THEN 0
  ELSE COALESCE((SELECT CAST(value AS INTEGER) FROM name_values WHERE id = 5), 0) END AS id) p;
SELECT id, COALESCE(date2, -9223372036854775808) FROM objects WHERE id = last_insert_rowid();
