/* Stand-in for the maker's sb utility library (sb.logger.SbLoggerDialog): a Swing window showing the log messages (does nothing without a display). */
package sb.logger;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class SbLoggerDialog implements SbLoggerListener {
	private static SbLoggerDialog __instance;

	private JFrame _frame;
	private JTextArea _text;

	private SbLoggerDialog() {
	}

	public static synchronized SbLoggerDialog getInstance() {
		if (__instance == null) {
			__instance = new SbLoggerDialog();
		}
		return __instance;
	}

	public synchronized void setVisible(boolean visible) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		if (_frame == null) {
			_text = new JTextArea(25, 80);
			_text.setEditable(false);
			_frame = new JFrame("Log");
			_frame.getContentPane().add(new JScrollPane(_text));
			_frame.pack();
			SbLogger.addLogListener(this);
		}
		_frame.setVisible(visible);
	}

	public void handleMessageEvent(final SbLoggerEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_text.append("[" + e.getType() + "] " + e.getMessage() + "\n");
				if (e.getThrowable() != null) {
					_text.append("    " + e.getThrowable() + "\n");
				}
			}
		});
	}
}
