/*
 * Turns one concordance line (book, chapter, section, problem set, problem numbers, page) into a
 * list of problem GUIDs, which is computed during construction from the SOLUTIONS table. An entry
 * may have a source entry. In that case its GUIDs are derived from the source's GUIDs, either
 * pairing problems one to one or grouping them by the source's main problem number. Without a
 * source, GUIDs come from the parsed problem-number range, or from every matching SOLUTIONS row
 * when the range or the section is "+". The string "+" acts as a wildcard for section, problem
 * numbers and page. getGUIDs can filter the list to the GUIDs that SolutionManager can load.
 */
package belroria.concordance;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaLogger;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.util.SbException;
import sb.util.SbUtilities;

/**
 * represents a concordance entry line
 */
public class ConcordanceEntry {

	BookInfo _book;
	String _chapter;
	String _section;
	String _problemset;
	String _page;
	String _problemNumbers;
	/**
	 * Entry this one maps from, or null for a standalone entry. Its GUIDs must already be built,
	 * because makeGUIDs reads them.
	 */
	ConcordanceEntry _source;
	/**
	 * Filled by makeGUIDs and cleared at the start of each call. Order follows the SQL ORDER BY,
	 * the range, or the source's GUID order.
	 */
	List<String> _guids = new ArrayList<String>();
	/**
	 * Set only when the section is not "+" and the problem numbers are not "+". On every other
	 * path it stays null.
	 */
	ProblemNumberRange _range;
	/**
	 * The comma string given to the string constructor. It is null for the other constructors and
	 * is used in error messages.
	 */
	String rangeRaw;
	PreparedStatement _prepSolutions;
	PreparedStatement _pStat;
	
	
	/**
	 * GUIDs are built here, so constructing an entry queries the database. The source, if given,
	 * must already be fully built.
	 */
	public ConcordanceEntry(
			ConcordanceEntry source,
			BookInfo book, 
			String chapter, 
			String section,
			String problemset,
			String problemNumbers,
			String page) throws BelroRiaException {
		_source = source;
		_book = book;
		_chapter = chapter;
		_section = section;
		_problemset=problemset;
		_problemNumbers = problemNumbers;
		_page = page;
		
		makeGUIDsWithConnection();
	}
	
	/**
	 * Splits fields by comma in the order book code, page, chapter.section, problem numbers,
	 * problem set. Missing trailing fields default to "+" for page and chapter, and to "" for
	 * problem numbers and problem set.
	 */
	public ConcordanceEntry(String range)
			throws Exception {

		this.rangeRaw = range;
		String p[] = range.split(",");
		
		_book = BookInfoManager.getInstance().getBookInfo(p[0]);
		_page = (p.length > 1) ? p[1] : "+";
		_chapter = (p.length > 2) ? p[2] : "+";
		// Section is taken first because the next line overwrites _chapter with only its first
		// token. For example, "3.2" gives section "2" and chapter "3".
		_section = SbUtilities.getToken(_chapter,2,".");
		_chapter = SbUtilities.getToken(_chapter,1,".");
		_problemNumbers = (p.length > 3) ? p[3] : "";
		_problemset = (p.length > 4) ? p[4] : "";
		makeGUIDsWithConnection();
	}
	
	
	/**
	 * Wraps any failure, including one from makeGUIDs, in a BelroRiaException.
	 */
	private void makeGUIDsWithConnection() throws BelroRiaException {	
		Connection conn = null;
		try {
			conn = BelroRiaProperties.getInstance()
					.getDataSourceObject().getSbDBConnection()
					.getConnection();
			makeGUIDs(conn);		
		}
		catch(Exception e) {
			throw new BelroRiaException(e, "Error creating concordance entry");
		}
	}

