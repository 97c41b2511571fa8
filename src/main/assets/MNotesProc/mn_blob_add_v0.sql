-- Files a new attachment (DbBlobTask, after the engine wrote blob ?3): it goes to the end of the
-- grid of note ?2 (a page id with mode bit 1), named ?4 unless that is ''. Mode bit 4 answers
-- the blob's id. Mode 8 (?2 a blob id) asks for its import rule id: there is none.
-- Mode bit 2 gives note ?2 its attachment mark, flag bit 31 (the editor opens it in full view).
UPDATE blobs SET owner = ?2, page = ?1 & 1, pos = (SELECT COALESCE(MAX(pos), 0) + 1 FROM blobs WHERE owner = ?2), name = COALESCE(NULLIF(?4, ''), name) WHERE id = ?3 AND owner = -1;
UPDATE objects SET flags = flags | 0x80000000 WHERE (?1 & 2) != 0 AND id = ?2;
SELECT id FROM blobs WHERE (?1 & 4) != 0 AND id = ?3;
