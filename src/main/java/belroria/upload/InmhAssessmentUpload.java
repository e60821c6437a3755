/*
 * Replaces the whole contents of the inmh_assessment table with the rows of a tab-delimited file,
 * all inside a single transaction. All the work happens in the constructor. Lines starting with #
 * are skipped, and each other line inserts one row made of its first two tab fields. A failure
 * rolls back the delete together with the inserts, so the table keeps its old rows.
 */
package belroria.upload;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import sb.logger.SbLogger;
import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/** Upload the inmh_assessment table from the provided tab delim template file
 */
public class InmhAssessmentUpload {

    public InmhAssessmentUpload(File file) throws Exception {
        processFile(file);
    }

    private void processFile(File file) throws Exception {

        Connection conn = null;
        PreparedStatement pstat = null;
        Statement delete = null;
        try {
            // range is backquoted because it is a reserved word in MySQL.
            String sql = "insert into inmh_assessment(file, `range`)" + "values(?,?)";

            conn = HMConnectionPool.getConnection();
            // With autocommit off, the delete and every insert become visible together at the
            // commit below.
            conn.setAutoCommit(false);

            (delete = conn.createStatement()).execute("delete from inmh_assessment");

            pstat = conn.prepareStatement(sql);

            SbFile sbfile = new SbFile(file);
            SbStringList sbl = sbfile.getFileContents();

            SbLogger.postMessage("processing inmh_assessment file: " + file);

            int cnt = 0;
            while (sbl.isMore()) {
                String line = sbl.getNext();
                if (line.startsWith("#")) {
                    continue;
                }

                // Tokens 1 and 2 of the tab-split line are trimmed, so spaces around either field
                // are dropped.
                String inmhFile = SbUtilities.getToken(line, 1, "\t").trim();
                String inmhRange = SbUtilities.getToken(line, 2, "\t").trim();

                SbLogger.postMessage(inmhFile + " = " + inmhRange, "upload");

                pstat.setString(1, inmhFile);
                pstat.setString(2, inmhRange);
                // Each insert must report exactly one affected row; any other count aborts the
                // whole upload.
                if (pstat.executeUpdate() != 1) {
                    throw new Exception("Error adding inmh_assessment record");
                }

                cnt++;
            }

            conn.commit();
            SbLogger.postMessage("inmh_assessment processing complete: count: " + cnt);
        } catch (Exception e) {
            e.printStackTrace();
            // The rollback also undoes the initial delete, and the exception is rethrown to the
            // caller.
            if (conn != null)
                conn.rollback();
            throw e;
        } finally {
            SqlUtilities.releaseResources(null, delete, null);
            SqlUtilities.releaseResources(null, pstat, conn);
        }
    }

}
