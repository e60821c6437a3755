/* Stand-in for the maker's sb utility library (sb.client.data.SbRecordSetIterator): walks the rows of an SbRecordSet. */
package sb.client.data;

public class SbRecordSetIterator {
	private SbRecordSet _rs;
	private int _next = 0;

	public SbRecordSetIterator(SbRecordSet rs) {
		_rs = rs;
	}

	public boolean hasNext() {
		return _next < _rs.getTotalRowCount();
	}

	public SbRecordSetRow nextRow() {
		return _rs.getRow(_next++);
	}
}
