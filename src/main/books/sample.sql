-- The sample book (assets sampledata.db, restored at the first start): a top item with three children.
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (1, 0, 0, 0, 16777215, 'Welcome', 1700000000, 1700000000);
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (2, 1, 0, 0, 16777215, 'Tap an item to see its children', 1700000000, 1700000000);
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (3, 1, 1, 0, 16777215, 'Open the drawer for the books', 1700000000, 1700000000);
-- The note the deep links /apps/node/420 and 426 open (NoteDeepLinksActivity).
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (2216, 1, 2, 0, 16777215, 'A note holds text, pictures and files: tap it to open it', 1700000000, 1700000000);
