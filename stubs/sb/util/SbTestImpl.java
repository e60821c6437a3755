/* Stand-in for the maker's sb utility library (sb.util.SbTestImpl): a test run by the sb test frames. */
package sb.util;

public interface SbTestImpl {
	void doTest(Object out, String arg) throws SbException;
}
