package belroria.solution.stepunit;

/** A guess offered for the question of a problem statement. */
public class QuestionGuess {

	String _text;
	String _response;
	boolean _correct;

	/**
	 * Set once here; the class has only getters.
	 */
	public QuestionGuess(String text, String response, boolean correct) {
		_text = text;
		_response = response;
		_correct = correct;
	}

	public String getText() {
		return _text;
	}

	public String getResponse() {
		return _response;
	}

	public boolean isCorrect() {
		return _correct;
	}
}
