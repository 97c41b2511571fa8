-- A book's own key/value store (SettingsStore on any file not named "settings"). ?1 is the
-- operation: 2 reads key ?2, 3 inserts value ?4 under key ?2, 4 updates it, 5 deletes it,
-- 1 deletes the keys from ?2 to ?3.
SELECT value FROM name_values WHERE ?1 = 2 AND id = ?2;
INSERT INTO name_values (id, value) SELECT ?2, ?4 WHERE ?1 = 3;
UPDATE name_values SET value = ?4 WHERE ?1 = 4 AND id = ?2;
DELETE FROM name_values WHERE ?1 = 5 AND id = ?2;
DELETE FROM name_values WHERE ?1 = 1 AND id BETWEEN ?2 AND ?3;
