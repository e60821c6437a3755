/*
 * Tests static output for the "samples" book. setUp removes /tmp/testStaticWriter; one test runs
 * the StaticWriter constructor with no images directory and expects the output directory to
 * appear, the other calls writeSolutionsForAsync and expects its returned log path to exist.
 */
package belroria.solution.writer;

import belroria.BelroRiaProperties;
import belroria.solution.StaticWriter;

import java.io.File;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbFile;

public class StaticWriter_Test  extends TestCase {
    
    String outputDir = "/tmp/testStaticWriter";
    String testBook = "samples";
    /**
     * Read when the test object is built, then set to null in both tests.
     */
    String imagesDir = BelroRiaProperties.getInstance().getSoulutionImageDir();
    File file;
    
    @Override
    public void setUp() throws Exception {
        SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
        file = new File(outputDir);
        if (file.exists()) {
            // Children go first because File.delete does not remove a non-empty directory.
            SbFile.deleteChildren(file);
            file.delete();
        }
    }
    
    public void testWriteStatic() throws Exception {
        // Confirms setUp removed the directory, so the write below must create it.
        assertTrue(!file.exists());
        imagesDir=null;
        new StaticWriter(testBook, "TUTOR",
                         null,
                         null, 
                         outputDir, 
                         imagesDir,
                         null,
                         true,
                         "",
                         false,
                         false,
                         false,
                         null,
                         true,
                         false);
        assertTrue(file.exists());
    }


    public void testWriteStaticDefault() throws Exception {
        imagesDir=null;
        String log = StaticWriter.writeSolutionsForAsync(testBook);
        // The returned string is used as a file path.
        File file  = new File(log);
        assertTrue(file.exists());
    }    
}
