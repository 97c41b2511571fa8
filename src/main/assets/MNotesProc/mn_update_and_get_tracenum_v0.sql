-- Checks the trace of kind ?1 (after a change of the book: checkPendingStatus, a delete): from
-- the first page whose item is gone or no longer under the item of the page before it, the
-- pages are dropped. Answers the number of pages left.
DELETE FROM trace WHERE kind = ?1 AND pos >= (SELECT MIN(t.pos) FROM trace t WHERE t.kind = ?1
 AND COALESCE((SELECT o.parent FROM objects o WHERE o.id = t.id), -1) <> COALESCE((SELECT p.id FROM trace p WHERE p.kind = ?1 AND p.pos = t.pos - 1), 0));
SELECT COUNT(*) FROM trace WHERE kind = ?1;
