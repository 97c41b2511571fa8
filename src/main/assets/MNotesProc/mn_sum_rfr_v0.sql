-- The statistics (SumsActivity): per item class, the sum of the numbers that start the texts of
-- the items dated (modified, local seconds) from ?1 to ?2, read as the main screen's footer reads
-- them (leading newlines skipped); items without such a number don't count. Rows: the class name,
-- the sum, the class colour.
SELECT c.name, SUM(CAST(LTRIM(o.text, char(10)) AS REAL)), c.color
  FROM objects o JOIN classes c ON c.id = o.type
  WHERE o.modified BETWEEN ?1 AND ?2
    AND (LTRIM(o.text, char(10)) GLOB '[0-9]*' OR LTRIM(o.text, char(10)) GLOB '-[0-9]*')
  GROUP BY c.id ORDER BY c.name;
