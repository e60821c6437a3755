package belroria.solution;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.inmh.writer.INeedMoreHelpResourceListWriter;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplFile;
import sb.util.SbFile;

/** Writes the static tutor pages of solutions: <outputBase>/<solution path>/<guid>/index.html,
 *  next to the solution's images, and its INMH resource list (inmh_list.html). */
public class StaticWriter {

	/** Write the page of one solution; markWritten sets SOLUTIONS.STATIC_WRITTEN. */
	public static void writeSolutionFile(SolutionHTMLCreatorIimplVelocity reader, String guid, TutorProperties props,
			String outputBase, boolean markWritten, INeedMoreHelpResourceListWriter inmh) throws Exception {
		// "" as relativeDepth leaves site-absolute links as they are.
		writeSolutionFile(reader, guid, props, outputBase, markWritten, inmh, "");
	}

	static File writeSolutionFile(SolutionHTMLCreatorIimplVelocity reader, String guid, TutorProperties props,
			String outputBase, boolean markWritten, INeedMoreHelpResourceListWriter inmh, String relativeDepth) throws Exception {
		Solution solution = SolutionManager.getSolution(guid, props.getTemplate(), false);
		String html = reader.processSolution(props, solution);
		// A null or empty depth skips the rewrite; "../.." prefixes site-absolute links to make
		// them relative.
		if (relativeDepth != null && relativeDepth.length() > 0)
			html = BelroRiaUtilities.setRelativeDepth(html, relativeDepth);
		// One directory per solution, <outputBase>/<solution path>/<guid>; mkdirs creates the
		// missing parents.
		File dir = new File(outputBase + "/" + solution.getSolutionPath() + "/" + guid);
		dir.mkdirs();
		writeFile(new File(dir, "index.html"), html);
		if (inmh != null)
			writeFile(new File(dir, INeedMoreHelpResourceListWriter.INMH_LIST_FILE), inmh.getHtml(guid));
		// Marked only after the files are written, so a failed write leaves the row to be chosen
		// again by onlyNotWritten.
		if (markWritten)
			update("UPDATE SOLUTIONS SET STATIC_WRITTEN=now() WHERE PROBLEMINDEX = ?", guid);
		return dir;
	}

	/** Write the pages of a book's solutions in the background, with the default settings, into the
	 *  static solutions directory.
	 * @return the path of the log file (it exists on return) */
	public static String writeSolutionsForAsync(final String book) throws Exception {
		BelroRiaProperties props = BelroRiaProperties.getInstance();
		// A directory named by the millisecond time, so the logs of separate runs do not overwrite
		// each other.
		File logDir = new File(props.getTempDirectory(), Long.toString(System.currentTimeMillis()));
		logDir.mkdirs();
		final File log = new File(logDir, "log.txt");
		// Written before the thread starts, so the returned log file exists at once.
		writeFile(log, "Writing static solutions for '" + book + "'\n");
		final String outputDir = props.getBelroRiaWebBase() + props.getStaticSolutionsDir();
		// Runs on its own thread; its errors go to the logger, and the caller only gets the log
		// path.
		new Thread() {
			@Override
			public void run() {
				try {
					// Default templates, no extra restriction, INMH lists written, links left
					// absolute, every solution of the book, no images copied, logged to log, rows
					// marked, errors skipped.
					new StaticWriter(book, "TUTOR", null, null, outputDir, null, null, true, "", false, false, false,
							log.getPath(), true, false);
				} catch (Exception e) {
					SbLogger.postMessage("Error writing static solutions for '" + book + "'", "error", e);
				}
			}
		}.start();
		return log.getPath();
	}

