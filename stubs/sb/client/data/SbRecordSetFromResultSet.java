/* Stand-in for the maker's sb utility library (sb.client.data.SbRecordSetFromResultSet): an SbRecordSet read entirely from a JDBC ResultSet. */
package sb.client.data;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SbRecordSetFromResultSet extends SbRecordSet {

	/** Reads every row now (callers re-execute the statement while still using the record set) and closes rs. */
	public SbRecordSetFromResultSet(ResultSet rs, String name) throws SQLException {
		super(name);
		try {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			_columnLabels = new String[n];
			Map<String, Integer> index = new HashMap<String, Integer>();
			for (int i = 0; i < n; i++) {
				_columnLabels[i] = md.getColumnLabel(i + 1);
				String key = _columnLabels[i].toLowerCase();
				if (!index.containsKey(key)) {
					index.put(key, i);
				}
			}
			while (rs.next()) {
				String[] values = new String[n];
				for (int i = 0; i < n; i++) {
					values[i] = rs.getString(i + 1);
				}
				_rows.add(new SbRecordSetRow(index, values));
			}
		} finally {
			rs.close();
		}
	}
}
