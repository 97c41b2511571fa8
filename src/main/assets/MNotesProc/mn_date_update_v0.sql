-- Moves an item's date (ReminderActivity.rescheduleReminder, ClickAction): item ?1 gets the date
-- ?2 (the alarm time, local seconds) and the status ?3 (0, 2 or 3, picked from the repeat mode
-- and the class) as its active mark.
UPDATE objects SET modified = ?2, active = ?3 WHERE id = ?1;
