package belroria.lwl;

import lwl.LwlTutoringServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Starts the LWL stand-in for the test run, where the tests reach it through lwl_api_url. */
public class LwlTutoringServerListener extends RunListener {

	/**
	 * Runs once before the first test of the run, so every test finds the tutoring server already
	 * up.
	 */
	public void testRunStarted(Description description) throws Exception {
		LwlTutoringServer.start();
	}

	public void testRunFinished(Result result) {
		LwlTutoringServer.stop();
	}
}
