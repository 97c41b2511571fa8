-- Writes an item's text (?1 = 0; ItemListFragment.runLinkCommand, the restore of a saved text):
-- item ?2 gets the text ?4 and, when given, the segment markup ?5; its date becomes ?3, or now
-- when ?3 is 0x7FFFFFFFFFFFFFFF.
UPDATE objects SET text = ?4, modified = CASE WHEN ?3 = 9223372036854775807 THEN CAST(strftime('%s', 'now') AS INTEGER) ELSE ?3 END WHERE ?1 = 0 AND id = ?2;
INSERT OR REPLACE INTO markup (id, layout) SELECT ?2, ?5 WHERE ?1 = 0 AND ?5 IS NOT NULL;
