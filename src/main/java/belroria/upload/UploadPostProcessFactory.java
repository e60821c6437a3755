package belroria.upload;

import belroria.BelroRiaProperties;
import belroria.book.BookIndex;

/**
 * The post process of a book's index type (BOOKINFO.INDEX_TYPE): a type that names a
 * belroria.bookindex.BookIndexProperties class, e.g. BookTutorCombined, rewrites the
 * book's static index pages with it; any other type, or none, has nothing to do.
 */
public class UploadPostProcessFactory {

	public static UploadPostProcess create(String indexType) {
		final String propertiesClass = "belroria.bookindex.BookIndexProperties" + indexType;
		try {
			// A null or empty type goes straight to the no-op process without a class lookup.
			if (indexType != null && indexType.length() > 0) {
				// Loading only tests that the class exists. BookIndex gets the class name, not the
				// class.
				Class.forName(propertiesClass);
				return new UploadPostProcess() {
					public void process(UploadResults results) throws Exception {
						// The textcode is that of the first uploaded solution, and null when none
						// was loaded.
						new BookIndex(results.getTextCode(), BelroRiaProperties.getInstance().getBookIndexDir(), "index.html",
								propertiesClass).writeIndexes(results.getLogDirectory().getPath() + "/bookindexes");
					}
				};
			}
		} catch (ClassNotFoundException e) {
			// a type with nothing to do
		}
		// Used for every type without a matching class, so callers never receive null.
		return new UploadPostProcess() {
			public void process(UploadResults results) {
			}
		};
	}
}
