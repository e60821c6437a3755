package belroria.bookindex;

/**
 * How the static index pages of a book open its solutions. BookIndex creates
 * the class named by -properties_class (default BookIndexPropertiesBookTutorCombined).
 */
public abstract class BookIndexProperties {

	/** the frame or window in which a solution link of an index page opens the tutor */
	public abstract String getTutorTarget();
}
