-- Sample usage rows for the charts of subscriber 'sample1' (see README, "Usage charts").
-- Load by hand: mysql -h 127.0.0.1 -u root belroria < db/sample-usage.sql
INSERT IGNORE INTO BOOKINFO (TEXTCODE, TEXTNAME) VALUES
  ('sample_alg1', 'Sample Algebra 1'), ('sample_geo', 'Sample Geometry'), ('sample_calc', 'Sample Calculus');
DELETE FROM SOLUTION_TEXTCODE_STATS WHERE subscriber_id = 'sample1';
INSERT INTO SOLUTION_TEXTCODE_STATS (subscriber_id, textcode, entry_date, count) VALUES
  ('sample1', 'sample_alg1', '2007-09-04', 12), ('sample1', 'sample_geo', '2007-09-20', 5),
  ('sample1', 'sample_alg1', '2007-10-02', 7), ('sample1', 'sample_calc', '2008-02-11', 9),
  ('sample1', 'sample_alg1', '2008-07-07', 14), ('sample1', 'sample_geo', '2008-07-15', 6),
  ('sample1', 'sample_calc', '2008-07-28', 3), ('sample1', 'sample_geo', '2008-10-01', 8),
  ('sample1', 'sample_alg1', '2009-03-12', 11), ('sample1', 'sample_calc', '2009-03-13', 4);
