/*
 * Answers lookups with plain strings and string arrays: the help items mapped to a solution guid,
 * index search hits rendered one by one through Velocity templates, and a filtered book search
 * over BOOKINFO returned as a JSON array of tagged strings. Each public method catches its own
 * exceptions and logs them, then returns an empty array or null instead of throwing. The book
 * search builds one parameterized WHERE clause and one list of bound values, then reuses both for
 * the title, publisher and author queries so all three lists reflect the same filter.
 */
package belroria.inmh;

import belroria.search.HMIndexSearcher;
import belroria.search.Hit;
import belroria.search.JSONArray;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateClassPathManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.logger.SbLogger;

public class DWRAccess {

    /**
     * Each entry joins the item's file and title with a colon, e.g. file "a.html" and title
     * "Ratios" give "a.html:Ratios". Any failure yields an empty array, not null.
     */
    public String[] getItems(String guid) {
        try {
            INeedMoreHelpItem[] hi = INeedMoreHelpManager.getInstance().getHelpItems(guid);
            String[] items = new String[hi.length];
            for (int i = 0; i < hi.length; i++) {
                items[i] = hi[i].getFile() + ":" + hi[i].getTitle();
            }
            return items;
        } catch (Exception e) {
            SbLogger.postMessage(e);
            return new String[0];
        }
    }

    /**
     * One template render per hit, so the result array has the same length and order as the index
     * hits. On failure it returns null, unlike getItems.
     */
    public String[] getSearchHits(String searchFor) {
        try {
            HMIndexSearcher hms = HMIndexSearcher.getInstance();

            Hit[] hit = hms.searchFor("inmh", searchFor);
            String[] ret = new String[hit.length];

            VelocityTemplateClassPathManager vtm = VelocityTemplateClassPathManager.getInstance();

            // The map is reused across iterations; the "hit" key is overwritten each time, so each
            // render sees only the current hit.
            Map map = new HashMap<Object, Object>();
            for (int i = 0; i < hit.length; i++) {
                map.put("hit", hit[i]);
                ret[i] = vtm.processTemplate("belroria/resources/velocity/inmh_hits_dwr.vm", map);
            }
            return ret;
        } catch (Exception e) {
            SbLogger.postMessage(e);
            return null;
        }
    }
    
    /**
     * A null or empty term returns an empty array before the index is touched. Otherwise the term
     * gets a trailing "*" and is searched in the "book" index, and each hit is rendered with the
     * book template.
     */
    public String[] getSearchHitsBooks(String searchFor) {
        try {
            if(searchFor == null || searchFor.length() == 0 ) {
                return new String[0];
            }
            if(searchFor != null && searchFor.length() > 0) {
                // For example "alg" is sent to the searcher as "alg*".
                searchFor += "*";
            }
            HMIndexSearcher hms = HMIndexSearcher.getInstance();

            Hit[] hit = hms.searchFor("book", searchFor);
            String[] ret = new String[hit.length];

            VelocityTemplateClassPathManager vtm = VelocityTemplateClassPathManager.getInstance();

            Map map = new HashMap<Object, Object>();
            for (int i = 0; i < hit.length; i++) {
                map.put("hit", hit[i]);
                ret[i] = vtm.processTemplate("belroria/resources/velocity/book_hits_dwr.vm", map);
            }
            return ret;
        } catch (Exception e) {
            SbLogger.postMessage(e);
            return null;
        }
    }

