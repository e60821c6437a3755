/*
 * Exports one stored solution of book t3ex with BelroRiaDatabaseExport and checks the output
 * directory named by its GUID. HMSol.xml must equal the test XML, the written Fig.GIF must exist,
 * and SolutionParser must read the XML back to the same GUID.
 */
package belroria;

import belroria.solution.SolutionParser;

import java.io.File;

import junit.framework.TestCase;

import sb.util.SbFile;

public class BelroRiaDatabaseExport_Test extends TestCase {

	public void testExportsXmlAndImagesLoadableAgain() throws Exception {
		SolutionTestData.books("t3ex");
		SolutionTestData.solution("t3ex", "5");
		// Clearing the image directory first means only the image written next can appear in the
		// export.
		SbFile.deleteChildren(SolutionTestData.solutionDir("t3ex", "5"));
		SolutionTestData.writeImage(SolutionTestData.solutionDir("t3ex", "5"));
		File out = new File("target/export_test");
		SbFile.deleteChildren(out);
		new BelroRiaDatabaseExport().exportTo(out.getPath(), "BOOKTITLE like 't3ex'");
		File dir = new File(out, SolutionTestData.guid("t3ex", "5"));
		String xml = new SbFile(new File(dir, "HMSol.xml")).getFileContents().toString("\n");
		assertEquals(SolutionTestData.xml("t3ex", "5"), xml);
		assertTrue(new File(dir, "Fig.GIF").exists());
		assertEquals(SolutionTestData.guid("t3ex", "5"), SolutionParser.parseXML(xml, null, dir.getPath())[0].getGUID());
	}
}
