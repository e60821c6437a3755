-- Test data of the first commit's solution tests (src/test/java/belroria/solution/**), loaded by db/setup.sh.
INSERT INTO BOOKINFO (TEXTCODE, TEXTNAME, AUTHOR, PUBLISHER, SOLUTION_LINK, TUTOR_TITLE, LOADORDER) VALUES
 ('samples', 'Sample Exercises', 'Belroria', 'Belroria', 'samples', 'PROBLEM_SET_PAGE', 1),
 ('dolcianipre292', 'Pre-Algebra', 'Dolciani', 'McDougal Littell', 'dolcianipre292', 'PROBLEM_SET_PAGE', 2),
 ('stewart99', 'Calculus', 'Stewart', 'Brooks/Cole', 'stewart99', 'CHAPTER_SECTION_PROBLEM', 3);
INSERT INTO BOOKINFO_CATEGORIES (TEXTCODE, CATEGORY, LOADORDER) VALUES ('samples', 'algebra', 1);
INSERT INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER, PAGENUMBER, INPUTTER, LOADORDER, CREATEDATE, ACTIVE, SOLUTIONXML) VALUES
 ('samples_1_1_SampleExercises_Algebra-Sample_1', 'samples', '1', '1', 'Sample Exercises', 'Algebra-Sample', 1, '152', 0, now(), 1,
  '<?xml version="1.0"?>\n<!-- compiler version 2.1 -->\n<hmsl><problem createdby="152">
<identification book="samples" chapter="1" section="1" set="Sample Exercises" problemnumber="Algebra-Sample" page="1"/>
<statement>Solve 2x + 3 = 7.</statement>
<stepunit><hint><![CDATA[Subtract 3 from both sides.]]></hint></stepunit>
<stepunit><step><![CDATA[2x = 4]]></step></stepunit>
<stepunit><hint><![CDATA[Divide both sides by 2.]]></hint></stepunit>
<stepunit><step><![CDATA[x = 2]]></step></stepunit>
</problem></hmsl>'),
 ('dolcianipre292_9_CU_CumulativeReview_1_353', 'dolcianipre292', '9', 'CU', 'Cumulative Review', '1', 353, '152', 1, now(), 1,
  '<?xml version="1.0"?>\n<!-- compiler version 2.1 -->\n<hmsl><problem createdby="152">
<identification book="dolcianipre292" chapter="9" section="CU" set="Cumulative Review" problemnumber="1" page="353"/>
<stepunit><hint><![CDATA[An angle of 90<belroria:token=tiDegree/> is a right angle.]]></hint></stepunit>
<stepunit><question><![CDATA[Is a 90 degree angle right?]]><guess correct="yes"><![CDATA[Yes]]><response><![CDATA[Right.]]></response></guess><guess correct="no"><![CDATA[No]]><response><![CDATA[Look again.]]></response></guess></question></stepunit>
</problem></hmsl>');
