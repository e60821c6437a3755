/* Stand-in for EchoPointNG's echopointng.tree.ExpandVetoException (EchoPointNG is not served by any package
 * registry). */
package echopointng.tree;

/** Thrown by a TreeWillExpandListener to keep a path from expanding or collapsing. */
public class ExpandVetoException extends Exception {
}
