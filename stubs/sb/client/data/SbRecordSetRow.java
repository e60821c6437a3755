/* Stand-in for the maker's sb utility library (sb.client.data.SbRecordSetRow): one row of an SbRecordSet, values kept as strings. */
package sb.client.data;

import java.util.Map;

public class SbRecordSetRow {
	private Map<String, Integer> _columnIndex;
	private String[] _values;

	/** columnIndex maps a lower-case column label to its 0-based position. */
	SbRecordSetRow(Map<String, Integer> columnIndex, String[] values) {
		_columnIndex = columnIndex;
		_values = values;
	}

	/** The value of the column with this label (any case); "" for SQL NULL or an unknown column. */
	public String getString(String column) {
		String v = (String) getColumnValue(column);
		return v == null ? "" : v;
	}

	/** The value of the column with this label (any case) as a String; null for SQL NULL or an unknown column. */
	public Object getColumnValue(String column) {
		Integer i = _columnIndex.get(column.toLowerCase());
		return i == null ? null : _values[i.intValue()];
	}

	/** The value of the column at the 0-based position as a String; null for SQL NULL. */
	public Object getColumnValue(int i) {
		return _values[i];
	}
}
