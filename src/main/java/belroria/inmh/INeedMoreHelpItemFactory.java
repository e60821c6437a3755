/*
 * Chooses the help item class from the type string: "video" and "workbook" get their own
 * subclasses, and any other type gets the base item.
 */
package belroria.inmh;

public class INeedMoreHelpItemFactory {
    public static INeedMoreHelpItem create(String type, String key, String title) throws Exception {
    	if (type.equals("video"))
    		return new INeedMoreHelpItemVideo(key, title);
    	else if (type.equals("workbook")) {
    		return new INeedMoreHelpItemWorkbook(key, title);
    	}
    	else {
    		return new INeedMoreHelpItem(type, key, title);
    	}
    }
}
