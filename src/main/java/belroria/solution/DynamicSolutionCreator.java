/*
 * Builds solution content for a problem GUID through a SolutionHTMLCreator set up with the
 * "template_tutor4" template set and a solution fragment file, and caches one SolutionParts per
 * GUID in a single shared instance. getSolutionData and getSolutionHtml both go through
 * getSolutionParts, so each GUID is rendered once; the HTML variant also rewrites image paths for
 * that problem. A static initializer registers a flush hook that drops the instance, so the next
 * getInstance call builds a fresh creator with an empty cache.
 */
package belroria.solution;

import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.inmh.writer.INeedMoreHelpResourceListWriter;
import belroria.solution.writer.SolutionHTMLCreator;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;

import java.util.HashMap;
import java.util.Map;

/** This is the new XML solution creation object which is using
 *  velocity for templating
 *
 */
public class DynamicSolutionCreator {
	
    private static DynamicSolutionCreator __instance;
    
	public static DynamicSolutionCreator getInstance() throws Exception {
	    if(__instance == null) {
	        __instance = new DynamicSolutionCreator();
	    }
		return __instance;
	}
	

	SolutionHTMLCreator creator;
	TutorProperties tutorProps = new TutorProperties();
	
	private DynamicSolutionCreator() throws Exception {
		creator = new SolutionHTMLCreatorIimplVelocity("template_tutor4", "/web/tutor/solution_fragment.html");
	}

	/** Get the solution data.
	 */
	public String getSolutionData(String guid) throws Exception {
		return getSolutionParts(guid).getData();
	}
	
	/** Get the full solution HTML suitable for putting inline on a page.
	 */
	public String getSolutionHtml(String guid) throws Exception {
		String html = getSolutionParts(guid).getMainHtml();
		
		// make image paths absolute
		ProblemID pid = new ProblemID(guid);
		// Relative image paths in the fragment are made absolute against the problem's "solutions"
		// directory.
		html = BelroRiaUtilities.makeAbsolutePaths(pid.getSolutionPath_DirOnly("solutions"), html);
		return html;
	}
	
	
	public String getSolutionInmh(String guid) throws Exception {
		String inmh = new INeedMoreHelpResourceListWriter().getHtml(guid);
		return inmh;
	}
	
	/**
	 * Keyed by GUID; entries are never removed one by one, only discarded with the whole instance
	 * when the flush hook clears it.
	 */
	Map<String,SolutionParts> parts = new HashMap<String, SolutionParts>();
	
	static {
		BelroriaFlusher.getInstance().addFlushable(
				new Flushable() {
					@Override
					public void flush() {
						DynamicSolutionCreator.__instance = null;
					}
				});
	}

	private SolutionParts getSolutionParts(String pid) throws Exception {
		
		SolutionParts sp = parts.get(pid);
		if(sp == null) {
			sp = creator.getSolutionHTML(tutorProps, pid);
			parts.put(pid, sp);
		}
		return sp;
	}
}