    /**
     * Filter values that start with "--" count as no selection and become empty. Only title is
     * checked for null; a null cat, publisher or author throws inside the try, so the method logs
     * it and returns null. The result is a JSON array whose first entry is always "T|" plus the
     * concatenated title HTML; when allData is set it is followed by one "P|publisher" entry per
     * distinct publisher and one "A|author" entry per distinct author, e.g.
     * ["T|<div>..</div>","P|Acme","A|Smith"].
     */
    public String getSearchBooks(boolean allData, String cat, String title, String publisher, String author) {
        Connection conn = null;
        try {

            
            conn = HMConnectionPool.getConnection();
            PreparedStatement stmt = null;
            
            cat = cat.startsWith("--")?"":cat;
            title = title ==null || title.startsWith("--")?"":title;
            publisher = publisher.startsWith("--")?"":publisher;
            author = author.startsWith("--")?"":author;
                 
            // values bound to the '?' placeholders of sqlWhere, in order
            List<String> whereParams = new ArrayList<String>();
            String sqlFrom = " FROM BOOKINFO ";
            // Category is always filtered, even when empty: a "--" category becomes "" and matches
            // only rows whose category is ''. The imagefile condition keeps rows with a non-empty
            // image file name.
            String sqlWhere = " where category = ? AND imagefile > ''";
            // The category value is added first because its '?' comes first; every later value is
            // appended in the same order its clause is appended.
            whereParams.add(cat);

            if (publisher.length() > 0) {
                sqlWhere += " and   publisher = ?";
                whereParams.add(publisher);
            }
            if (title.length() > 0) {
                sqlWhere += " and   textname = ?";
                whereParams.add(title);
            }
            if (author.length() > 0) {
                sqlWhere += " and   author = ?";
                whereParams.add(author);
            }

            String sqlOrder = " order by loadorder";

            ResultSet rs;
            
            // setup title data render
            String sqlTitle = "select distinct textcode, textname, imagefile " + sqlFrom + sqlWhere + sqlOrder;
            stmt = prepareSearch(conn, sqlTitle, whereParams);
            rs = stmt.executeQuery();

            List listData = new ArrayList();

            Map map = new HashMap<Object, Object>();
            VelocityTemplateClassPathManager vm = VelocityTemplateClassPathManager.getInstance();
            String titleDivHtml = "";
            // All matching titles are rendered into one HTML string; with no rows the entry is
            // just "T|".
            while (rs.next()) {
                map.put("textcode", rs.getString("textcode"));
                map.put("textname", rs.getString("textname"));
                map.put("imagefile", rs.getString("imagefile"));
                String html = vm.processTemplate("belroria/resources/velocity/book_search_title.vm", map);
                titleDivHtml += html;
            }
            listData.add("T|" + titleDivHtml);
            

            // The publisher and author lists use the same WHERE clause and parameters as the title
            // query, so they only offer values that occur under the current filter.
            if (allData) {
                String sqlPublisher = "select distinct publisher " + sqlFrom + sqlWhere + sqlOrder;
                stmt = prepareSearch(conn, sqlPublisher, whereParams);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    listData.add("P|" + rs.getString("publisher"));
                }

                String sqlAuthor = "select distinct author " + sqlFrom + sqlWhere + sqlOrder;
                stmt = prepareSearch(conn, sqlAuthor, whereParams);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    listData.add("A|" + rs.getString("author"));
                }

            } 
            
            return new JSONArray(listData).toString();
        } catch (Exception e) {
            SbLogger.postMessage(e);
            return null;
        } finally {
            try {
                // The connection is closed here on every path; any exception from close is
                // ignored, including the one raised when the pool call failed and conn is still
                // null.
                conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds the values in list order to placeholders 1..n, so the list order must match the order
     * of '?' in sql.
     */
    private PreparedStatement prepareSearch(Connection conn, String sql, List<String> params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, params.get(i));
        }
        return ps;
    }

    /**
     * Returns the title HTML plus the publisher and author lists.
     */
    public String getSearchBooksAllData(String cat, String title, String publisher, String author) {
        return getSearchBooks(true, cat, title, publisher, author);
    }

    /**
     * Returns only the "T|" title entry.
     */
    public String getSearchBooksTitlesOnly(String cat, String title, String publisher, String author) {
        return getSearchBooks(false, cat, title, publisher, author);
    }
}
