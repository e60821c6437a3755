/* Stand-in for the maker's sb utility library (sb.timer.TimerAction): an action run by the sb timer. */
package sb.timer;

import sb.util.SbException;

public interface TimerAction {
	void handleEvent(TimerEvent te) throws SbException;

	void setMessage(String msg);

	String getMessage();

	/** The page to go to after the action, or null. */
	String getTransferPage();
}
