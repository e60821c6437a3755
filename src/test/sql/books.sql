-- Test data of the book index, generic textbook and concordance tests (src/test/java/belroria/{book,generic,concordance}), loaded by db/setup.sh.
INSERT INTO BOOKINFO (TEXTCODE, TEXTNAME, SOLUTION_LINK) VALUES ('TEST', 'Test', 'TEST'), ('lhcollege04', 'College Algebra', 'lhcollege04'),
 ('genericalg1', 'Generic Algebra 1', 'genericalg1'), ('larcal02', 'Calculus', 'larcal02'),
 ('concsrc', 'Concordance Source', 'concsrc'), ('concdst', 'Concordance Destination', 'concdst'), ('idxbook', 'Index Book', 'idxbook'), ('CANDS201', 'Algebra', 'CANDS201');
INSERT INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER, PAGENUMBER, LOADORDER, CREATEDATE, SOLUTIONXML)
SELECT CONCAT_WS('_', b, c, s, ps, pn, pg), b, c, s, ps, pn, pg, pn + 0, now() - INTERVAL 1 DAY, CONCAT('<hmsl><problem><identification book="', b,
 '" chapter="', c, '" section="', s, '" set="', ps, '" problemnumber="', pn, '" page="', pg,
 '"/><stepunit><hint>Look at problem ', pn, '.</hint></stepunit><stepunit><step>It is done.</step></stepunit></problem></hmsl>')
FROM (SELECT 'genericalg1' b, '1' c, '1' s, 'Practice' ps, '21' pn, 12 pg
 UNION SELECT 'concsrc', '1', '1', 'Ex', '1', 10 UNION SELECT 'concsrc', '1', '1', 'Ex', '2', 10 UNION SELECT 'concsrc', '1', '1', 'Ex', '3', 10
 UNION SELECT 'concsrc', '1', '1', 'Ex', '5a', 11 UNION SELECT 'concsrc', '1', '1', 'Ex', '5b', 11 UNION SELECT 'concsrc', '1', '1', 'Ex', 'sup1.2-4', 11
 UNION SELECT 'CANDS201', '7', '9', 'Exercises', '11', 371 UNION SELECT 'idxbook', '1', '2', 'A', '1', 3 UNION SELECT 'idxbook', '1', '2', 'A', '3', 3 UNION SELECT 'idxbook', '2', '1', '', '7', 5) r;
INSERT INTO GT_CONFIG (TEXTCODE, NAME, TITLE, TEMPLATE, IS_ACTIVE) VALUES ('gtbook', 'gtwriter', 'Generic Book', '', 1);
INSERT INTO BOOK_TOC (ID, TEXTCODE, LEVEL, PARENT, TITLE_NUMBER) VALUES (9101, 'gtbook', 1, NULL, 'book'),
 (9102, 'gtbook', 2, 9101, '1'), (9103, 'gtbook', 2, 9101, '2'), (9104, 'gtbook', 3, 9102, '1'), (9105, 'gtbook', 3, 9102, '2'), (9106, 'gtbook', 3, 9103, '1');
