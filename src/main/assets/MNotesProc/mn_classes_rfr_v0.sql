-- The book's item classes for the class spinner (AbstractPagerActivity.loadItemRows): name,
-- colour, id and how many items have the class.
SELECT c.name, c.color, c.id, (SELECT COUNT(*) FROM objects o WHERE o.type = c.id) FROM classes c ORDER BY c.id;
