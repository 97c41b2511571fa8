-- The geofences and tracks of a book: text (a fence's geo text "geo:lat,lon radius label ...", a
-- track's name), id, date (modified: the time saved with it or of its last fence event, local
-- seconds), type, flags (status) and the number of points (type 28 children) logged under it.
-- ?1 picks the items:
-- 0, 1, 2   the list pages of GeoFencesActivity (ReminderListFragment; ?2 the row limit, which
--           the page applies itself): active fences (31), switched-off fences (32), tracks (29)
-- 3,0       the fences for the map: 31 and 32
-- 4,0,name  what MWMListenerService watches: active fences (31) and tracks (29)
SELECT o.text, o.id, o.modified, o.type, o.flags,
    (SELECT COUNT(*) FROM objects p WHERE p.parent = o.id AND p.type = 28) FROM objects o
  WHERE o.type = CASE ?1 WHEN 0 THEN 31 WHEN 1 THEN 32 WHEN 2 THEN 29 END
    OR (?1 = 3 AND o.type IN (31, 32)) OR (?1 = 4 AND o.type IN (29, 31)) ORDER BY o.id;
