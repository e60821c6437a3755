package belroria.lwl.context;

import belroria.BelroRiaException;
import belroria.lwl.LWLIntegrationManager;

/** Creates the context of a tutoring session from the type of content it starts from. */
public class LWLIntegrationContentFactory {

	public static LWLContext createFrom(String contentType, String contentUrl) throws BelroRiaException {
		// Constant first, so a null contentType reaches the exception rather than a
		// NullPointerException.
		if (LWLIntegrationManager.CONTENT_TYPE_SOLUTION.equals(contentType)) {
			return new LWLContextSolution(contentType, contentUrl);
		} else if (LWLIntegrationManager.CONTENT_TYPE_VIDEO.equals(contentType)
				|| LWLIntegrationManager.CONTENT_TYPE_BOOKINDEX.equals(contentType)
				|| LWLIntegrationManager.CONTENT_TYPE_REVIEW.equals(contentType)) {
			// Video, book index and review share the plain context, which has no direction.
			return new LWLContext(contentType, contentUrl);
		}
		throw new BelroRiaException("Unknown LWL content type: " + contentType);
	}
}
