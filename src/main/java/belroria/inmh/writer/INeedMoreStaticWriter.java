/*
 * Writes the static help-list HTML file into the directory of every solution of the matching
 * books. writeFiles selects the text codes from BOOKINFO that match the book value as a LIKE
 * pattern, then for each code every distinct problem index in SOLUTIONS. For each problem it
 * derives the solution directory under the web base, creates it if needed, and writes the HTML
 * from INeedMoreHelpResourceListWriter. main reads the -book option, adds a verbose log listener,
 * runs the writer and exits with status 1 on an error or 0 when done.
 */
package belroria.inmh.writer;

import belroria.BelroRiaProperties;
import belroria.ProblemID;

import java.io.File;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class INeedMoreStaticWriter {
    
    String book;
    
    public INeedMoreStaticWriter(String book) {
        this.book = book;
    }
    
    public void writeFiles() throws Exception {
        
        SbRecordSet sbRs = BelroRiaProperties.getInstance().getDataSourceObject()
                .getSbDBConnection().createRecordSet("", "select textcode from BOOKINFO " + "where textcode like '"
                        + book.replace("'", "''") + "' " + "order by textcode");
        int t = sbRs.getTotalRowCount();
        for (int i = 0; i < t; i++) {
            String textCode = sbRs.getRow(i).getString("textcode");

            SbLogger.postMessage("Processing INMH: " + textCode, "inmh");

            SbRecordSet sbRs2 = BelroRiaProperties
                    .getInstance()
                    .getDataSourceObject()
                    .getSbDBConnection()
                    .createRecordSet("",
                            "select distinct problemindex from SOLUTIONS " + "where booktitle =  '" + textCode.replace("'", "''") + "'");
            int xt = sbRs2.getTotalRowCount();
            for (int x = 0; x < xt; x++) {
                SbRecordSetRow sRow = sbRs2.getRow(x);
                ProblemID pid = new ProblemID(sRow.getString("problemindex"));

                // now write out the solution's inmh_list.html
                String path = BelroRiaProperties.getInstance().getBelroRiaWebBase()
                                + pid.getSolutionPath_DirOnly("solutions");
                File file = new File(path);
                // mkdirs creates any missing parent directories as well, so a new book's tree is
                // built on first use.
                if (!file.exists())
                    file.mkdirs();

                SbFile sbFile = new SbFile(file + "/" + INeedMoreHelpResourceListWriter.INMH_LIST_FILE);
                // A fresh writer per solution; since getHtml returns "" on failure, such a
                // solution still gets a file, just an empty one.
                sbFile.setFileContents(new INeedMoreHelpResourceListWriter().getHtml(pid.getGUID()));
                sbFile.writeFileOut();
            }

        }
    }
    
    public static void main(String args[]) {
        try {
            SbUtilities.addOptions(args);
            // The value is used as a LIKE pattern, so a wildcard such as % selects several books.
            String book = SbUtilities.getOption("%", "-book");

            SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));

            SbLogger.postMessage("Creating I Need More Help Files ("+INeedMoreHelpResourceListWriter.INMH_LIST_FILE+") files for: " + book, "inmh");
            new INeedMoreStaticWriter(book).writeFiles();
        }
        catch (Exception e) {
            SbLogger.postMessage(e);
            // Any error stops the whole run with a nonzero exit status, so later books are not
            // processed.
            System.exit(1);
        }
        SbLogger.postMessage("Complete INMH write", "inmh");
        System.exit(0);
    }
}
