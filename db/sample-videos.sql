-- Sample videos for the video navigator (see README, "Videos"): subjects Algebra 1 and Calculus.
-- Load by hand: mysql -h 127.0.0.1 -u root belroria < db/sample-videos.sql
DELETE FROM TW_TOC WHERE id BETWEEN 100 AND 199;
DELETE FROM TW_VIDEOS WHERE video_number IN (10101, 10102, 10103, 10104, 10105, 10111, 10112);
DELETE FROM TW_SAMPLES WHERE sid BETWEEN 100 AND 199;
INSERT IGNORE INTO CATEGORIES (category) VALUES ('Algebra 1'), ('Calculus');
-- level 1 subject, level 2 section, level 3 group
INSERT INTO TW_TOC (id, parent_id, subject, title, level, hm_subject) VALUES
  (100, 0, 'Algebra 1', 'Algebra 1', 1, 'Algebra 1'),
  (101, 100, 'Algebra 1', 'Linear Equations', 2, 'Algebra 1'),
  (102, 101, 'Algebra 1', 'Solving Equations', 3, 'Algebra 1'),
  (103, 101, 'Algebra 1', 'Graphing Lines', 3, 'Algebra 1'),
  (110, 0, 'Calculus', 'Calculus', 1, 'Calculus'),
  (111, 110, 'Calculus', 'Limits', 2, 'Calculus'),
  (112, 111, 'Calculus', 'Introduction to Limits', 3, 'Calculus');
-- the parts of a set share parent_id and set_number
INSERT INTO TW_VIDEOS (video_number, title, parent_id, set_number, online, runtime, vkey) VALUES
  (10101, 'One-Step Equations', 102, 1, 1, '4:10', 101),
  (10102, 'Two-Step Equations', 102, 2, 1, '5:25', 102),
  (10103, 'Two-Step Equations', 102, 2, 1, '3:05', 103),
  (10104, 'Slope of a Line', 103, 1, 1, '6:00', 104),
  (10105, 'Slope (old recording)', 103, 2, 0, '5:00', 105),
  (10111, 'What Is a Limit?', 112, 1, 1, '7:30', 111),
  (10112, 'What Is a Limit?', 112, 1, 1, '2:45', 112);
INSERT INTO TW_SAMPLES (sid, vkey) VALUES (100, 104), (101, 111);
