package belroria.inmh;

/** An error reading an INMH index file. */
public class INeedMoreHelpException extends Exception {

	/**
	 * Keeps the cause. The message is the cause's toString.
	 */
	public INeedMoreHelpException(Exception e) {
		super(e);
	}
}
