/*
 * Parses a comma-separated range of book, chapter, section, problem set and problem number,
 * filling any missing trailing part with the wildcard "*". Numeric "from-to" values are expanded
 * into lists of single values.
 */
package belroria.inmh;

import belroria.BelroRiaException;

import sb.util.SbUtilities;

public class SolutionRange {
	
	IndexInfo _info;

	public SolutionRange(String range) {
		_info = new IndexInfo(range);
	}
	
	public String getBook() {
		return _info.book;
	}
	
	public String[] getChapters() throws BelroRiaException {
		String chapter = _info.chapter;
		return getRange(chapter);
	}
	
	public String[] getSections() throws BelroRiaException {
		String section = _info.section;
		return getRange(section);
	}
	
	public String[] getProblemNmbers() throws BelroRiaException {
		String probnum = _info.probnum;
		return getRange(probnum);
	}
	
	public String getProblemSet() {
		if(_info.probset.equals("*"))
			return null;
		return _info.probset;
	}
	
	/**
	 * A "from-to" value gives every number in between, so "2-4" yields {"2","3","4"}. The value
	 * "*" yields null, meaning any, and anything else comes back as a one-element array.
	 */
	private String[] getRange(String s) {
		String[] parts = s.split("-");
		if (parts.length == 2) {
			int l = SbUtilities.getInt(parts[0]);
			int r = SbUtilities.getInt(parts[1]);
			String nums[] = new String[r - l + 1];
			int i = 0;
			while (l <= r) {
				nums[i] = Integer.toString(l);
				l++;
				i++;
			}
			return nums;
		} else {
			if (s.equals("*")) {
				return null;
			} else {
				String[] nums = { s };
				return nums;
			}
		}
	}

	public IndexInfo getInfo() {
		return _info;
	}

	
	public static class IndexInfo {
		public String book;
		public String chapter;
		public String section;
		public String probset;
		public String probnum;
		IndexInfo(String range) {
			// Only the book is required: "alg,3" gives chapter "3" and "*" for section, problem
			// set and problem number.
			String[] r = range.split(",");
			int count = r.length;
			book = r[0];
			if (count > 1)
				chapter = r[1];
			else
				chapter = "*";
	
			if (count > 2)
				section = r[2];
			else
				section = "*";
	
			if (count > 3)
				probset = r[3];
			else
				probset = "*";
	
			if (count > 4)
				probnum = r[4];
			else
				probnum = "*";
		}
	}

}
