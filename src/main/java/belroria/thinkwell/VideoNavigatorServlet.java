/*
 * Serves the video navigator page by turning a request into one VideoGroup and forwarding it to a
 * JSP under the request attribute videoGroup. doPost picks a request type and builds the group
 * from one of four sources: a table-of-contents lookup (level_2), a full-text search (search), a
 * single video number (view) or the sample list (samples). It then forwards to the popup or normal
 * page, and GET requests take the same path. Any failure, including a missing parameter or an
 * unknown type, is logged and rethrown wrapped in a ServletException.
 */
package belroria.thinkwell;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.search.HMIndexSearcher;
import belroria.search.Hit;
import belroria.search.HitImplVideo;
import belroria.sitemap.VideoUrlMap;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class VideoNavigatorServlet extends HttpServlet   
{
	private static final long serialVersionUID = 5546341901282309797L;

	Logger _logger = LoggerFactory.getLogger(VideoNavigatorServlet.class);
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException
    {
    	doPost(request,response);
    }
    
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
    	
    	try {
    		String videoNumber = null;
    		String type;
    		// Requests mapped to /video-help are always views; the video number comes from
    		// VideoUrlMap, keyed by the extra path after the servlet path.
    		String path = request.getServletPath();
    		if ("/video-help".equals(path)) {
    			type = "view";
    			String pathInfo = request.getPathInfo();
    			videoNumber = VideoUrlMap.getVideoUrlMap().get(pathInfo);
    		}
    		else {
    			type = request.getParameter("type");
    			// no type given: derive it from the search parameter
    			if (type == null || type.length()==0) {
    				String search = request.getParameter("search");
    				if (search == null || search.trim().length() == 0)  {
    					type="level_2";
    				}
    				else {
    					type="search";
    				}
    			} 
    		}
	    	
	    	VideoGroup vGroup = null;

	    	// type cannot be null here because both branches above assign a non-empty value, so
	    	// the equals calls below do not fail on it.
	    	if ( type.equals("level_2")) {
	    		String subject = request.getParameter("subject");
	    		if(subject == null)
	    			throw new InvalidParameterException("'subject' must be specified");
	    		
	    		String section = request.getParameter("section");
	    		if(section == null) 
	    			throw new InvalidParameterException("'section' must be specified");
	    		
	    		String group = request.getParameter("group");
	    		if(group == null)
	    			throw new InvalidParameterException("'group' must be specified");
	    		
	    		vGroup = new VideoGroup(subject, section, group);
	    	}
	    	else if ( type.equals("search")) {
	    		String search = request.getParameter("search");
	    		// Only a missing parameter is rejected; an explicit type=search with an empty
	    		// search value still runs the search.
	    		if(search == null) 
	    			throw new InvalidParameterException("'search' must be specified");    			

	    		vGroup = createVideoGroupFromSearch(search);			    		
	    	}	    		
	    	else if ( type.equals("view")) {
	    		// A path not found in VideoUrlMap leaves videoNumber null, so the video request
	    		// parameter is tried next.
	    		if (videoNumber == null) {
	    			videoNumber = request.getParameter("video");
	    		}
	    		if (videoNumber == null) {
	    			throw new InvalidParameterException("'video' must be specified");    			
	    		}
	    		vGroup =  createVideoGroupForVideo(videoNumber);
	    	}
	    	else if ( type.equals("samples")) {
	    		vGroup =  createVideoGroupSamples();			    			
	    	}	    		
	    	else {
	    		throw new InvalidParameterException("'" + type + "' is an unknown request");    			
	    	}
	    	
	        request.setAttribute("videoGroup", vGroup);
	        // Only the exact value true selects the popup page, which also gets play set to 0.
	        if (request.getParameter("popup") != null && request.getParameter("popup").equals("true")) {
	        	request.setAttribute("play","0");
	        	request.getRequestDispatcher("/videos/video_navigator_popup.jsp").forward(request,response);
	        }
	        else {
	    		request.getRequestDispatcher("/videos/video_navigator.jsp").forward(request,response);
	        }
    	}
		catch ( Exception exe )
		{
			// Logged at info level, then rethrown so the container produces the error response.
			LoggerFactory.getLogger(this.getClass()).info("Error processing Video Navigator command", exe);
			throw new ServletException(exe);
		}
    }
    
    /**
     * Dedup key of subject, title and set number; e.g. subject Algebra, title Intro and set 2 give
     * "Algebra.Intro.2".
     */
    private String VIDEO_HIT_KEY_FMT = "%s.%s.%d";
    
    private VideoGroup createVideoGroupFromSearch(String searchFor) throws Exception {
    	try {
	        VideoGroup videoGroup = new VideoGroup("Math Video Search Results");
	        videoGroup.setGroupTitle("Videos matching search: " + searchFor);
	        videoGroup.setParentTitle(videoGroup.getGroupTitle());
	        
	        try {
	            Hit[] hits = HMIndexSearcher.getInstance().searchFor("video", searchFor);
	            if (hits.length > 0)
	            {
	                // we set a new Map to ensure no duplicates
	            	Map<String, String> hitMap = new HashMap<String, String>();
	                for (Hit hit: hits)
	                {
	                    // Only HitImplVideo hits are used; other hit types returned by the video
	                    // search are skipped.
	                    if (hit instanceof HitImplVideo) {
	                        HitImplVideo hiv = (HitImplVideo) hit;
	                        String title = hiv.getTitle();
	                        int setNumber = hiv.getSetNumber();
	                        int parentId = hiv.getParentId();	                        
	                        String subject = hiv.getSubject();	                    
	                                        
	                        String  key = String.format(this.VIDEO_HIT_KEY_FMT, subject, title, setNumber);
	                        // The first hit for a key wins, so the group keeps search order and
	                        // later duplicates are dropped, even when their parent id or run time
	                        // differs.
	                        if (!hitMap.containsKey(key)) {
	                            hitMap.put(key, key);		                        		                        		                    	
	                            String runTime = hiv.getRunTime();
	                            videoGroup.addVideoSet(subject, title,parentId, setNumber,runTime);	                                    
	                            
	                        }
	                    }
	                }
	            }
	        } catch (BelroRiaException hme) {
	        	// A BelroRiaException from the search is logged and the group is returned with
	        	// whatever sets were added so far, empty if it failed before any, instead of
	        	// failing the request; other exceptions reach the outer catch.
	        	_logger.info("Error searching for term",hme);
	        }
	        
	        return videoGroup;
    	} catch(Exception e) {
    		// Other errors are posted to SbLogger and rethrown, and doPost wraps them in a
    		// ServletException.
    		SbLogger.postMessage( e );
    		throw e;
    		
    	}
    }
    
    /**
     * Builds a group holding the single video with the given video number.
     */
    public static VideoGroup createVideoGroupForVideo(String videoNumber) throws Exception {
    	try {
	        VideoGroup videoGroup = new VideoGroup("Search Results");
	        videoGroup.setGroupTitle("Video matching search");
	        videoGroup.setParentTitle(videoGroup.getGroupTitle());
	        
	        // Joins the video to its parent TOC row to get the subject along with every video
	        // column.
	        String sql = "select p.subject, v.* " +
	        		" from  TW_VIDEOS v, TW_TOC p" +
	        		" where p.id = v.parent_id " +
	        		" and video_number = ?";
	        
	        Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
	        PreparedStatement ps = null;
	        try {
	            ps = conn.prepareStatement(sql);
	            ps.setString(1, videoNumber);
	            ResultSet rs = ps.executeQuery();
	        		
	            // An unknown video number ends the request with an exception, which doPost turns
	            // into a ServletException.
	            if (!rs.next())
	            {
	                throw new Exception("No such video");
	            }
	
	            // Just one
	            int parentId = SbUtilities.getInt(rs.getString("parent_id"));
	            int setNumber = SbUtilities.getInt(rs.getString("set_number"));
	            String subject = rs.getString("subject");
	            String title = rs.getString("title");
	            String runTime = rs.getString("runtime");
	                    
	            videoGroup.addVideoSet(subject, title, parentId, setNumber, runTime);
	            // The group takes the video's own subject and title in place of the placeholder
	            // values set above.
	            videoGroup.setSubject(subject);
	            videoGroup.setGroupTitle(title);
	        }
	        finally {
	            if (ps != null) ps.close();
	        }
	
	        return videoGroup;
    	} catch(Exception e) {
    		SbLogger.postMessage( e );
    		throw e;
    	}
    }


	private VideoGroup createVideoGroupSamples() throws Exception {
    	try {
	        VideoGroup videoGroup = new VideoGroup("Free Sample Math Videos");
	        videoGroup.setGroupTitle("Free Video Samples");
	        videoGroup.setParentTitle("Belroria Sample Math Videos");
	        
	        // Samples are the videos whose vkey appears in TW_SAMPLES, ordered by sample id, each
	        // with the subject of its parent TOC row.
	        String sql = "select p.subject, t.* from TW_VIDEOS t,TW_SAMPLES s, TW_TOC p where"
						+" t.vkey = s.vkey"
						+" and p.id = t.parent_id"
						+" order by s.sid";
	        
	        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
	        		
	        // Rows are read by index up to the record set's total count; each one adds a set and
	        // posts its title to SbLogger.
	        for(int i=0;i<rs.getTotalRowCount();i++) {
	            SbRecordSetRow sr=rs.getRow(i);
	            
                videoGroup.addVideoSet(sr.getString("subject"), sr.getString("title"),
                									SbUtilities.getInt(sr.getString("parent_id")),
                									SbUtilities.getInt(sr.getString("set_number")),
                										sr.getString("runtime"));
                SbLogger.postMessage("+++ sample video title: " + sr.getString("title") );
            }
	        return videoGroup;
    	} catch(Exception e) {
    		SbLogger.postMessage( e );
    		throw e;
    	}
    }
}
