/*
 * Represents one numbered video set of a subject and resolves the video file names it contains.
 * The constructor queries the online rows of TW_VIDEOS joined with TW_TOC for the given subject,
 * parent and set number right away and stores the result in parts. With several videos, calculus
 * sets get a numeric suffix and pre-algebra sets an _Ex suffix; for any other subject only the
 * first video is kept. createVideoSetFrom works from a single video number: it first looks up the
 * subject, parent, set number and title, then builds the set, which runs the parts query again.
 */
package belroria.thinkwell;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import sb.util.SbUtilities;

public class VideoSet {
  
    String subject;
    String title;
    int parentId;    
    int setNumber;
    String runTime;
    /**
     * Video numbers as strings, assigned once by the constructor and possibly suffixed; empty when
     * the lookup finds no rows or fails.
     */
    String[] parts;

    /** Prepare a VideoSet including populating
     * parts (filenames of all videosets).
     */
    public VideoSet(String subject, String title, int parentId, int setNumber, String runTime) {
        this.subject = subject;
        this.title = title;
        this.parentId = parentId;
        this.setNumber = setNumber;
        // The query runs at construction and reads subject, parentId and setNumber, so those must
        // be assigned before this line; runTime is not used by it.
        this.parts = _getParts();
        this.runTime = runTime;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEscaped() {
        return BelroRiaUtilities.getEscapedText(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleWithSubject() {
        return title + " (" + subject + ")";        
    }
    
    public int getSetNumber() {
        return setNumber;
    }

    public void setSetNumber(int setNumber) {
        this.setNumber = setNumber;
    }

    public String getRunTime() {
        return runTime;
    }

    public void setRunTime(String runTime) {
        this.runTime = runTime;
    }
    
    /**
     * Joins parts with commas and no spaces, e.g. ["12_1", "13_2"] gives "12_1,13_2"; an empty
     * parts array gives "".
     */
    public String getVideoParts() throws Exception {
        String s = "";
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                s += ",";
            }
            s += parts[i];
        }
        return s;
    }
    
    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The name depends only on the subject, so every set of one subject gets the same image: the
     * lowercased makeGUID result plus ".gif".
     */
    public String getVideoImage() {
        String imageName =  BelroRiaUtilities.makeGUID(this.subject).toLowerCase();
        return imageName + ".gif";
    }
    
    public String[] getParts() {
        return this.parts;
    }
    
    /**
     * Collects video_number values as strings, applies the subject-specific suffix rules, and
     * returns them in the order the database returns the rows.
     */
    private String[] _getParts() {
        
        List<String> parts = new ArrayList<String>();

        PreparedStatement stmt = null;
        try {
            Connection conn = BelroRiaProperties.getInstance().getDataSourceObject()
                .getSbDBConnection().getConnection();
            
            // The subject is bound as a parameter, while the int fields setNumber and parentId are
            // concatenated into the text; only rows with online = 1 count.
            String sql = "select v.video_number "
                + "from TW_VIDEOS v, TW_TOC t "
                + "where v.online = 1 "
                + "and t.id = v.parent_id "
                + "and t.subject = ? "
                + "and set_number = " + this.setNumber + " " 
                + "and v.parent_id = " + this.parentId; 
            
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, this.subject);
            
            ResultSet rs = stmt.executeQuery();

            while (rs.next()) {
                parts.add(Integer.toString(rs.getInt(1)));
            }
            // An empty result is thrown here and caught below, so the caller receives an empty
            // array instead of an exception.
            if(parts.size() == 0)
                throw new BelroRiaException("No videos found for video set: " + setNumber);
            else
                checkIfVideoNumbersNeedAgumenting(parts);
        } catch (Exception e) {
            // Any failure is logged at info level and swallowed; whatever was collected before it
            // is returned.
            LoggerFactory.getLogger(this.getClass()).info("Error getting parts",e);
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }

        return parts.toArray(new String[parts.size()]);
    }

    /** CALC and Pre-Algebra have external videos in separate files - augument video name with 
     *  either _X (CALC) or _ExX (pre-algebra) where X is the number of the subset
     */
    private void checkIfVideoNumbersNeedAgumenting(List<String> parts) {
        // A single video is never changed; e.g. calculus [12, 13] becomes ["12_1", "13_2"], and
        // pre-algebra becomes ["12_Ex1", "13_Ex2"].
        if(parts.size()>1) {
            if(subject.equalsIgnoreCase("calculus") || subject.toLowerCase().startsWith("pre-algebra")) {
                // agument
                for(int i=0;i<parts.size();i++) {
                   String p = parts.get(i); 
                   if(subject.toLowerCase().startsWith("pre-algebra"))
                       parts.set(i,p + "_Ex" + (i+1));
                   else if(subject.equalsIgnoreCase("calculus"))
                       parts.set(i,p + "_" + (i+1));
                }
            }
            else {
                // only keep the first video otherwise
                String p = parts.get(0);
                // Any other subject with several videos keeps only the first, e.g. [12, 13]
                // becomes [12].
                parts.clear();
                parts.add(p);
            }
        }
    }

    /**
     * Rejects input that SbUtilities.getInt parses to zero, then builds the set from the subject,
     * parent, set number and title of the matching video. It throws when there is no match, which
     * includes videos whose TOC subject has no CATEGORIES row.
     */
    public static VideoSet createVideoSetFrom(String videoNumber) throws Exception {
        int vNumber = SbUtilities.getInt(videoNumber);
        if(vNumber == 0)
            throw new BelroRiaException("Could not create VideoSet for zero video number");
        
        Connection conn = BelroRiaProperties.getInstance().getDataSourceObject()
            .getSbDBConnection().getConnection();

        PreparedStatement ps = null;
        try {
            String sqlGetSubject = "SELECT  t.subject,v.parent_id, v.set_number,v.title  " + 
            "FROM   TW_VIDEOS v, TW_TOC t, CATEGORIES c  " +
            "WHERE (v.video_number = ?)  " +
            "AND   t.id = v.parent_id  " +
            "AND   c.category = t.hm_subject";

            ps = conn.prepareStatement(sqlGetSubject);
            // Binds the original string rather than the parsed number.
            ps.setString(1,videoNumber);
            
            ResultSet rs = ps.executeQuery();
            // Only the first row is used, and runTime is left empty.
            if(rs.next()) {
                String subject = rs.getString(1);
                int parentId = rs.getInt(2);
                int setNumber = rs.getInt(3);
                String title = rs.getString(4);                               
                return new VideoSet(subject,title,parentId,setNumber,"");
            }
            throw new BelroRiaException("Could not find subject for: " + videoNumber);
        } finally {
            try { ps.close(); } catch(Exception e) {};
        }
    }
    
}
