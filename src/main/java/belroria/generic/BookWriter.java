/*
 * Generates a static HTML copy of textbooks by requesting JSP template pages from a server and
 * saving each response as a file. writeIndex selects the active books whose configured name starts
 * with the given prefix and creates one output directory per book. For each book it writes a
 * lesson page per chapter, a page per section, an index and a popup index. createStaticContent
 * fetches and saves one page, optionally rewriting it to a relative depth, and getFromWebServer
 * performs the HTTP GET.
 */
package belroria.generic;

import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListenerImpl;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class BookWriter {

	String _bookName;
	String _server;
	String _output;
	String _gt_home;
	/**
	 * Template paths that may contain $BOOK, which is replaced per book by its configured template
	 * name.
	 */
	String _bookURL,_chapLessonURL,_sectionURL,_bookTocPopupURL;
	Logger _logger = Logger.getLogger(BookWriter.class);
	
	/**
	 * Depth passed to setRelativeDepth; null or empty leaves the fetched HTML unchanged.
	 */
	String _relative;
	
	/**
	 * Uses the standard template paths and no relative rewriting.
	 */
	public BookWriter(String bookName, String server, String output) {
	    this(bookName,server,output,
	            "/gt/templates/$BOOK/gt_book.jsp",
	            "/gt/templates/$BOOK/gt_book_popup.jsp",
	            "/gt/templates/$BOOK/gt_level_0.jsp",
	            "/gt/templates/$BOOK/gt_level_1.jsp",
	            null);
	}
	public BookWriter(String bookName, String server, String output,
	    String bookURL,
	    String bookTocPopupURL,
	    String chapLessonURL,
	    String sectionURL,
	    String relative) {
	    
		_bookName = bookName;
		_server = server;
		_output = output;
		
		_bookTocPopupURL = bookTocPopupURL;
		_bookURL = bookURL;
		_chapLessonURL = chapLessonURL;
		_sectionURL = sectionURL;
		
		_relative = relative;

	}
	
	public void writeIndex() {
		Connection connection = null;
		try {
			_logger.info("Output directory: " + _output);
			connection = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			// Single quotes in the name are doubled so the prefix stays inside the LIKE string
			// literal; only level-1 table-of-contents rows of active configurations are returned,
			// one per book.
			String sql = "SELECT t.TEXTCODE, t.LEVEL, t.PARENT, t.TITLE_NUMBER, g.TITLE, g.NAME, g.TEMPLATE "
				+ "FROM BOOK_TOC t, GT_CONFIG g WHERE LEVEL = 1 AND g.textcode = t.textcode AND g.name like '" +
				(_bookName == null ? null : _bookName.replace("'", "''")) + "%'" + 
				" AND g.is_active = 1" + 
				" ORDER BY t.TEXTCODE";
			SbRecordSet rsBooks = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);

			for (int b = 0; b < rsBooks.getTotalRowCount(); b++) {
				SbRecordSetRow row  = rsBooks.getRow(b);
				String gtName = row.getString("name");
				String textCode = row.getString("TEXTCODE");
				String bookTitle = row.getString("title");
				String template = row.getString("template");

				// A missing template falls back to generic, so the default book path becomes
				// _server followed by /gt/templates/generic/gt_book.jsp.
				if (template == null || template.length() == 0)
					template = "generic";
				String book_url = _server + SbUtilities.replaceSubString(_bookURL, "$BOOK", template);
				String bookTocPopup_url = _server + SbUtilities.replaceSubString(_bookTocPopupURL, "$BOOK", template);
				String section_url = _server + SbUtilities.replaceSubString(_sectionURL, "$BOOK", template);
				String chapter_lesson_url = _server + SbUtilities.replaceSubString(_chapLessonURL, "$BOOK", template);
				
				String output = _output;
				File file = new File(output + "/" + gtName);
				file.mkdirs();
				// Each level-3 entry is a section, and its parent's title number serves as the
				// chapter; ordering by parent keeps a chapter's sections together.
				sql = "SELECT DISTINCT B2.TITLE_NUMBER AS CHAPTER,B1.TITLE_NUMBER AS SECTION " + "FROM   BOOK_TOC B1, BOOK_TOC B2 "
					+ "WHERE  B1.TEXTCODE =  ?" + " AND    B1.LEVEL = 3" + " AND    B2.ID = B1.PARENT"
					+ " ORDER BY B1.PARENT, B1.TITLE_NUMBER";

				PreparedStatement st = connection.prepareStatement(sql);
				st.setString(1, textCode);
				ResultSet rs = st.executeQuery();
				Set set = new HashSet();
				while (rs.next()) {
					String chapTitle = rs.getString("CHAPTER");
					// The set records chapters already written, so each lesson page is fetched
					// once even though every section row repeats its chapter; for rows (1,1),
					// (1,2), (2,1), lesson pages are written for chapters 1 and 2 only.
					if (set.add(chapTitle)) {
						String lessonURL = chapter_lesson_url + "?book=" + textCode + "&chapter=" + chapTitle;
						// Only lesson pages receive the relative depth; section and index pages
						// use the two-argument overload, which passes null.
						createStaticContent(lessonURL, file.getCanonicalPath() + "/chapter_" + chapTitle + "_lesson.html", _relative);
					}

					String secTitle = rs.getString("SECTION");
					String url = section_url + "?name=" + gtName + "&book=" + textCode + "&chapter=" + chapTitle + "&section=" + secTitle + "&title=" + URLEncoder.encode(bookTitle);

					String sectionFile = file.getCanonicalPath() + "/section_" + chapTitle + "_" + secTitle + ".html";
					// Any page that cannot be fetched throws, ending the whole run at the catch
					// below, so later books are not written.
					createStaticContent(url, sectionFile);
				}
				SqlUtilities.releaseResources(rs, st, null);

				// now do index.html as the toc of the book
				output = file.getCanonicalPath();
				createStaticContent(book_url + "?book=" + textCode + "&title=" + URLEncoder.encode(bookTitle), output + "/index.html");

				// now do index_toc_popup.html table of contents
				createStaticContent(bookTocPopup_url + "?book=" + textCode + "&title=" + URLEncoder.encode(bookTitle), output + "/index_toc_popup.html");

			}

			_logger.info("Book Writer complete");
		} catch (Exception e) {
			SbLogger.postMessage("Error writing generic textbook", "error", e);
		} finally {
			// The connection is closed whether the run succeeds or fails.
			SqlUtilities.releaseResources(null, null, connection);
		}
	}

	public static void createStaticContent(String url, String fileName) throws Exception {
	    createStaticContent(url,fileName,null);
	}
	
	public static void createStaticContent(String url, String fileName, String relative) throws Exception {
		LoggerFactory.getLogger(BookWriter.class).info("Writing static content: "+ fileName + " from URL: " + url, "");
		SbFile sbFile = new SbFile(fileName);
		LoggerFactory.getLogger(BookWriter.class).debug("Retrieving:  " + url);
		String html = getFromWebServer(url);
		// getFromWebServer reports every failure as null, which becomes an exception here so no
		// file is written.
		if (html == null)
			throw new Exception("Could not get " + url);
		LoggerFactory.getLogger(BookWriter.class).debug("complete");
		if(relative != null && relative.length() > 0) {
		    html = BelroRiaUtilities.setRelativeDepth(html,relative);
		}
		
		sbFile.setFileContents(html);
		sbFile.writeFileOut();
	}
	
	public static String getFromWebServer(String url) {
		Logger logger = Logger.getLogger(BookWriter.class);
		GetMethod getMethod = null;
		try {
			HttpClient client = new HttpClient();
			getMethod = new GetMethod(url);
			int result = client.executeMethod(getMethod);
			// Any status other than 200 yields null without reading the body.
			if (result != HttpStatus.SC_OK) {
				return null;
			}
			return getMethod.getResponseBodyAsString();
		} catch (Exception e) {
			logger.warn("Error getting web contents", e);
		} finally {
			// The connection is released on every path, including the early null return.
			if (getMethod != null)
				getMethod.releaseConnection();
		}
		
		return null;
	}

	public static void main(String[] args) {
		try {
			BelroRiaProperties.getInstance();
			SbLogger.addLogListener(new SbLoggerListenerImpl(null) {
				public void handleMessageEvent(SbLoggerEvent event) {
					System.out.println(event.getMessage());
				}
			});
			SbUtilities.addOptions(args);
			// Options are read after addOptions registers the command-line arguments; textcode
			// becomes the book-name prefix for the query.
			String relative = SbUtilities.getOption(null,"-relative");
			String textCode = SbUtilities.getOption(null,"-textcode");
			String gt_server = SbUtilities.getOption(null,"-gt_server");
			SbUtilities.getOption(null,"-gt_home");
			
			String output = SbUtilities.getOption(null,"-output");
			BookWriter bw = null;
			bw = new BookWriter(textCode, gt_server, output);
			// Set after construction because the three-argument constructor leaves the relative
			// depth null.
			bw._relative = relative;
			bw.writeIndex();
		} catch (Exception e) {
			SbLogger.postMessage("Error writing generic textbook", "error", e);
		}
	}
}
