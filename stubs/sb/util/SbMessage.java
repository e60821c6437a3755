/* Stand-in for the maker's sb utility library (sb.util.SbMessage): console messages and message boxes. */
package sb.util;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public class SbMessage {

	public static void println(String msg) {
		System.out.println(msg);
	}

	public static void println(Throwable t, String msg) {
		System.out.println(msg);
		if (t != null) {
			t.printStackTrace(System.out);
		}
	}

	/** Prints the message and stack trace; with a display also shows them in a message box. */
	public static void showMessageBox(Throwable t, String msg) {
		println(t, msg);
		if (!GraphicsEnvironment.isHeadless()) {
			JOptionPane.showMessageDialog(null, msg + "\n" + t, msg, JOptionPane.ERROR_MESSAGE);
		}
	}
}
