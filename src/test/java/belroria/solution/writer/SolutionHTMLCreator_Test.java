/*
 * Tests the Velocity creator with the tutor4 template: one sample GUID, then a bulk pass over
 * every SOLUTIONS row whose book title starts with "s". The bulk pass asserts each render is
 * non-null and prints timing and heap figures every 2000 rows.
 */
package belroria.solution.writer;

import belroria.BelroRiaProperties;

import junit.framework.TestCase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;

/** Test different output writers
 *  
 */
public class SolutionHTMLCreator_Test extends TestCase {
    SolutionHTMLCreatorIimplVelocity _writer;
    TutorProperties _tutorProps = new TutorProperties("stewart99");
    
    String [] lots_of_guids;
    Logger _logger = LoggerFactory.getLogger(SolutionHTMLCreator_Test.class);
    public SolutionHTMLCreator_Test(String name) {
        super(name);
        // Loads the properties before setUp builds the creator, which reads them.
        BelroRiaProperties.getInstance();  // force initialize
        System.out.println("Test object created");
    }

    @Override
    public void setUp() throws Exception {
        _writer = new SolutionHTMLCreatorIimplVelocity("template_tutor4", "web/tutor/tutor4.html");
        // Names the same template the creator preloaded, so processSolution finds it cached.
        _tutorProps.setTutor("web/tutor/tutor4.html");
        System.out.println("Test object setup");
    }
 
    /** Get an HTML document from a GUID
     * 
     * @throws Exception
     */
    public void testCreate1() throws Exception {
        String guid = "samples_1_1_SampleExercises_Algebra-Sample_1";
        String html = _writer.getSolutionHTML(_tutorProps, guid).getMainHtml();
        assertTrue(html != null);
    } 
    
    /** Get HTML documents for all solutions of matching books
     * 
     * @throws Exception
     */
    public void testCreate2() throws Exception {

        String book = "s%";
        // LIKE 's%' matches titles starting with "s"; ordering by index fixes the order of the
        // loop.
        String query = "select problemindex from SOLUTIONS where booktitle like '" + book + "' ORDER BY PROBLEMINDEX";
        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", query);
        long timeNow = System.currentTimeMillis();
        int t = rs.getTotalRowCount();

        for (int i = 0; i < t; i++) {
            String guid = rs.getRow(i).getString("problemindex");
            String html = _writer.getSolutionHTML(_tutorProps, guid).getMainHtml();
            assertTrue(html != null);
            // How much more the heap may still grow: maximum minus the amount now allocated, not
            // counting free space inside it.
            long avail = Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory();
            // Reports at rows 0, 2000, 4000 and so on; timeNow first becomes the time since the
            // last report, then is reset.
            if (i % 2000  == 0) {
                timeNow = System.currentTimeMillis() - timeNow;
                System.out.println(i + ") " + timeNow + ": Testing: " + guid + " length: " + html.length() + " "
                        + "free: memory: " + Runtime.getRuntime().freeMemory() + " "
                        + "total: memory: " + Runtime.getRuntime().totalMemory() + " "
                        + "max: memory: " + Runtime.getRuntime().maxMemory() + " "
                        + "avail: memory: " + avail);
                timeNow = System.currentTimeMillis();
            }
        }
    }
}
