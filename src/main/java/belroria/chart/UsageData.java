package belroria.chart;

/** The solution views of one textbook within a DataPoint. */
public class UsageData {
	public String title;
	private String _textcode;
	private int _hitCount;

	public UsageData(String textcode, String title, int hitCount) {
		_textcode = textcode;
		// title is public and mutable; text code and hit count are fixed after construction.
		this.title = title;
		_hitCount = hitCount;
	}

	public String getTextcode() {
		return _textcode;
	}

	public int getHitCount() {
		return _hitCount;
	}
}
