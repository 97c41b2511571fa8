-- Brings a settings database to the structure of version ?2 (TaskRunnable: ?1 the version it
-- has, ?2 the version wanted, ?3 the name of the bundled template). The build makes settings.db
-- and mv4.db with it.
CREATE TABLE IF NOT EXISTS settings (id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE IF NOT EXISTS dbinfo (version INTEGER);
DELETE FROM dbinfo;
INSERT INTO dbinfo (version) VALUES (?2);
