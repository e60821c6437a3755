/*
 * Prints pairs read from a fixed text file. A line containing '.html' becomes the current item,
 * and each later non-blank line is printed after it, separated by a tab.
 */
package belroria.util;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbFile;
import sb.util.SbOptions;
import sb.util.SbStringList;

public class Junk {
	public Junk() throws Exception {
		try {
			SbFile file = new SbFile("/temp/inmh_workbook_link.txt");
			SbStringList sbl = file.getFileContents();
			String item = null;
			while (sbl.isMore()) {
				String line = sbl.getNext();
				
				if(line.length() == 0) {
					continue;
				}
				
				if(line.indexOf(".html") > -1) {
					// Lines before the first '.html' line print with 'null' as the item; e.g.
					// 'a.html', 'x', 'y' print 'a.html<tab>x' and 'a.html<tab>y'.
					item = line;
				} else {
					System.out.println(String.format("%s\t%s",item,line));
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static void main(String args[]) {
		try {
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
			SbOptions.getInstance().setEmailServer("mail.example");
			new Junk();
			System.out.println("Mail send successfully!");
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}
	}
}
