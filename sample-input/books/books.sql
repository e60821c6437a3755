-- Sample input of the book indexes, generic textbook pages and concordance copying; see the README.
REPLACE INTO BOOKINFO (TEXTCODE, TEXTNAME, AUTHOR, SOLUTION_LINK) VALUES ('algsample', 'Algebra Sample', 'Belroria', 'algsample'),
 ('algdest', 'Algebra Destination', 'Belroria', 'algdest'), ('CANDS201', 'Algebra and Trigonometry', 'Belroria', 'CANDS201'), ('TEST', 'Test', 'Belroria', 'TEST');
REPLACE INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER, PAGENUMBER, LOADORDER, CREATEDATE, SOLUTIONXML)
SELECT CONCAT_WS('_', b, c, s, ps, pn, pg), b, c, s, ps, pn, pg, pn + 0, now(), CONCAT('<hmsl><problem><identification book="', b,
 '" chapter="', c, '" section="', s, '" set="', ps, '" problemnumber="', pn, '" page="', pg, '"/><statement>Solve problem ', pn,
 '.</statement><stepunit><hint>Read the problem again.</hint></stepunit><stepunit><step>The answer is ', pn, '.</step></stepunit></problem></hmsl>')
FROM (SELECT 'algsample' b, '1' c, '1' s, 'Exercises' ps, '1' pn, 10 pg UNION SELECT 'algsample', '1', '1', 'Exercises', '2', 10
 UNION SELECT 'algsample', '1', '1', 'Exercises', '3', 10 UNION SELECT 'algsample', '1', '1', 'Exercises', '5a', 11
 UNION SELECT 'algsample', '1', '1', 'Exercises', '5b', 11 UNION SELECT 'algsample', '1', '2', 'Review', '1', 13
 UNION SELECT 'CANDS201', '7', '9', 'Exercises', '11', 371) r;
REPLACE INTO GT_CONFIG (TEXTCODE, NAME, TITLE, TEMPLATE, IS_ACTIVE) VALUES ('gtsample', 'gtalgebra', 'Generic Algebra', 'generic', 1);
DELETE FROM BOOK_TOC WHERE TEXTCODE = 'gtsample';
INSERT INTO BOOK_TOC (ID, TEXTCODE, LEVEL, PARENT, TITLE_NUMBER) VALUES (9201, 'gtsample', 1, NULL, 'book'), (9202, 'gtsample', 2, 9201, '1'),
 (9203, 'gtsample', 2, 9201, '2'), (9204, 'gtsample', 3, 9202, '1'), (9205, 'gtsample', 3, 9202, '2'), (9206, 'gtsample', 3, 9203, '1');
