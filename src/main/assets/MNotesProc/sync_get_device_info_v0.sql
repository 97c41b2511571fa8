-- The book's status for the open-book dialog (DatabaseStatus.loadFrom), one row: 0 the change
-- count asked about (?1), 1 unused, 2 the time of the last change in seconds, 3 and 4 unused,
-- 5 the number of items.
SELECT ?1, 0, coalesce(max(modified), 0), 0, 0, count(*) FROM objects;
