package belroria;

/** A row of CATAGORIES: the catagory, its label and whether it is available. */
public class BelroRiaCatagory {

	String _catagory;
	String _label;
	/**
	 * Kept as an int, not a boolean; the getter returns it unchanged.
	 */
	int _available;

	public BelroRiaCatagory(String catagory, String label, int available) {
		_catagory = catagory;
		_label = label;
		_available = available;
	}

	public String getCatagory() {
		return _catagory;
	}

	public String getLabel() {
		return _label;
	}

	public int getAvailable() {
		return _available;
	}
}
