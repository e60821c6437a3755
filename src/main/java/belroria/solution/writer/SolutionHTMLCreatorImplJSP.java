/*
 * Produces solution HTML by fetching a page from the web server, built from the home URI, the
 * tutor page path and the GUID as the index parameter. It holds only the two names, close does
 * nothing and getSolutionHTMLData always returns null.
 */
package belroria.solution.writer;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.solution.SolutionParts;

import sb.util.SbUtilities;

public class SolutionHTMLCreatorImplJSP implements SolutionHTMLCreator {

    String _solutionTemplate;
    String _tutor;
    
    public SolutionHTMLCreatorImplJSP() throws BelroRiaException {
    	// Default solution template name and tutor page path.
    	this("template", "tutor2/tutor.jsp");	
    }
    
    public SolutionHTMLCreatorImplJSP(String solutionTemplate, String tutor)
            throws BelroRiaException {
        try {
            _solutionTemplate = solutionTemplate;
            _tutor = tutor;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not initialize JSP template reader");
        }
    }

    public void close() {
    }

    
	@Override
	public SolutionParts getSolutionHTML(TutorProperties tutorProps, String guid) throws BelroRiaException {
        try {            
			String sUrl = BelroRiaProperties.getInstance().getBelroRiaHomeURI();
			sUrl += _tutor + "?index=" + guid;
			
			SolutionParts sp = new SolutionParts();
			// Only the main HTML is set; the data part is left unset.
			sp.setMainHtml(SbUtilities.getResourceFromWebServer(sUrl));
			return sp;
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch (Exception e) {
            throw new BelroRiaException(e, "Could not get solution HTML");
        }
    }

	public String getSolutionHTMLData(TutorProperties tutorProps, String guid) throws BelroRiaException {
		return null;
	}
}
