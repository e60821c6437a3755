-- Sample rows for the INMH tools: a book with four solutions, a video, a GT workbook section.
INSERT INTO BOOKINFO (TEXTCODE, TEXTNAME, AUTHOR, PUBLISHER, IMAGEFILE, CATEGORY, LOADORDER) VALUES
 ('inmhbook', 'College Graphing', 'Larson', 'Pearson', 'inmhbook.gif', 'algebra', 1),
 ('inmhbook2', 'Graphing Workbook', 'Miller', 'Pearson', 'inmhbook2.gif', 'algebra', 2);
INSERT INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER, PAGENUMBER, SOLUTIONXML) VALUES
 ('inmhbook_2_3_Exercises_25_189', 'inmhbook', '2', '3', 'Exercises', '25', 189, '<hmsl><problem><identification book="inmhbook" chapter="2" section="3" set="Exercises" problemnumber="25" page="189"/><statement>slope of a line</statement></problem></hmsl>'),
 ('inmhbook_2_3_Exercises_26_189', 'inmhbook', '2', '3', 'Exercises', '26', 189, '<hmsl><problem><identification book="inmhbook" chapter="2" section="3" set="Exercises" problemnumber="26" page="189"/><statement>intercepts</statement></problem></hmsl>'),
 ('inmhbook_2_3_Exercises_27a_189', 'inmhbook', '2', '3', 'Exercises', '27a', 189, '<hmsl><problem><identification book="inmhbook" chapter="2" section="3" set="Exercises" problemnumber="27a" page="189"/><statement>slope again</statement></problem></hmsl>'),
 ('inmhbook_2_4_Exercises_5_195', 'inmhbook', '2', '4', 'Exercises', '5', 195, '<hmsl><problem><identification book="inmhbook" chapter="2" section="4" set="Exercises" problemnumber="5" page="195"/><statement>parallel lines</statement></problem></hmsl>');
INSERT INTO CATEGORIES (category) VALUES ('algebra');
INSERT INTO TW_TOC (id, parent_id, subject, title, level, hm_subject) VALUES
 (1, 0, 'Algebra', 'Algebra', 1, 'algebra'), (2, 1, 'Algebra', 'Lines', 2, 'algebra'), (3, 2, 'Algebra', 'Slope', 3, 'algebra');
INSERT INTO TW_VIDEOS (video_number, title, parent_id, set_number, online, runtime, vkey) VALUES
 (10123, 'Finding the Slope', 3, 1, 1, '3:45', 1), (10124, 'Slope-Intercept Form', 3, 2, 1, '4:10', 2);
INSERT INTO BOOK_TOC (ID, TEXTCODE, LEVEL, PARENT, TITLE_NUMBER, TITLE) VALUES
 (501, 'gtwork', 1, NULL, NULL, 'Graphing Workbook'), (502, 'gtwork', 2, 501, '2', 'Lines'), (503, 'gtwork', 3, 502, '3', 'Slope');
