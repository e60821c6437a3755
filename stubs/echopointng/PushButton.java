/* Stand-in for EchoPointNG's echopointng.PushButton (EchoPointNG is not served by any package registry):
 * an Echo2 Button drawn as a raised push button. */
package echopointng;

import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Insets;

public class PushButton extends Button {

	public PushButton(String text) {
		super(text);
		setBorder(new Border(2, Color.LIGHTGRAY, Border.STYLE_OUTSET));
		setBackground(Color.LIGHTGRAY);
		setInsets(new Insets(6, 2, 6, 2));
	}
}
