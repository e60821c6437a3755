/*
 * Walks directory trees for HMSol.xml solution files, parses each into Solution objects, and
 * stores them in the SOLUTIONS table. It does this through prepared statements built once in the
 * constructor on a single connection. For each stored solution it can copy the image files beside
 * the XML into a static web directory and render a static HTML page there. parseDirectory drives
 * the recursion and hands each matching file to processSolution, which calls storeSolutionInDB and
 * then copySolutionImagesToStorage; addSolution offers the same store-and-copy path for XML
 * already held in memory. Problem IDs that were stored collect in an UploadResults read through
 * getResults.
 */
package belroria;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.SolutionManager;
import belroria.inmh.writer.INeedMoreHelpResourceListWriter;
import belroria.solution.Solution;
import belroria.solution.SolutionParser;
import belroria.solution.StaticWriter;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;
import belroria.upload.UploadResults;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.StringTokenizer;

import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplFile;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.server.SbDBConnection;
import sb.server.SbQuery;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbOptions;
import sb.util.SbUtilities;

public class BelroRiaDatabaseLoader {
	SbDBConnection _connection;
	String _sStartDir;
	SbQuery _query;

	PreparedStatement _psDelete;
	PreparedStatement _psInsert;
	PreparedStatement _psImageDelete;
	PreparedStatement _psImageInsert;
	PreparedStatement _psCheckExist;
	String _sBelroRiaHome = BelroRiaProperties.getInstance()
			.getBelroRiaHome();
	/**
	 * When true, copySolutionImagesToStorage renders the static page through StaticWriter;
	 * addSolution writes its own index.html only when this is false.
	 */
	boolean _writeStatic = true;
	/**
	 * When true, processSolution skips any solution whose GUID already has a SOLUTIONS row.
	 */
	boolean _onlyNotExist = false;
	boolean _copyImages = true;
	SolutionHTMLCreatorIimplVelocity _reader;
	PreparedStatement _psMark;
	TutorProperties _tutorProps;
	INeedMoreHelpResourceListWriter _inmhWriter = null;
	UploadResults uploadResults = new UploadResults();
	/**
	 * Running count of solutions written, used to number the log lines in addOrReplaceSolution.
	 */
	int written;
	/**
	 * 
	 * @param sDataSource
	 *            Name of data source
	 * @throws SbException
	 */
	public BelroRiaDatabaseLoader(String sDataSource, boolean copyImages)
			throws SbException, BelroRiaException, Exception {
		_copyImages = copyImages;
		SbLogger.postMessage("Belroria Database Loader: version 1.3", "upload");
		SbLogger.postMessage("copy images: " + copyImages, "upload");
		_reader = new SolutionHTMLCreatorIimplVelocity("template",null);
		// All statements below are prepared on this one Connection and keep their parameters
		// between calls, so a loader instance handles one solution at a time.
		DataSource source = DataSourceManager.getInstance().getDataSource(sDataSource);
		Connection conn = source.getConnection();
		_connection = new SbDBConnection(conn);
		_query = _connection.createQuery("temp");
		
	
		
		_psMark = conn.prepareStatement("UPDATE SOLUTIONS SET STATIC_WRITTEN=now() WHERE PROBLEMINDEX = ?");	
		
		// The delete key is book, chapter, section, problem number and problem set;
		// addOrReplaceSolution runs it before the insert, so loading a problem again replaces its
		// row instead of adding a second one.
		String sQuery = "DELETE FROM SOLUTIONS "
				+ "WHERE BOOKTITLE = ? AND CHAPTERTITLE = ? AND SECTIONTITLE = ? AND PROBLEMNUMBER = ?";
		sQuery += " AND PROBLEMSET = ?";
		_psDelete = conn.prepareStatement(sQuery);
		sQuery = "INSERT INTO SOLUTIONS (PROBLEMNUMBER,SOLUTIONXML, "
				+ "BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMINDEX, INPUTTER, PROBLEMSET, "
				+ "PAGENUMBER, LOADORDER, CREATEDATE, ACTIVE)";
		sQuery += " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		_psInsert = conn.prepareStatement(sQuery);
		sQuery = "DELETE FROM SOLUTIONIMAGES WHERE PROBLEMINDEX = ?";
		_psImageDelete = conn.prepareStatement(sQuery);
		sQuery = "INSERT INTO SOLUTIONIMAGES(PROBLEMINDEX, IMAGENAME, IMAGE) "
				+ "VALUES(?, ?, ?)";
		_psImageInsert = conn.prepareStatement(sQuery);
		// Used only when _onlyNotExist is set, to test whether a GUID is already loaded.
		sQuery = "SELECT PROBLEMINDEX FROM SOLUTIONS WHERE PROBLEMINDEX = ?";
		_psCheckExist = conn.prepareStatement(sQuery);
		SbLogger.postMessage("Connected to DB");
		_tutorProps = new TutorProperties();		
		_inmhWriter = new INeedMoreHelpResourceListWriter();		
	}

