/*
 * Prints the .flv file names of every online video set, for each subject that has a level 1 row in
 * TW_TOC. main registers a verbose log listener and runs one VideoTester per subject. doTest lists
 * the distinct sets of its subject and builds a VideoSet for each, which runs its own parts query.
 */
package belroria.thinkwell;

import belroria.BelroRiaProperties;

import java.io.File;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbUtilities;

public class  VideoTester {

    String subject;
    String baseDir;
    File _groupOutput;
    public VideoTester(final String subject) throws Exception {        
        this.subject = subject;
    }
    
    public void doTest() throws Exception {        
        
        // One row per distinct subject, parent, title and set number; the subject value is placed
        // directly into the SQL text.
        String sql = "select distinct t.subject, v.parent_id, v.title, set_number "
            + "from   TW_VIDEOS v, TW_TOC t "
            + "where  v.online = 1 "
            + "and    t.id = v.parent_id "
            + "and    subject = '" + this.subject + "'";        
        
        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
            .createRecordSet("", sql);
        for (int i = 0; i < rs.getTotalRowCount(); i++) {
            SbRecordSetRow r = rs.getRow(i);
            VideoSet vs = new VideoSet(r.getString("subject"),
                    r.getString("title"),
                    SbUtilities.getInt(r.getColumnValue("parent_id")),
                    SbUtilities.getInt(r.getColumnValue("set_number")),
                    "");
            String[] parts = vs.getParts();
            for (int p = 0; p < parts.length; p++) {
                // Each part gets a ".flv" suffix, e.g. part "12_1" prints as 12_1.flv.
                System.out.println(parts[p] + ".flv");
            }            
        }   
    }    
    
    public static void main(String args[]) {
        try {
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
            
            SbLogger.postMessage("Writing static video output files");
            String sql = "select * from TW_TOC where level = 1";

            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject()
                    .getSbDBConnection().createRecordSet("", sql);
            for (int i = 0; i < rs.getTotalRowCount(); i++) {
                String subject = rs.getRow(i).getString("subject");

                VideoTester vWriter = new VideoTester(subject);
                vWriter.doTest();
            }
            SbLogger.postMessage("complete");
        } catch (Exception e) {
            // An error in any subject ends the loop, so the remaining subjects are skipped.
            e.printStackTrace();
        }
        // Exits with status 0 whether or not an exception occurred.
        System.exit(0);
    }    
}
