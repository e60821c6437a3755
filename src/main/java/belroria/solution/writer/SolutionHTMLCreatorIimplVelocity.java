/*
 * Renders a solution, looked up by GUID, through Velocity templates into main HTML and optional
 * data text. The constructor points one engine at either a configured directory or the classpath,
 * sets a matching path prefix, may preload a tutor template, and seeds one shared context with
 * head and foot HTML derived from the solution template name. getSolutionHTML loads the solution,
 * then processSolution and, when a data template is named, processSolutionData each fill that same
 * context through getContext and merge a template into a string. Both process methods are
 * synchronized because they change the cached template and the shared context.
 */
package belroria.solution.writer;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.help.HelpGroup;
import belroria.help.HelpManager;
import belroria.solution.Solution;
import belroria.solution.SolutionParts;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Create tutor solutions that use VelocityContext
 *
 */
public class SolutionHTMLCreatorIimplVelocity implements
        SolutionHTMLCreator {
    VelocityEngine _velEngine;
    /**
     * One context reused by every render; getContext writes into it, so a key that a later
     * solution does not set keeps its earlier value, such as problemStatementFigure when a
     * solution has no statement of its own.
     */
    VelocityContext _velContext;

    /**
     * Cached tutor template, reloaded by processSolution when its name differs from the requested
     * tutor.
     */
    Template _tutorVelocityTemplate;
    
    String _solutionTemplate;
    
    /**
     * Prefix put before every template name: empty for directory loading,
     * "belroria/resources/velocity/" for classpath loading.
     */
    String _templatePath;
    
    Logger _logger = LoggerFactory.getLogger(SolutionHTMLCreatorIimplVelocity.class);
    
    Solution _TEST_SOLUTION;
    
    public SolutionHTMLCreatorIimplVelocity(String solutionStepTemplate, String tutorTemplate)
            throws BelroRiaException {
        try {
            _solutionTemplate = solutionStepTemplate;
            
            _velEngine = new VelocityEngine();
            // Makes the #foreach loop counter start at 0 instead of Velocity's default of 1.
            _velEngine.setProperty("directive.foreach.counter.initial.value", new Integer(0));
            
            String velocityLoadDir = BelroRiaProperties.getInstance().getVelocityTemplateDir();
            
            // A null or empty setting falls back to classpath loading.
            if (velocityLoadDir != null && velocityLoadDir.length() > 0) {
            	File loadDir = new File(velocityLoadDir);
            	// The exception thrown here is caught below and wrapped again as an initialization
            	// failure.
            	if (!loadDir.exists())
            		throw new BelroRiaException(
            				"'velocity.load.dir' property points to non existent directory '" + velocityLoadDir + "'");
            	
            	_logger.info("Using '" + velocityLoadDir + "' for velocity templates");
            	_velEngine.setProperty("file.resource.loader.class","org.apache.velocity.runtime.resource.loader.FileResourceLoader");
            	_velEngine.setProperty("file.resource.loader.path", velocityLoadDir);
            	
            	_templatePath = ""; // is there because default is belroria/resources/velocity/
            }
            else {
            	_logger.info("Using Java classpath for velocity templates");

                _velEngine.setProperty("file.resource.loader.class",
                "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");            
                _templatePath = "belroria/resources/velocity/";
            }
            
            // init must follow all setProperty calls and come before any getTemplate.
            _velEngine.init();
            // With a null tutor template nothing is cached, so the first processSolution call
            // loads one.
            if (tutorTemplate != null) {
            	_tutorVelocityTemplate = _velEngine.getTemplate(_templatePath + tutorTemplate);
            }
                                  
            _velContext = new VelocityContext();
            // These four values are computed once from the solution template name and stay in the
            // shared context for every render.
            _velContext.put("solutionEscapeHTML", Solution.getSolutionHeadEscapedHTML(_solutionTemplate));
            _velContext.put("solutionFootEscapedHTML_withMoreSteps", Solution.getSolutionFootEscapedHTML_withMoreSteps(_solutionTemplate));
            _velContext.put("solutionFootEscapedHTML_lastStep", Solution.getSolutionFootEscapedHTML_lastStep(_solutionTemplate));
            _velContext.put("endOfSolutionEscapedHTML", Solution.getEndOfSolutionEscapedHTML(_solutionTemplate));
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not initialize velocity template reader");
        }
    }

    public void close() {
        try {
            _velEngine = null;
        } catch (Exception e) {
            _logger.info(e.getMessage(), e);
        }
    }

    @Override
    public SolutionParts getSolutionHTML(TutorProperties tutorProps, String guid) throws BelroRiaException {
    	
    	try {
    		
    	     SolutionParts parts = new SolutionParts();
                 
    		 Solution solution = SolutionManager.getSolution(guid, tutorProps.getTemplate(), false);
    		 String pstr = processSolution(tutorProps, solution);
    		 
    		 parts.setMainHtml(pstr);
    		 
    		 // Data is rendered only when the properties name a data template; otherwise the
    		 // returned parts carry main HTML alone.
    		 if (tutorProps.getTutorData() != null) {
    		    String data = processSolutionData(tutorProps, solution);
    		    parts.setData(data);
    		 }
    		 	 
    		 return parts;
    	}
    	catch(BelroRiaException hme) {
    	    // Rethrown unchanged so callers still see specific subtypes such as not-found; any
    	    // other exception is wrapped.
    	    throw hme;
    	}
        catch (Exception e) {
            throw new BelroRiaException(e, "Could not get solution HTML");
        }
    }
    
    public synchronized String processSolution(TutorProperties props, Solution solution) throws Exception {
    	// Loads the tutor template when none is cached or the cached name differs from the one
    	// requested.
    	if (_tutorVelocityTemplate == null || !_tutorVelocityTemplate.getName().equals(props.getTutor())) {
    		System.out.println("LOADING TEMPLATE: "  + _templatePath + props.getTutor());
    		_tutorVelocityTemplate = _velEngine.getTemplate(_templatePath + props.getTutor());
    	}
    	// The returned context is the shared field, so the merge sees every key set for earlier
    	// solutions too.
    	VelocityContext context = getContext(props, solution);
    	StringWriter writer = new StringWriter();
    	_tutorVelocityTemplate.merge(context, writer);
    	String templateString = writer.toString();    	
    	return templateString;
    }
    
    public synchronized String processSolutionData(TutorProperties props, Solution solution) throws Exception {
        // The data template is fetched from the engine on each call rather than cached in a field.
        Template localTutorVelocityTemplate = _velEngine.getTemplate(_templatePath + props.getTutorData());
        VelocityContext context = getContext(props, solution);
        StringWriter writer = new StringWriter();
        localTutorVelocityTemplate.merge(context, writer);
        String templateString = writer.toString();        
        return templateString;
    }
    
    private VelocityContext getContext(TutorProperties tutorProps, Solution solution ) throws Exception {
    	
    	// Not a copy: every put below changes the shared context.
    	VelocityContext context = _velContext;
		String definition = solution.getLabel();
		
		
		context.put("solution",solution);
		String probStatement = solution.getStatement();
		// A solution with its own statement also supplies its figure; otherwise the statement
		// comes from the tutor properties and the figure key is left as it was.
		if(probStatement != null) {
			context.put("problemStatement",probStatement);
			context.put("problemStatementFigure",solution.getStatementFigure());
		}
		else 
			context.put("problemStatement",tutorProps.getProblemStatement());
		
		context.put("problemIndex",solution.getGUID());
		
		String siu = null;
		if (tutorProps.isUseHttpBase()) {
			String server = BelroRiaProperties.getInstance().getBelroRiaHomeURI();
			URL url = new URL(new URL(server),solution.getSolutionImagesURI());
			siu = url.toString();
		}
		
		context.put("sourceImageURI",siu);
		context.put("problemDef",definition);
		context.put("title","Belroria Tutor: " + definition);

		// Always an empty string.
		context.put("indexPage","");

		// Uses this GUID's help group or a default group.
		HelpGroup helpGroup = HelpManager.getTutorIndexHelp().getGroupOrDefault(solution.getGUID());
		context.put("helpHtml",helpGroup.getHtml());
		
		context.put("tutorSideFrame",tutorProps.getTutorSideFrame());
		
		BookInfo bi = BookInfoManager.getInstance().getBookInfo(solution.getID().getBook());
		context.put("bookInfo", bi);
		context.put("category",bi.getDefaultCategory());

		// link to the static book index page, page number zero padded to 5 digits
		String page = "00000" + solution.getID().getPage();
		page = page.substring(page.length()-5);
		// Gives a path like dir/abc/page_00042.html, with the text code lowercased.
		String link = BelroRiaProperties.getInstance().getStaticBookIndexesDir() + "/" + bi.getTextCode().toLowerCase() + "/page_" + page + ".html";
		context.put("indexUrl", link);		
    	
		return context;
    }
}
