/*
 * A step unit that keeps its guesses in the order they were added.
 */
package belroria;

import belroria.solution.Solution;

import java.util.ArrayList;
import java.util.List;

/** A question with its guesses. */
public class Question extends StepUnit {

	List<Guess> _guesses = new ArrayList<Guess>();

	public Question(Solution solution, String html) {
		super(solution, html);
	}

	public void addGuess(Guess guess) {
		_guesses.add(guess);
	}

	public Guess[] getGuesses() {
		// A new array each call, so changing it does not change the question's guesses.
		return _guesses.toArray(new Guess[_guesses.size()]);
	}

	@Override
	public String toString() {
		return "Question: " + _html + " " + _guesses;
	}
}
