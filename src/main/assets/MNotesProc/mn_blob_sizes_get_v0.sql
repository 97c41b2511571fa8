-- Sizes for the export and its options (AbstractPagerActivity.loadDbStats), one row: 0 the bytes
-- of the book's attachments, 1 the bytes of the whole book file, 2 and 3 the parts the options
-- leave out (none kept apart here), 4 the number of attachments. ?1 (flag bits) selects nothing
-- more here.
SELECT coalesce(sum(length(data)), 0), (SELECT page_count FROM pragma_page_count()) * (SELECT page_size FROM pragma_page_size()), 0, 0, count(*) FROM blobs WHERE owner <> -1;
