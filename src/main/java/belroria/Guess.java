package belroria;

import belroria.solution.Solution;

/** One answer offered for a question, the response shown when it is chosen, and whether it is correct. */
public class Guess {

	Solution _solution;
	String _html;
	String _response;
	boolean _correct;

	/**
	 * Guess html comes before response html; both are Strings, so swapping them compiles.
	 */
	public Guess(Solution solution, String guessHtml, String responseHtml, boolean correct) {
		_solution = solution;
		_html = guessHtml;
		_response = responseHtml;
		_correct = correct;
	}

	public String getHTML() {
		return _html;
	}

	public String getResponse() {
		return _response;
	}

	public boolean isCorrect() {
		return _correct;
	}

	@Override
	public String toString() {
		// Correct guesses print as "correct: <html>", others as "guess: <html>".
		return (_correct ? "correct: " : "guess: ") + _html;
	}
}
