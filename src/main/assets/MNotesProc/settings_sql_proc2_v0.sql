-- The key/value store of the file named "settings" (SettingsStore). ?1 is the operation:
-- 2 reads key ?2, 3 inserts value ?4 under key ?2, 4 updates it, 5 deletes it,
-- 1 deletes the keys from ?2 to ?3.
SELECT value FROM settings WHERE ?1 = 2 AND id = ?2;
INSERT INTO settings (id, value) SELECT ?2, ?4 WHERE ?1 = 3;
UPDATE settings SET value = ?4 WHERE ?1 = 4 AND id = ?2;
DELETE FROM settings WHERE ?1 = 5 AND id = ?2;
DELETE FROM settings WHERE ?1 = 1 AND id BETWEEN ?2 AND ?3;
