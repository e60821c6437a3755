/*
 * Shared fixture for the INMH tests. rows deletes and reinserts database rows, lesson adds a
 * lesson map row and a video link on top, solution builds one SOLUTIONS value tuple, and file
 * writes text under target for the parsers. Tests call rows or lesson first, so each starts from
 * the same rows whatever an earlier run left behind.
 */
package belroria.inmh;

import belroria.SolutionTestData;

import java.io.File;
import java.io.FileWriter;

/** Rows of book inmhtest for the INMH tests: three solutions, a video, a GT section title; its INMH rows emptied. */
public class InmhTestData {

	public static void rows() throws Exception {
		// The deletes come before the inserts so a rerun starts from the same rows. The ttopics/%
		// deletes clear link and range-map rows for any file under ttopics. LOADORDER 1 puts Other
		// Book before Test Book, and inmhtest3 has an empty image. The inmhgt BOOK_TOC rows supply
		// the title 'Section 4.2' that workbook lookups use.
		SolutionTestData.sql("DELETE FROM SOLUTIONS WHERE BOOKTITLE = 'inmhtest'", "DELETE FROM BOOKINFO WHERE TEXTCODE LIKE 'inmhtest%'",
				"DELETE FROM inmh_map WHERE guid LIKE 'inmhtest%'", "DELETE FROM inmh_range WHERE textcode = 'inmhtest'",
				"DELETE FROM inmh_range_map WHERE file LIKE 'ttopics/%'", "DELETE FROM inmh_link WHERE file LIKE 'ttopics/%'",
				"DELETE FROM TW_VIDEOS WHERE video_number IN (10901, 10902)", "DELETE FROM TW_TOC WHERE id = 901",
				"DELETE FROM CATEGORIES WHERE category = 'inmhcat'", "DELETE FROM BOOK_TOC WHERE TEXTCODE = 'inmhgt'",
				"INSERT INTO BOOKINFO (TEXTCODE, TEXTNAME, AUTHOR, PUBLISHER, IMAGEFILE, CATEGORY, LOADORDER) VALUES"
						+ " ('inmhtest', 'Test Book', 'Ames', 'Pub A', 'a.gif', 'inmhcat', 2),"
						+ " ('inmhtest2', 'Other Book', 'Bell', 'Pub B', 'b.gif', 'inmhcat', 1),"
						+ " ('inmhtest3', 'No Image', 'Cole', 'Pub B', '', 'inmhcat', 3)",
				"INSERT INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER, SOLUTIONXML) VALUES"
						+ solution("2", "3", "lines") + "," + solution("2", "4a", "slopes") + "," + solution("3", "7", "slopes"),
				"INSERT INTO CATEGORIES VALUES ('inmhcat')",
				"INSERT INTO TW_TOC (id, parent_id, subject, title, level, hm_subject) VALUES (901, 0, 'Algebra', 'Lines', 3, 'inmhcat')",
				"INSERT INTO TW_VIDEOS (video_number, title, parent_id, set_number, online, runtime, vkey) VALUES"
						+ " (10901, 'Video One', 901, 1, 1, '1:00', 901), (10902, 'Video Two', 901, 2, 1, '2:00', 902)",
				"INSERT INTO BOOK_TOC (ID, TEXTCODE, LEVEL, PARENT, TITLE_NUMBER, TITLE) VALUES"
						+ " (9901, 'inmhgt', 2, NULL, '4', 'Chapter Four'), (9902, 'inmhgt', 3, 9901, '2', 'Section 4.2')");
	}

	/** rows(), the lesson ttopics/a.html of solution inmhtest_1_2_Ex_3_10 linked to video 10901, and the more rows given */
	public static void lesson(String... more) throws Exception {
		// Resetting first means the map and link rows below refer to freshly inserted solutions
		// and nothing is duplicated.
		rows();
		SolutionTestData.sql("INSERT INTO inmh_map (file, title, guid, `range`) VALUES ('ttopics/a.html', 'Lesson A', 'inmhtest_1_2_Ex_3_10', 'inmhtest,1')",
				"INSERT INTO inmh_link VALUES ('ttopics/a.html', 'video', '10901', 'Video One')");
		// Extra statements run last, so they can add to the base rows.
		SolutionTestData.sql(more);
	}

	static String solution(String section, String number, String statement) {
		// For example, solution("2", "4a", "slopes") gives PROBLEMINDEX inmhtest_1_2_Ex_4a_10 with
		// statement "slopes". The chapter is always 1, the set Ex and the page 10.
		return " ('inmhtest_1_" + section + "_Ex_" + number + "_10', 'inmhtest', '1', '" + section + "', 'Ex', '" + number
				+ "', '<hmsl><problem><identification book=\"inmhtest\" chapter=\"1\" section=\"" + section + "\" set=\"Ex\" problemnumber=\""
				+ number + "\" page=\"10\"/><statement>" + statement + "</statement></problem></hmsl>')";
	}

	public static File file(String name, String text) throws Exception {
		// The path is relative to the working directory's target folder. Any subdirectories in
		// name must already exist, or FileWriter throws. An existing file is overwritten.
		File file = new File("target", name);
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}
}
