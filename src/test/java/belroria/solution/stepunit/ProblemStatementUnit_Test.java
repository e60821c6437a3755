/*
 * JUnit 3 tests that read the solution1.xml resource, parse it in the constructor and take its
 * problem/statement element. They build ProblemStatementUnit objects from it and check that the
 * element exists, that a question is found, that the template resource loads and that rendering
 * yields non-null HTML.
 */
package belroria.solution.stepunit;

import java.io.StringReader;

import junit.framework.TestCase;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import sb.util.SbUtilities;

/** 
 * Proof of concept tests for the ProblemStatementUnit
 */
public class ProblemStatementUnit_Test extends TestCase {

    String _solutionXml;
    SAXBuilder __builder;
    Element _rootElement;
    Element _statmentElement;
    
    public ProblemStatementUnit_Test(String name) throws Exception {
        super(name);
        // JUnit 3 makes one instance per test method, so this parse runs once for each test.
        _solutionXml = readInSolutionXml();  
        
        // build _rootElement
        if(__builder == null)
            __builder = new SAXBuilder();
        
        // The builder is an instance field, so it is always null in the line above and a new one
        // is made per instance.
        Document doc = __builder.build(new StringReader(_solutionXml));
        _rootElement = doc.getRootElement();
        
        // Throws NullPointerException if the XML has no problem element, which fails the test at
        // construction.
        _statmentElement = _rootElement.getChild("problem").getChild("statement");
    }
    
    @Override
    protected void setUp() throws Exception {
    }

    /** Read in a test solution XML from a resource
     * @return XML string of xml file
     * @throws Exception - usual
     */
    private String readInSolutionXml() throws Exception {
        return SbUtilities.getResource("solution1.xml",this.getClass());
    }
    
    public void testProblemStatement() throws Exception {
        assertNotNull(_statmentElement);
    }
    
    public void testProblemSetQuestionUnit() throws Exception {
        ProblemStatementUnit qu = new ProblemStatementUnit(_statmentElement);
        // Holds only if the fixture's statement has a question child.
        assertTrue(qu.hasQuestion());
    }

    public void testProblemSetQuestionUnitTemplate() throws Exception {
        assertNotNull(_statmentElement);
        ProblemStatementUnit qu = new ProblemStatementUnit(_statmentElement);
        String t = qu.getVelocityTemplate();
        assertNotNull(t);
    }
    
    public void testProblemSetQuestionHtml() throws Exception {
        assertNotNull(_statmentElement);
        ProblemStatementUnit qu = new ProblemStatementUnit(_statmentElement);
        // Renders through the Velocity helper; only a non-null result is checked.
        String t = qu.getHtml();
        assertNotNull(t);
    }
    
}
