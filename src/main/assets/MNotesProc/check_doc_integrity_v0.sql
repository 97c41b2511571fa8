-- The book check of the options menu (BaseBookActivity; ?1 = 0) and its repair
-- after confirming (DialogConfirmListener; ?1 = 1). One row of five counts: items whose parent is
-- gone, link rows whose item is gone, trace pages whose item is gone, markup of gone items, and
-- attachments never given to a note. The repair moves the lost items to the top and drops the
-- rest; it answers the counts of what is left (zeros). The build also ships it as
-- mwm_sql_proc5, the same check for books before version 6.
UPDATE objects SET parent = 0 WHERE ?1 = 1 AND parent <> 0 AND NOT EXISTS (SELECT 1 FROM objects p WHERE p.id = objects.parent);
DELETE FROM objects WHERE ?1 = 1 AND link <> 0 AND NOT EXISTS (SELECT 1 FROM objects t WHERE t.id = objects.link);
DELETE FROM trace WHERE ?1 = 1 AND NOT EXISTS (SELECT 1 FROM objects o WHERE o.id = trace.id);
DELETE FROM markup WHERE ?1 = 1 AND NOT EXISTS (SELECT 1 FROM objects o WHERE o.id = markup.id);
DELETE FROM blobs WHERE ?1 = 1 AND owner = -1;
SELECT (SELECT COUNT(*) FROM objects o WHERE o.parent <> 0 AND NOT EXISTS (SELECT 1 FROM objects p WHERE p.id = o.parent)),
 (SELECT COUNT(*) FROM objects o WHERE o.link <> 0 AND NOT EXISTS (SELECT 1 FROM objects t WHERE t.id = o.link)),
 (SELECT COUNT(*) FROM trace t WHERE NOT EXISTS (SELECT 1 FROM objects o WHERE o.id = t.id)),
 (SELECT COUNT(*) FROM markup m WHERE NOT EXISTS (SELECT 1 FROM objects o WHERE o.id = m.id)),
 (SELECT COUNT(*) FROM blobs WHERE owner = -1);
