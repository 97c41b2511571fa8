-- The sample book (assets sampledata.db, restored at the first start): a top item with two children.
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (1, 0, 0, 0, 16777215, 'Welcome', 1700000000, 1700000000);
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (2, 1, 0, 0, 16777215, 'Tap an item to see its children', 1700000000, 1700000000);
INSERT INTO objects (id, parent, pos, type, color, text, created, modified) VALUES (3, 1, 1, 0, 16777215, 'Open the drawer for the books', 1700000000, 1700000000);
