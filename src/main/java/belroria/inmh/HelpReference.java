/*
 * Holds one mapping from a solution range (book, chapters, sections, problem set, problem numbers)
 * and optional comma-separated keywords to a list of help items, and resolves it to the matching
 * problem indexes in SOLUTIONS. setRange must run before getSolutions, because the parsed
 * SolutionRange is created there and getSolutions reads it. getSolutions assembles a parameterized
 * query clause by clause, keeping a separate value list per clause, and concatenates the lists in
 * the same order as the SQL fragments. When problem numbers are given, getProblemNumberRange first
 * runs the same filters without them and turns the requested numbers into the PROBLEMNUMBER
 * strings stored in the table.
 */
package belroria.inmh;

import belroria.BelroRiaProperties;
import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class HelpReference {

	private String range;
	
	/**
	 * Raw list of INeedMoreHelpItem objects, appended to by addHelpItem or replaced as a whole by
	 * setHelpItems.
	 */
	private List helpItems = new ArrayList();
	
	private SolutionRange solutionRange;
	
	private String keyWords;
	
	public HelpReference() {
		
	}
	
	public INeedMoreHelpItem[] getHelpItems() {
		return (INeedMoreHelpItem[])helpItems.toArray(new INeedMoreHelpItem[helpItems.size()]);	
	}
	
	public void setHelpItems(List helpItems) {
		this.helpItems = helpItems;
	}
	
	public void addHelpItem(INeedMoreHelpItem item) {
		this.helpItems.add(item);
	}

	public String getRange() {
		return range;
	}

	/**
	 * If parsing the range fails the error is only logged, and solutionRange keeps its previous
	 * value, which is null on the first call.
	 */
	public void setRange(String range) {
		this.range = range;		
		try {
			this.solutionRange = new SolutionRange(this.range);
		}
		catch(Exception e) {
			SbLogger.postMessage("Error parsing range", "inmh", e);
		}
	}
	
	public SolutionRange getSolutionRange() {
		return this.solutionRange;
	}

	/**
	 * Get the list of solution guids based on this mapping
	 */
	
	public String[] getSolutions() {
		// Stays null until the main query is about to run, so the finally block only closes a
		// connection that was actually opened.
		Connection connection = null;
		try {
			SbLogger.postMessage("", "inmh");
			SbLogger.postMessage("Range: " + this.range, "inmh");
									
			List<String> chapterParams = new ArrayList<String>();
			if(solutionRange.getChapters()!=null) {
				chapterParams.addAll(Arrays.asList(solutionRange.getChapters()));
			}
			// One '?' per chapter, e.g. three chapters give " AND CHAPTERTITLE IN (?,?,?) ", with
			// chapterParams holding the titles in the same order.
			String chapterSQL = solutionRange.getChapters()!=null?" AND CHAPTERTITLE IN (" + createInList(solutionRange.getChapters()) + ") ":"";
			
			List<String> sectionParams = new ArrayList<String>();
			if(solutionRange.getSections()!=null) {
				sectionParams.addAll(Arrays.asList(solutionRange.getSections()));
			}
			String sectionSQL = solutionRange.getSections()!=null?" AND SECTIONTITLE IN (" + createInList(solutionRange.getSections()) + ") ":"";
			
			List<String> problemSetParams = new ArrayList<String>();
			if(solutionRange.getProblemSet()!=null) {
				// The problem set is bound as text to a LIKE with no wildcards added, so it
				// matches exactly unless the stored value or the set itself holds wildcard
				// characters.
				problemSetParams.add(String.valueOf(solutionRange.getProblemSet()));
			}
			String problemSetSQL = solutionRange.getProblemSet()!=null?" AND PROBLEMSET LIKE ? ":"";
			
			List<String> keyWordParams = new ArrayList<String>();
			if(keyWords != null) {
				String[] kw = new SbStringList(keyWords,",").getArray();
				for(int i=0;i<kw.length;i++) {
					// Each keyword is wrapped in % for a substring match against SOLUTIONXML.
					// createKeyWordSQL splits the same string with the same separator, so the
					// number of '?' equals the number of values added here.
					keyWordParams.add("%" + kw[i] + "%");
				}
			}
			String hasKeyWordSQL = keyWords!=null?("  AND (" + createKeyWordSQL() + ")"):"";
			
			String problemSQL = "";
			List<String> problemParams = new ArrayList<String>();
			if(solutionRange.getProblemNmbers() != null) {
				List<String> rangeParams = new ArrayList<String>();
				// The order chapter, section, problem set, keyword matches the order in which
				// those fragments are concatenated in the lookup query.
				rangeParams.addAll(chapterParams);
				rangeParams.addAll(sectionParams);
				rangeParams.addAll(problemSetParams);
				rangeParams.addAll(keyWordParams);
				String[] pns = getProblemNumberRange(chapterSQL,sectionSQL,problemSetSQL, hasKeyWordSQL, solutionRange.getProblemNmbers(), rangeParams);
				if(pns != null) {
					problemSQL = " AND PROBLEMNUMBER IN (" + createInList(pns) + ")";
					problemParams.addAll(Arrays.asList(pns));
				}
				else {
					// When none of the requested numbers exist, the problem-number filter is kept
					// instead of dropped, so the query does not widen to the whole chapter or
					// section; it matches only a row whose PROBLEMNUMBER equals this literal.
					problemSQL = " AND PROBLEMNUMBER IN ('NO_MATCHING_PROBLEMNUMBERS_IN_RANGE')";
				}
			}
														
			String sql = "select problemindex from SOLUTIONS where BOOKTITLE = ? " +
				chapterSQL +
				sectionSQL +
				problemSQL +			
				problemSetSQL + 
				hasKeyWordSQL +
				" ORDER BY PROBLEMINDEX";
			
			
			SbLogger.postMessage("SQL: " + sql, "inmh");
			
			INeedMoreHelpItem[] items = this.getHelpItems();
			String itemNames = "";
			for(int i=0;i<items.length;i++) {
				if(i > 0) {
					itemNames += ",";
				}
				itemNames += items[i].getFile();
			}
			SbLogger.postMessage("Help Items: " + itemNames, "inmh");
			// Values follow the order of the SQL text: book, chapters, sections, problem numbers,
			// problem set, keywords. The problem clause sits before the problem-set clause in the
			// query, so problemParams must be added before problemSetParams.
			List<String> params = new ArrayList<String>();
			params.add(solutionRange.getBook());
			params.addAll(chapterParams);
			params.addAll(sectionParams);
			params.addAll(problemParams);
			params.addAll(problemSetParams);
			params.addAll(keyWordParams);
			connection = HMConnectionPool.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			bindParams(ps, params);
			SbRecordSet rs = new SbRecordSetFromResultSet(ps.executeQuery(), "");
			SbLogger.postMessage("Returned: " + rs.getTotalRowCount(), "inmh");
			
			List list = new ArrayList();
			int t = rs.getTotalRowCount();
			for(int i = 0; i < t; i++) {
				String problemIndex = rs.getRow(i).getString("problemindex");
				list.add(problemIndex);
			}
			
			return (String[]) list.toArray(new String[list.size()]);
		}
		catch(Exception e) {
			SbLogger.postMessage("Error getting solutions", "inmh", e);
			// Unlike getProblemNumberRange, failures here propagate as a RuntimeException to the
			// caller.
			throw new RuntimeException("Error getting solutions", e);
		}
		finally {
			try {
				if(connection != null) {
					connection.close();
				}
			}
			catch(Exception e) {
				// eat it
			}
		}
		
	}

	/**
	 * Binds only the book, so it gives correct results only when the passed fragments contain no
	 * '?' placeholders.
	 */
	public String[] getProblemNumberRange(String chapterSQL, String sectionSQL,
			String problemSetSQL, String hasKeyWordSQL, String[] pns) {
		return getProblemNumberRange(chapterSQL, sectionSQL, problemSetSQL, hasKeyWordSQL, pns, new ArrayList<String>());
	}

	/**
	 * Runs the filtered query without a problem-number clause and keeps each stored PROBLEMNUMBER
	 * whose numeric form equals the integer value of any requested number. Results stay in
	 * PROBLEMINDEX order, and a number found on several rows is kept once: requested {"3"} with
	 * two rows stored as "3" gives ["3"]. Returns null when nothing matches or on any error, and
	 * the caller treats null as no match.
	 */
	private String[] getProblemNumberRange(String chapterSQL, String sectionSQL,
			String problemSetSQL, String hasKeyWordSQL, String[] pns, List<String> params) {
		Connection connection = null;
		try {
			connection = HMConnectionPool.getConnection();
			
			String sql = "select PROBLEMNUMBER from SOLUTIONS where BOOKTITLE = ? " +
				chapterSQL +
				sectionSQL +
				problemSetSQL +			
				hasKeyWordSQL +
				" ORDER BY PROBLEMINDEX";

			SbLogger.postMessage("problemnumber lookup: " + sql,"inmh");
			PreparedStatement ps = connection.prepareStatement(sql);
			List<String> allParams = new ArrayList<String>();
			// The book fills the first '?'; the passed values then follow in fragment order.
			allParams.add(solutionRange.getBook());
			allParams.addAll(params);
			bindParams(ps, allParams);
			SbRecordSet rs = new SbRecordSetFromResultSet(ps.executeQuery(), ""); 
			List list = new ArrayList();
			
			int t = rs.getTotalRowCount();
			for(int i = 0; i < t; i++) {				
				SbRecordSetRow row = rs.getRow(i);
				String pn = row.getString("problemnumber");
				int pnn = SbUtilities.getNumberFromString(pn);
				int pt = pns.length;
				for(int p=0;p<pt;p++) {
					if(pnn == SbUtilities.getInt(pns[p])) {
						if(!list.contains(pn)) {
							list.add(pn);
						}
					}
				}					
			}
			
			SbLogger.postMessage("problemnumber count: " + list.size(), "inmh");
			
			if(list.size() == 0) {
				SbLogger.postMessage("range error: range specified, but was not located in DB", "inmh");
				return null;
			}
			
			return (String[]) list.toArray(new String[list.size()]);			
			
		}		
		catch(Exception e) {
			SbLogger.postMessage(e);
			return null;
		}
		finally {
			try {
				if(connection != null) {
					connection.close();
				}
			}
			catch(Exception e) {
				// eat it
			}
		}
	}

	/**
	 * One LIKE per comma-separated keyword, joined by OR, e.g. "ratio,percent" gives " SOLUTIONXML
	 * LIKE ?  OR  SOLUTIONXML LIKE ? ". getSolutions wraps the result in parentheses so the OR
	 * does not escape the AND chain.
	 */
	private String createKeyWordSQL() {
		if(keyWords == null) {
			return "";
		}
		String[] kw = new SbStringList(keyWords,",").getArray();
		String sql = "";
		for(int i=0;i<kw.length;i++) {
			if(i>0) sql+= " OR ";
			sql += " SOLUTIONXML LIKE ? ";
		}
		return sql;
	}

	/**
	 * Returns n comma-separated '?' for n values, e.g. 3 gives "?,?,?", or "" for null.
	 */
	private String createInList(String[] nums) {
		String s = "";
		if(nums==null) { return ""; }
		for(int i=0;i<nums.length;i++) {
			if(i>0) { s+= ","; }
			s+= "?";
		}
		return s;
	}

	/**
	 * Binds every value as a string, in list order, to 1-based positions.
	 */
	private static void bindParams(PreparedStatement ps, List<String> params) throws SQLException {
		for(int i=0;i<params.size();i++) {
			ps.setString(i + 1, params.get(i));
		}
	}

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}	
}
