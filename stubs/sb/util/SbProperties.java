/* Stand-in for the maker's sb utility library (sb.util.SbProperties): java.util.Properties loaded from a text. */
package sb.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class SbProperties extends Properties {

	public SbProperties() {
	}

	/** Adds (or overrides) the properties in the properties-file text. */
	public void load(String text) throws IOException {
		load(new StringReader(text));
	}
}
