/*
 * Builds static HTML index pages for one book's solutions and copies them into a public output
 * directory. The constructor loads the book's solution link and page range from the SOLUTIONS
 * table. writeIndexes then renders one index.html plus one page_NNNNN.html per page into a temp
 * directory, and replaces the book's output directory with those files. writeIndexesFor and
 * writeIndexesForAsync look up matching textcodes in BOOKINFO and run a BookIndex for each on a
 * background thread, logging to a fresh temp directory. main does the same synchronously from
 * command-line options. writeIndexes relies on solutionLink, minPage and maxPage, which only the
 * constructor sets.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.bookindex.BookIndexProperties;
import belroria.solution.SolutionIndexManager;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListener;
import sb.logger.SbLoggerListenerImplFile;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbUtilities;

/**
 * BookIndex will create/update all the static html index pages for a given
 * text.
 * 
 * All files are first written to a temp directory. After these files have
 * been created successfully, the existing index directory is removed and the
 * new files are copied into the output directory.
 */
public class BookIndex {

    /**
     * Page range read from SOLUTIONS by the constructor. If both stay 0, the page loop in
     * writeIndexes still runs once, for page 0.
     */
    int maxPage=0;
    int minPage=0;
	/**
	 * Lower-cased copy of the constructor argument, used as the directory name under both the temp
	 * base and the output base.
	 */
	String textcode;
	/**
	 * Matched against SOLUTIONS.booktitle with LIKE in the constructor, and passed to
	 * pageWithMostSolutions when writing.
	 */
	String solutionLink;
	BookIndexStaticWriter _probIndexWriter;

	/**
	 * Name passed to the writer's getOutputIndex when building the index page.
	 */
	String _tutorIndexFile;
	String _outputDir;

	
	/**
	 * Passes a null properties class, so the four-argument constructor falls back to its default
	 * class.
	 */
	public BookIndex(String textcode, String outputDir, String tutorIndex) throws Exception {
		this(textcode,outputDir,tutorIndex,null);
	}

	public BookIndex(String textcode, String outputDir, String tutorIndex, String bookindexPropertiesClass) throws Exception {
		_outputDir = outputDir;
		_tutorIndexFile = tutorIndex;
		
		if(bookindexPropertiesClass == null)
			bookindexPropertiesClass = "belroria.bookindex.BookIndexPropertiesBookTutorCombined";
		
		// Loaded by reflection; the class needs a public no-arg constructor and must implement
		// BookIndexProperties, or the cast throws ClassCastException. This runs outside the try,
		// so such errors propagate without being wrapped.
		BookIndexProperties bookIndexProperties = (BookIndexProperties)Class.forName(bookindexPropertiesClass).newInstance();
		
		BookInfo book = BookInfoManager.getInstance().getBookInfo(textcode);
				
		_probIndexWriter = new BookIndexStaticWriter(textcode);
		_probIndexWriter.setBookIndexProperties(bookIndexProperties);
		
		SbLogger.postMessage("bookindex properties: " + bookindexPropertiesClass, MY_LOG);
		
		this.textcode = textcode.toLowerCase();
		solutionLink = book.getSolutionLink();
		
		try {
			if (textcode == null || textcode.length() == 0)
				throw new BelroRiaException("Invalid textcode");

			SbLogger.postMessage("textcode: " + textcode + ", solutionLink: " + solutionLink, MY_LOG);
			
			// escapeSql keeps quotes inside the literal, but because the match uses LIKE, any % or
			// _ in the solution link still acts as a wildcard.
			String qry = "select min(pagenumber), max(pagenumber) from SOLUTIONS where booktitle LIKE '" + escapeSql(solutionLink) + "'";
			SbLogger.postMessage(qry, MY_LOG);
			SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",qry);
			if(rs.getTotalRowCount() > 0) {
			    minPage = SbUtilities.getInt(rs.getRow(0).getColumnValue(0));
			    maxPage = SbUtilities.getInt(rs.getRow(0).getColumnValue(1));
			}
			
			/** pages are numbered from 1
			 */
			if(maxPage > 0 && minPage == 0) {
			    minPage=1;
			}
			
		} catch (BelroRiaException he) {
			// Rethrown as is so that the generic catch below does not wrap it a second time.
			throw he;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating book index");
		}
	}

	public BookIndex(String textcode) throws Exception {
		// Uses the configured book index directory as output and index.html as the tutor index.
		this(textcode,BelroRiaProperties.getInstance().getBookIndexDir(),"index.html");
	}
	
	static final String MY_LOG = "indexes";

