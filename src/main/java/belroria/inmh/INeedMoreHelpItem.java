/*
 * Holds the type, file and title of one help resource. Items with equal type, file and title are
 * equal, also as hash keys.
 */
package belroria.inmh;

/** One help resource of a solution: its type (video, review, activity, workbook ...), file and title. */
public class INeedMoreHelpItem {

	String _type;
	String _file;
	String _title;

	public INeedMoreHelpItem() {
	}

	public INeedMoreHelpItem(String type, String file, String title) {
		_type = type;
		_file = file;
		_title = title;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getFile() {
		return _file;
	}

	public void setFile(String file) {
		_file = file;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof INeedMoreHelpItem))
			return false;
		INeedMoreHelpItem i = (INeedMoreHelpItem) o;
		// String.valueOf turns a null field into "null", so two null fields match each other
		// without a NullPointerException.
		return String.valueOf(getType()).equals(String.valueOf(i.getType()))
				&& String.valueOf(getFile()).equals(String.valueOf(i.getFile()))
				&& String.valueOf(getTitle()).equals(String.valueOf(i.getTitle()));
	}

	@Override
	public int hashCode() {
		// Concatenation also renders nulls as "null", which keeps the hash consistent with equals;
		// e.g. ("video", null, "Slope") hashes the string video|null|Slope.
		return (getType() + "|" + getFile() + "|" + getTitle()).hashCode();
	}
}
