-- Sample input of "Checking solutions, statistics, tokens" (README): book checkbook, two solutions. Their images go in
-- web/help/solutions/checkbook/<guid>/: fig1.gif and a 50 KB big.gif; gone.gif stays missing.
DELETE FROM BOOKINFO WHERE TEXTCODE = 'checkbook';
DELETE FROM SOLUTIONS WHERE BOOKTITLE = 'checkbook';
INSERT INTO BOOKINFO (TEXTCODE, TEXTNAME, TUTOR_TITLE) VALUES ('checkbook', 'Check Book', 'PROBLEM_SET_PAGE');
INSERT INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER, PAGENUMBER, LOADORDER, CREATEDATE, SOLUTIONXML)
VALUES ('checkbook_1_2_Exercises_3_11', 'checkbook', '1', '2', 'Exercises', '3', 11, 3, now(), '<?xml version="1.0"?>
<hmsl><problem createdby="152">
<identification book="checkbook" chapter="1" section="2" set="Exercises" problemnumber="3" page="11"/>
<stepunit><hint figure="fig1.gif"><![CDATA[The angle is 90<belroria:token=tiDegree/>.]]></hint></stepunit>
<stepunit><step><![CDATA[<img src="big.gif"> and <img src="gone.gif">]]></step></stepunit>
</problem></hmsl>'),
('checkbook_1_2_Exercises_5_11', 'checkbook', '1', '2', 'Exercises', '5', 11, 5, now(), CONCAT('<hmsl><problem>
<identification book="checkbook" chapter="1" section="2" set="Exercises" problemnumber="5" page="11"/>
<stepunit><hint>Count the pictures.</hint></stepunit>
<stepunit><step><![CDATA[', REPEAT('<img src="fig1.gif">', 101), ']]></step></stepunit>
</problem></hmsl>'));
