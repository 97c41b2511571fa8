-- Moves an item's date (ReminderActivity.rescheduleReminder, ClickAction): item ?1 gets the date
-- ?2 (the alarm time, local seconds); a status ?3 other than 0 replaces the kind in the low three
-- flag bits.
UPDATE objects SET modified = ?2, flags = CASE WHEN ?3 <> 0 THEN (flags & ~7) | ?3 ELSE flags END WHERE id = ?1;
