-- Search of one book (SearchResultsFragment.loadSearchResults): the index the search screen keeps
-- and filters in memory for ?1 and every later word (segment 2), so every item, and every
-- attachment by its name. ?1 is the text searched when the index is loaded; ?2 holds the options:
-- 0x8000000 whole words only, 0x4000000 match case, which leave out the rows that hold ?1 only
-- inside a word or in another case; the low bits the sort order (0 created, 1 newest first, 2
-- oldest first, 3 by second date, 4 by second date descending, 5 by text). The display bits
-- (0x80000000 highlight, 0x40000000 snippets, 0x20000000 compact) change no row.
-- Columns of an item: text, id, date (modified), colour, type, flags, second date. Of an
-- attachment (kind -2, TimedNote): name, the note's id, size in bytes, attachment id (the one
-- PageLoadTask opens), -2, 0.
SELECT text, id, modified, color, type, flags, date2 FROM (
 SELECT text, id, modified, color, type, flags, date2, created FROM objects
 UNION ALL
 SELECT b.name, b.owner, length(b.data), b.id, -2, 0, NULL, o.created FROM blobs b JOIN objects o ON o.id = b.owner)
 WHERE ?1 = '' OR instr(lower(text), lower(?1)) = 0 OR CASE
   WHEN (?2 & 134217728) <> 0 THEN (' ' || lower(text) || ' ') GLOB ('*[^a-z0-9_]' || lower(?1) || '[^a-z0-9_]*')
   WHEN (?2 & 67108864) <> 0 THEN instr(text, ?1) > 0
   ELSE 1 END
 ORDER BY CASE ?2 & 15 WHEN 1 THEN -modified WHEN 2 THEN modified WHEN 3 THEN date2 WHEN 4 THEN -date2 WHEN 5 THEN text ELSE created END, id;
