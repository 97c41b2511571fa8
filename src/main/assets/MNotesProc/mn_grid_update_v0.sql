-- Updates an item; ?1 picks the form (areas add theirs the same way).
-- 0xFFF00000 (ReminderActivity.scheduleAndSave, ButtonClickHandler2): item ?2 gets the class ?3,
-- the flag bits ?4, the date ?5 (the alarm time of an alarm class, local seconds) and the text:
-- ?7, the whole text with the label replaced, when given, else ?6.
UPDATE objects SET type = ?3, flags = ?4, modified = ?5, text = COALESCE(?7, ?6, text) WHERE ?1 = 4293918720 AND id = ?2;
