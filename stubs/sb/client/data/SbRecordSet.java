/* Stand-in for the maker's sb utility library (sb.client.data.SbRecordSet): a read-only, fully materialised query result. */
package sb.client.data;

import java.util.ArrayList;
import java.util.List;

public class SbRecordSet {
	protected String _name;
	protected String[] _columnLabels = new String[0];
	protected List<SbRecordSetRow> _rows = new ArrayList<SbRecordSetRow>();

	protected SbRecordSet(String name) {
		_name = name;
	}

	public int getTotalRowCount() {
		return _rows.size();
	}

	/** 0-based. */
	public SbRecordSetRow getRow(int i) {
		return _rows.get(i);
	}

	public int getColumnCount() {
		return _columnLabels.length;
	}

	/** 0-based. */
	public String getColumnLabel(int i) {
		return _columnLabels[i];
	}
}
