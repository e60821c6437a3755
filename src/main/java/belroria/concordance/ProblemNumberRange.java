package belroria.concordance;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.util.SbUtilities;

/**
 * Create a list of problems that match the original problem range.
 */
class ProblemNumberRange {

	ProblemNumber _start, _end;

	/**
	 * 
	 * 
	 * @param srcEntry
	 *            The source entry, or null if this range belongs to a source
	 * @param destEntry
	 *            The entry this range belongs to
	 * @param range
	 *            Range in the form of problem number value (exs: 1-5, 1a,
	 *            1a-c)
	 * @throws BelroRiaException
	 */
	public ProblemNumberRange(ConcordanceEntry srcEntry, ConcordanceEntry destEntry, String range) throws BelroRiaException {
		_destEntry = destEntry;
		_srcEntry = srcEntry;
		_range = new ProblemNumber(range);
		String start = null;
		String end = null;
		
		String prefix = ""; 

		// Splits on '-'. The branches below separate prefixed numbers, hyphenated problem numbers
		// and true numeric ranges.
		String [] r = range.split("-");
			
		// Only parts 1 and 3 are used as start and end; part 2 is ignored.
		if(r.length == 4) {
			// prefix-start-prefix-end
			prefix = r[0] + "-";
			start = r[1];
			end = r[3];
		}
		else if (r.length == 2) {
			// A zero from the first part marks it as a prefix. The range then holds the single
			// problem that follows it.
			if (SbUtilities.getNumberFromString(r[0]) == 0) {
				// sup1.2-4
				prefix = r[0] + "-";
				start = r[1];
				end = start;
			} else if (SbUtilities.getNumberFromString(r[1]) == 0) {
				// 1-sup1.2
				prefix = "";
				start = range;
			} else {
				String sp = getSubProblemLetter(r[1]);
				// A letter in the second part means the hyphen belongs to one problem number, not
				// a range.
				if (sp != null) {
					// 17-209a
					start = r[0] + "-" + r[1];
					prefix = "";
				} else {
					// 2-6
					prefix = "";
					start = r[0];
					end = r[1];
				}
			}
		} else {
			// 33
			start = range;
			end = start;
			
			// A lone "+" leaves an empty start number, so the problem carries only the prefix.
			if(start.equals("+")) {
				start = "";
			}
			
			prefix = "";
			
			// A single destination number takes on the source's width. For example, source 7-11
			// (d=4) with destination "20" gives end 24.
			if(_srcEntry != null && _srcEntry.getRange() != null) {
				ProblemNumber s = _srcEntry.getRange().getStart();
				ProblemNumber e = _srcEntry.getRange().getEnd();
				int d = e.getProblemNumberInt()-s.getProblemNumberInt();
				end=Integer.toString(SbUtilities.getInt(start)+d);
			}
		}
				
		_start = new ProblemNumber(prefix + start);
		if (end == null)
			_end = _start;
		else
			_end = new ProblemNumber(prefix + end);

	}

	/**
	 * return the subproblem letter portion if any of a problem number in the
	 * form 4b or 9f
	 */
	public static String getSubProblemLetter(String pn) {
		String subpn = null;
		for (int i = 0; i < pn.length(); i++) {
			if (Character.isLetter(pn.charAt(i))) {
				subpn = pn.substring(i);
				break;
			}
		}
		return subpn;
	}
	

	public ProblemNumber getRangeOriginal() {
		return _range;
	}
	
	public ProblemNumber getStart() {
		return _start;
	}

	public ProblemNumber getEnd() {
		return _end;
	}

	/**
	 * Counts end-start+1, or 0 when end < start, and never counts below zero. For example, 2-6
	 * gives 5.
	 */
	public int getRealProblemNumberRange() {
		int start = _start.getProblemNumberInt();
		int end = _end.getProblemNumberInt();
		int cnt = 0;
		while (end >= start) {
			if (end < 0)
				break;
			cnt++;
			end--;
		}
		return cnt;
	}

