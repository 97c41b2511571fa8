-- The points of track ?1 logged after point ?2 (GeoLocationActivity.redrawTrackPath): text (geo
-- text), time (local seconds), id.
SELECT text, created, id FROM objects WHERE parent = ?1 AND type = 28 AND id > ?2 ORDER BY created, id;
