/*
 * Reads a concordance text in three parts. Leading option lines (.debug, .ignore_evens,
 * .ignore_notexist, .ignore_nosource) set flags. The next line lists tab-separated textcodes,
 * source book first. Each remaining line maps a source problem range onto ranges in the
 * destination books. process drives the parse and hands each data line to processEntry, which
 * builds ConcordanceEntry objects through processEntryBook and, for each destination, calls
 * createNewSolutions to pair source and destination GUIDs by position. Pairs are checked against
 * the SOLUTIONS table through a statement that checkExists opens lazily and process releases at
 * its end. They are copied by SolutionCopier unless debug mode is on, and each finished line is
 * stored and reported to listeners.
 */
package belroria.concordance;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import sb.client.SbTesterFrameGeneric;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImpl;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbTestImpl;
import sb.util.SbUtilities;

/** Read and process a concordance file, copying solutions from the source
 * book into the destination books
 */
public class ConcordanceFile implements SbTestImpl {

	/**
	 * Index 0 is the source book and the rest are destinations in header column order.
	 */
	BookInfo[] _books;
	SolutionCopier _copier;
	/**
	 * One ConcordanceEntry array per processed data line, with the source entry first.
	 */
	List _entries = new ArrayList();
	/**
	 * Set only when .debug is absent or false, and gates the copying in createNewSolutions.
	 */
	boolean _createSolutions;
	boolean ignoreEvens=false, ignoreNotExist=false, ignoreNoSource=false, debugMode=false;
	
	public ConcordanceFile(File file) throws BelroRiaException, SbException {
		this(new SbFile(file).getFileContents());
	}
	
	/**
	 * The copier must exist before process runs, since createNewSolutions uses it; any failure,
	 * including a BelroRiaException from process, is logged and rewrapped.
	 */
	public ConcordanceFile(SbStringList contents) throws BelroRiaException {
		try {
			_copier = new SolutionCopier();
			process(contents);
		} catch (Exception e) {
			SbLogger.postMessage("Error processing concordance file", "concordance", e);
			throw new BelroRiaException(e, "Error creating concordance file");
		}
	}
	
	public ConcordanceFile() {
	}

	public void process(SbStringList contents) throws BelroRiaException {
		SbLogger.postMessage("Processing Concordance file", "concordance");
		SbLogger.postMessage(contents.toString("\n"), "debug");
		try {
			int linenumber=0;
			contents.setHead();
			boolean endMeta=false;
			
			// Empty lines, lines starting with a space or '#', and '.' lines are consumed; the
			// first line starting with anything else stays current as the header.
			while(contents.isMore()) {
				if(contents.getCurrent().length() > 0) {
					switch (contents.getCurrent().charAt(0)) {
						case ' ':
						case '#':
							break;
							
						// option lines
						case '.':
							// Each option takes its value after '=', as in '.ignore_evens=true'; a
							// '.' line matching no option is skipped.
							String lineIn = contents.getCurrent();
							if(lineIn.startsWith(".debug")) {							
								debugMode=SbUtilities.getBoolean(SbUtilities.getToken(lineIn, 2, "="));
								break;
							} else if(lineIn.startsWith(".ignore_evens")) { 
								ignoreEvens=SbUtilities.getBoolean(SbUtilities.getToken(lineIn, 2, "="));
								break;
							} else if(lineIn.startsWith(".ignore_notexist")) { 
								ignoreNotExist=SbUtilities.getBoolean(SbUtilities.getToken(lineIn, 2, "="));;
								break;
							} else if(lineIn.startsWith(".ignore_nosource")) {
								ignoreNoSource=SbUtilities.getBoolean(SbUtilities.getToken(lineIn, 2, "="));
								break;
							}
							break;
						default:
							endMeta=true;
							break;
					}
				}
				
				// Breaking before getNext keeps the header line current for the split below.
				if(endMeta)
					break;
				
				linenumber++;
				contents.getNext();
			}
			
			// Debug mode only logs the pairings; copying is switched on only when it is off.
			if(debugMode) {
				logMessage(0, "Log only mode (.debug=true)" , null);
			} else {
				_createSolutions = true;
			}	
			
			if(ignoreEvens) {
				logMessage(0, "Evens will be ignored (.ignore_evens=true)" , null);
			}
			
			if(ignoreNotExist) {
				logMessage(0, "Missing solutions will be ignored (.ignore_notexist=true)" , null);
			}
			
			if(ignoreNoSource) {
				logMessage(0, "Entries with no source with be ignored (.ignore_nosource=true)" , null);
			}
			
			// Spaces are stripped before splitting, so 'ABC \tDEF' gives textcodes ABC and DEF.
			String line = SbUtilities.replaceSubString(contents.getCurrent()," ", "");

			// read the list of textcodes
			String[] textcodes = line.split("\t");
			if (textcodes.length < 2)
				throw new BelroRiaException("No textcodes found");

			_books = new BookInfo[textcodes.length];
			for (int i = 0; i < textcodes.length; i++) {
				String tc = textcodes[i];
				if (i == 0)
					logMessage(linenumber, "Source textcode: " + tc, null);
				else
					logMessage(linenumber, "Destination textcode: " + tc, null);
				_books[i] = BookInfoManager.getInstance().getBookInfo(tc);
			}

			contents.moveNext();
			// A BelroRiaException on one line is logged with that line and the loop goes on, while
			// any other exception ends processing.
			while (contents.isMore()) {
				
				linenumber++;
				line = SbUtilities.replaceSubString(contents.getNext()," ", "");

				if (line.length() == 0)
					continue;

				if (line.startsWith("#"))
					continue;

				try {
					processEntry(linenumber, line);
					
				} catch (BelroRiaException hme) {
					logMessage(linenumber, "Error: " + hme.getMessage(), line);
				}
			}
			
			
		} catch (BelroRiaException hme) {
			// Rethrown unwrapped so callers keep the original message; other exceptions are
			// wrapped.
			throw hme;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Reading concordance file");
		} finally {
			// Runs on success and failure; nulling the statement makes a later process call
			// prepare a new one.
			SqlUtilities.releaseResources(null, _pStatCheck, _connCheck);
			_pStatCheck = null;
		}
		SbLogger.postMessage("Complete successfully", "concordance");
	}

