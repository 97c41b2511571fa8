-- Updates an item; ?1 picks the form (areas add theirs the same way).
-- 0xFFF00000 (ReminderActivity.scheduleAndSave, ButtonClickHandler2, ReminderSaveTask), 0
-- (ReminderSaveTask) and 0x40000 (ReminderSaveTask's snooze): item ?2 gets the class ?3 and its colour, the flag
-- bits ?4, the date ?5 (the alarm time of an alarm class, local seconds) and the text: ?7, the
-- whole text with the label replaced, when given, else ?6. A NULL keeps what the item has.
-- 0xC0000 (ReminderSaveTask: a changed date that the second date follows) does the same and answers
-- the item's second date (Long.MIN_VALUE when unset), which it takes as the reminder's end time.
UPDATE objects SET type = COALESCE(?3, type), color = COALESCE((SELECT color FROM classes WHERE id = ?3), color), flags = COALESCE(?4, flags), modified = COALESCE(?5, modified),
 text = COALESCE(?7, ?6, text) WHERE ?1 IN (0, 262144, 786432, 4293918720) AND id = ?2;
SELECT COALESCE(date2, -9223372036854775808) FROM objects WHERE ?1 = 786432 AND id = ?2;