	/**
	 * Rejects a path that is missing or is not a directory before the recursive walk starts.
	 */
	public void parseDirectory(String sStartingDir) throws SbException {
		File file = new File(sStartingDir);
		if (file.exists() && file.isDirectory())
			parseDirectory(file);
		else
			throw new SbException("Directory: " + sStartingDir
					+ " does not exist");
	}

	/**
	 * Recursively call ourselves until there are no subdirectories.
	 * 
	 * @param fileDir
	 *            the directory we are starting
	 * @throws SbException
	 */
	
	protected void parseDirectory(File fileDir) throws SbException {
		try {
			// listFiles returns null on an I/O error; the resulting exception is caught below and
			// rethrown as an SbException.
			File[] files = fileDir.listFiles();
			for (int iFile = 0; iFile < files.length; iFile++) {
				try {					
					File fileCheck = files[iFile];
					// Subdirectories are walked depth first before the name check, and the match
					// ignores case, so hmsol.xml also qualifies.
					if (fileCheck.isDirectory())
						parseDirectory(fileCheck);
					if (fileCheck.getName().equalsIgnoreCase("HMSol.xml"))
						processSolution(fileCheck);
					
				} catch (SbException e) {
					// An SbException from one entry, including one from a whole subdirectory walk,
					// is logged and the loop goes on with the next entry.
					SbLogger.postMessage("upload", "*** Error processing solution ***", e);					
				}
			}
		} catch (Exception e) {
			throw new SbException(e, "Error parsing directory");
		}
	}
	
	public void addSolution(String guid, File imgDir, String xml) throws SbException {
		
		try {
			// imgDir is the image base for the parser, and because it is a directory
			// copySolutionImagesToStorage scans it as given.
			Solution solutions[] = SolutionParser.parseXML(xml, null, imgDir.getAbsolutePath());
			boolean status = false;
			for (int iCnt = 0; iCnt < solutions.length; iCnt++) {
				status = storeSolutionInDB(solutions[iCnt], xml);
			
				if (status && _copyImages)
					copySolutionImagesToStorage(solutions[iCnt], imgDir);
			}	
			
			
			// status holds the result for the last solution in the array only, so that alone
			// decides whether the index.html below is written.
			if(status && _writeStatic == false){
				
				// The page is rendered from the solution looked up by guid through
				// SolutionManager, not from the parsed objects. It is written as index.html under
				// the solution image directory plus the solution path.
				Solution sol = SolutionManager.getSolution(guid);
				String content = _reader.processSolution(_tutorProps,sol);
				
				String outFName = new StringBuilder()
				.append(BelroRiaProperties.getInstance().getSoulutionImageDir())
				.append("/").append(sol.getSolutionPath()).toString();
		
			FileWriter filewriter = null;
			try {
				filewriter = new FileWriter(new File(outFName, "index.html"));
				filewriter.write(content);
				
				try {
					// STATIC_WRITTEN is stamped only after the content was written; a failure here
					// is logged and leaves the file in place.
					_psMark.setString(1,sol.getGUID());
					_psMark.execute();
				}catch (Exception esql) {
					SbLogger.postMessage(esql);
				}
						
				
			} catch (Exception ie) {
				SbLogger.postMessage("Error writing processed HTML", "error",ie);			
			} finally {
				try { filewriter.close(); } catch (Exception e2) {}
			}	
			
		}
			
			
		} catch (Exception e) {
			// Failures that are not SbExceptions are wrapped, so callers always receive an
			// SbException, which is logged and rethrown.
			SbException sbe = null;
			if (!(e instanceof SbException)) {
				sbe = new SbException(e, "Error copying solution");
			} else {
				sbe = (SbException)e;
			}
			SbLogger.postMessage("Error copying solution: " + sbe.getAllMessages(), "upload", e);
			throw sbe;
		}		
		
	}

