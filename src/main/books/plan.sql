-- The "plan" book (assets plandata.db, restored on demand): a top item with three children.
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (1, 0, 0, 0, 16777215, 'Plan', 1700000000, 1700000000);
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (2, 1, 0, 0, 16777215, 'First step', 1700000000, 1700000000);
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (3, 1, 1, 0, 16777215, 'Second step', 1700000000, 1700000000);
-- The note the deep link /apps/node/440 opens (NoteDeepLinksActivity).
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (583, 1, 2, 0, 16777215, 'Give each step a date to be reminded of it', 1700000000, 1700000000);
