-- The classes every new book starts with (the template mwn.db; the sample and plan books too):
-- 0 the plain item, and the built-in types the code gives their own handling: 19 carries an
-- alarm (MWMAlarmService), 27 a web or file link, 29 a track (classifyLink, the track menu,
-- MWMListenerService) and 28 its points (a location each).
INSERT INTO classes (id, name, color) VALUES (0, 'Item', 16777215), (19, 'Alarm', 16777215), (27, 'Link', 16777215), (28, 'Track point', 16777215), (29, 'Track', 16777215);
-- The reminder kinds (ReminderActivity.isWeekdayType): 1 once, named as the reminders list shows it
-- (ReminderTimelineAdapter), and 2-5, 10-18 named as R.array.reminder_types (getTypeLabel).
INSERT INTO classes (id, name, color) VALUES (1, 'No repeat', 16777215), (2, 'Daily alarm', 16777215), (3, 'Weekly alarm', 16777215), (4, 'Monthly alarm', 16777215), (5, 'Yearly alarm', 16777215),
  (10, 'Working-day alarm', 16777215), (11, 'Weekend alarm', 16777215), (12, 'Monday alarm', 16777215), (13, 'Tuesday alarm', 16777215), (14, 'Wednesday alarm', 16777215),
  (15, 'Thursday alarm', 16777215), (16, 'Friday alarm', 16777215), (17, 'Saturday alarm', 16777215), (18, 'Sunday alarm', 16777215);
