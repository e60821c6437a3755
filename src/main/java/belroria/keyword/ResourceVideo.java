/*
 * Looks up one video by its key and returns the names of its parts as a comma-separated string.
 * getResourceData joins TW_VIDEOS with TW_TOC on the parent id, takes the first matching row and
 * builds a one-set VideoGroup from it. Lookup errors are logged, not thrown; the result is "" only
 * if no group has been loaded. A failed lookup leaves any group from an earlier call in place, and
 * that group's parts are returned.
 */
package belroria.keyword;

import belroria.BelroRiaProperties;
import belroria.thinkwell.VideoGroup;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class ResourceVideo extends Resource {

    VideoGroup videoGroup;
    
    @Override
    public void setKey(String key) {
        super.setKey(key);
    }

    @Override
    public String getResourceData() {
        try {
            VideoGroup videoGroup = new VideoGroup("Search Results");
            
            videoGroup.setGroupTitle("Video matching search");
            videoGroup.setParentTitle(videoGroup.getGroupTitle());
            
            String sql = "select p.subject, v.* "  +
                " from "  +
                "  TW_VIDEOS v,"  +
                "  TW_TOC    p "  +
                " where p.id = v.parent_id "  +
                " and video_number = '" + key.replace("'", "''") + "'" ;
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
            // No row raises an exception that the catch below logs, so control still reaches the
            // null check.
            if(rs.getTotalRowCount() == 0) {
                throw new Exception("No such video");
            }
            
            SbRecordSetRow row = rs.getRow(0);
            
            // Parent id and set number are read as column values and converted to ints for the
            // video set.
            int parentId = SbUtilities.getInt(row.getColumnValue("parent_id"));
            int setNumber = SbUtilities.getInt(row.getColumnValue("set_number"));
            videoGroup.addVideoSet(row.getString("subject"), row.getString("title"), parentId, setNumber, row.getString("runtime"));
            this.videoGroup = videoGroup;
        }
        catch(Exception e) {
            SbLogger.postMessage(e);
        }

        // lookup failed and nothing was loaded
        if(this.videoGroup == null) {
            return "";
        }

        String videoParts = "";
        // Example: parts "a", "b" and "c" give "a,b,c"; the comma is added only before the second
        // and later parts.
        for(String p: this.videoGroup.getVideoSets().get(0).getParts()) {
            if(videoParts.length() > 0) {
                videoParts += ",";
            }
            videoParts += p;
        }
                
        return videoParts;
    }
}
