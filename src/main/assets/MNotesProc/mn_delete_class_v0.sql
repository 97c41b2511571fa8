-- Deletes class ?1 (ItemFunctionsActivity.deleteItem).
DELETE FROM classes WHERE id = ?1;
