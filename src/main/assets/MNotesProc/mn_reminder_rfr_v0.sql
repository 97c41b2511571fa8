-- The reminders of a book (CalendarFragment.loadReminders): the items of the alarm classes
-- (1 to 5, 10 to 18 and 19), whose date (modified, local seconds) is the alarm time.
-- ?1 the sort order: 0 latest date first, 1 latest created first, 2 soonest date first; ?2 the most rows.
-- Columns: text, id, date, type, flags.
SELECT text, id, modified, type, flags FROM objects WHERE type BETWEEN 1 AND 5 OR type BETWEEN 10 AND 19
 ORDER BY CASE ?1 WHEN 1 THEN -created WHEN 2 THEN modified ELSE -modified END, id LIMIT ?2;
