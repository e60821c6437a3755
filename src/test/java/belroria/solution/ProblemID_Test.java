/*
 * Checks that a ProblemID built from "testbook" and the character ':' reports a non-null book.
 */
package belroria.solution;

import belroria.ProblemID;

import junit.framework.TestCase;

public class ProblemID_Test extends TestCase {

    public ProblemID_Test(String name) {
        super(name);
    }

    public void testCreateMin() throws Exception {
        ProblemID pid = new ProblemID("testbook", ':');
        
        assertTrue(pid.getBook() != null);
    }
}
