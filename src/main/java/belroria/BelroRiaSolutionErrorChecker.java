package belroria;

import belroria.solution.Solution;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListener;
import sb.logger.SbLoggerListenerImpl;
import sb.logger.SbLoggerListenerImplFile;
import sb.util.SbException;
import sb.util.SbMessage;
import sb.util.SbUtilities;

/**
 * NAME: belroria.BelroRiaSolutionErrorChecker.java <br />
 * DESC: Checks the images referenced by solutions for missing files, oversized
 * files and too many images <br />
 */
public class BelroRiaSolutionErrorChecker {
	/**
	 * 40 KB (40960 bytes). Larger image files are logged as "oversize".
	 */
	final int IMAGE_MAX_SIZE = (1024 * 40);
	final int IMAGE_MAX_COUNT = 100;

	long lngTotalImageSize;
	long lngTotalImageCnt;
	long lngMaxImageSize;
	long lngMinImageSize;

	DataSource _source;

	String sCreateTableSQL = "CREATE TABLE SOLUTIONE" + "SoluRRORLOG_IMAGES"
			+ "(SOLUTION VARCHAR(100), IMAGE VARCHAR(100), SIZE INT, MESSAGE VARCHAR(35))";

	String sInsert = "INSERT INTO " + "SOLUTIONE" + "RRORLOG_IMAGES"
			+ "(SOLUTION, IMAGE, SIZE, MESSAGE)" + "VALUES(?,?,?,?)";

	/**
	 * BelroRiaSolutionErrorChecker
	 * 
	 * @throws SbException
	 */
	public BelroRiaSolutionErrorChecker() throws SbException {
		try {
			// get default data source
			String sBelroRiaDS = BelroRiaProperties.getInstance().getDataSource();
			_source = DataSourceManager.getInstance().getDataSource(sBelroRiaDS);
		} catch (SbException se) {
			throw se;
		} catch (Exception e) {
			throw new SbException(e, "Error creating Solution Checker object");
		}
	}