	public ProblemNumberRange getRange() {
		return _range;
	}
	public BookInfo getBook() {
		return _book;
	}
	public String getChapter() {
		return _chapter;
	}
	public String getSection() {
		return _section;
	}
	public String getProblemNumbers() {
		return _problemNumbers;
	}
	public String getProblemSet() { return _problemset; }
	
	
	/** Get all matching GUIDs for this entry.
	 * 
	 * if onlyExisting == 'true' then only return issued GUIDs
	 * 
	 * if 'false', all possible GUIDs are returned
	 * 
	 * @param onlyExisting
	 * @return array of GUIDs
	 */
	public String[] getGUIDs(boolean onlyExisting) {
		// Unfiltered requests get a new array holding every stored GUID.
		if(onlyExisting == false) {
			return _guids.toArray(new String[_guids.size()]);
		}
		
		List<String> exists = new ArrayList<String>();
		// Each GUID costs one SolutionManager lookup. A BelroRiaException marks the GUID as not
		// issued and leaves it out.
		for(String s: _guids) {
			try {
				SolutionManager.getSolution(s);
				// if found, gets put on list
				exists.add(s);
			}
			catch(BelroRiaException hme) {
				// if not found OK
			}
		}
		
		return exists.toArray(new String[exists.size()]);
	}
	
	/** Get all matching GUIDs
	 * 
	 * @return array of all GUIDs
	 */
	public String[] getGUIDs() { return getGUIDs(false); }
		
