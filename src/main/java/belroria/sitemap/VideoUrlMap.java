package belroria.sitemap;

import belroria.BelroRiaProperties;

import java.util.HashMap;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;

/**
 * Maps the search-engine friendly video paths (/video-help/<name>) to
 * their video number: the name is the title of an online video,
 * lower case, with each run of other characters than letters and digits
 * made a '-' ("Slope of a Line" -> /slope-of-a-line). Where titles
 * give the same name, the lowest video number is kept.
 */
public class VideoUrlMap {

    private static Map<String, String> __map;

    /**
     * Built from the database on the first call, then reused; videos put online later are not seen
     * until the JVM restarts.
     */
    public static synchronized Map<String, String> getVideoUrlMap() throws Exception {
        if (__map == null) {
            Map<String, String> map = new HashMap<String, String>();
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                    .createRecordSet("", "select video_number, title from TW_VIDEOS where online = 1 order by video_number");
            for (int i = 0; i < rs.getTotalRowCount(); i++) {
                SbRecordSetRow r = rs.getRow(i);
                String name = "/" + makeName(r.getString("title"));
                // Rows come in video_number order, so on a name clash the first number read is
                // kept.
                if (!map.containsKey(name))
                    map.put(name, r.getString("video_number"));
            }
            __map = map;
        }
        return __map;
    }

    private static String makeName(String title) {
        // "Slope of a Line!" -> "slope-of-a-line": each run of other characters becomes one '-',
        // and a leading or trailing '-' is dropped.
        return title.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
