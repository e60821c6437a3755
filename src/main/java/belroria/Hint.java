/*
 * A step unit holding the html of one hint.
 */
package belroria;

import belroria.solution.Solution;

public class Hint extends StepUnit {

	public Hint(Solution solution, String html) {
		super(solution, html);
	}
}