	/** double single quotes so the value can be used inside a SQL string literal */
	private static String escapeSql(String value) {
		// Doubling quotes turns O'Brien into O''Brien, which SQL reads back as the single-quoted
		// original; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * write indexes in a background thread for all books whose textcode
	 * matches the specified textcode pattern; returns the log path
	 * 
	 */
	public static String writeIndexesFor(final String textcode) {
		try {
		    
			// Each call gets its own directory, named by the current milliseconds, which holds
			// log.txt and the per-book temp directories.
			String tmp = BelroRiaProperties.getInstance().getTempDirectory() + "/" + System.currentTimeMillis();
			File fileTmp = new File(tmp);
			fileTmp.mkdirs();
			SbLoggerListener logListener = new SbLoggerListenerImplFile(tmp + "/log.txt", MY_LOG);
			
			SbLogger.addLogListener(logListener);
			SbLogger.postMessage("Writing static index files for '" + textcode + "'", MY_LOG);

			// The caller returns as soon as the thread starts; progress and errors reach the
			// caller only through the log file.
			Thread th = new Thread() {
				public void run() {
					try {
						String sql = "select textcode, textname from BOOKINFO where textcode like '" + escapeSql(textcode) + "' order by textcode";
						
						SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql);
						int t = rs.getTotalRowCount();
						for (int i = 0; i < t; i++) {
							String tc = rs.getRow(i).getString("textcode");
							if (tc.length() > 0) {
								try {
									// Uses the default output directory; a failure for one book is
									// logged and the loop moves on to the next book.
									BookIndex bi = new BookIndex(tc);
									bi.writeIndexes(tmp);
								} catch (Exception hme) {
									SbLogger.postMessage(hme);
								}
							}
						}

					} catch (SbException sbe) {
						SbLogger.postMessage("Error writing index", MY_LOG, sbe);
					} finally {
						// The listener is detached whether or not the run failed, so later
						// messages stop going to this log file.
						SbLogger.getInstance().removeLogListener(logListener);
					}
				}
			};
			th.start();
			// Only the last path element is kept: a temp directory ending in 12345 yields
			// /temp/12345.
			String logPath="/temp/" + fileTmp.getName();
			return logPath;
		} catch (Exception e) {
			SbLogger.postMessage(e);
			// Null means setup failed before any thread was started.
			return null;
		}
	}

	/**
	 * write indexes in a background thread for all books matching textcodeIn;
	 * if dirtyOnly, only for books with solutions whose CREATEDATE >
	 * BOOKINFO.STATIC_INDEX_WRITTEN or STATIC_INDEX_WRITTEN is null
	 * 
	 */
	public static String writeIndexesForAsync(final String textcodeIn, final boolean dirtyOnly) {
		try {
			
			String tmp = BelroRiaProperties.getInstance().getTempDirectory() + "/"
					+ System.currentTimeMillis();
			File fileTmp = new File(tmp);
			fileTmp.mkdirs();
			// Unlike writeIndexesFor, the listener is created with a null channel argument.
			SbLoggerListener logListener = new SbLoggerListenerImplFile(tmp + "/log.txt", null);
			
			SbLogger.addLogListener(logListener);
			SbLogger.postMessage("Writing static index files for: " + textcodeIn, MY_LOG);

			Thread th = new Thread() {
				public void run() {
					Connection conn = null;
					try {

						// One connection serves every query in the run and is closed in the
						// finally block.
						conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
						Statement stmt = conn.createStatement();
						
						String sql = "SELECT TEXTCODE FROM BOOKINFO WHERE TEXTCODE LIKE '" + escapeSql(textcodeIn)
								+ "' ORDER BY TEXTCODE";
						
						SbRecordSet rs = new SbRecordSetFromResultSet(stmt.executeQuery(sql), "book titles");
						int t = rs.getTotalRowCount();
						for (int i = 0; i < t; i++) {
							String title = rs.getRow(i).getString("textcode");
							
							int dirtyCount = 0;
							// When dirtyOnly is false the count is forced to 1, so every matching
							// book is written without the check query.
							if(dirtyOnly == false) {
							    dirtyCount = 1;  // do it, don't bother to check
							}
							else {
								SbLogger.postMessage("Checking if indexes need to be written for: " + title, "index");
								
								// Counts the book's solutions created after STATIC_INDEX_WRITTEN,
								// or all of them if it was never set; a count of 0 skips the book.
								sql = "SELECT COUNT(*) FROM SOLUTIONS s, BOOKINFO b WHERE s.BOOKTITLE = '" + escapeSql(title) + "'" +
								   		" AND s.BOOKTITLE = b.TEXTCODE " +
								   		" AND (CREATEDATE > STATIC_INDEX_WRITTEN " +
								   		" OR STATIC_INDEX_WRITTEN IS NULL)";
								
								SbRecordSet rsCheck = new SbRecordSetFromResultSet(stmt.executeQuery(sql), "book titles");
								dirtyCount = SbUtilities.getInt(rsCheck.getRow(0).getColumnValue(0));
							}
								 
							if (dirtyCount > 0) {
								SbLogger.postMessage("static indexes are being written for: " + title, "index");
								// Unlike writeIndexesFor, an exception here reaches the outer
								// catch, so one failing book ends the loop for the remaining
								// books.
								BookIndex bi = new BookIndex(title); 
								bi.writeIndexes(tmp);
							} 
						}

					} catch (Exception sbe) {
						
						SbLogger.postMessage("Error writing index", MY_LOG, sbe);
						
					} finally {
						if (conn != null)
							try {
								conn.close();
							} catch (Exception e1) {
							}
						SbLogger.getInstance().removeLogListener(
								logListener);
					}
				}
			};
			th.start();
			String logPath="/temp/" + fileTmp.getName();
			return logPath;
		} catch (Exception e) {
			SbLogger.postMessage(e);
			return null;
		}
	}		
	
