package belroria;

import belroria.solution.Solution;

/** A step of a proof: the postulate (its html), its number and its justification. */
public class ProofStep extends StepUnit {

	String _number;
	String _justification;

	public ProofStep(Solution solution, String postulateHtml, String number, String justificationHtml) {
		// The postulate is the unit's html, so getHTML returns it.
		super(solution, postulateHtml);
		_number = number;
		_justification = justificationHtml;
	}

	public String getJustification() {
		return _justification;
	}

	@Override
	public String toString() {
		// e.g. "ProofStep 2: <html> (<justification>)".
		return "ProofStep " + _number + ": " + _html + " (" + _justification + ")";
	}
}
