package belroria.selenium;

import com.thoughtworks.selenium.DefaultSelenium;
import com.thoughtworks.selenium.Selenium;

import junit.framework.TestCase;

/** Base of the browser tests: a Selenium RC session (server on localhost:4444, Firefox). */
public class BelroRiaSeleniumTestCaseBase extends TestCase {

	protected Selenium sel;

	public BelroRiaSeleniumTestCaseBase(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		// A Selenium server on port 4444 and the app on 8080 must both be running before any
		// browser test starts.
		sel = new DefaultSelenium("localhost", 4444, "*firefox", "http://localhost:8080");
		sel.start();
	}

	public void tearDown() throws Exception {
		sel.stop();
	}

	public void doAssert(String msg, boolean condition) {
		assertTrue(msg, condition);
	}
}
