-- Item ?1 gets the class ?2 and the flag bits ?3 (ItemSettingsActivity.saveItem, ButtonClickHandler2).
UPDATE objects SET type = ?2, flags = ?3 WHERE id = ?1;
