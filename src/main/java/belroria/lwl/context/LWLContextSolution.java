package belroria.lwl.context;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaLogger;
import belroria.ProblemID;
import belroria.util.VelocityTemplateFromStringManager;

import java.util.HashMap;
import java.util.Map;

/** Context when displaying the link to a solution.
 *  
 *  The direction names the category of the book the solution's pid belongs to,
 *  falling back to the book's text code when no default category is set.
 */
public class LWLContextSolution extends LWLContext{
	
	@Override
	public String getDirection() {
		// Any failure, including a url without "pid=", is logged and gives an empty direction
		// instead of an exception.
		try {
			String key = "pid=";
			int pidLoc = url.indexOf(key);
			if (pidLoc == -1) {
				throw new BelroRiaException("Invalid solution context: " + url);
			}
			
			// Everything after "pid=" up to the end of the url is the pid, e.g.
			// "/tutor?pid=mini6and7gt_2_1_1_1_10" gives "mini6and7gt_2_1_1_1_10".
			String spid = url.substring(pidLoc+key.length());
			ProblemID pid = new ProblemID(spid);
			String textCode = pid.getBook();
			BookInfo bookInfo = BookInfoManager.getInstance().getBookInfo(textCode);
			String category = bookInfo.getDefaultCategory();
			if (category == null || category.length() == 0) {
				category = bookInfo.getTextCode();
			}

			Map<String,String> map = new HashMap<String, String>();
			map.put("category", category);
			
		    String contextDirection = VelocityTemplateFromStringManager.getInstance().processTemplate(contextText, map);
		    
        	return contextDirection;
 		} catch (Exception e) {
 			BelroRiaLogger.logMessage(e, "Error getting direction");
	    }

		return "";
	}
	
	public LWLContextSolution(String type, String url) {
		super(type, url);
	}

	/**
	 * $category is filled from the map built in getDirection.
	 */
	String contextText =
	  "Please view the $category solution before solving the problem.";
}
