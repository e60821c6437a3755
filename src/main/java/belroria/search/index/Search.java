package belroria.search.index;

import java.util.regex.Pattern;

/** Which files a crawl indexes: those whose path (with '/' separators) holds a match of the pattern. */
public class Search {

	Pattern pattern;

	public Search(String regex) {
		pattern = Pattern.compile(regex);
	}

	public boolean shouldIndex(String path) {
		// Backslashes become '/', so a Windows path a\b.html is tested as a/b.html.
		return pattern.matcher(path.replace('\\', '/')).find();
	}
}