    /**
     * Always writes and publishes the files.
     */
    public void writeIndexes(String tempBase) throws BelroRiaException {
        writeIndexes(tempBase, true);
    }
    
    public int getMinPage() {
        return this.minPage;
    }

    public int getMaxPage() {
        return this.maxPage;
    }
    
    /**
     * With writeOutput false, every page is still rendered (and its queries still run), but
     * nothing is written, moved or marked, and the logged count stays 0.
     */
    public void writeIndexes(String tempBase, boolean writeOutput) throws BelroRiaException {
		Connection conn = null;
		try {
			conn = BelroRiaProperties.getInstance()
					.getDataSourceObject().getConnection();

			
			// Final published location; it is only touched by moveFilesToStatic after every page
			// has been rendered.
			File indexFileBase = new File(_outputDir, textcode);

			
			SbLogger.postMessage("output base: " + _outputDir, MY_LOG);
			SbLogger.postMessage("temp base: " + tempBase, MY_LOG);
			SbLogger.postMessage("tutor index: " + _tutorIndexFile, MY_LOG);
			SbLogger.postMessage("write output: " + writeOutput, MY_LOG);
			
			// Cleared or created first, so files left over from an earlier run are not copied into
			// the output.
			File fileBase = new File(tempBase, textcode);
			if (writeOutput) {
				if (fileBase.exists()) {
					SbFile.deleteChildren(fileBase);
				} else {
					fileBase.mkdirs();
				}
			}
			// A result of 0 only logs a warning; the 0 is still passed on to getOutputIndex.
			int defaultPage = SolutionIndexManager.getInstance().pageWithMostSolutions(solutionLink);
			
	        if(defaultPage == 0) {
	            SbLogger.postMessage("Warning: no default page found for: " + textcode, MY_LOG);
	        }
	        else {
	            SbLogger.postMessage("default page: " + defaultPage, MY_LOG);
	        }
        
	        SbLogger.postMessage("min page: " + minPage + "    max page: " + maxPage, MY_LOG);
	        SbLogger.postMessage("writing index for '" + textcode + "'", MY_LOG);

	        String resultIndex = _probIndexWriter.getOutputIndex(conn, _tutorIndexFile, defaultPage, minPage, maxPage);
	        // A null index result means index.html is not written, but the page files still are.
	        if (resultIndex != null && writeOutput) {
	            File fileOut = new File(fileBase, "index.html");
	            SbFile sbfile = new SbFile(fileOut);
	            sbfile.setFileContents(resultIndex);
	            sbfile.writeFileOut();
	        }

	        int cnt = 0;
	        for (int page = minPage; page <= maxPage; page++) {
	            
	            // Zero-padding then keeping the last five characters gives fixed-width names for
	            // pages 0 to 99999: page 42 becomes "00000042", then "00042".
	            String spage = ("000000" + page);
	            spage = spage.substring(spage.length() - 5, spage.length());
	            // cnt counts written files, so the message appears after 99, 199 and so on; it
	            // never appears when writeOutput is false.
	            if ((cnt + 1) % 100 == 0) {
	                SbLogger.postMessage("written so far '" + cnt + "'...", MY_LOG);
	            }
	            String result = _probIndexWriter.getOutputPages(conn, page);
	            if (writeOutput) {
	                File fileOut = new File(fileBase, "page_" + spage + ".html");
	                SbFile sbfile = new SbFile(fileOut);
	                sbfile.setFileContents(result);
	                sbfile.writeFileOut();
	                cnt++;
	            }
	        }

	        if (writeOutput) {
	            // The old output is replaced only after every page rendered without error, so an
	            // earlier failure leaves the previous index in place. Marking the book afterwards
	            // updates the timestamp the dirty check in writeIndexesForAsync compares against.
	            moveFilesToStatic(indexFileBase, fileBase);
	            BookInfoManager.getInstance().getBookInfo(textcode).setStaticIndexesWritten();
	        }
			SbLogger.postMessage("wrote: " + cnt, MY_LOG);
		} catch (Exception e) {
			// Any failure, including file and copy errors, is wrapped with the book's textcode.
			throw new BelroRiaException(e, "Error writing index for '" + textcode);
		} finally {
			if (conn != null)
				try {
					conn.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Deletes the existing destination, recreates it, and copies each entry of the temp directory
	 * into it under the same name.
	 */
	private void moveFilesToStatic(File indexBase, File tempBase) throws Exception {

		SbLogger.postMessage("moving files from '" + tempBase + "' to '"
				+ indexBase + "'", MY_LOG);

		if (indexBase.exists()) {
			removeExisting(indexBase);
		}

		// mkdirs also returns false when the directory still exists, so this throws if
		// removeExisting could not delete it.
		if (!indexBase.mkdirs())
			throw new BelroRiaException(
					"Could not create destination directory path");
		File[] files = tempBase.listFiles();
		for (int i = 0; i < files.length; i++) {
			SbFile.copyFileNIO(files[i], new File(indexBase, files[i]
					.getName()));
		}
	}

	/**
	 * The directory's children are removed before the directory itself, because File.delete cannot
	 * remove a directory that is not empty.
	 */
	private void removeExisting(File file) throws Exception {
		SbLogger.postMessage("removing existing index directory", MY_LOG);
		if (file.exists()) {
			SbLogger.postMessage("removing '" + file + "'", MY_LOG);
			SbFile.deleteChildren(file);
			file.delete();
		}
	}

	/**
	 * Runs from the command line: -book (required, % for all books) selects textcodes with LIKE;
	 * -output, -tutor_index, -properties_class, -write_output and -log override the defaults.
	 */
	public static void main(String[] args) {
		try {
			SbUtilities.addOptions(args);
			SbLoggerListener verbose = new SbLoggerListenerImplVerbose(MY_LOG);
			SbLogger.addLogListener(verbose);
						
			String logFile = SbUtilities.getOption("bookindexes_write.log", "-log");
			SbUtilities.getOption(null, "-template");
			boolean writeOutput = SbUtilities.getBoolean(SbUtilities.getOption("true", "-write_output"));
			String tutorIndex = SbUtilities.getOption("index.html", "-tutor_index");
			String bookindexProps = SbUtilities.getOption(null, "-properties_class");
			
			BelroRiaProperties hmp = BelroRiaProperties.getInstance();
			String outputDir = SbUtilities.getOption(hmp.getBelroRiaWebBase() + hmp.getStaticBookIndexesDir(), "-output");
			
			// A second listener writes the same log channels to the -log file, in addition to the
			// verbose one.
			verbose = new SbLoggerListenerImplFile(logFile, null);
			SbLogger.addLogListener(verbose);
			String tc= SbUtilities.getOption(null,"-book");
			
			if(tc == null) {
				throw new BelroRiaException("Please specify a textcode with -book.  Use -book=% for all");
			}

			String sql = "select textcode, textname from BOOKINFO where textcode like '" + escapeSql(tc) + "' order by textcode";
			SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql);
			
			int t = rs.getTotalRowCount();
			for (int i = 0; i < t; i++) {

				String textCode = rs.getRow(i).getString("textcode");
				if (textCode.length() > 0) {
					try {
						BookIndex bi = new BookIndex(textCode, outputDir,
								tutorIndex, bookindexProps);
						// Uses the configured temp directory; -write_output=false gives a run that
						// renders pages but writes nothing.
						bi.writeIndexes(hmp.getTempDirectory(), writeOutput);
					} catch (BelroRiaException hme) {
						// Errors for one book are printed and logged, and the loop continues with
						// the next book.
						System.out.println(hme.getAllMessages(true));
						SbLogger.postMessage(hme);
					}
				}

			}
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}

		SbLogger.postMessage("Complete!", "indexes");
		// The process exits with status 0 even if errors were logged above.
		System.exit(0);
	}
}