	private void processEntry(int linenumber, String line) throws BelroRiaException {
		// ignore any lines with embedded "*"
		if(line.indexOf("*") > -1) {
			// Any '*' in the line skips it silently, before any validation.
			return;
		}
		List concordanceEntries = new ArrayList();
		
		// process the first part, obtain
		// any GUIDs pertaining to the source book
		String entry = SbUtilities.getToken(line, 1, "\t");
		// Column 1 is the source; an empty one is skipped under .ignore_nosource and is an error
		// otherwise.
		if (entry.length() == 0) {
			if(ignoreNoSource) {
				return;
			} else
				throw new BelroRiaException("no source entry");
		}
		
		ConcordanceEntry centrySource = processEntryBook(null, _books[0], entry);
		// The source must resolve to at least one GUID, or the line fails before any destination
		// is touched.
		if(centrySource.getGUIDs().length == 0) {
			throw new BelroRiaException("No solutions identified by entry --> "  + entry);
		}
		
		concordanceEntries.add(centrySource);
	
		// Book b is read from column b+1; an empty column yields null and is left out of the
		// stored array, and a destination with no GUIDs is stored but nothing is copied.
		for(int b = 1;b < _books.length;b++) {
			logMessage(linenumber, "Create new solutions for book '"+_books[b].getTextCode()+"'\n\n", line);
			
			// use src entry as defaults for the destination book
			String bookEntry = SbUtilities.getToken(line, b + 1, "\t");
			ConcordanceEntry centry = processEntryBook(centrySource, _books[b], bookEntry);
			if(centry != null) {
				concordanceEntries.add(centry);
				if(centry.getGUIDs().length > 0) {
					createNewSolutions(linenumber, centrySource, centry);
				}
			}
		}
		
		_entries.add((ConcordanceEntry[]) concordanceEntries.toArray(new ConcordanceEntry[concordanceEntries.size()]));
		
		fireEntryCompleted((ConcordanceEntry[]) concordanceEntries.toArray(new ConcordanceEntry[concordanceEntries.size()]));
	}

	public void addListener(ConcordanceEntryListener listener) {
		_listeners.add(listener);
	}
	
	/**
	 * Field initializers run before any constructor body, so this list exists when the constructor
	 * calls process; listeners added later miss lines parsed during construction, though
	 * getEntries still holds them.
	 */
	List _listeners = new ArrayList();
	
	protected void fireEntryCompleted(ConcordanceEntry[] entries) {
		for (int i = 0; i < _listeners.size(); i++) {
			((ConcordanceEntryListener) _listeners.get(i)).entryProcessed(entries);
		}
	}

	public List getEntries() {
		return _entries;
	}	
	