	/**
	 * checkForErrors - check entire textbooks of solutions for image
	 * errors/problems
	 * 
	 * @throws BelroRiaException
	 */
	public void checkForErrors(String book) throws BelroRiaException {

		BufferedWriter bwErrorLog = null;
		BufferedWriter fwImages = null;
		int solutionCount = 0;

		try {

			fwImages = new BufferedWriter(new FileWriter("all_images.txt"));

			DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();

			// The book argument is a LIKE pattern, so "%" selects every title. Single quotes are
			// doubled to keep it inside the literal.
			SbRecordSet rsTitles = _source.getSbDBConnection().createRecordSet(
					"",
					"SELECT DISTINCT BOOKTITLE FROM SOLUTIONS WHERE BOOKTITLE LIKE '" + quoteSql(book)
							+ "' ORDER BY BOOKTITLE");

			PreparedStatement ps = source.getConnection().prepareStatement(
					"SELECT SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = ?");

			// Loop for each book
			for (int iBook = 0; iBook < rsTitles.getTotalRowCount(); iBook++) {
				String sBook = rsTitles.getRow(iBook).getString("BOOKTITLE");
				SbLogger.postMessage("Checking Book: " + sBook, "checker");

				// Loop for each problem
				SbRecordSet rsSols = source.getSbDBConnection().createRecordSet(
						"",
						"SELECT PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE = '" + quoteSql(sBook)
								+ "' ORDER BY PROBLEMINDEX");

				for (int iSol = 0; iSol < rsSols.getTotalRowCount(); iSol++) {
					SbRecordSetRow rowSol = rsSols.getRow(iSol);

					// Counted before the solution is loaded, so solutions skipped on a load error
					// still add to the total.
					solutionCount++;

					String sSolIndex = rowSol.getString("problemindex");

					// get the XML object for the solution
					ps.setString(1, sSolIndex);
					ResultSet result = ps.executeQuery();
					if (!result.next()) {
						// A problem index with no SOLUTIONXML row aborts the whole run, not just
						// this solution.
						throw new SbException("solution not found!");
					}

                    Solution solution = null;
                    try {
                        solution = SolutionManager.getSolution(sSolIndex);
                    } catch (Exception e) {
                        SbLogger.postMessage("Error with solution '" + sSolIndex + "': "
                                + e.getMessage(), "checker");
                        // A solution that cannot be loaded is logged and skipped, and the run goes
                        // on.
                        continue;

                    }

					ProblemID pid = solution.getID();

					// get the xml code
					String sSolXML = result.getString("SOLUTIONXML");

					// Get a list of all the images in the solution xml
					List listImages = getImageList(sSolXML);

					// Build the solution image directory
					String sImageDir = pid.getSolutionPath();
					String sHomeDir = BelroRiaProperties.getInstance().getSoulutionImageDir();
					// With default properties this gives "./help/solutions/" + solution path + "/"
					// + problem index.
					sImageDir = sHomeDir + "/" + sImageDir + "/" + sSolIndex;

					int iSolErrCnt = 0;

					// Verify that the solution directory exists
					File solutionDirectory = new File(sImageDir);
					if (solutionDirectory.exists()) {
						// Loop for each of the images in the solution
						for (int iImage = 0; iImage < listImages.size(); iImage++) {
							String sImage = (String) listImages.get(iImage);
							// Files are looked up by the lower-cased name, while errors report the
							// name as written in the XML.
							File fileImage = new File(sImageDir + "/" + sImage.toLowerCase());
							// Every image path is listed, whether the file exists or not.
							fwImages.write(fileImage.getPath() + "\n");

							// Verify that the image exists
							if (!fileImage.exists()) {
								logImageError(sSolIndex, "[" + sImage + "]", 0, "missing");

							} else {
								// Image exists

								// Get the image file size
								long lngFileSize = fileImage.length();
								if (lngFileSize > lngMaxImageSize) {
									lngMaxImageSize = lngFileSize;
								}
								if (lngFileSize < lngMinImageSize) {
									lngMinImageSize = lngFileSize;
								}

								lngTotalImageSize += lngFileSize;
								lngTotalImageCnt++;

								// Verify that the image size is acceptable
								if (lngFileSize > IMAGE_MAX_SIZE) {
									logImageError(sSolIndex, sImage, lngFileSize, "oversize");
								}
							}
						}

						// Verify that there are not too many images for this
						// solution
						if (listImages.size() > IMAGE_MAX_COUNT) {
							// The count is the length of the list from the XML, so missing images
							// count too.
							logImageError(sSolIndex, "", listImages.size(), "too many");
						}

						if ((iSol + 1) == 0) {
							SbLogger.postMessage("Processed: " + iSol, "checker");
						}

						// Flushed once per solution so the list on disk keeps up with progress.
						fwImages.flush();
					} else {
						// When the directory is missing, none of its images are checked or
						// counted.
						logImageError(sSolIndex, "all", 0, "solution directory missing");
					}
				}
			}

			SbLogger.postMessage("Error checking complete!!", "checker");

			long avgSize = 0;
			// Guards the average against division by zero when no image file was found.
			if (lngTotalImageCnt > 0) {
				avgSize = lngTotalImageSize / lngTotalImageCnt;
			}

			SbLogger.postMessage("Total Solutions: " + solutionCount, "checker");
			SbLogger.postMessage("Total Images: " + lngTotalImageCnt, "checker");
			SbLogger.postMessage("Avg Image Size: " + avgSize, "checker");
			SbLogger.postMessage("Max Image Size: " + lngMaxImageSize, "checker");
			SbLogger.postMessage("Min Image Size: " + lngMinImageSize, "checker");

		} catch (Exception e) {
			throw new BelroRiaException(e, "Error checking BelroRia Solutions");
		} finally {
			if (fwImages != null)
				try {
					fwImages.close();
				} catch (Exception e) {
				}
		}

	}

	/** escape single quotes for use inside an SQL string literal */
	private static String quoteSql(String s) {
		// Only single quotes are doubled, and null stays null.
		return s == null ? null : s.replace("'", "''");
	}

	private void logImageError(String sSolIndex, String sImage, long lSize, String sMsg)
			throws SbException {
		try {
			SbLogger.postMessage(sSolIndex + "(" + sImage + " " + lSize + ") " + sMsg, "checker");
		} catch (Exception e) {
			throw new SbException(e, "Error while logging");
		}
	}

