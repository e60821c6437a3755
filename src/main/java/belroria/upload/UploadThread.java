/*
 * Runs one uploaded file through the loader chosen by its flags on a background thread, while
 * recording progress in log.txt inside the upload's temp directory. The constructor creates that
 * log and registers a listener that copies matching log messages into it. start writes a link to
 * the directory into the HTTP response before the thread starts. run dispatches to exactly one
 * loader, then flushes the server, and finally unregisters the listener and closes the log.
 */
package belroria.upload;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaDatabaseLoader;
import belroria.BelroRiaProperties;
import belroria.concordance.ConcordanceFile;
import belroria.flusher.BelroriaFlusher;
import belroria.inmh.INeedMoreHelpIndex;
import belroria.inmh.link.HelpReferenceLinks;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import sb.logger.SbLogger;
import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListener;
import sb.logger.SbLoggerListenerImpl;

/** Background thread that processes the upload
 */
public class UploadThread extends Thread {

    File file;
    String tempDirectory;
    boolean isConcordance;
    boolean isInmh;
    boolean isInmhLink;
    boolean isInmhAssessment;
    PrintWriter responsePrintWriter;
    
    File logFile;
    PrintWriter logFileOut;
    
    /**
     * The inner listener reads the flag fields and logFileOut of this instance.
     */
    SbLoggerListener logListener = new UploadLogListener();
    
    public UploadThread(
            File file, 
            String tempDirectory,
            PrintWriter responsePrintWriter,
            boolean isConcordance,
            boolean isInmh,
            boolean isInmhLink,
            boolean isInmhAssessment) throws IOException {
        this.file = file;
        this.isInmh = isInmh;
        this.isInmhAssessment = isInmhAssessment;
        this.isConcordance = isConcordance;
        this.isInmhLink = isInmhLink;
        this.tempDirectory = tempDirectory;
        this.responsePrintWriter = responsePrintWriter;

        // The log is placed in the temp directory itself, so the parent directory named in start
        // is the temp directory.
        logFile = new File(this.tempDirectory + "/log.txt");
        logFileOut = new PrintWriter(new FileWriter(logFile));
        
        logFileOut.println("Belroria Database Loading: " + file.getName());
        logFileOut.println("\nPRESS REFRESH TO GET LATEST STATUS!\n");
        
        // From here until run finishes, every posted message passes through this listener; it is
        // removed only in run's finally block.
        SbLogger.addLogListener(logListener);
    }
       
    public File getLogFile() {
        return logFile;
    }
    
    @Override
    public synchronized void start() {
       
        // E.g. a temp directory of /data/temp/u42 gives the link /temp/u42.
        String lf = this.logFile.getParentFile().getName();
        responsePrintWriter.println("<br><br>Database upload process has been started.");
        responsePrintWriter.println("<br>You can monitor it's progress from:");
        responsePrintWriter.println("<br><a href='/temp/" + lf + "'>Upload directory</a>");

        super.start();
    }
    
    @Override
    public void run() {
        try {
            
            // The flags are checked in this order, so if several are set only the first one wins;
            // with none set the full database loader runs on the temp directory.
            if(isConcordance) {
                new ConcordanceFile(this.file);                
            }
            else if(isInmh) {
                new INeedMoreHelpIndex(this.file).process();
            }
            else if(isInmhLink) {
                HelpReferenceLinks.parseXml(this.file).processLinks();
            }
            else if(isInmhAssessment) {
                new InmhAssessmentUpload(this.file);
            }
            else {
                BelroRiaDatabaseLoader loader = new BelroRiaDatabaseLoader(BelroRiaProperties.getInstance().getDataSource(),true);
                // The loader results write their logs into the same temp directory as log.txt.
                loader.getResults().setLogDirectory(logFile.getParentFile());
                loader.parseDirectory(this.tempDirectory);
                
                // Post-processing only happens on the default loader path.
                postProcessUpload(loader.getResults());
            }
            
            SbLogger.postMessage("\n!!! Processing of '" + file.getName() + "' completed !!!\n","upload");            
            
            SbLogger.postMessage("Flushing Belroria server ...");
            // The flush runs only when loading succeeded, because an exception jumps straight to
            // the catch.
            BelroriaFlusher.getInstance().flushAll();
        } catch(Exception e) {
            SbLogger.postMessage("Error loading solutions", "error", e);
        } finally  {
            // Unregistering before closing keeps late messages from being written to a closed
            // writer.
            SbLogger.getInstance().removeLogListener(this.logListener);
            try { logFileOut.flush(); logFileOut.close(); }catch(Exception ee) { SbLogger.postMessage("Error closing log file","error",ee); }
        }
    }
    
    /**
     *  Run the plug-in post process for the book's index type
     * @param loaderResults
     * @throws Exception
     */
    private void postProcessUpload(UploadResults loaderResults) throws Exception {
        // A null text code means no solution was stored; otherwise the book's index type selects
        // the post-processor from the factory.
        if (loaderResults.getTextCode() == null)
            return; // no solution was stored
        BookInfo book = BookInfoManager.getInstance().getBookInfo(loaderResults.getTextCode());
        String indexType = book.getIndexType();
        UploadPostProcess postProcessor = UploadPostProcessFactory.create(indexType);
        postProcessor.process(loaderResults);
    }
    
    /** Store log messages to log file
     */
    class UploadLogListener extends SbLoggerListenerImpl {
        public UploadLogListener() {
            super(null);
        }

        /**
         * For INMH and INMH link uploads every message is logged; otherwise only the types
         * concordance, upload, indexes and testset are logged, and any other type is printed to
         * standard output.
         */
        public void handleMessageEvent(SbLoggerEvent e) {
                    
           String type = e.getType();
           if (isInmh || isInmhLink || type.equals("concordance")
                   || type.equals("upload") || type.equals("indexes") | type.equals("testset")) {                   
               
               String msg="";
               
               Throwable t = e.getThrowable();
               
               // When a throwable is attached, its message is written in front of the event
               // message.
               if(t != null) {
                   msg="Exception: " + t.getMessage() + "  ";
               }
               msg += e.getMessage();
               
               logFileOut.write(msg + "\n");
               // Flushing after every message lets a page refresh show the latest status while the
               // upload runs.
               logFileOut.flush();
           }
           else {
               System.out.println(type);
           }         
        }
    }
}