	private void processSolution(File fileSolution) throws SbException {
		SbFile sbFile = null;
		String fileName = "";
		
		try {
			fileName = fileSolution.getCanonicalPath();
			sbFile = new SbFile(fileSolution);
			// Lines are joined with newlines, then each src path is cut to its bare file name, so
			// both the parser and the stored XML see names relative to the solution's directory.
			String sXML = sbFile.getFileContents().toString("\n");
			sXML = removeRelativePaths(sXML);
			// The XML file's parent directory is the image base passed to the parser.
			Solution solutions[] = SolutionParser.parseXML(sXML, null, fileSolution.getParent());
			for (int iCnt = 0; iCnt < solutions.length; iCnt++) {
				if (_onlyNotExist) {
					try {																	
						_psCheckExist.setString(1,solutions[iCnt].getGUID());
						ResultSet rs = _psCheckExist.executeQuery();
						if(rs.next()){									
							String msg = "'"+solutions[iCnt].getGUID()+"' already exists";
							System.err.println(msg);							
							continue;
						}
					}catch (Exception esql) {
						// If the existence check itself fails, the error is only logged and the
						// solution is still stored.
						SbLogger.postMessage(esql);
					}
				}
				
				boolean status = storeSolutionInDB(solutions[iCnt], sXML);
				
				if (status && _copyImages) {				
					copySolutionImagesToStorage(solutions[iCnt], fileSolution);
				}
				// Only solutions that storeSolutionInDB accepted are recorded; skipped controlled
				// even-numbered problems are left out.
				if (status)
					uploadResults.getUploadedSolutions().add(solutions[iCnt].getID());
			}
			
		} catch (Exception e) {
			// Any failure ends the loop for this file, so later solutions in it are not loaded.
			// The error is rethrown wrapped with the canonical file name, which is empty if
			// resolving the path itself failed.
			if(e instanceof SbException)
				System.err.println(((SbException)e).getAllMessages());			
		
			SbLogger.postMessage("Error loading solution '" + fileSolution + "': " + e.getMessage(), "upload");
			throw new SbException(e, "Error [" + e.getMessage()
					+ "] while parsing solution '" + fileName);			
		}
	}
	
	public UploadResults getResults(){
		return this.uploadResults;
	}

	/**
	 * Copy the graphic files found in the solution's directory to static
	 * storage, then write the static solution HTML if enabled
	 * 
	 * @param solution
	 * @param file
	 * @return 1 if the static HTML was written, otherwise 0
	 * @throws SbException
	 */
	private int copySolutionImagesToStorage(Solution solution, File file)
			throws SbException {
		try {
			if (!file.exists())
				throw new BelroRiaException("Solution path '"
						+ file.getCanonicalPath() + "' does not exist");
			// Example: web base "/web", static dir "sol", solution path "b/c" and GUID "G1" give
			// "/web/sol/b/c/G1"; outputBase is the same without the path and GUID.
			String destination = BelroRiaProperties.getInstance().getBelroRiaWebBase() 
					+ "/" 
					+ BelroRiaProperties.getInstance()
							.getStaticSolutionsDir() + "/"
					+ solution.getSolutionPath() + "/" + solution.getGUID();
			String outputBase = BelroRiaProperties.getInstance().getBelroRiaWebBase() 
			+ "/" 
			+ BelroRiaProperties.getInstance()
					.getStaticSolutionsDir();
			
			File fileDest = new File(destination);
			// Existing children are deleted so images removed from the source do not linger from
			// an earlier load.
			if (fileDest.exists())
				SbFile.deleteChildren(fileDest);
			fileDest.mkdirs();
			// Accepts either the XML file or its directory; a file is replaced by its parent so
			// the images next to it are scanned.
			if (file.isFile())
				file = file.getParentFile();
			File[] fileKids = file.listFiles();
			for (int iKid = 0; iKid < fileKids.length; iKid++) {
				File fileKid = fileKids[iKid];
				String sSource = fileKid.getCanonicalPath();
				String sSourceLowerCase = sSource.toLowerCase();
				// Only these four extensions are copied, matched case-insensitively, and targets
				// get lower-cased names, so "Fig1.GIF" becomes "fig1.gif".
				if (sSourceLowerCase.endsWith(".jpg")
						|| sSourceLowerCase.endsWith(".swf")
						|| sSourceLowerCase.endsWith(".bmp")
						|| sSourceLowerCase.endsWith(".gif"))
					SbFile.copyFile(sSource,
							destination + "/"
									+ fileKid.getName().toLowerCase());
			}
			if(_writeStatic) {
				FileWriter filewriter = null;
				try {
					// A rendering failure is logged and reported as 0 rather than failing the
					// whole solution.
					StaticWriter.writeSolutionFile(_reader, solution.getGUID(),_tutorProps,outputBase,true,_inmhWriter);
				} catch (Exception ie) {
					SbLogger.postMessage("Error writing processed HTML", "upload",ie);			
					return 0;
				} finally {
					try { filewriter.close(); } catch (Exception e2) {}
				}	
				return 1;
			}
			return 0;
		} catch(BelroRiaException he) {
			throw he;
			
		} catch (Exception e) {
			throw new SbException(e, "Error copying images for file: "
					+ file.getPath());
		}
	}

