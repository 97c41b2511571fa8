-- The geofences and tracks of a book, link rows (a pasted link, link <> 0) left out: text (a
-- fence's geo text "geo:lat,lon radius label ...", a track's name), id, date (modified: the time
-- saved with it or of its last fence event, local seconds), type, flags (status) and the number
-- of points (type 28 children) logged under it.
-- ?1 picks the items:
-- 0, 1, 2   the list pages of GeoFencesActivity (ReminderListFragment; ?2 the row limit, which
--           the page applies itself): active fences (31), switched-off fences (32), tracks (29)
-- 3,0       the fences for the map: 31 and 32
-- 4,0,name  what MWMListenerService watches: active fences (31) and tracks (29), this book being
--           the book name. The track started from the tracks page or its menu entry (settings 20,
--           its id, and 21, its book, as LibraryUpdateTask stores them in settings.db next to the
--           book) has the started bits 0x70000000, as the tracks page marks it (ReminderListAdapter).
ATTACH DATABASE CASE WHEN ?1 = 4 THEN (SELECT substr(file, 1, length(file) - length(?3) - 3) FROM pragma_database_list WHERE name = 'main') || 'settings.db'
 ELSE ':memory:' END AS started;
CREATE TABLE IF NOT EXISTS started.settings (id INTEGER PRIMARY KEY, value TEXT);
SELECT o.text, o.id, o.modified, o.type,
    o.flags | CASE WHEN ?1 = 4 AND o.type = 29 AND o.id = (SELECT CAST(value AS INTEGER) FROM started.settings WHERE id = 20)
     AND ?3 = (SELECT value FROM started.settings WHERE id = 21) THEN 1879048192 ELSE 0 END,
    (SELECT COUNT(*) FROM objects p WHERE p.parent = o.id AND p.type = 28) FROM objects o
  WHERE o.link = 0 AND (o.type = CASE ?1 WHEN 0 THEN 31 WHEN 1 THEN 32 WHEN 2 THEN 29 END
    OR (?1 = 3 AND o.type IN (31, 32)) OR (?1 = 4 AND o.type IN (29, 31))) ORDER BY o.id;
DETACH DATABASE started;
