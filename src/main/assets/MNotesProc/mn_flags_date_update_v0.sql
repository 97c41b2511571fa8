-- Sets an item's flags or dates; ?3 picks the kind of update (areas add theirs the same way).
-- -3: item ?1 gets the flag bits ?2 (ComplexNoteActivityLight.updateFlags).
UPDATE objects SET flags = ?2 WHERE ?3 = -3 AND id = ?1;
-- 0 or a time (MWMListenerService.saveEntryFlag): fence ?1 gets the status flags ?2 and, unless ?3
-- is 0, ?3 (local seconds) as the time of its last fence event (its date, modified).
UPDATE objects SET flags = ?2, modified = CASE WHEN ?3 > 0 THEN ?3 ELSE modified END WHERE ?3 >= 0 AND id = ?1;
-- -1 (the notification dismissed, the track's point limit passed): fence ?1 loses the bits ?2.
UPDATE objects SET flags = flags & ~?2 WHERE ?3 = -1 AND id = ?1;
-- -2 (the repeat dialog's LibraryUpdateTask, after -1 cleared them): item ?1 gains the bits ?2.
UPDATE objects SET flags = flags | ?2 WHERE ?3 = -2 AND id = ?1;
