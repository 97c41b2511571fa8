-- The classes every new book starts with (the template mwn.db; the sample and plan books too):
-- the built-in types the code gives their own handling: 19 carries an alarm (MWMAlarmService),
-- 27 a web or file link, 28 a location (track point), 29 a contact (ItemListFragment).
INSERT INTO classes (id, name, color) VALUES (19, 'Reminder', 16777215), (27, 'Link', 16777215), (28, 'Location', 16777215), (29, 'Contact', 16777215);