	/** Write the pages of the solutions of the books like book.
	 *
	 * @param type the kind of page; "TUTOR" is the one there is
	 * @param stepsTemplate, tutorTemplate the templates (null: the defaults)
	 * @param imagesDir with copyImages, the solutions directory the images are copied from
	 * @param where null, or a further SQL restriction on SOLUTIONS
	 * @param writeInmh also write each solution's inmh_list.html
	 * @param relativeDepth "", or the prefix ("../..") that makes site-absolute links relative
	 * @param onlyNotWritten only solutions created since their page was last written
	 * @param useHttpBase image URLs are absolute, on BelroRiaHomeURI
	 * @param logFile null, or the file the progress is logged to
	 * @param markWritten set SOLUTIONS.STATIC_WRITTEN
	 * @param stopOnError stop at the first solution that fails (else it is logged and skipped)
	 */
	public StaticWriter(String book, String type, String stepsTemplate, String tutorTemplate, String outputDir,
			String imagesDir, String where, boolean writeInmh, String relativeDepth, boolean onlyNotWritten,
			boolean useHttpBase, boolean copyImages, String logFile, boolean markWritten, boolean stopOnError)
			throws Exception {
		// Checked first, so an unknown type creates no directory and adds no listener.
		if (!"TUTOR".equals(type))
			throw new BelroRiaException("Unknown static page type: " + type);
		new File(outputDir).mkdirs();
		SbLoggerListenerImplFile logListener = logFile == null ? null : new SbLoggerListenerImplFile(logFile, "static");
		// Removed again in finally, also when stopOnError ends the run early.
		if (logListener != null)
			SbLogger.addLogListener(logListener);
		try {
			TutorProperties props = new TutorProperties();
			props.setTemplate(stepsTemplate);
			props.setTutor(tutorTemplate);
			props.setUseHttpBase(useHttpBase);
			SolutionHTMLCreatorIimplVelocity reader = new SolutionHTMLCreatorIimplVelocity(props.getTemplate(), null);
			INeedMoreHelpResourceListWriter inmh = writeInmh ? new INeedMoreHelpResourceListWriter() : null;
			// book is a LIKE pattern, so '%' can match many books. onlyNotWritten keeps rows never
			// written and rows created after their last write. where goes in parentheses, so an OR
			// in it cannot widen the other conditions.
			String sql = "SELECT PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE LIKE ?"
					+ (onlyNotWritten ? " AND (STATIC_WRITTEN IS NULL OR STATIC_WRITTEN < CREATEDATE)" : "")
					+ (where != null ? " AND (" + where + ")" : "") + " ORDER BY PROBLEMINDEX";
			List<String> guids = query(sql, book);
			int written = 0;
			for (String guid : guids) {
				try {
					// With copyImages, marking waits until the images are copied too, so a failed
					// copy leaves the solution unmarked.
					File dir = writeSolutionFile(reader, guid, props, outputDir, markWritten && !copyImages, inmh, relativeDepth);
					if (copyImages) {
						File from = new File(imagesDir + "/" + new ProblemID(guid).getSolutionPath() + "/" + guid);
						File[] files = from.listFiles();
						// listFiles gives null when the directory is missing or cannot be read.
						if (files == null)
							throw new BelroRiaException("Cannot read the images directory '" + from + "'");
						for (File f : files)
							if (f.isFile() && !f.getName().equals("HMSol.xml"))
								SbFile.copyFile(f.getPath(), new File(dir, f.getName()).getPath());
						if (markWritten)
							update("UPDATE SOLUTIONS SET STATIC_WRITTEN=now() WHERE PROBLEMINDEX = ?", guid);
					}
					written++;
					SbLogger.postMessage("Wrote " + dir + "/index.html", "static");
				} catch (Exception e) {
					SbLogger.postMessage("Error writing '" + guid + "': " + e.getMessage(), "static");
					if (stopOnError)
						throw e;
				}
			}
			// "48 of 50" means two solutions failed and were skipped.
			SbLogger.postMessage("Static solutions written: " + written + " of " + guids.size(), "static");
		} finally {
			if (logListener != null)
				SbLogger.getInstance().removeLogListener(logListener);
		}
	}

	private static void writeFile(File file, String text) throws Exception {
		SbFile f = new SbFile(file);
		f.setFileContents(text);
		f.writeFileOut();
	}

	private static List<String> query(String sql, String param) throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			List<String> list = new ArrayList<String>();
			// Only the first column, PROBLEMINDEX, is read.
			while (rs.next())
				list.add(rs.getString(1));
			return list;
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}

	private static void update(String sql, String param) throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, param);
			ps.executeUpdate();
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}
}
