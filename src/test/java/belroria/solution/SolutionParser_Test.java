/*
 * Parses one fixed two-unit solution XML and checks the result: at least one solution, more than
 * one step unit, and a non-null second unit. setUp installs a verbose log listener and an image
 * class loader before each test.
 */
package belroria.solution;

import belroria.ImageAnchor;
import belroria.StepUnit;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbUtilities;

public class SolutionParser_Test extends TestCase {

    /**
     * One problem with a hint unit followed by a step unit whose text is a CDATA section holding
     * markup characters. Page 808 is non-zero, so the page check passes, and set='' trims to an
     * empty string.
     */
    String SOLUTION_XML = 
        "<hmsl>" +
        "  <problem createdby='152'>" +
        "    <identification book='LarCal02' chapter='11' section='3' set='' problemnumber='19' page='808' />" +
        "    <stepunit>" +
        "      <hint>HINT</hint>" +
        "    </stepunit>" +
        "    <stepunit>" +
        "      <step>" +
        "         <![CDATA[ This is []<>> cdataed]]>" +
        "      </step>" +
        "    </stepunit>" +
        "  </problem>" +
        "</hmsl>"
        ;
    
    public void setUp() throws Exception {
        SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
        SbUtilities.setImageClassLoader(ImageAnchor.class);
    }
 
    public void testParse() throws Exception {
        Solution[] solution = SolutionParser.parseXML(SOLUTION_XML, "template/tutor.jsp", "");
        assertTrue(solution.length > 0);
    }
    
    public void testParseRead() throws Exception {
        Solution[] solution = SolutionParser.parseXML(SOLUTION_XML, "template/tutor.jsp", "");
        StepUnit [] units = solution[0].getStepUnits();
        assertTrue(units.length > 1);
    }
    
    public void testParseReadUnit() throws Exception {
        Solution[] solution = SolutionParser.parseXML(SOLUTION_XML, "template/tutor.jsp", "");
        StepUnit [] units = solution[0].getStepUnits();
        // Index 1 is the <step> unit, the second stepunit, which gets role 2.
        StepUnit unit = units[1];
        assertNotNull(unit);
    }
}
