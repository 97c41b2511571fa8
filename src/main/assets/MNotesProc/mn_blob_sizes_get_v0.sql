-- Sizes for the export and its options (AbstractPagerActivity.loadDbStats), one row: 0 the bytes
-- of the book's attachments, 1 the bytes of the whole book file, 2 and 3 the parts the options
-- leave out: the items' attachments and the pages' (blobs.page), 4 the number of attachments.
-- ?1 (flag bits) selects nothing more here.
SELECT coalesce(sum(length(data)), 0), (SELECT page_count FROM pragma_page_count()) * (SELECT page_size FROM pragma_page_size()), coalesce(sum(CASE page WHEN 0 THEN length(data) END), 0), coalesce(sum(CASE page WHEN 1 THEN length(data) END), 0), count(*) FROM blobs WHERE owner <> -1;
