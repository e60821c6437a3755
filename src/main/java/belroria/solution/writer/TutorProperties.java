package belroria.solution.writer;

import belroria.BelroRiaProperties;
import belroria.BookInfoManager;

/** How a solution is rendered: the step template directory, the Velocity tutor template,
 *  the problem statement shown when a solution has none, and whether image URLs are absolute.
 *  Unset values are the settings' defaults. */
public class TutorProperties {

	String _template;
	String _tutor;
	String _problemStatement;
	/**
	 * false until set, so image URLs stay relative by default.
	 */
	boolean _useHttpBase;

	public TutorProperties() {
		BelroRiaProperties props = BelroRiaProperties.getInstance();
		_template = props.getDefaultBelroriaTutorTemplate();
		_tutor = props.getDefaultTutorVelocityTemplate();
		_problemStatement = props.getDefaultBelroriaTutorProblemStatement();
	}

	/** The defaults, with the book's own step template (BOOKINFO.TUTOR_TEMPLATE) when it has one. */
	public TutorProperties(String textcode) {
		this();
		try {
			// Any exception from the lookup keeps the defaults, not only an unknown book.
			setTemplate(BookInfoManager.getInstance().getBookInfo(textcode).getTutorTemplate());
		} catch (Exception e) {
			// unknown book: the defaults stay
		}
	}

	public String getTemplate() {
		return _template;
	}

	public void setTemplate(String template) {
		// Null or empty keeps the current value, so a book without its own template keeps the
		// default.
		if (template != null && template.length() > 0)
			_template = template;
	}

	public String getTutor() {
		return _tutor;
	}

	public void setTutor(String tutor) {
		if (tutor != null && tutor.length() > 0)
			_tutor = tutor;
	}

	/** The Velocity template of the data part; none. */
	public String getTutorData() {
		return null;
	}

	/** The side frame of the tutor page; none. */
	public String getTutorSideFrame() {
		return "";
	}

	public String getProblemStatement() {
		return _problemStatement;
	}

	public void setProblemStatement(String problemStatement) {
		// Unlike the template setters, null or empty is stored as given.
		_problemStatement = problemStatement;
	}

	public boolean isUseHttpBase() {
		return _useHttpBase;
	}

	public void setUseHttpBase(boolean useHttpBase) {
		_useHttpBase = useHttpBase;
	}
}
