package belroria.solution;

import belroria.BelroRiaUtilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Final pass over the HTML of a solution's text. */
public class SolutionPostProcess {

	/**
	 * Group 1 is "src=" with its quote, group 2 the value; values starting with a scheme like
	 * "http:" or with '/' do not match.
	 */
	static final Pattern RELATIVE_SRC = Pattern.compile("(?i)(\\bsrc\\s*=\\s*['\"])(?![a-z]+:|/)([^'\"]*)");

	/** Relative image names are lowercased, as the loader copies the images under lowercased names. */
	public String processHTML(String html, String solutionImageDir) {
		if (html == null)
			return null;
		Matcher m = RELATIVE_SRC.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2).toLowerCase()));
		m.appendTail(sb);
		return sb.toString();
	}

	/** Relative image paths are made absolute below solutionImagesURI. */
	public String processHTML_SolutionImagesAbsolute(String html, String solutionImagesURI, String solutionImageDir) {
		return html == null ? null : BelroRiaUtilities.makeAbsolutePaths(solutionImagesURI, html);
	}
}
