/*
 * Runs an uncached lookup against the live database for one problem id; the test passes whenever
 * the lookup returns without throwing.
 */
package belroria.inmh;

import junit.framework.TestCase;

public class INeedMoreHelpManager_Test extends TestCase {

	public INeedMoreHelpManager_Test(String name) {
		super(name);
	}

	public void setUp() throws Exception {
	}

	public void testGetResources() throws Exception {
		INeedMoreHelpItem[] items = INeedMoreHelpManager.getInstance()
				.getHelpItems("lhcollegegraph05_2_3_Exercises_25_189");
		assertNotNull(items);
	}

}
