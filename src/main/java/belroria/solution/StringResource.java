package belroria.solution;

/** A text a tutor page needs once, under a key unique in this JVM. */
public class StringResource {

	static int __nextKey;

	String _text;
	String _key;

	public StringResource(String text) {
		_text = text;
		// The class lock keeps keys unique across threads: sr_0, sr_1, and so on.
		synchronized (StringResource.class) {
			_key = "sr_" + __nextKey++;
		}
	}

	public String getResourceKey() {
		return _key;
	}

	public String getText() {
		return _text;
	}
}
