package belroria.inmh;

import java.util.ArrayList;
import java.util.List;

/** The root of an .inmh file: its textcode, the base directory of its files and its help references. */
public class INMH {

	String _textcode;
	String _fileBase;
	List<HelpReference> _references = new ArrayList<HelpReference>();

	public String getTextcode() {
		return _textcode;
	}

	public void setTextcode(String textcode) {
		_textcode = textcode;
	}

	public String getFileBase() {
		return _fileBase;
	}

	public void setFileBase(String fileBase) {
		_fileBase = fileBase;
	}

	/**
	 * References are kept in the order they are added.
	 */
	public void addHelpReference(HelpReference reference) {
		_references.add(reference);
	}

	/**
	 * A new array each call, so changing it leaves the references as they are.
	 */
	public HelpReference[] getReferences() {
		return _references.toArray(new HelpReference[_references.size()]);
	}
}