	/**
	 * Picks one of four paths and returns from it. If the section is "+", source GUIDs are
	 * re-keyed or every problem in the chapter is selected. If problem numbers are given, the
	 * range is parsed and mapped. Otherwise source GUIDs are re-keyed, or every problem in the
	 * chapter and section is selected.
	 */
	private void makeGUIDs(Connection conn) throws BelroRiaException {
		
		PreparedStatement pstat = null;
		
		try {
			// Cleared so a repeated call replaces the list rather than appending to it.
			_guids.clear();
			
			if(_section.equals("+")) {
				if(_source != null) {
					String[] guids = _source.getGUIDs();
					// use same section and range
					for(int i=0;i<guids.length;i++) {
						// createGUID keeps each source problem's section, number and page but puts
						// it under this entry's book and chapter.
						_guids.add(createGUID(conn,guids[i]));
					}
					return ;
				}
				
				// add all problems in chapter
				String sql = "select PROBLEMINDEX, CONVERT(PROBLEMNUMBER, SIGNED) AS PN_NUM  FROM SOLUTIONS " +	
				" WHERE BOOKTITLE = ?" +
				" AND CHAPTERTITLE = ?" +
				" ORDER BY CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PN_NUM, PROBLEMNUMBER";
				
				PreparedStatement stmt = null;
				try {
					// CONVERT to SIGNED orders problems numerically, so 2 sorts before 10, and
					// PROBLEMNUMBER breaks ties between values with the same numeric part.
					stmt = conn.prepareStatement(sql);
					stmt.setString(1, _book.getTextCode());
					stmt.setString(2, _chapter);
					ResultSet rs = stmt.executeQuery();
					while(rs.next()) {
						_guids.add(rs.getString("problemindex"));
					}
					return;
				}
				finally {
					SqlUtilities.releaseResources(null, stmt, null);
				}
			}
			else if(_problemNumbers.equals("+") == false) {
				_range = new ProblemNumberRange(_source, this, _problemNumbers);

				// When the source has a parsed range and the destination reports a positive
				// real-problem count, the two counts must match. For example, a destination of
				// four real problems against a source of five problems throws.
				if(_source != null && _source.getRange() != null) {
					int realProblems = _range.getRealProblemNumberRange();
					if(realProblems > 0) {
						ProblemNumber[] pn = _source.getRange().getProblems();
						if(realProblems != pn.length) {
							throw new BelroRiaException("Number of destination problems " +
									"(" + realProblems + ")" + 
									" does not match source problem number count (" + pn.length + ")");
						}
					}
				}
				
				String[] probnums = _range.getRangeValues();
				
				// Without a source, the problem set is looked up from these problem numbers. With
				// a source, it comes from the single set in this section, then from the source's
				// set. Either way it falls back to "".
				if(_source == null) {
					if(_problemset == null || _problemset.length() == 0) {
						_problemset = lookupProblemSet(conn,probnums);
					}
					// null is OK, default to no pset
					if(_problemset == null) {
						_problemset = "";
					}
				}
				else {
					String srcSub = _source.getRange().getStart().getSubProblem();
					String destSub = getRange().getStart().getSubProblem();
					// Throws only when both range starts carry a subproblem, the source has more
					// than one GUID, and the two ranges expand to different counts.
					if(srcSub != null && srcSub.length() > 0 && _source.getGUIDs().length > 1 &&
							destSub != null && destSub.length() != 0 &&
							_source.getRange().getRangeValues().length != getRange().getRangeValues().length) {
						throw new BelroRiaException(
							"DEST subproblem range must match SRC subproblem range");
					}
					
					if(_problemset == null || _problemset.length() == 0) {
						_problemset = lookupProblemSetFromSection(conn);
					}
					if(_problemset == null) {
						_problemset = _source.getProblemSet();
					}
					// null is OK, default to no pset
					if(_problemset == null) {
						_problemset = "";
					}
				}
				
				
				String textcode = _book.getTextCode();
				
				// map source GUIDs onto destination problem numbers
				if(_source != null) {
					String[] sourceGUIDs = _source.getGUIDs();
					// One source GUID and one destination number form the GUID directly. A "+"
					// page borrows the page from the source GUID.
					if(sourceGUIDs.length == 1 && probnums.length == 1) {
						String guid = textcode
						+ "_" + _chapter
						+ "_" + _section
						+ "_" + _problemset
						+ "_" + probnums[0]
						+ "_" + (_page.equals("+") ? Integer.toString(new ProblemID(sourceGUIDs[0]).getPage()) : _page);
						
						_guids.add(guid);
						return;
					}
					
					// Equal counts pair the entries by index, so the i-th source GUID gets the
					// i-th destination number.
					if(sourceGUIDs.length == probnums.length) {
						for(int i=0;i<sourceGUIDs.length;i++) {
							ProblemID pid = new ProblemID(sourceGUIDs[i]);
							String pageNumber = "";
							if(_page.equals("+")) {
								pageNumber = Integer.toString(pid.getPage());
							}
							else {
								pageNumber = _page;
							}
							
							String guid = textcode
							+ "_" + _chapter
							+ "_" + _section
							+ "_" + _problemset
							+ "_" + probnums[i]
							+ "_" + pageNumber;
							
							_guids.add(guid);
						}
						return;
					}
					else {
						// if source was something like 10, 10-13, 14-17
						// destination would need to be a range such as 1,2,2-3
						// map them onto each other
						int lastNum = 0;
						// nid starts at the destination's first number and advances by one
						// whenever the source's main number changes. The source's subproblem
						// letter is appended unchanged. For example, source main numbers 10, 11,
						// 11 with a destination starting at 1 give 1, 2, 2.
						int nid = _range.getStart().getProblemNumberInt();
						for(int i=0;i<sourceGUIDs.length;i++) {
							ProblemID pid = new ProblemID(sourceGUIDs[i]);
							String id = ProblemNumberRange.getSubProblemLetter(pid.getProblemNumber());
	
							if(id == null) {				
								id = "";
							}
							int mainPid = SbUtilities.getNumberFromString(pid.getProblemNumber());
							if(mainPid != lastNum) {
								lastNum = mainPid;	
								// The first source GUID never advances nid, since it sets lastNum
								// from its starting value of 0.
								if(i > 0) {
									nid++;
								}
							}
							
							String guid = textcode
							+ "_" + _chapter
							+ "_" + _section
							+ "_" + _problemset
							+ "_" + nid + id
							+ "_" + (_page.equals("+") ? Integer.toString(pid.getPage()) : _page);
							_guids.add(guid);
						}
						return;
					}
					
				}
				
				// look up page numbers?
				Map<String,Object> pageNumberMap = null;
				// A "+" page means each problem's page is read from SOLUTIONS; otherwise the fixed
				// page is parsed for every GUID.
				if(_page.equals("+")) {
					pageNumberMap = lookupPageNumbers(conn,probnums);
				}
				
				// no source, for each PN - create a GUID
				for(int i=0;i<probnums.length;i++) {
					int pageNumber = 0;
					if(pageNumberMap != null) {
						pageNumber = SbUtilities.getInt(pageNumberMap.get(probnums[i]));
					}
					else {
						pageNumber = SbUtilities.getInt(_page);
					}
					
					String guid = textcode
					+ "_" + _chapter
					+ "_" + _section
					+ "_" + _problemset
					+ "_" + probnums[i]
					+ "_" + pageNumber;
					// On this no-source path, the joined string is passed through
					// BelroRiaUtilities.makeGUID before it is stored.
					guid = BelroRiaUtilities.makeGUID(guid);
					
					_guids.add(guid);
				}				
				return;
			}

			// Reached when a section is given and the problem numbers are "+". The source's GUIDs
			// are re-keyed into this chapter in their original order.
			if(_source != null) {
				String[] guids = _source.getGUIDs();
				// use same section and range
				for(int i=0;i<guids.length;i++) {
					_guids.add(createGUID(conn,guids[i]));
				}
				return ;
			}

			// add all problems in chapter & section
			String sql = "select PROBLEMINDEX, CONVERT(PROBLEMNUMBER, SIGNED) AS PN_NUM" +
			" FROM SOLUTIONS " + 
			" WHERE BOOKTITLE = ?" +
			" AND CHAPTERTITLE = ?" +
			" AND SECTIONTITLE = ?" +
			" ORDER BY SECTIONTITLE, PROBLEMSET, PN_NUM, PROBLEMNUMBER"
			;
			
			PreparedStatement stmt = null;
			try {
				// Selects every problem in the chapter and section, ordered by problem set and
				// then by numeric problem number.
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, _book.getTextCode());
				stmt.setString(2, _chapter);
				stmt.setString(3, _section);
				ResultSet rs = stmt.executeQuery();
				while(rs.next()) {
					_guids.add(rs.getString("problemindex"));
				}
				return;
			}
			finally {
				SqlUtilities.releaseResources(null, stmt, null);
			}			
	
		}
		catch(BelroRiaException he) {
			// The message includes rangeRaw, which is null unless the entry was built from a
			// string.
			he.printStackTrace();
			throw new BelroRiaException(he,
					"Error processing entry: " + rangeRaw + ", " + he.getMessage());	
		}
		catch(Exception e) {
			throw new BelroRiaException(e, "Error creating GUIDs");
		}
	}
		

	/** Look up page numbers for problem numbers in a section
	 * 
	 * 
	 * @param conn database connection
	 * @param probnums array of problem numbers
	 * @return map of problem number -> page number
	 * @throws Exception
	 */
	private Map<String,Object> lookupPageNumbers(Connection conn,String[] probnums)
	throws Exception {
		// One placeholder per problem number. The first three parameters are fixed, so the numbers
		// bind from index 4; three numbers bind to indexes 4, 5 and 6. Numbers with no SOLUTIONS
		// row are absent from the returned map.
		String inlist = getProbNumInList(probnums);
		String sql = "select PROBLEMNUMBER, PAGENUMBER" + 
		" from SOLUTIONS " + 
		" where BOOKTITLE = ?" +
		" AND CHAPTERTITLE = ? " +
		" AND SECTIONTITLE = ?" +
		" AND PROBLEMNUMBER in (" + inlist + ")";
		
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, _book.getTextCode());
			stmt.setString(2, _chapter);
			stmt.setString(3, _section);
			for(int i=0;i<probnums.length;i++) {
				stmt.setString(4 + i, probnums[i]);
			}
			ResultSet rs = stmt.executeQuery();
			Map<String,Object> mapPageNumbers = new HashMap<String,Object>();
			while(rs.next()) {
				mapPageNumbers.put(rs.getString("problemnumber"), rs.getObject("pagenumber"));
			}
			return mapPageNumbers;
		}
		finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}
	}
	
	
	/** lookup a problem set in a chapter/section given
	 * some problem numbers
	 * 
	 * @param conn database connection
	 * @param probNums array of problem numbers
	 * @return first problem set found, or null if none
	 * @throws BelroRiaException
	 * @throws SbException 
	 */
	private String lookupProblemSet(Connection conn, String[] probNums)
			throws BelroRiaException, SbException {
		
		PreparedStatement  stmt = null;
		try {
			String sql = "select DISTINCT PROBLEMSET " + 
			" from SOLUTIONS " + 
			" where BOOKTITLE = ? AND CHAPTERTITLE = ? AND SECTIONTITLE = ? " +
			" AND PROBLEMNUMBER in (" + getProbNumInList(probNums) + ")" +
			" AND PROBLEMSET IS NOT NULL";
			
		    stmt = conn.prepareStatement(sql);
		    stmt.setString(1,_book.getTextCode());
		    stmt.setString(2,_chapter);
		    stmt.setString(3,_section);
		    for(int i=0;i<probNums.length;i++) {
		    	stmt.setString(4 + i, probNums[i]);
		    }

			List<String> psets = new ArrayList<String>();
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {
				psets.add(rs.getString("PROBLEMSET"));
			}
			// Several distinct sets are only logged, and the first row read is returned. An empty
			// result returns null so the caller can apply its own default.
			if(psets.size() > 1) {
				BelroRiaLogger.logMessage("concordance",
						"More than one problem set found (using first): " + stmt, "");
			}
			
			if(psets.size() == 0) {
				BelroRiaLogger.logMessage("concordance","No problemsets found: " + stmt,"");
				return null;
			}
			
			return psets.get(0);
		}
		catch(Exception e) {
			throw new BelroRiaException(e,"Error looking up problem set");
		}
		finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}
	}


	/**
	 * Returns the section's only non-empty problem set, or null if there is none. It throws when
	 * more than one distinct set exists.
	 */
	private String lookupProblemSetFromSection(Connection conn) throws Exception {
		String sql = "select DISTINCT PROBLEMSET " + 
		" from SOLUTIONS " + 
		" where BOOKTITLE = ?" +
		" AND CHAPTERTITLE = ?" +
		" AND SECTIONTITLE = ?" +
		" AND PROBLEMSET IS NOT NULL AND PROBLEMSET > ''";
		
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, _book.getTextCode());
			stmt.setString(2, _chapter);
			stmt.setString(3, _section);
			ResultSet rs = stmt.executeQuery();
			String ps = null;
			while(rs.next()) {
				// A second row means a second distinct problem set, because the query uses
				// DISTINCT.
				if(ps != null) {
					throw new BelroRiaException("More than one destination problemset found");
				}
				ps = rs.getString("problemset");
			}
			return ps;
		}
		finally {
			SqlUtilities.releaseResources(null, stmt, null);
		}		
	}

	/** build a list of bind placeholders, one per problem number */
	private String getProbNumInList(String[] pn) {
		// For three numbers this yields "?,?,?", matching the binding loops that start at index 4.
		String r = "";
		for(int i=0;i<pn.length;i++ ) {
			if(i > 0) {
				r += ",";
			}
			r += "?";
		}
		return r;
	}
		


	public String toString() {
		return _guids.toString();
	}
	
	/**
	 * Takes section, problem number and page from the original GUID, and book and chapter from
	 * this entry. The problem set comes from this entry, then from the section lookup, then from
	 * the original GUID.
	 */
	private String createGUID(Connection conn, String origGuid) throws Exception {

		ProblemID pid = new ProblemID(origGuid);
		String problemSetLookup = null;

		if(_problemset != null && _problemset.length() > 0) {
			problemSetLookup = _problemset;
		}
		else {
			problemSetLookup = lookupProblemSetFromSection(conn);
		}

		if(problemSetLookup == null || problemSetLookup.length() == 0) {
			problemSetLookup = pid.getProblemSet();
		}

		ProblemID newpid = new ProblemID(
				_book.getTextCode(), 
				_chapter,
				pid.getSection(),
				pid.getProblemNumber(),
				problemSetLookup,
				pid.getPageNumber());
		return newpid.getGUID();
	}



	/**
	 * Builds no GUIDs. The list stays empty and book, range and the other fields stay null.
	 */
	public ConcordanceEntry() {
	}

	public String getRangeRaw() {
		return rangeRaw;
	}

	public void setRangeRaw(String rangeRaw) {
		this.rangeRaw = rangeRaw;
	}
}
