-- The classes every new book starts with (the template mwn.db; the sample and plan books too):
-- 0 the plain item, and the built-in types the code gives their own handling: 19 carries an
-- alarm (MWMAlarmService), 27 a web or file link, 29 a track (classifyLink, the track menu,
-- MWMListenerService) and 28 its points (a location each).
INSERT INTO classes (id, name, color) VALUES (0, 'Item', 16777215), (19, 'Alarm', 16777215), (27, 'Link', 16777215), (28, 'Track point', 16777215), (29, 'Track', 16777215);
