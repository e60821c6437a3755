package belroria.thinkwell;

import belroria.util.HMConnectionPool;

import java.sql.Connection;

import sb.util.SbFile;

/** The video tests read the sample videos of db/sample-videos.sql: this loads them. */
public class VideoRows {

	public static void load(String... more) throws Exception {
		String sql = new SbFile("db/sample-videos.sql").getFileContents().toString("\n");
		Connection conn = HMConnectionPool.getConnection();
		try {
			for (String s : sql.replaceAll("(?m)^--.*$", "").split(";"))
				if (s.trim().length() > 0)
					conn.createStatement().executeUpdate(s);
			for (String s : more)
				conn.createStatement().executeUpdate(s);
		} finally {
			conn.close();
		}
	}

	/** "title:parts" of each set of the group */
	public static String sets(VideoGroup group) throws Exception {
		String s = "";
		for (VideoSet set : group.getVideoSets())
			s += (s.length() == 0 ? "" : " ") + set.getTitle() + ":" + set.getVideoParts();
		return s;
	}
}
