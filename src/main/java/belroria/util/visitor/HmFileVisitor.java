package belroria.util.visitor;

/** Rewrites the text of a file visited by FileVisitorManager. */
public interface HmFileVisitor {
	/**
	 * Returns the new text for the file. depth is supplied by the caller.
	 */
	String processString(String raw, int depth);
}
