/* Stand-in for the maker's sb utility library (sb.util.SbStringList): an ordered list of strings with a read cursor. */
package sb.util;

import java.util.ArrayList;
import java.util.List;

public class SbStringList {
	private List<String> _list = new ArrayList<String>();
	private int _cursor = 0;

	public SbStringList() {
	}

	/** The fields of text split on the literal delimiter delim. */
	public SbStringList(String text, String delim) {
		addElements(text, delim);
	}

	/** Callers also pass the Objects of a raw Iterator; they are kept as their toString(). */
	public void addElement(Object o) {
		_list.add(o == null ? null : o.toString());
	}

	/** Adds the fields of text split on the literal delimiter delim (empty fields kept; an empty text adds nothing). */
	public void addElements(String text, String delim) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (delim == null || delim.length() == 0) {
			_list.add(text);
			return;
		}
		int start = 0;
		int pos;
		while ((pos = text.indexOf(delim, start)) != -1) {
			_list.add(text.substring(start, pos));
			start = pos + delim.length();
		}
		_list.add(text.substring(start));
	}

	public void setHead() {
		_cursor = 0;
	}

	public boolean isMore() {
		return _cursor < _list.size();
	}

	public String getNext() {
		return _list.get(_cursor++);
	}

	public String getCurrent() {
		return _list.get(_cursor);
	}

	public void moveNext() {
		_cursor++;
	}

	public int getCount() {
		return _list.size();
	}

	public String[] getArray() {
		return _list.toArray(new String[_list.size()]);
	}

	public String toString(String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _list.size(); i++) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(_list.get(i));
		}
		return sb.toString();
	}

	public String toString() {
		return toString("\n");
	}
}
