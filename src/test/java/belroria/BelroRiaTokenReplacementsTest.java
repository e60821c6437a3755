/*
 * Checks BelroRiaTokenReplacements through its main, whose standard output is captured, and
 * through a parsed solution whose hint holds belroria:token tags.
 */
package belroria;

import belroria.solution.Solution;
import belroria.solution.SolutionParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

public class BelroRiaTokenReplacementsTest extends TestCase {

	public void testMainReplacesTheSampleToken() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so a failing main still
		// leaves later output going to the console.
		System.setOut(new PrintStream(buffer));
		try {
			BelroRiaTokenReplacements.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// (?s) lets .* span lines, and the numeric token ids are matched by \d+.
		assertTrue(buffer.toString(), buffer.toString().matches("(?s).*This is a test <img id='token_\\d+' class='text-bottom' src='/images/specialchars/frac.gif'  "
				+ "onMouseOut='return parent.doMouseOut\\(\\)' onMouseOver='return parent.doMouseOver\\(\"token_\\d+\",1\\)'> And so is this.*"));
	}

	/** tokens in a solution's step text: css class from token.map, mouse over noted, nonbreakSpace, unknown token dropped; flash */
	public void testTokensInsideASolution() throws Exception {
		Solution solution = SolutionParser.parseXML("<hmsl><problem><identification book='t7' chapter='1' section='1' set='' problemnumber='1' page='1'/>"
				+ "<stepunit><hint><![CDATA[90<belroria:token=tiDegree align=top/><belroria:token=nonbreakSpace/>x<belroria:token=tiNone/>]]></hint></stepunit>"
				+ "</problem></hmsl>", null, "")[0];
		String html = solution.getStepUnits()[0].getHTML();
		// tiDegree becomes an img with class super, nonbreakSpace becomes &nbsp;, and tiNone
		// leaves nothing after x.
		assertTrue(html, html.matches("90<img id='token_\\d+' class='super' src='/images/specialchars/degree.gif'  onMouseOut=.*>&nbsp;x"));
		// The degree token's mouse-over text is recorded in the solution's resources.
		assertEquals("Degrees", solution.getSolutionResources().getMouseOvers()[0].getMouseOver());
		assertTrue(BelroRiaTokenReplacements.doReplacements(null, "<belroria:flash src=m.swf/>").contains("data='m.swf' width='200' height='100'"));
		// With a token before it, the flash tag turns into a div wrapping an object element.
		assertTrue(BelroRiaTokenReplacements.doReplacements(null, "<belroria:token=nonbreakSpace/><belroria:flash src=m.swf/>").matches("&nbsp;<div> <object .*"));
	}
}
