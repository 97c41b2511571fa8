-- Search of one book (SearchResultsFragment.loadSearchResults): every item whose text holds the
-- text ?1 (an empty ?1 gives every item). ?2 holds the options: 0x8000000 whole words only,
-- 0x4000000 match case, otherwise any case; the low bits the sort order (0 created, 1 newest
-- first, 2 oldest first, 3 by second date, 4 by second date descending, 5 by text). The display
-- bits (0x80000000 highlight, 0x40000000 snippets, 0x20000000 compact) change no row.
-- Columns: text, id, date (modified), colour, type, flags, second date.
SELECT text, id, modified, color, type, flags, date2 FROM objects
 WHERE CASE
   WHEN (?2 & 134217728) <> 0 THEN (' ' || lower(text) || ' ') GLOB ('*[^a-z0-9_]' || lower(?1) || '[^a-z0-9_]*')
   WHEN (?2 & 67108864) <> 0 THEN instr(text, ?1) > 0
   ELSE instr(lower(text), lower(?1)) > 0 END
 ORDER BY CASE ?2 & 15 WHEN 1 THEN -modified WHEN 2 THEN modified WHEN 3 THEN date2 WHEN 4 THEN -date2 WHEN 5 THEN text ELSE created END, id;
