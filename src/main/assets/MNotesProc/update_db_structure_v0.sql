-- Brings a book database to the structure of version ?2 (TaskRunnable: ?1 the version it has,
-- ?2 the version wanted, ?3 the name of the bundled template). The build makes mwn.db with it.
CREATE TABLE IF NOT EXISTS name_values (id INTEGER PRIMARY KEY, value TEXT);
CREATE TABLE IF NOT EXISTS dbinfo (version INTEGER);
-- Every item of a book (notes, list rows, reminders, fences, track points...): its parent item
-- (0 = top), its place among its siblings, its type (class id) and flag bits, colour, text,
-- times in seconds (created, modified = date, date2 = the second date such as the alarm time),
-- the active mark and, for a link, the item it points at.
CREATE TABLE IF NOT EXISTS objects (id INTEGER PRIMARY KEY AUTOINCREMENT, parent INTEGER NOT NULL DEFAULT 0, pos INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 0, flags INTEGER NOT NULL DEFAULT 0, color INTEGER NOT NULL DEFAULT 0, text TEXT NOT NULL DEFAULT '', created INTEGER NOT NULL DEFAULT 0, modified INTEGER NOT NULL DEFAULT 0, date2 INTEGER, active INTEGER NOT NULL DEFAULT 0, link INTEGER NOT NULL DEFAULT 0);
CREATE INDEX IF NOT EXISTS objects_parent ON objects (parent, pos);
-- Item classes (types): name, colour and flag bits.
CREATE TABLE IF NOT EXISTS classes (id INTEGER PRIMARY KEY, name TEXT NOT NULL, color INTEGER NOT NULL DEFAULT 0, flags INTEGER NOT NULL DEFAULT 0);
-- A note's segment markup (the span layout JSON of the note editor), by item id.
CREATE TABLE IF NOT EXISTS markup (id INTEGER PRIMARY KEY, layout TEXT);
-- A note's attachments (files, photos, videos): the note (owner, -1 while being written), place in its grid, type code, file name, bytes, the mark of mn_blobs_pos_change, and 1 when added to a page rather than an item (DbBlobTask's mode bit 1).
CREATE TABLE IF NOT EXISTS blobs (id INTEGER PRIMARY KEY AUTOINCREMENT, owner INTEGER NOT NULL DEFAULT -1, pos INTEGER NOT NULL DEFAULT 0, kind INTEGER NOT NULL DEFAULT 0, name TEXT NOT NULL DEFAULT '', data BLOB, mark INTEGER NOT NULL DEFAULT 0, page INTEGER NOT NULL DEFAULT 0);
-- The files marked in the file picker (procedure dir_file_selection): folder and name.
CREATE TABLE IF NOT EXISTS file_selection (dir TEXT NOT NULL, name TEXT NOT NULL, PRIMARY KEY (dir, name));
-- The main screen's page trace (SavedPosition): per kind (0 the pager, 1 the second column's own
-- trace in the same book), the item whose children page pos (1, 2, ...) lists; page 0 lists the top.
CREATE TABLE IF NOT EXISTS trace (kind INTEGER NOT NULL, pos INTEGER NOT NULL, id INTEGER NOT NULL, PRIMARY KEY (kind, pos));
-- `#tags` (procedure mn_tags) by item: item 0 holds the book's own list, an item id the tags on that
-- item, and -1 the tags toggled in the open note editor until the note is saved.
CREATE TABLE IF NOT EXISTS tags (item INTEGER NOT NULL, name TEXT NOT NULL, PRIMARY KEY (item, name));
DELETE FROM dbinfo;
INSERT INTO dbinfo (version) VALUES (?2);
