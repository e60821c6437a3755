/*
 * Rebuilds the HOTMATHLOG table from the tab-separated access log, then queries the number of
 * SOLUTION rows per MESSAGEDATE, renders the result as HTML and mails it. handleEvent resolves the
 * configured DataSource, stores it in _source and passes it to the static readLogFileIntoDatbase
 * before running the summary query, so each run reports on a freshly loaded table. The constructor
 * calls handleEvent(null), so creating an instance performs one full load-and-mail run.
 */
package belroria.action;

import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.client.data.SbRecordSetToHTML;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.mail.SbMailManager;
import sb.server.SbQuery;
import sb.timer.TimerAction;
import sb.timer.TimerEvent;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class BelroriaStats implements TimerAction {
    String _sMessage;
    String _sErrorMessage;
    SbRecordSetRow _rowProcess;
    
    /**
     * Token positions handed to SbUtilities.getToken for each log line: type, message, user, date.
     * The insert column order is TYPE, MESSAGE, USERNAME, MESSAGEDATE, so MESSAGE and USER are
     * bound to parameters 2 and 3 in the opposite order to their token positions.
     */
    static final int TYPE = 1;
    static final int MESSAGE = 2;
    static final int USER = 3;
    static final int LOGDATE = 4;
    
    DataSource _source;

    /**
     * Construction fails with the SbException from handleEvent if the load, the query or the mail
     * fails.
     */
    public BelroriaStats() throws SbException {
	handleEvent(null);	
    }
    
    /**
     * The TimerEvent is never read, which is why the constructor can pass null. Any failure in the
     * load, query or mail is wrapped in a single SbException.
     */
    public void handleEvent(TimerEvent te) throws SbException {
        try {
            
            String sDataSource = BelroRiaProperties.getInstance().getDataSource();
            _source = DataSourceManager.getInstance().getDataSource(sDataSource);
            
            readLogFileIntoDatbase(_source);
            
            // run any analysis we want.
            String sQuery = "SELECT MESSAGEDATE, COUNT(*) AS CNT " +
            		"FROM HOTMATHLOG WHERE TYPE='SOLUTION' " +
            		"GROUP BY MESSAGEDATE ORDER BY MESSAGEDATE DESC";
            
            SbRecordSet rs = _source.getSbDBConnection().createRecordSet("", sQuery);
            String sHTML = SbRecordSetToHTML.toHTMLTransform(rs, sQuery);
            
            String[] asTo = {"stats@reports.example"};
            SbMailManager.getInstance().sendMessage("HM Info", sHTML, asTo, SbMailManager.getInstance().getFrom());
            
        }
        catch(Exception e) {
            throw new SbException(e, "Error while checking subscribers");
        }
    }
    
    public void setMessage(String sMsg) {
        _sMessage = sMsg;
    }
    
    public String getMessage() {
        return _sMessage;
    }
    
    /** No transfer page is used.
     */
    public String getTransferPage() {
        return null;
    }
    
    /** Read in the belroria solution access log file and
     * put it into the database.
     * 
     * @throws SbException
     */
    public static void readLogFileIntoDatbase(DataSource source) throws SbException {
        java.sql.Connection connection = null;
        PreparedStatement psInsert = null;
        try {
            
            SbQuery query = source.getSbDBConnection().createQuery("log");
            
            String sCreate = "CREATE TABLE HOTMATHLOG(TYPE VARCHAR(25), MESSAGE VARCHAR(100), USERNAME VARCHAR(25), MESSAGEDATE DATETIME)";
            
            // The drop throws when the table does not exist yet; that is ignored so the first run
            // still works.
            try {
                query.executeUpdate("DROP TABLE HOTMATHLOG");
            }
            catch(Exception e) {
                // do nothing
            }
            
            // Unlike the drop, a failed create aborts the load, because the inserts below need the
            // table.
            try {
                query.executeUpdate(sCreate);
            }
            catch(Exception exeCreate) {
                throw new SbException (exeCreate, "There was a problem creating BelroRiaLog: " + exeCreate.getMessage());
            }
            
            query.executeUpdate("DELETE FROM HOTMATHLOG");
            
            String sHmLogPath = BelroRiaProperties.getInstance().getBelroRiaHome() + "/etc/belroria_log.txt";
            connection = source.getConnection();
            String sInsert = "INSERT INTO HOTMATHLOG(TYPE, MESSAGE, USERNAME, MESSAGEDATE)" +
                    "VALUES(?, ?, ?, ?)";
            psInsert = connection.prepareStatement(sInsert);
            
            String sLogFile = BelroRiaProperties.getInstance().getBelroRiaHome() +
            "/etc/belroria_log.txt";
            SbMessage.println("Reading Belroria log file: " + sLogFile);
            SbStringList sblLog = new SbFile(sLogFile).getFileContents();
            // The single-letter M and d accept a month or day with or without a leading zero.
            SimpleDateFormat _formatParse = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
            int iCnt=0;
            while(sblLog.isMore()) {
                
                String sV = sblLog.getNext();
                String sT = SbUtilities.getToken(sV, TYPE, "\t");
                String sU = SbUtilities.getToken(sV, USER, "\t");
                String sMsg = SbUtilities.getToken(sV, MESSAGE, "\t");
                String sDate = SbUtilities.getToken(sV, LOGDATE, "\t");
                // 2005-12-1 02:49:12
                
                Date date = null;
                try {
                    date = _formatParse.parse(sDate);
                }
                catch(Exception e) {
                    
                    // A missing or unparsable date falls back to the current time, so the line is
                    // still inserted.
                    date = new Date();
                }
                
                psInsert.setString(1,sT);
                psInsert.setString(2,sMsg);
                psInsert.setString(3,sU);
                psInsert.setDate(4,new java.sql.Date(date.getTime()));
                // A failed insert is only logged, so one bad line does not stop the rest of the
                // file from loading.
                try {
                    psInsert.execute();
                }
                catch(SQLException se) {
                    SbMessage.println("Error inserting into BelroRiaLog: " + se.getMessage());
                }
                // The counter is incremented before the test, so progress prints after the 1000th,
                // 2000th and later lines.
                if(++iCnt%1000 == 0) {
                    SbMessage.println("Processed: " + iCnt);
                }
                
            }
            
            SbMessage.println("Belroria log file has been read into database (records: " + sblLog.getCount() + ")");
            
        }
        catch(Exception e) {
            throw new SbException (e, "Error reading in log file: " + e.getMessage());
        }
        finally {
            // Runs whether the load succeeds or throws, releasing the insert statement and the
            // connection taken from the DataSource.
            SqlUtilities.releaseResources(null, psInsert, connection);
        }
    }
    
    /**
     * Creating the instance runs one complete load-and-mail job; any error is shown in a message
     * box.
     */
    public static void main(String[] as) {
        try {
            new BelroriaStats();
        }
        catch(Exception e) {
            SbMessage.showMessageBox(e, "Error");
        }
    }
}
