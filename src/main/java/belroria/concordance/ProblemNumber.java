package belroria.concordance;

/**
 * One problem number of a concordance range: an optional prefix ending in '-'
 * (sup1.2-4, prefix-1), the number itself and what follows it, the sub problem
 * (1a, or the letter range 1a-c).
 */
class ProblemNumber {

	String _prefix = "";
	int _number;
	String _subProblem = "";
	String[] _subProblems;

	public ProblemNumber(String raw) {
		String pn = raw;
		// "sup1.2-4": the last dash is followed by '4', so the prefix is "sup1.2-" and pn is "4".
		int dash = raw.lastIndexOf('-');
		if (raw.matches(".*[a-zA-Z]-[a-zA-Z]"))
			// the last dash is that of the letter range (prefix-1a-c)
			dash = raw.lastIndexOf('-', dash - 1);
		// A leading '-' is never a prefix, and the dash must be followed by a digit; "1a-c" has no
		// prefix.
		if (dash > 0 && dash < raw.length() - 1 && Character.isDigit(raw.charAt(dash + 1))) {
			_prefix = raw.substring(0, dash + 1);
			pn = raw.substring(dash + 1);
		}
		int d = 0;
		while (d < pn.length() && Character.isDigit(pn.charAt(d)))
			d++;
		// With no leading digit this gives 0; digits beyond int range throw NumberFormatException.
		_number = d == 0 ? 0 : Integer.parseInt(pn.substring(0, d));
		_subProblem = pn.substring(d);

		// Otherwise, with no letters or no number, _subProblems stays null.
		if (_subProblem.matches("[a-zA-Z]-[a-zA-Z]")) {
			// 1a-c: 1a, 1b and 1c
			char from = _subProblem.charAt(0), to = _subProblem.charAt(2);
			// A reversed range such as 1c-a gives an empty array.
			_subProblems = new String[Math.max(0, to - from + 1)];
			// "p-1a-c" gives p-1a, p-1b and p-1c.
			for (int i = 0; i < _subProblems.length; i++)
				_subProblems[i] = getProblemNumberBase() + (char) (from + i);
		} else if (_subProblem.length() > 0 && d > 0) {
			// 1a: only itself
			_subProblems = new String[] { _prefix + pn };
		}
	}

	/** Problem number n with the prefix of template */
	public ProblemNumber(ProblemNumber template, int n) {
		// Copies only the prefix; the sub problem is "" and getSubProblems returns null.
		_prefix = template.getPrefix();
		_number = n;
	}

	/** the number after the prefix, 0 if there is none */
	public int getProblemNumberInt() {
		return _number;
	}

	public String getPrefix() {
		return _prefix;
	}

	/** prefix and number, without the sub problem */
	public String getProblemNumberBase() {
		return _prefix + _number;
	}

	/** what follows the number ("a", "a-c"), "" if nothing */
	public String getSubProblem() {
		return _subProblem;
	}

	/** the problem numbers this one names, or null if they are to be looked up */
	public String[] getSubProblems() {
		return _subProblems;
	}

	public void setSubProblems(String[] subProblems) {
		_subProblems = subProblems;
	}
}
