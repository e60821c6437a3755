/*
 * Holds one titled group of video sets for the navigator, either loaded from the database table of
 * contents or filled in by a caller. The three-argument constructor runs a query at once and adds
 * one VideoSet per online video under the named subject, section and group. createGroupsFor builds
 * one such group for each child of a section, issuing one query for the groups and one more per
 * group. The one-argument constructor marks the group as search results and leaves the list empty
 * for addVideoSet calls.
 */
package belroria.thinkwell;

import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class VideoGroup {

	String groupTitle;
	String sectionTitle;
	String subject;
	boolean isSearchResults;
	
	public VideoGroup(String subject) {
		this.subject = subject;
		this.isSearchResults = true;
	}

	/**
	 * Field initializers run before any constructor body, so this list already exists when the
	 * three-argument constructor fills it.
	 */
	List<VideoSet> videoSets = new ArrayList<VideoSet>();
	
	public VideoGroup(String subject, String sectionTitle, String title) throws Exception {
		this.subject = subject;
		this.sectionTitle = sectionTitle;
		this.groupTitle = title;
		
		setVideoSets();
	}

	public String getSubject() {
		return subject;
	}	
	
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	private VideoGroup setVideoSets() throws Exception {
		VideoGroup vGroup = null;
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
		
		PreparedStatement ps = null;
		try {
            // Joins the section row c to its child group row g and to the online videos under g;
            // DISTINCT collapses rows that repeat the same title, set number and parent id.
            String sql = " select distinct v.title, v.set_number," +
                    "v.parent_id " +
                    " from " +
                    "  TW_TOC c, TW_TOC g, TW_VIDEOS v " +
                    " where " +
                    " c.subject = ? " +
                    " and " +
                    "   v.online = 1 " +
                    " and " +
                    " c.title = ? " +
                    " and " +
                    " g.parent_id = c.id " +
                    " and " +
                    " g.title = ? " +
                    " and " +
                    " v.parent_id = g.id " +
                    " ORDER BY v.vkey";

			ps = conn.prepareStatement(sql);
			ps.setString(1, subject);
			ps.setString(2, sectionTitle);
			ps.setString(3, groupTitle);
			ResultSet rs = ps.executeQuery();
			// The first row is consumed by this test, so the do-while adds it before reading the
			// next.
			if(!rs.next())
				return vGroup; // a group with no online videos is empty
			do {
				// Columns map as title (1), parent id (3) and set number (2); run time is left
				// empty for sets loaded here.
				addVideoSet(subject,rs.getString(1),rs.getInt(3),rs.getInt(2),"");
			}
			while(rs.next());
		}
		catch(Exception x) {
			x.printStackTrace();
			throw x;
		}
		finally {
			// The statement is closed whether the query succeeds or throws.
			if (ps!=null) ps.close();
		}
		return vGroup;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public List<VideoSet> getVideoSets() {
		return videoSets;
	}
	
	public void setVideoSets(List<VideoSet> videoSets) {
		this.videoSets = videoSets;
	}

	public void addVideoSet(String subject,String title, int parentId, int setNumber,String runTime) {
		videoSets.add(new VideoSet(subject,title,parentId, setNumber,runTime));
	}

	public String getTotalRunTime() {
		return "9999:333";
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	/**
	 * Sets the value getSectionTitle returns; search groups use it to copy their group title.
	 */
	public void setParentTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}
	
    public static List<VideoGroup> createGroupsFor(String subject, String section) throws Exception {
    
        List<VideoGroup> vg = new ArrayList<VideoGroup>();              
          
        // Child TOC rows of the section row that matches subject and title, in id order, which
        // becomes the order of the returned groups.
        String sql = "select g.title " +
          " from " +
          "  TW_TOC t, TW_TOC g " +
          " where " +
          "  t.subject = ? " +
          " and " +
          "    t.title = ? " +
          " and " +
          "    g.parent_id = t.id " +
          " order by g.id";
        
        Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
        
        PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, subject);
			ps.setString(2, section);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				// Each group runs its own video query in its constructor, so a section with n
				// groups costs n+1 queries, and an exception from any of them aborts the whole
				// list.
				VideoGroup v = new VideoGroup(subject,section,rs.getString(1));
				vg.add(v);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			ps.close();
		}
		
        return vg;
    }

    public boolean isSearchResults() {
        return isSearchResults;
    }

    public void setSearchResults(boolean isSearchResults) {
        this.isSearchResults = isSearchResults;
    }
}
