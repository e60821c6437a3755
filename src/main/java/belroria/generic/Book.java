package belroria.generic;

/** A book of the GT (generic textbook) pages, by its textcode. */
public class Book {

	String _textCode;

	public Book(String textcode) {
		_textCode = textcode;
	}

	public String getTextCode() {
		return _textCode;
	}
}
