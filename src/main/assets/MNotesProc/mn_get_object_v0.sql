-- One item of a book by id ?1 (ComplexNoteActivityLight.loadNote, GeoLocationActivity): type,
-- flags, date (modified, seconds), text, segment markup ('NULL' when it has none), colour,
-- place among its siblings, second date.
SELECT o.type, o.flags, o.modified, o.text, COALESCE(m.layout, 'NULL'), o.color, o.pos, o.date2 FROM objects o LEFT JOIN markup m ON m.id = o.id WHERE o.id = ?1;
