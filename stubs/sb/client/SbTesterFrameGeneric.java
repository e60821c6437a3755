/* Stand-in for the maker's sb utility library (sb.client.SbTesterFrameGeneric): runs an SbTestImpl from a small Swing frame, or from stdin without a display. */
package sb.client;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

import sb.util.SbException;
import sb.util.SbMessage;
import sb.util.SbTestImpl;

public class SbTesterFrameGeneric {
	private String _initialArg;

	/**
	 * With a display: a frame with a text field whose button runs impl.doTest(this, text).
	 * Without one: a thread reads the argument from the first line of System.in and runs the test once.
	 */
	public SbTesterFrameGeneric(final SbTestImpl impl) {
		if (GraphicsEnvironment.isHeadless()) {
			new Thread() {
				public void run() {
					String arg = "";
					try {
						String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
						if (line != null) {
							arg = line;
						}
					} catch (Exception e) {
						// run with ""
					}
					runTest(impl, arg);
				}
			}.start();
			return;
		}
		final JTextField field = new JTextField(40);
		JButton button = new JButton("Test");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runTest(impl, field.getText());
			}
		});
		JFrame frame = new JFrame("Test " + impl.getClass().getName());
		frame.getContentPane().add(field, BorderLayout.CENTER);
		frame.getContentPane().add(button, BorderLayout.EAST);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/** Use doTest(SbTestImpl) to run a test with initialArg. */
	public SbTesterFrameGeneric(String initialArg) {
		_initialArg = initialArg;
	}

	public void doTest(SbTestImpl impl) throws SbException {
		impl.doTest(this, _initialArg);
	}

	private void runTest(SbTestImpl impl, String arg) {
		try {
			impl.doTest(this, arg);
			SbMessage.println("Test complete");
		} catch (Exception e) {
			SbMessage.println(e, "Test failed");
		}
	}
}
