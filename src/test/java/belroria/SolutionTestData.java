package belroria;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.dbcp.BasicDataSource;

/** Rows and solution files the solution tests make for themselves. */
public class SolutionTestData {

	/** An HMSol.xml: one problem of book, chapter 1, section 1, no set, with a hint (and a figure) and a step
	 *  showing the image Fig.GIF. */
	public static String xml(String book, String problemNumber) {
		// These identification attributes must agree with guid(): chapter 1, section 1, empty set,
		// page 1.
		return "<?xml version=\"1.0\"?>\n<!-- compiler version 2.1 -->\n<hmsl><problem createdby=\"t3\">"
				+ "<identification book=\"" + book + "\" chapter=\"1\" section=\"1\" set=\"\" problemnumber=\""
				+ problemNumber + "\" page=\"1\"/>"
				+ "<stepunit><hint figure=\"Fig.GIF\"><![CDATA[HINT " + problemNumber + "]]></hint></stepunit>"
				+ "<stepunit><step><![CDATA[STEP " + problemNumber + " <img src=\"img/Fig.GIF\">]]></step></stepunit>"
				+ "</problem></hmsl>";
	}

	public static String guid(String book, String problemNumber) {
		// Fields are book, chapter, section, set, number and page. For example, guid("t3sm", "1")
		// is t3sm_1_1__1_1, and the double underscore is the empty set.
		return book + "_1_1__" + problemNumber + "_1";
	}

	/** dir/HMSol.xml holding text, and the image dir/Fig.GIF */
	public static void writeSolution(File dir, String text) throws Exception {
		writeImage(dir);
		write(new File(dir, "HMSol.xml"), text.getBytes("UTF-8"));
	}

	public static void writeImage(File dir) throws Exception {
		dir.mkdirs();
		// Only the six-byte GIF signature is written, which is enough for a file to exist under an
		// image name. It is not a full picture.
		write(new File(dir, "Fig.GIF"), new byte[] { 'G', 'I', 'F', '8', '9', 'a' });
	}

	static void write(File file, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/** A fresh BOOKINFO row for each book, without solutions. */
	public static void books(String... textcodes) throws Exception {
		for (String tc : textcodes)
			sql("DELETE FROM SOLUTIONS WHERE BOOKTITLE = '" + tc + "'", "DELETE FROM BOOKINFO WHERE TEXTCODE = '" + tc + "'",
					"INSERT INTO BOOKINFO (TEXTCODE, TEXTNAME) VALUES ('" + tc + "', 'Book " + tc + "')");
	}

	/** A SOLUTIONS row of the solution xml(book, problemNumber). */
	public static void solution(String book, String problemNumber) throws Exception {
		sql("INSERT INTO SOLUTIONS (PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PROBLEMNUMBER, PAGENUMBER, SOLUTIONXML) VALUES ('"
				+ guid(book, problemNumber) + "', '" + book + "', '1', '1', '', '" + problemNumber + "', 1, '"
				+ xml(book, problemNumber).replace("'", "''") + "')");
	}

	public static void sql(String... statements) throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		// The pooled connection goes back even when a statement fails. Statements after the
		// failing one don't run.
		try {
			Statement st = conn.createStatement();
			for (String s : statements)
				st.executeUpdate(s);
		} finally {
			conn.close();
		}
	}

	/**
	 * Returns the first column of the first row. The query must return a row, or getInt fails.
	 */
	public static int count(String sql) throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}

	/** connections taken from the pool of the settings' data source and not given back */
	public static int busyConnections() throws Exception {
		// Reads the private _pool field by reflection. A null pool means none was made yet, so no
		// connection is busy.
		Field pool = sb.datasource.DataSource.class.getDeclaredField("_pool");
		pool.setAccessible(true);
		BasicDataSource dataSource = (BasicDataSource) pool.get(BelroRiaProperties.getInstance().getDataSourceObject());
		return dataSource == null ? 0 : dataSource.getNumActive();
	}

	/** The directory the loader copies a solution's images to and writes its static page in. */
	public static File solutionDir(String book, String problemNumber) {
		BelroRiaProperties props = BelroRiaProperties.getInstance();
		// The web base and the static solutions dir are joined as they stand, and the book and
		// GUID follow as subdirectories.
		return new File(props.getBelroRiaWebBase() + props.getStaticSolutionsDir() + "/" + book + "/" + guid(book, problemNumber));
	}
}
