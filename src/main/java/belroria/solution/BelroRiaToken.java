/*
 * Plain holder of one token's seven values, set once by the constructor; the fields are public, so
 * callers may read or replace them directly, and only the mouse-over key and html have getters.
 */
package belroria.solution;

/** A token of web/etc/token.map: its image, css class and mouse-over html. */
public class BelroRiaToken {

	public String _mouseOverKey;
	public String _tokenName;
	public String _symbol;
	public String _value;
	public String _sGifFile;
	public String _mouseOver;
	public String _cssClass;

	public BelroRiaToken(String key, String tokenName, String symbol, String value, String gifFile,
			String mouseOverHtml, String cssClass) {
		_mouseOverKey = key;
		_tokenName = tokenName;
		_symbol = symbol;
		_value = value;
		_sGifFile = gifFile;
		_mouseOver = mouseOverHtml;
		_cssClass = cssClass;
	}

	public String getMouseOverKey() {
		return _mouseOverKey;
	}

	public String getMouseOver() {
		return _mouseOver;
	}
}
