package belroria.servlet;

/** A partner that owns demo accounts, whose ids start with its key prefix. */
public class HmDemoOwner {

	/**
	 * The owner's name, kept with the prefix of its demo accounts.
	 */
	String _ownerName;
	String _keyPrefix;

	public HmDemoOwner(String ownerName, String keyPrefix) {
		_ownerName = ownerName;
		_keyPrefix = keyPrefix;
	}

	public String getKey_prefix() {
		return _keyPrefix;
	}
}
