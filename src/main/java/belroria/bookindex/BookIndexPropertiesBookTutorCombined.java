package belroria.bookindex;

/**
 * The book index and the tutor in one page: index.html shows the chosen page
 * of problems beside the frame "tutor", in which the solutions open.
 */
public class BookIndexPropertiesBookTutorCombined extends BookIndexProperties {

	public String getTutorTarget() {
		// Used both as the tutor iframe's name and as the link target.
		return "tutor";
	}
}
