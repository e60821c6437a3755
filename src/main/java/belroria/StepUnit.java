package belroria;

import belroria.solution.Solution;

import java.util.ArrayList;
import java.util.List;

/** One unit of a solution: a Hint, Step, ProofStep or Question.
 *
 * Units come in pairs: role 1 is the first of a pair (the hint), role 2 the second (the step);
 * realStepNum counts the pairs.
 */
public class StepUnit {

	Solution _solution;
	String _html;
	String _hint;
	/**
	 * Role and real step number stay 0 until their setters are called; pair roles are 1 and 2.
	 */
	int _role;
	int _realStepNum;
	List<Figure> _figures = new ArrayList<Figure>();

	public StepUnit(Solution solution, String html) {
		_solution = solution;
		_html = html;
	}

	public String getHTML() {
		return _html;
	}

	public String getHint() {
		return _hint;
	}

	public void setHint(String hint) {
		_hint = hint;
	}

	public int getRole() {
		return _role;
	}

	public void setRole(int role) {
		_role = role;
	}

	public int getRealStepNum() {
		return _realStepNum;
	}

	public void setRealStepNum(int realStepNum) {
		_realStepNum = realStepNum;
	}

	/**
	 * A new array each call, in the order the figures were added.
	 */
	public Figure[] getFigures() {
		return _figures.toArray(new Figure[_figures.size()]);
	}

	public void addFigure(Figure figure) {
		_figures.add(figure);
	}

	@Override
	public String toString() {
		// Uses the subclass name, e.g. "Hint: <html>".
		return getClass().getSimpleName() + ": " + _html;
	}
}
