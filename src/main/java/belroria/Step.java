/*
 * A step unit holding the html of one solution step.
 */
package belroria;

import belroria.solution.Solution;

public class Step extends StepUnit {

	public Step(Solution solution, String html) {
		super(solution, html);
	}
}
