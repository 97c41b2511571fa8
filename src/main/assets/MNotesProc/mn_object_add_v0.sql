-- Adds item ?1's child of type ?2 with flag bits ?3, time ?4 (local seconds) and text ?5 after
-- its last sibling: MWMListenerService and LocationHelper log a track point (type 28) this way.
INSERT INTO objects (parent, pos, type, flags, text, created, modified)
  SELECT ?1, COALESCE((SELECT MAX(pos) + 1 FROM objects WHERE parent = ?1), 0), ?2, ?3, COALESCE(?5, ''), ?4, ?4;
