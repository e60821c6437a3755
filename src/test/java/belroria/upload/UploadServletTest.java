/*
 * Posts files to UploadServlet as multipart bodies and reads back the log that the upload writes
 * under the temp folder. upload builds the body, answers request methods from a map through
 * ServletProxies, and waits for running UploadThread instances. It then takes the numeric id from
 * the /temp/ link in the response page to find log.txt. zip builds archives in memory from pairs
 * of names and texts. Processing runs on separate threads, so the log is complete only after the
 * join.
 */
package belroria.upload;

import belroria.BelroRiaProperties;
import belroria.BookInfoManager;
import belroria.ServletProxies;
import belroria.SolutionTestData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;
import sb.util.SbFile;

public class UploadServletTest extends TestCase {

	/** a zip of two solutions is unpacked and loaded: stored, images and static pages written, the book's
	 *  post process (BookTutorCombined: its static index pages) run, the progress in /temp/<id>/log.txt */
	public void testSolutionsZip() throws Exception {
		SolutionTestData.books("uploadbook");
		// The BookTutorCombined index type makes the upload also write static index pages, checked
		// as page_00001.html under the book index folder.
		SolutionTestData.sql("UPDATE BOOKINFO SET INDEX_TYPE = 'BookTutorCombined', SOLUTION_LINK = 'uploadbook' WHERE TEXTCODE = 'uploadbook'");
		String log = upload("solutions", "two.zip", zip("a/HMSol.xml", SolutionTestData.xml("uploadbook", "1"),
				"b/HMSol.xml", SolutionTestData.xml("uploadbook", "2")));
		assertEquals(2, SolutionTestData.count("select count(*) from SOLUTIONS where BOOKTITLE = 'uploadbook'"));
		assertTrue(new File(SolutionTestData.solutionDir("uploadbook", "2"), "index.html").exists());
		assertTrue(new File(BelroRiaProperties.getInstance().getBookIndexDir(), "uploadbook/page_00001.html").exists());
		assertTrue(log, log.contains("Writing solution 2") && log.contains("writing index for 'uploadbook'")
				&& log.contains("!!! Processing of 'two.zip' completed !!!"));
		// a controlled book's even problem is skipped: nothing stored, nothing to post process
		SolutionTestData.sql("UPDATE BOOKINFO SET IS_CONTROLLED = 1 WHERE TEXTCODE = 'uploadbook'");
		// Flushing the cache lets the next upload see the IS_CONTROLLED change.
		BookInfoManager.getInstance().flushCache();
		assertTrue(upload("solutions", "even.zip", zip("HMSol.xml", SolutionTestData.xml("uploadbook", "4")))
				.contains("!!! Processing of 'even.zip' completed !!!"));
	}

	/** each other kind reaches its own loader, which writes to the upload's log */
	public void testKinds() throws Exception {
		assertTrue(upload("concordance", "c.txt", "x\n".getBytes()).contains("Processing Concordance file"));
		assertTrue(upload("inmh", "t.inmh", "<inmh textcode='uploadinmh' fileBase='topics'/>".getBytes())
				.contains("Removing all INMH entries for textcode 'uploadinmh'"));
		assertTrue(upload("inmh_link", "t.inmh_link", ("<help-reference-links type='activity' fileBase='topics'>"
				+ "<help-reference-link file='up.html'><linked-item key='g'/></help-reference-link></help-reference-links>")
				.getBytes()).contains("File: topics/up.html adding 1 linked items"));
		assertTrue(upload("inmh_assessment", "t.inmh_assessment", "topics/up.html\tb,1,1.1,1\n".getBytes())
				.contains("topics/up.html = b,1,1.1,1"));
	}

	/** a malformed HMSol.xml: the parse error ends in the log and the upload thread stops */
	public void testMalformedSolution() throws Exception {
		String log = upload("solutions", "bad.zip", zip("HMSol.xml", "<hmsl><problem>"));
		assertTrue(log, log.contains("Error loading solution") && log.contains("HMSol.xml"));
	}

	/** posts the file as web/upload.html does, waits for the upload thread, and returns its log */
	static String upload(String kind, String name, byte[] content) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The boundary XyZ must match the Content-Type given below; the kind field precedes the
		// file part, and each part's headers end with an empty line (CRLF CRLF).
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"kind\"\r\n\r\n" + kind + "\r\n--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes());
		body.write(content);
		body.write("\r\n--XyZ--\r\n".getBytes());
		final ByteArrayInputStream in = new ByteArrayInputStream(body.toByteArray());
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("getContentType", "multipart/form-data; boundary=XyZ");
		// The length counts the whole body, closing boundary included.
		answers.put("getContentLength", body.size());
		// read passes through to the byte array stream, which returns -1 at the end of the body.
		answers.put("getInputStream", new ServletInputStream() {
			public int read() {
				return in.read();
			}
		});
		StringWriter page = new StringWriter();
		new UploadServlet().doPost(ServletProxies.create(HttpServletRequest.class, answers), ServletProxies.response(page));
		// Joins every live UploadThread for up to 60 seconds each; a thread still running after
		// that leaves a partial log.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof UploadThread)
				t.join(60000);
		// The response page holds href='/temp/<id>'; the regex reduces the whole page to the
		// digits of that id, which name the folder of log.txt.
		String link = page.toString().replaceAll("(?s).*href='/temp/([0-9]+)'.*", "$1");
		return new SbFile(new File(BelroRiaProperties.getInstance().getTempDirectory() + "/" + link, "log.txt")).getFileContents().toString("\n");
	}

	static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Names and texts alternate, so an odd count fails on the missing text; each text is
		// written as UTF-8.
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		// close writes the zip's central directory, so the bytes are taken only after it.
		zip.close();
		return bytes.toByteArray();
	}
}