	/**
	 * Pairs GUIDs by index, so the i-th source problem is copied onto the i-th destination
	 * problem.
	 */
	private void createNewSolutions(int linenumber, ConcordanceEntry source, ConcordanceEntry dest) throws BelroRiaException {
		String exist;
		if(source.getGUIDs().length != dest.getGUIDs().length)
			throw new BelroRiaException("source and destination number of problems must match");
				
			String[] destGuids = dest.getGUIDs();
			String[] srcGuids = source.getGUIDs();
			for(int i = 0; i < destGuids.length; i++) {
				exist = "";
				String dg = destGuids[i];
				String sg = srcGuids[i];
				
				// Even source problems are skipped under .ignore_evens; a missing source is
				// skipped under .ignore_notexist, and otherwise is logged with a marker and not
				// copied.
				if(ignoreEvens && isEven(sg))
					continue;
				
				if(!checkExists(sg)) {
					if(ignoreNotExist) {
						continue;
					} else {	
						exist = " !!! source does not exist !!!";
					}
				}
				logMessage(linenumber, "'" + dg + "' << '" + sg + "'" + "  " + exist, null);
				if(_createSolutions && exist.length() == 0) {
					try {
						_copier.copySolution(sg, dg);
					} catch (BelroRiaException e) {
						// A copy failure is logged and the remaining pairs are still handled.
						logMessage(linenumber, e.getMessage(), null);
					}
				}
			}
	}

	private boolean isEven(String guid) {
		ProblemID pid = new ProblemID(guid);
		return pid.isProblemNumberEven();
	}

	PreparedStatement _pStatCheck;
	Connection _connCheck;

	/**
	 * True when SOLUTIONS has a row whose PROBLEMINDEX equals the GUID; any error is logged and
	 * reported as false, so the pair counts as missing.
	 */
	private boolean checkExists(String guid) {
		try {
			// Prepared once per process run and reused for every later check.
			if(_pStatCheck == null) {
				String sql ="SELECT PROBLEMINDEX FROM SOLUTIONS WHERE PROBLEMINDEX = ?";
				_connCheck = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
				_pStatCheck = _connCheck.prepareStatement(sql);
			}
			_pStatCheck.setString(1, guid);
			ResultSet rs = _pStatCheck.executeQuery();
			if(rs.next())
				return true;
			else
				return false;
			
		} catch(Exception e) {
			SbLogger.postMessage("Error","Error checking", e);
			return false;
		}
	}

	/**
	 * Parses 'page,chap.sect[.set],numbers'; '12,3.4,5-9' gives page 12, chapter 3, section 4, no
	 * set and numbers '5-9'. Returns null for an empty column.
	 */
	private ConcordanceEntry processEntryBook(ConcordanceEntry source, BookInfo book, String bookEntry) throws BelroRiaException {
		if(bookEntry == null || bookEntry.length() == 0) {
			return null;
		}
		
		String[] parts = bookEntry.split(",");
		if(parts.length != 3)
			throw new BelroRiaException("invalid entry (must be in the form (page,chap.sect,probnum-probnum) --> " + bookEntry);
		
		String page = parts[0].trim();
		String[] cs = parts[1].trim().split("\\.");
		if(cs.length < 2) { 
			throw new BelroRiaException("chapter and section not found -->" + bookEntry);
		}
		String chapter = cs[0];
		String section = cs[1];
		String problemSet = null;
		// Only a third dot part becomes the problem set; with four or more parts the set stays
		// null.
		if(cs.length == 3)
			problemSet = cs[2];
		
		String problemNumbers = parts[2].trim();
			
		ConcordanceEntry conEntry = new ConcordanceEntry(source, book, chapter, section, problemSet, problemNumbers,page);
		return conEntry;
	}

	private void logMessage(int linenumber, String text, String entry) {
		if(entry == null) {
			entry="" ;
		} else {
			entry = "  --> " + entry;
		}
		
		SbLogger.postMessage("(line "+(linenumber + 1) + ") " + text + entry, "concordance");
	}

	

	/**
	 * Opens the generic tester frame on an unprocessed instance, then replaces all log listeners
	 * with one for the concordance channel.
	 */
	public static void main(String[] args) {
		try {
			new SbTesterFrameGeneric(new ConcordanceFile());
			SbLogger.getInstance().removeAllListeners();
			SbLogger.addLogListener(new SbLoggerListenerImpl("concordance"));
		} catch (Exception e) {
			SbLogger.postMessage("testing", "testing", e);
		}
	}

	interface ConcordanceEntryListener {

		void entryProcessed(ConcordanceEntry[] entries);
	}

	
	public void doTest(Object testObject, String testName) throws SbException {
		SbStringList sbl = new SbStringList();
		sbl.addElements("","");
		this.process(sbl);
	}

}
