/*
 * Checks that BelroriaJeuclid.main renders MathML read from /temp/test.xml into a new
 * eq_<digits>.png under web/help/collab/resource, and that a document with unbalanced tags is
 * refused.
 */
package belroria.jeuclid;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import junit.framework.TestCase;
import sb.util.SbFile;

public class BelroriaJeuclidTest extends TestCase {

	public void testMainWritesEquationPng() throws Exception {
		File dir = new File("web/help/collab/resource");
		// The names taken before the run let the new PNG be found as the one file that was not
		// already there.
		List<String> before = Arrays.asList(dir.exists() ? dir.list() : new String[0]);
		File file = new File("/temp/test.xml");
		file.getParentFile().mkdirs();
		SbFile input = new SbFile(file);
		input.setFileContents("<math xmlns='http://www.w3.org/1998/Math/MathML'><mfrac><mi>x</mi><mn>2</mn></mfrac></math>");
		input.writeFileOut();
		BelroriaJeuclid.main(new String[0]);
		file.delete();
		File png = null;
		for (String name : dir.list()) {
			if (!before.contains(name) && name.matches("eq_\\d+\\.png")) {
				png = new File(dir, name);
			}
		}
		BufferedImage image = ImageIO.read(png);
		// The fraction x over 2 must render to an image more than 5 pixels wide and 10 high.
		assertTrue(image.getWidth() > 5 && image.getHeight() > 10);
		png.delete();
	}

	public void testMalformedMathMlRefused() throws Exception {
		try {
			// The mfrac element is never closed, so the input is not well-formed XML.
			BelroriaJeuclid.createBelroriaCollabEquationImage("<math><mfrac><mn>1</mn></math>");
			fail("malformed MathML converted");
		} catch (Exception e) {
			// refused
		}
	}
}
