-- Item ?1 gets the class ?2, its colour and the flag bits ?3 (ItemSettingsActivity.saveItem, ButtonClickHandler2).
UPDATE objects SET type = ?2, flags = ?3, color = COALESCE((SELECT color FROM classes WHERE id = ?2), color) WHERE id = ?1;
