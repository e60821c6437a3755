/*
 * Replaces the stored help links of each file in a link set with a new list. processLinks opens
 * one connection and, for each reference link, builds the file path, deletes the file's existing
 * inmh_link rows of the set's type, then inserts one row per linked item. Deleting before
 * inserting means a rerun replaces a file's links instead of adding a second copy. An item's title
 * comes from the item itself or is looked up by link type, and items left without a title are
 * logged and skipped.
 */
package belroria.inmh.link;

import belroria.BelroRiaProperties;
import belroria.ProblemID;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class HelpReferenceLinkProcessor {
	
	/**
	 * Source of the link type, the optional file base and the reference links that processLinks
	 * walks.
	 */
	HelpReferenceLinks links;
	
	static Parser htmlParser = new Parser();
	
	public HelpReferenceLinkProcessor(HelpReferenceLinks helpReferences) {
		this.links = helpReferences;
	}
	
	public void processLinks() throws Exception
	{
		Connection conn=null;
		try {
			conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			
			// With file base "help" and file "a.html" the stored path is "help/a.html"; with no
			// base it is just "a.html".
			String fileBase = (links.getFileBase() != null)?links.getFileBase() + "/":"";
			for(HelpReferenceLink link: links.getReferenceLinks()) {
				String file = fileBase + link.getFile();
				// remove existing item links
				clearExistingLinks(conn, file, links.getType());

				// store new link items...
				addLinksFor(conn, file, links.getType(), link.getLinkedItems());
				
			}
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try { conn.close(); } catch(Exception e) {}
		}
	}
	
	
	/**
	 * The count against inmh_map only logs a warning for an unknown file; the delete runs either
	 * way.
	 */
	private void clearExistingLinks(Connection conn, String file, String type) throws Exception
	{
		PreparedStatement st = conn.prepareStatement("select count(*) from inmh_map where file = ?");
		try {
			st.setString(1, file);
			ResultSet rs = st.executeQuery();
			// A count query returns exactly one row, so next() is called without checking its
			// result.
			rs.next();
			if(rs.getInt(1) == 0) {
				SbLogger.postMessage("warning: File '" + file + "' does not not exist in inmh_map", "inmh");
			}
		} finally {
			st.close();
		}
		PreparedStatement del = conn.prepareStatement("delete from inmh_link where link_type = ? and file = ?");
		try {
			del.setString(1, type);
			del.setString(2, file);
			del.executeUpdate();
		} finally {
			del.close();
		}
	}
	
	/**
	 * One prepared statement serves every item: the file is bound on each pass, but the other
	 * three parameters are bound only when a title is found, so an item with an empty key or no
	 * title inserts nothing.
	 */
	private void addLinksFor(Connection conn, String file, String linkType, List<LinkedItem> linkItems) throws Exception
	{		
		PreparedStatement ps = conn.prepareStatement(
				"insert into inmh_link(file, link_type, link_key, link_title)values(?,?,?,?)");
		
		try {
			SbLogger.postMessage("File: " + file + " adding " + linkItems.size() + " linked items", "inmh");
		
			for(LinkedItem li: linkItems) {
				ps.setString(1, file);
		
				String key = li.getKey();
			
				if(key.length() == 0)
					continue;
			
				String resourceTitle = (li.getTitle() != null)?li.getTitle():getLinkResourceTitle(conn, linkType, key);
				// Example: key "123" with no title found is retried as "10123", and if that
				// succeeds the prefixed key is the one stored.
				if(resourceTitle == null && key.length() == 3) {
					// retry with a '10' prefix on the key
					key = "10" + key;
					resourceTitle = (li.getTitle() != null)?li.getTitle():getLinkResourceTitle(conn, linkType, key);
				}
				if(resourceTitle != null) {
					ps.setString(2, linkType);
					ps.setString(3, key);
					ps.setString(4, resourceTitle);
				
					int cnt = ps.executeUpdate();
					// An insert that reports zero rows is logged as a warning, not raised as an
					// error.
					if(cnt == 0) {
						SbLogger.postMessage("warning: not added: " + file + " " + li, "inmh");
					}
					
				} else {
					SbLogger.postMessage("Title is null: " + li + ", " + linkType + ", " + file);
				}
			}
		} finally {
			ps.close();
		}
	}
	
	/** Return the title for the given resource key/type
	 */
	
	private String getLinkResourceTitle(Connection conn, String type, String key) throws Exception
	{		
		if(type.equals("video")) {
			PreparedStatement st = conn.prepareStatement("select title from TW_VIDEOS where video_number = ?");
			try {
				st.setString(1, key);
				ResultSet rs = st.executeQuery();
				if(rs.next())
					return rs.getString(1);
			} finally {
				st.close();
			}
		} else if(type.equals("activity")) {
			// Activities need no lookup; key "7" gives "Math Game: 7".
			return String.format("Math Game: %s", key);
		} else if(type.equals("workbook")) {
			// look up the book section title
			ProblemID pidLike = new ProblemID(key);
			// The book is cut at the first "/" and the section at the first ".", then chapter and
			// section are turned into ints for the section title lookup.
			String textCode = pidLike.getBook().split("/")[0];			
			String chapter = pidLike.getChapter();
			String section = pidLike.getSection().split("\\.")[0];
			
			String title = GtBookTitleLookup.lookupTitle(conn, textCode, SbUtilities.getInt(chapter), SbUtilities.getInt(section));
			
			return title;
			
		} else if(type.equals("cmextra")) {
			// CM extras
			ProblemID pid = new ProblemID(key);
			return "Problem " + pid.getProblemNumber();
		}
		return null;
		
	}
	
	/**
	 * Returns the text of the first title tag the parser yields, or a message naming the file when
	 * there is none.
	 */
	protected  String getTitleContent(Parser htmlParser, String file) throws ParserException, IOException
	{
		String title = "";
		NodeList list = htmlParser.extractAllNodesThatMatch(new NodeClassFilter(TitleTag.class));
		if(list.size() == 0) {
			title = "No title found for '" + file + "'";
		} else {
			title = ((TitleTag)list.elementAt(0)).getTitle();
		}
		return title;
	}
}
