-- Adds an item under parent ?1 with type ?2, flag bits ?3 and text ?4, after its last sibling,
-- in the colour of its class; answers the new id.
INSERT INTO objects (parent, pos, type, flags, color, text, created, modified) SELECT ?1, COALESCE((SELECT MAX(pos) + 1 FROM objects WHERE parent = ?1), 0), ?2, ?3, COALESCE((SELECT color FROM classes WHERE id = ?2), 0), COALESCE(?4, ''), strftime('%s', 'now'), strftime('%s', 'now');
SELECT last_insert_rowid();
