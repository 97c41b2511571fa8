-- Sets an item's flags or dates; ?3 picks the kind of update (areas add theirs the same way).
-- -3: item ?1 gets the flag bits ?2 (ComplexNoteActivityLight.updateFlags).
UPDATE objects SET flags = ?2 WHERE ?3 = -3 AND id = ?1;
