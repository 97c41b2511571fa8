-- Reminders due in a span (MWMAlarmService): the items of the alarm classes whose date (the alarm
-- time, local seconds) is after ?1 and not after ?2, soonest first.
-- Columns: text, id, date, type, flags.
SELECT text, id, modified, type, flags FROM objects WHERE (type BETWEEN 1 AND 5 OR type BETWEEN 10 AND 19)
 AND modified > ?1 AND modified <= ?2 ORDER BY modified, id;
