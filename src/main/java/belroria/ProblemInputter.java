package belroria;

/** Who created a solution (the createdby attribute) and the compiler version of its XML. */
public class ProblemInputter {

	String _name;
	String _compilerVersion;

	/**
	 * Argument order is creator, then version; both are plain Strings.
	 */
	public ProblemInputter(String createdBy, String compilerVersion) {
		_name = createdBy;
		_compilerVersion = compilerVersion;
	}

	public String getName() {
		return _name;
	}
}
