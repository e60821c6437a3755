package belroria.inmh;

import java.io.File;

import junit.framework.TestCase;
import sb.util.SbFile;

public class JunkFilterTest extends TestCase {

	/** each line of the assessment file (its fixed path) becomes a help-reference-link to the existing solutions of its
	 *  concordance range, in /temp/out.inmh_link */
	public void testJunkFilter() throws Exception {
		InmhTestData.rows();
		// JunkFilter reads this fixed path and writes /temp/out.inmh_link, so both directories are
		// created first.
		File in = new File("/dev/local/belroria2/inmh_assessment/extra_problems.inmh_assessment");
		in.getParentFile().mkdirs();
		new File("/temp").mkdirs();
		SbFile file = new SbFile(in);
		// The "#" header line gives no link. Range 3-5 of section 1.2 yields only 3 and 4a, the
		// solutions that exist.
		file.setFileContents("# file, range\nttopics/a.html\tinmhtest,10,1.2,3-5,Ex\nttopics/b.html\tinmhtest,10,1.3,7,Ex\n");
		file.writeFileOut();
		// The constructor does all the work.
		new JunkFilter();
		String out = new SbFile("/temp/out.inmh_link").getFileContents().toString("\n").replaceAll("\\s+", " ");
		assertEquals("<help-reference-link file='ttopics/a.html'> <linked-item key='inmhtest_1_2_Ex_3_10'/> "
				+ "<linked-item key='inmhtest_1_2_Ex_4a_10'/> </help-reference-link> <help-reference-link file='ttopics/b.html'> "
				+ "<linked-item key='inmhtest_1_3_Ex_7_10'/> </help-reference-link>", out.trim());
	}
}
