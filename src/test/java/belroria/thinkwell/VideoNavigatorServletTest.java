/*
 * Drives VideoNavigatorServlet.service through a proxied GET request and checks which JSP it
 * forwards to and which VideoGroup it stores as "videoGroup". setUp loads the sample videos before
 * each test. tearDown resets the properties and flushes the index searcher, which testSearch
 * points at its own index folder. navigate records request attributes and the dispatcher path in
 * two fields that every call resets, so assertions always read the latest call.
 */
package belroria.thinkwell;

import belroria.BelroRiaProperties;
import belroria.ServletProxies;
import belroria.search.HMIndexSearcher;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;

public class VideoNavigatorServletTest extends TestCase {

	/**
	 * Attributes the servlet set in the latest navigate call; the tests read "videoGroup" and
	 * "play" from it.
	 */
	Map<String, Object> _attributes;
	/**
	 * Path passed to getRequestDispatcher in the latest call, or null if the servlet asked for
	 * none, as the error cases require.
	 */
	String _forward;

	protected void setUp() throws Exception {
		VideoRows.load();
	}

	protected void tearDown() throws Exception {
		BelroRiaProperties.getNewInstance();
		HMIndexSearcher.flush();
	}

	/** runs the servlet on the path with the query's parameters; answers the group it set */
	private VideoGroup navigate(final String servletPath, final String pathInfo, String query) throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		// The limit 2 keeps any further "=" inside the value; a pair with no "=" throws.
		for (String pair : query.split("&"))
			params.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
		_attributes = new HashMap<String, Object>();
		_forward = null;
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] args) {
						String n = m.getName();
						// HttpServlet.service picks the handler from getMethod, so answering GET
						// routes the call to the servlet's GET handling.
						if (n.equals("getMethod"))
							return "GET";
						if (n.equals("getServletPath"))
							return servletPath;
						if (n.equals("getPathInfo"))
							return pathInfo;
						if (n.equals("getParameter"))
							return params.get(args[0]);
						if (n.equals("setAttribute"))
							_attributes.put((String) args[0], args[1]);
						if (n.equals("getRequestDispatcher")) {
							_forward = (String) args[0];
							// The dispatcher proxy records nothing; only the path that was asked
							// for is checked.
							return ServletProxies.create(RequestDispatcher.class, new HashMap<String, Object>());
						}
						return null;
					}
				});
		new VideoNavigatorServlet().service(request, ServletProxies.create(HttpServletResponse.class, new HashMap<String, Object>()));
		return (VideoGroup) _attributes.get("videoGroup");
	}

	public void testLevel2Group() throws Exception {
		// no type and no search: level_2; the offline set 2 is left out
		VideoGroup g = navigate("/VideoNavigatorServlet", null, "subject=Algebra 1&section=Linear Equations&group=Graphing Lines");
		assertEquals("/videos/video_navigator.jsp", _forward);
		assertEquals("Slope of a Line:10104", VideoRows.sets(g));
		assertFalse(g.isSearchResults());
	}

	public void testViewByNameAndNumber() throws Exception {
		// The path info names the video by its slug; popup=true selects the popup JSP and sets
		// play to "0".
		VideoGroup g = navigate("/video-help", "/what-is-a-limit", "popup=true");
		assertEquals("/videos/video_navigator_popup.jsp", _forward);
		assertEquals("0", _attributes.get("play"));
		// a calculus set keeps every part, numbered
		assertEquals("What Is a Limit?:10111_1,10112_2", VideoRows.sets(g));
		assertEquals("Calculus", g.getSubject());

		// type=view with a part number gives the set that holds it, whose run time comes from the
		// sample rows.
		g = navigate("/VideoNavigatorServlet", null, "type=view&video=10104");
		assertEquals("/videos/video_navigator.jsp", _forward);
		assertEquals("6:00", g.getVideoSets().get(0).getRunTime());
	}

	public void testSamples() throws Exception {
		assertEquals("Slope of a Line:10104 What Is a Limit?:10111_1,10112_2", VideoRows.sets(navigate("/VideoNavigatorServlet", null, "type=samples")));
	}

	public void testSearch() throws Exception {
		File dir = new File("target/video-test-index");
		// Points the text index at a folder under target and flushes the searcher so the new path
		// takes effect; tearDown restores both.
		BelroRiaProperties.getNewInstance("textindex.directory=" + dir.getPath());
		HMIndexSearcher.flush();
		// Clears index files from an earlier run so the first search finds no index; listFiles
		// gives null when the folder does not exist, which the loop guard allows for.
		File[] old = new File(dir, "video").listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		// no index yet: no videos found
		assertEquals("", VideoRows.sets(navigate("/VideoNavigatorServlet", null, "search=limit")));

		// create=true replaces any index at that path; fields are stored but not indexed, and only
		// "content" is analyzed, so searches match on content alone.
		IndexWriter w = new IndexWriter(new File(dir, "video").getPath(), new SnowballAnalyzer("English"), true, IndexWriter.MaxFieldLength.UNLIMITED);
		for (String[] v : new String[][] { { "What Is a Limit?", "112", "limits of a function" }, { "What Is a Limit?", "112", "one-sided limit" },
				{ "Slope of a Line", "103", "slope" } }) {
			Document d = new Document();
			for (String[] f : new String[][] { { "type", "video" }, { "title", v[0] }, { "subject", v[1].equals("112") ? "Calculus" : "Algebra 1" },
					{ "set_number", "1" }, { "parent_id", v[1] }, { "runtime", "7:30" } })
				d.add(new Field(f[0], f[1], Field.Store.YES, Field.Index.NO));
			d.add(new Field("content", v[2], Field.Store.NO, Field.Index.ANALYZED));
			w.addDocument(d);
		}
		w.close();
		// both parts of the set are found, one set is shown
		VideoGroup g = navigate("/VideoNavigatorServlet", null, "type=search&search=limits");
		assertEquals("What Is a Limit?:10111_1,10112_2", VideoRows.sets(g));
		assertTrue(g.isSearchResults());
	}

	public void testErrors() throws Exception {
		// Every request, all with the path info /no-such-video, must end in a ServletException
		// before any dispatcher is asked for.
		for (String[] r : new String[][] { { "/VideoNavigatorServlet", "type=level_2&subject=Algebra 1&group=Graphing Lines" },
				{ "/VideoNavigatorServlet", "type=list" }, { "/VideoNavigatorServlet", "type=view&video=99999" }, { "/video-help", "popup=false" } }) {
			try {
				navigate(r[0], "/no-such-video", r[1]);
				fail(r[1]);
			} catch (ServletException e) {
				assertNull(_forward);
			}
		}
	}
}
