/*
 * Feeds SolutionParser.parseXML a one-problem document whose page number and step unit vary, and
 * checks the message of each BelroRiaException. A valid hint unit serves as the passing control
 * case.
 */
package belroria.solution;

import belroria.BelroRiaException;

import junit.framework.TestCase;

public class SolutionParserErrors_Test extends TestCase {

	/**
	 * Returns null when parsing succeeds and the exception's message otherwise, so each case needs
	 * only one assertion on the returned text.
	 */
	private String error(String page, String unit) {
		try {
			SolutionParser.parseXML("<hmsl><problem><identification book='b' chapter='1' section='1' set='' problemnumber='1' page='"
					+ page + "'/><stepunit>" + unit + "</stepunit></problem></hmsl>", null, "");
			return null;
		} catch (BelroRiaException e) {
			return e.getMessage();
		}
	}

	public void testRejectedSolutions() {
		assertNull(error("1", "<hint>h</hint>"));
		assertTrue(error("0", "<hint>h</hint>").startsWith("Page number is zero"));
		assertTrue(error("1", "<remark>r</remark>").startsWith("Unknown StepUnit type: remark"));
		assertTrue(error("1", "<question>q</question>").startsWith("No guesses have been defined"));
		assertTrue(error("1", "<proofstep number='1'>p</proofstep><reason>r</reason>").startsWith("ProofStep without 'justification'"));
	}
}
