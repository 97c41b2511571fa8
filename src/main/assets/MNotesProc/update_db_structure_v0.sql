-- Brings a book database to the structure of version ?2 (TaskRunnable: ?1 the version it has,
-- ?2 the version wanted, ?3 the name of the bundled template). The build makes mwn.db with it.
CREATE TABLE IF NOT EXISTS name_values (id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE IF NOT EXISTS dbinfo (version INTEGER);
DELETE FROM dbinfo;
INSERT INTO dbinfo (version) VALUES (?2);