	private void copySolutionImagesToStorageInDB(Solution solution, File file)
			throws SbException {
		try {
			// Existing image rows for the GUID are removed first, so the table then holds only
			// this load's images.
			_psImageDelete.setString(1, solution.getGUID());
			_psImageDelete.execute();
			// Unlike the file-system variant, file must be the XML file itself; its parent
			// directory is scanned.
			File fileParent = file.getParentFile();
			File[] fileKids = fileParent.listFiles();
			for (int iKid = 0; iKid < fileKids.length; iKid++) {
				File fileKid = fileKids[iKid];
				String sSource = fileKid.getCanonicalPath();
				String sSourceLowerCase = sSource.toLowerCase();
				// Only .jpg, .bmp and .gif are stored here; .swf is not.
				if (sSourceLowerCase.endsWith(".jpg")
						|| sSourceLowerCase.endsWith(".bmp")
						|| sSourceLowerCase.endsWith(".gif")) {
					try {
						_psImageInsert.setString(1, solution.getGUID());
						_psImageInsert.setString(2, fileKid.getName()
								.toLowerCase());
						byte abData[] = SbFile.getFileBytes(sSource);
						_psImageInsert.setBytes(3, abData);
						_psImageInsert.execute();
					} catch (Exception e) {
						// A failed image insert is logged and the remaining images are still
						// stored.
						SbLogger.postMessage("Error storing image '" + sSource
								+ "' in database", "upload", e);
					}
				}
			}
		} catch (Exception e) {
			throw new SbException(e, "Error copying images for file: "
					+ file.getPath());
		}
	}