	/**
	 * getImageList - return a list of all image file names in a solution
	 * 
	 * @param sSolXML
	 * @return List
	 */
	private List getImageList(String sSolXML) {
		List list = new ArrayList();

		try {
			// Loop for each of the possible 'src' tokens
			String[] asTokens = new String[] { "src=\"", "figure=\"" };
			int iToken = 0;
			while (iToken < asTokens.length) {
				String sToken = asTokens[iToken];

				// indexOf treats a negative start as 0, so the first search covers the whole
				// string.
				int iIndexCurrent = -1;
				while (true) {
					int iLenToken = sToken.length();
					int iIndexSrc = sSolXML.indexOf(sToken, iIndexCurrent);

					// Break when all the src tokens have been found
					if (iIndexSrc == -1) {
						iToken++;
						break;
					}

					String sStartOfSrc = sSolXML.substring(iIndexSrc + iLenToken);
					int iIndexEndOfSrc = sStartOfSrc.indexOf('\"');
					// With no closing quote this throws, and the catch below returns the names
					// found so far.
					String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);
					list.add(sFullPath);
					// Resume after the value just taken so the same match is not found again.
					iIndexCurrent = iIndexSrc + iLenToken + sFullPath.length();
				}
			}

		} catch (Exception e) {
			SbMessage.println(e, "Error getting list of images");
		}
		return list;
	}

	/**
	 * checkForErrorsAsync - like checkForErrors but asynchronous mode.
	 * 
	 * Kick off solution checker and then return to caller.
	 * 
	 * 
	 */
	public static String checkForErrorsAsync(final String textcode) {
		try {
			String tmp = BelroRiaProperties.getInstance().getTempDirectory() + "/"
					+ System.currentTimeMillis();
			File fileTmp = new File(tmp);
			// Each run gets its own directory, named by the current time in milliseconds.
			fileTmp.mkdirs();

			final SbLoggerListener logListener = new SbLoggerListenerImplFile(tmp
					+ "/solution_checker.txt", "checker");
			// Registered before the thread starts so the opening message also lands in this run's
			// log file.
			SbLogger.addLogListener(logListener);

			SbLogger.postMessage("Checking solutions for '" + textcode + "'", "checker");

			Thread th = new Thread() {
				public void run() {
					try {
						BelroRiaSolutionErrorChecker chker = new BelroRiaSolutionErrorChecker();
						String tc = textcode;
						// "all" is mapped to the LIKE wildcard that matches every title.
						if (tc.equals("all"))
							tc = "%";
						chker.checkForErrors(tc);
					} catch (SbException sb) {
						SbLogger.postMessage("Error checking solutions", "checker", sb);
					} finally {
						// Removed however the run ends, so later "checker" messages do not reach
						// this run's file.
						SbLogger.getInstance().removeLogListener(logListener);
					}
				}
			};

			th.start();

			// return the log file
			String logPath = "/temp/" + fileTmp.getName();
			// Only "/temp/" plus the directory name is returned, not the filesystem path. The
			// method returns null if setup failed.
			return logPath;
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}

		return null;

	}

	/**
	 * main - setup solution checker and run
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			// turn on console logging
			SbLogger.addLogListener(new SbLoggerListenerImpl("checker"));
			SbLogger.addLogListener(new SbLoggerListenerImplFile("solution_checker.log", null));

			BelroRiaSolutionErrorChecker checker = new BelroRiaSolutionErrorChecker();

			// Get the input options
			SbUtilities.addOptions(args); // -book=TextCodeOrWild
			// Defaults to "%", which checks every book.
			String book = SbUtilities.getOption("%", "-book");
			if (SbUtilities.getOption(null, "-help") != null) {
				System.out.println("Usage: " + "-book=TextCodeOrWild");
			} else {
				// Run the checker
				checker.checkForErrors(book);
			}
			// Reached only when no exception is thrown.
			System.exit(0);
		} catch (Exception e) {
			SbMessage.println(e, "Error checking solutions");
		}
	}

}
