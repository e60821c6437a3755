package belroria.upload;

import belroria.SolutionTestData;
import belroria.inmh.InmhTestData;

import java.io.File;

import junit.framework.TestCase;

public class InmhAssessmentUploadTest extends TestCase {

	/** the file replaces the whole table, a row per line that is not a # comment, both columns trimmed */
	public void testUpload() throws Exception {
		SolutionTestData.sql("INSERT INTO inmh_assessment VALUES ('old.html', 'x')");
		new InmhAssessmentUpload(InmhTestData.file("t.inmh_assessment",
				"# file\trange\nttopics/a.html\t inmhtest,10,1.2,3-4,Ex \nttopics/b.html\tinmhtest,11,1.3,7\n"));
		assertEquals(2, SolutionTestData.count("select count(*) from inmh_assessment"));
		// range is backquoted because RANGE is a reserved word in MySQL.
		assertEquals(1, SolutionTestData.count("select count(*) from inmh_assessment where file = 'ttopics/a.html' and `range` = 'inmhtest,10,1.2,3-4,Ex'"));
	}

	/** a file that cannot be read fails the upload and keeps the table as it was */
	public void testMissingFileKeepsTable() throws Exception {
		// Empties the table first, so exactly one known row must survive.
		SolutionTestData.sql("DELETE FROM inmh_assessment", "INSERT INTO inmh_assessment VALUES ('old.html', 'x')");
		try {
			new InmhAssessmentUpload(new File("target/no_such.inmh_assessment"));
			fail("no error");
		} catch (Exception e) {
		}
		assertEquals(1, SolutionTestData.count("select count(*) from inmh_assessment"));
	}
}