	/**
	 * Strip the directory part from every src attribute, leaving only the
	 * file name
	 * 
	 * @param sXML
	 * @return
	 */
	private String removeRelativePaths(String sXML) {
		// Starting at -1 makes the first indexOf search from the start of the string.
		int iIndexCurrent = -1;
		for (;;) {
			int iIndexSrc = sXML.indexOf("src=\"", iIndexCurrent);
			if (iIndexSrc == -1)
				break;
			String sStartOfSrc = sXML.substring(iIndexSrc + 5);
			int iIndexEndOfSrc = sStartOfSrc.indexOf('"');
			String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);
			// The last "/"-separated token is kept, so src="img/ch1/fig.gif" becomes
			// src="fig.gif"; a value without "/" is unchanged. Only the exact lower-case src=" is
			// matched.
			StringTokenizer stParser = new StringTokenizer(sFullPath, "/");
			String sToken = "";
			while (stParser.hasMoreElements())
				sToken = stParser.nextToken();
			String sBaseFile = sToken;
			String sLeft = sXML.substring(0, iIndexSrc + 5);
			String sRight = sXML.substring(iIndexSrc + 5 + iIndexEndOfSrc);
			sXML = sLeft + sBaseFile + sRight;
			// Resuming after the rewritten value keeps the loop from rescanning text it has
			// already replaced.
			iIndexCurrent = sLeft.length() + sBaseFile.length();
		}
		return sXML;
	}

	/**
	 * Store a solution in the database
	 * 
	 * @param solution
	 * @param sXML
	 * @throws SbException
	 * @throws SQLException
	 */
	private boolean storeSolutionInDB(Solution solution, String sXML)
			throws SbException, SQLException {
		ProblemID probid = solution.getID();
		String sBook = probid.getBook();
		String sChapter = probid.getChapter();
		String sSection = probid.getSection();
		String sProblemNumber = probid.getProblemNumber();
		String sProblemSet = probid.getProblemSet();
		int iPageNumber = probid.getPageNumber();
		String sGUID = probid.getGUID();
		int iActive = 1;

		BookInfo info = BookInfoManager.getInstance().getBookInfo(sBook);
			// Is this an even-numbered problem
			if (info.isControlled() && probid.isProblemNumberEven()) {
				SbLogger.postMessage("Skipping solution (isControlled and isEven): "
								+ sBook
								+ ", "
								+ sChapter
								+ ", "
								+ sSection
								+ ", "
								+ sProblemNumber
								+ ", "
								+ sGUID, "upload");
				return false;
			}
			iActive = 1;

		makeSureExistsBook(sBook);
		makeSureExistsChapter(sBook, sChapter);
		makeSureExistsSection(sBook, sChapter, sSection, sProblemSet);
		// Only the inputter's name is stored, together with the full XML string passed in.
		addOrReplaceSolution(solution.getInputter().getName(), sBook, sChapter,
				sSection, sProblemNumber, sXML, sProblemSet, iPageNumber,
				sGUID, iActive);
		return true;
	}

	/**
	 * Does nothing.
	 * 
	 * @param sBook
	 * @throws SbException
	 */
	private void makeSureExistsBook(String sBook) throws SbException {
	}

	/**
	 * Does nothing.
	 * 
	 * @param sBook
	 * @param sChapter
	 * @throws SbException
	 */
	private void makeSureExistsChapter(String sBook, String sChapter)
			throws SbException {
	}

	/**
	 * Does nothing.
	 * 
	 * @param sBook
	 * @param sChapter
	 * @param sSection
	 * @param sSet
	 * @throws SbException
	 */
	private void makeSureExistsSection(String sBook, String sChapter,
			String sSection, String sSet) throws SbException {
	}

	/**
	 * Use URL pointing to image server in XML
	 * 
	 * @param sGUID
	 * @param sXML
	 * @return
	 */
	private String replaceImageSRCWithImageServer(String sImageServletName,
			String sGUID, String sXML) {
		int iIndexCurrent = -1;
		for (;;) {
			// The search runs on a lower-cased copy, so SRC=" also matches, while the substrings
			// are cut from the original text at the same indexes.
			int iIndexSrc = sXML.toLowerCase().indexOf("src=\"", iIndexCurrent);
			if (iIndexSrc == -1)
				break;
			String sStartOfSrc = sXML.substring(iIndexSrc + 5);
			int iIndexEndOfSrc = sStartOfSrc.indexOf('"');
			String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);
			String sToken = sFullPath;
			// Example: servlet "img", GUID "G1" and src="fig.gif" give
			// src="img?problemindex=G1&imagename=fig.gif".
			String sBaseFile = sImageServletName + "?problemindex=" + sGUID
					+ "&imagename=" + sToken;
			String sLeft = sXML.substring(0, iIndexSrc + 5);
			String sRight = sXML.substring(iIndexSrc + 5 + iIndexEndOfSrc);
			sXML = sLeft + sBaseFile + sRight;
			iIndexCurrent = sLeft.length() + sBaseFile.length();
		}
		return sXML;
	}

	/**
	 * Same rewrite for figure=" attributes, whose eight characters explain the offsets of 8, but
	 * the ampersand is written as the XML entity &amp; so the result stays well-formed XML.
	 */
	private String replaceFigureWithImageServer(String sImageServletName,
			String sGUID, String sXML) {
		int iIndexCurrent = -1;
		for (;;) {
			int iIndexSrc = sXML.toLowerCase().indexOf("figure=\"",
					iIndexCurrent);
			if (iIndexSrc == -1)
				break;
			String sStartOfSrc = sXML.substring(iIndexSrc + 8);
			int iIndexEndOfSrc = sStartOfSrc.indexOf('"');
			String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);
			String sToken = sFullPath;
			String sBaseFile = sImageServletName + "?problemindex=" + sGUID
					+ "&amp;imagename=" + sToken;
			String sLeft = sXML.substring(0, iIndexSrc + 8);
			String sRight = sXML.substring(iIndexSrc + 8 + iIndexEndOfSrc);
			sXML = sLeft + sBaseFile + sRight;
			iIndexCurrent = sLeft.length() + sBaseFile.length();
		}
		return sXML;
	}

	/**
	 * Add to the SOLUTIONS table
	 * 
	 * @param sBook
	 * @param sChapter
	 * @param sSection
	 * @param sProblemNumber
	 * @param sXML
	 * @param sProblemSet
	 * @param iPageNumber
	 * @param sGUID
	 * @throws SbException
	 */
	private void addOrReplaceSolution(String sInputter, String sBook,
			String sChapter, String sSection, String sProblemNumber,
			String sXML, String sProblemSet, int iPageNumber, String sGUID,
			int iActive) throws SbException, SQLException {

		String sBook2 = sBook;
		if (sBook.length() > 15)
			sBook2 = sBook.substring(0, 15);
		String sProblemIndex = sGUID;
		
		// The pre-increment makes the first solution logged number 1.
		SbLogger.postMessage("Writing solution " + (++written) + ": active=" + iActive + " " + sBook + ", "
				+ sChapter + ", " + sSection + ", " + sProblemNumber + ", "
				+ sProblemIndex + " " +" static=" + _writeStatic + " copyImages="
				+ _copyImages, "upload");

		_psDelete.setString(1, sBook);
		_psDelete.setString(2, sChapter);
		_psDelete.setString(3, sSection);
		_psDelete.setString(4, sProblemNumber);
		_psDelete.setString(5, sProblemSet);
		// Delete and insert run as two separate statements on the shared connection, in this
		// order, so the insert follows the removal of any older row with the same key.
		_psDelete.execute();

		_psInsert.setString(1, sProblemNumber);
		_psInsert.setString(2, sXML);
		_psInsert.setString(3, sBook);
		_psInsert.setString(4, sChapter);
		_psInsert.setString(5, sSection);
		_psInsert.setString(6, sProblemIndex);
		_psInsert.setString(7, sInputter);
		_psInsert.setString(8, sProblemSet);
		_psInsert.setInt(9, iPageNumber);
		// LOADORDER is the number SbUtilities.getNumberFromString draws from the problem-number
		// text.
		_psInsert.setInt(10, SbUtilities.getNumberFromString(sProblemNumber));
		// CREATEDATE is the current time of this load.
		_psInsert.setTimestamp(11, new Timestamp(new java.util.Date().getTime()));
		_psInsert.setInt(12, iActive);
		_psInsert.execute();
	}

	public static void main(String[] args) {
		try {
			
			SbUtilities.addOptions(args);
			// -copyImages defaults to "true"; -file names a text file whose entries are
			// directories to process.
			boolean copyImages = SbUtilities.getBoolean(SbUtilities.getOption(
					"true", "-copyImages"));
			String inputFileName = SbUtilities.getOption(null, "-file");
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose("upload"));
			SbLogger.addLogListener(new SbLoggerListenerImplFile("./database_loader.log",null));
			SbOptions.getNewInstance();
			String sDataSource = BelroRiaProperties.getInstance()
					.getDataSource();
			// The data source name comes from BelroRiaProperties, not the command line; an empty
			// name ends with a usage message and exit code 1.
			if (sDataSource.length() == 0)
				throw new BelroRiaException(
						"usage: BelroRiaDatabaseLoader datasource=nameofdatasource");
			BelroRiaDatabaseLoader loader = new BelroRiaDatabaseLoader(
					sDataSource, copyImages);
			String[] directoriesToProcess = null;
			if (inputFileName != null) {
				File file = new File(inputFileName);
				inputFileName = file.getCanonicalPath();
				directoriesToProcess = new SbFile(file).getFileContents()
						.getArray();
				SbLogger.postMessage("Processing each directory named in '"
						+ inputFileName + "'..","upload");
			} else {
				SbLogger.postMessage("Processing current directory...","upload");
				// Without -file, only the current directory is processed.
				directoriesToProcess = new String[1];
				directoriesToProcess[0] = ".";
			}
			for (int i = 0; i < directoriesToProcess.length; i++) {
				String directory = directoriesToProcess[i];
				SbLogger.postMessage("Processing directory: " + directory);
				// A listed directory that does not exist throws, which skips all remaining
				// directories and exits with code 1.
				loader.parseDirectory(directory);
			}
			SbLogger.postMessage("\nBelroRiaDatabaseLoader Complete.");
		} catch (Exception e) {
			SbLogger.postMessage("upload", "Error loading BelroRia database", e);
			System.exit(1);
		}

		// Errors in single solutions are logged inside parseDirectory and do not reach main, so
		// the run still exits with 0.
		System.exit(0);
	}

	public void doTest(Object out, String sFromGUI) throws SbException {
		// Runs the same directory walk as the public parseDirectory on the given path.
		parseDirectory(sFromGUI);
	}

}
