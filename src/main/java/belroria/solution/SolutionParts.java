package belroria.solution;

/** The rendered parts of a solution: the main HTML and the optional data. */
public class SolutionParts {

	/**
	 * Both stay null until their setters run.
	 */
	String _mainHtml;
	String _data;

	public String getMainHtml() {
		return _mainHtml;
	}

	public void setMainHtml(String mainHtml) {
		_mainHtml = mainHtml;
	}

	public String getData() {
		return _data;
	}

	public void setData(String data) {
		_data = data;
	}
}
