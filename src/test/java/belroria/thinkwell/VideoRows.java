package belroria.thinkwell;

import belroria.SolutionTestData;

import sb.util.SbFile;

/** The video tests read the sample videos of db/sample-videos.sql: this loads them. */
public class VideoRows {

	public static void load(String... more) throws Exception {
		String sql = new SbFile("db/sample-videos.sql").getFileContents().toString("\n");
		// Drops "--" comment lines, then runs each non-blank statement between semicolons. A value
		// in the file must not contain ";".
		for (String s : sql.replaceAll("(?m)^--.*$", "").split(";"))
			if (s.trim().length() > 0)
				SolutionTestData.sql(s);
		// The extra statements run after the samples.
		SolutionTestData.sql(more);
	}

	/** "title:parts" of each set of the group */
	public static String sets(VideoGroup group) throws Exception {
		String s = "";
		for (VideoSet set : group.getVideoSets())
			s += (s.length() == 0 ? "" : " ") + set.getTitle() + ":" + set.getVideoParts();
		return s;
	}
}
