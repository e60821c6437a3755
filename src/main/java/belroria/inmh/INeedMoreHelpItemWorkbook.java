package belroria.inmh;

/** A workbook problem as a help resource; its file is the problem's GUID. */
public class INeedMoreHelpItemWorkbook extends INeedMoreHelpItem {

	/**
	 * key becomes the file, and the type is always "workbook".
	 */
	public INeedMoreHelpItemWorkbook(String key, String title) {
		super("workbook", key, title);
	}
}