	/**
	 * _problems is rebuilt on every call, so getProblems reflects only the latest call. Range 2-6
	 * without sub problems yields "2".."6".
	 */
	public String[] getRangeValues() throws BelroRiaException {
		List values = new ArrayList();
		_problems.clear();

		int istart = _start.getProblemNumberInt();
		int iend = _end == null ? istart : _end.getProblemNumberInt();
		// An end of 0 is treated as a single-problem range.
		if(iend == 0)
			iend = istart;
		if (istart == 0)
			throw new BelroRiaException("Invalid range found");
		
		String prefix = _start.getPrefix();
		
		String[] subs = null;
		int index = 0;
		while (iend >= istart) {
			// the first problem is the start itself, the following ones
			// are derived from it
			ProblemNumber pn = null;
			if(index == 0)
				pn = _start;
			else
				pn = new ProblemNumber(_start, istart);
			
			_problems.add(pn); 

			// Source ranges look their sub problems up in the database and cache them on the
			// problem number.
			if(_srcEntry == null) {

				subs = pn.getSubProblems();
				if (subs == null) {
					subs = getSubProblems(pn);
					pn.setSubProblems(subs);
				}
			} else {
				
				subs = pn.getSubProblems();
				
				ProblemNumberRange pnr = _srcEntry.getRange();
				if(pnr == null)
					throw new BelroRiaException("no range specified for source, but is specified by destination");
				
				String [] srcSubs = pnr.getStart().getSubProblems();
				if((subs == null || subs.length == 0) && srcSubs != null && srcSubs.length > 0) {					
					String sr = pn.getSubProblem();
					
					// check range synchronization, ie map from source into
					// dest
					ProblemNumber[] pns = _srcEntry.getRange().getProblems();
					
					// Without its own sub problems, a destination copies the source's sub problems
					// at the same index and renumbers them onto its own number.
					if((sr != null && sr.length() > 0) || srcSubs.length > 0 && pns.length > 1) {
						String newpn = prefix+istart;
						if(index > pns.length-1)
							throw new BelroRiaException("index outside of range");
						
						subs = pns[index].getSubProblems();
						
						subs = fixupSubs(subs, _srcEntry.getRange().getProblems()[index].getProblemNumberBase(), newpn);
					}
				}
			}
			
			// A null result from fixupSubs falls back to the plain prefixed number.
			if (subs != null && subs.length > 0) {
				for(int s = 0; s < subs.length; s++)
					values.add(subs[s]);
			} else
				values.add(prefix + istart);

			istart++;
			index++;
		}

		return (String[]) values.toArray(new String[values.size()]);
	}

	public ProblemNumber[] getProblems() {
		return (ProblemNumber[]) _problems.toArray(new ProblemNumber[_problems.size()]);
	}
		
	public ProblemNumber getProblemNumber(int which) {
		return (ProblemNumber) _problems.get(which);
	}
	
	private String[] fixupSubs(String[] sin, String srcPNBase, String newpn) {
		try {
			String[] ret = new String[sin.length];
			
			for(int i = 0; i < sin.length; i++) {
				
				// see 'testSrcOneSubProbleDestOneMainProblem' ... the subproblems
				// are seen as 0 in the sbUtilites code so replaceSubstring
				// pulls out 5 of the problem range ... here we check for
				// this case and override the newpn instead
				
				if(_range.getSubProblem().length() <= 0 && getSubProblemLetter(sin[i]) == null) {
					int newpni = SbUtilities.getInt(newpn)+i;
					ret[i] = Integer.toString(newpni);
				} else {
					ret[i] = (SbUtilities.replaceSubString(sin[i], srcPNBase, newpn));
				}
			}
			
			return ret;
		} catch(Exception e) {
			// sometimes sub problems don't exist
			
			e.printStackTrace();
			return null;
		}
	}
	
	public String[] getGUIDs() {
		return new String[0];
	}
	
	/**
	 * Get all problem numbers in the destination section that are the base
	 * problem of pnIn or one of its lettered sub problems.
	 * 
	 * @param pnIn
	 * @throws BelroRiaException
	 */
	private String[] getSubProblems(ProblemNumber pnIn) throws BelroRiaException {
		
		try {
			List subs = new ArrayList();

			String pn = pnIn.getProblemNumberBase();
	
			String sql = "select PROBLEMNUMBER " + " from SOLUTIONS " + " where BOOKTITLE = '" + sqlQuote(_destEntry.getBook().getTextCode()) + "'" + " AND CHAPTERTITLE = '"
			+ sqlQuote(_destEntry.getChapter()) + "'" +" AND SECTIONTITLE = '"+ sqlQuote(_destEntry.getSection()) + "'"
			+ " AND PROBLEMNUMBER like '"+sqlQuote(pn)+"%'" ;
	
			SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql);
			int c = rs.getTotalRowCount();
			for(int i = 0; i  < c; i++) {
				SbRecordSetRow row = rs.getRow(i);
				String p = row.getString("PROBLEMNUMBER");
				// keep the base problem itself and its lettered sub problems
				if(p.length() == pn.length() || Character.isLetter(p.charAt(pn.length()))) {
					subs.add(p);
				}
			}			
			return (String[]) subs.toArray(new String[subs.size()]);	
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error");
		}
	}

	/** escape single quotes for use inside an SQL string literal */
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	

	List _problems = new ArrayList();
	ConcordanceEntry _destEntry;
	ConcordanceEntry _srcEntry;
	ProblemNumber _range;
	List _baseProblems = new ArrayList();
	List _subs = new ArrayList();
}
