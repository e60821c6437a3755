/*
 * Turns solution XML into Solution objects: parseXML reads each <problem> element, builds its
 * ProblemID and inputter from the <identification> and optional <statement> children, then hands
 * every <stepunit> child to the create factory. The factory picks a Hint, Step, ProofStep or
 * Question from the unit's first child element. Step-unit, guess and response text goes through
 * one chain: cleanUpText, token replacement against the solution's SolutionResources, then HTML
 * post-processing with the solution path. The SAX builder and the post-processor are static and
 * shared by all calls. Any failure that is not a BelroRiaException is wrapped in one, so callers
 * catch a single exception type.
 */
package belroria.solution;

import belroria.Figure;
import belroria.Guess;
import belroria.Hint;
import belroria.BelroRiaException;
import belroria.BelroRiaTokenReplacements;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.ProblemInputter;
import belroria.ProofStep;
import belroria.Question;
import belroria.Step;
import belroria.StepUnit;
import belroria.solution.stepunit.ProblemStatementUnit;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbTestImpl;
import sb.util.SbUtilities;

/**
 * Implements SbTestImpl so that doTest can run the parser on a file named from a GUI.
 */
public class SolutionParser implements SbTestImpl {
	
    /**
     * Created on the first parseXML call and reused afterward, so the entity feature is set only
     * once.
     */
    static SAXBuilder __builder;
    
    /**
     * Shared by parseXML and create for every HTML post-processing step.
     */
    static SolutionPostProcess _solutionPostProcess = new SolutionPostProcess();

    
    /** Parse solution XML into Solution objects, one per <problem>
     */
	public static Solution[] parseXML(String sXML, String sTemplateDirectory, String solutionPath) throws BelroRiaException
    {
        try
        {
            // instantiate a __builder if needed
            if (__builder == null) {
                __builder = new SAXBuilder();
                // do not resolve external entities
                __builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            }
                        
            // The whole XML arrives as one string; malformed input throws from build and is
            // wrapped by the final catch.
            Document doc = __builder.build(new StringReader(sXML));            
            Element rootElement = doc.getRootElement();
            
            List<Solution> listSolutions = new ArrayList<Solution>();
                        
            // Only direct <problem> children of the root are read; XML with none is rejected
            // rather than yielding an empty array.
            List eleList = rootElement.getChildren("problem");
            int iTotalProblems = eleList.size();
            if (iTotalProblems == 0)
                throw new BelroRiaException("No <problem> elements defined in XML");
            
            // Scan thru <problem> level
            for (int iProblem = 0; iProblem < iTotalProblems; iProblem++) {                                
                Element eleProblem = (Element) eleList.get(iProblem);
                
                // get compiler version from the second line of the XML
                String compilerVersion = SbUtilities.getToken(sXML, 2, "\n");
                // Everything after the word "version" is kept, minus a closing comment marker: a
                // second line of <!-- built with version X --> gives "X". If the word is absent,
                // the whole second line is used as it stands.
                String [] p = compilerVersion.split("version");
                    
                if(p.length > 1) {
                	compilerVersion = p[1];
                	compilerVersion  = compilerVersion.replace("-->","").trim();
                }
                    

                //  Extract 'InputterID'
                String sCreator = eleProblem.getAttributeValue("createdby",compilerVersion);
                // sCreator was read with the compiler version as its default, so a problem without
                // createdby gets that version as its creator as well.
                ProblemInputter inputter = new ProblemInputter(sCreator, compilerVersion);
                
                // Extract ProbId
                Element eleId = eleProblem.getChild("identification");
                // The <identification> element is required: if it is missing, eleId is null and
                // the resulting NullPointerException becomes a generic parse error. Missing
                // attributes stay null through trimIfNotNull.
                String sBook = trimIfNotNull(eleId.getAttributeValue("book"));
                String sChapter = trimIfNotNull(eleId.getAttributeValue("chapter"));
                String sSection = trimIfNotNull(eleId.getAttributeValue("section"));
                String sProbNumber = trimIfNotNull(eleId.getAttributeValue("problemnumber"));
                String sProblemSet = trimIfNotNull(eleId.getAttributeValue("set"));
                int iPageNumber = SbUtilities.getInt(eleId.getAttributeValue("page"));
                
                // A page value that parses to zero aborts the whole parse, not just this problem.
                if (iPageNumber == 0) {
                    throw new BelroRiaException("Page number is zero (compiler bug?)");
                }
                
                String sProblemStatement = "", sProblemStatementFigure="";
                
                // Optional, may be missing
                Element eleStat = eleProblem.getChild("statement"); 
                // Created before the statement is processed, so token replacement in the statement
                // and later in every step unit shares one resource set, which is then attached to
                // the solution.
                SolutionResources solutionResources = new SolutionResources();

                if (eleStat != null) {
                   // The statement is rendered to HTML first, then its tokens are replaced, then
                   // it is post-processed; its figure attribute is stored raw. Both values stay
                   // empty strings when <statement> is absent.
                   sProblemStatement = processStatement(eleStat);
                   sProblemStatement = BelroRiaTokenReplacements.doReplacements(solutionResources,sProblemStatement);
                                  
                   sProblemStatement = _solutionPostProcess.processHTML(sProblemStatement, solutionPath);
                   sProblemStatementFigure = eleStat.getAttributeValue("figure");
                }
                
                ProblemID probId = new ProblemID(sBook, sChapter, sSection, sProbNumber, sProblemSet, iPageNumber, 
                		sProblemStatement, sProblemStatementFigure);
                Solution solution = new Solution(probId , inputter);
                solution.setSolutionResources(solutionResources);
                solution.setTemplateDirectory(sTemplateDirectory);
                // The solution is listed before its units are parsed; a failing unit still aborts
                // the whole call, so no partial array is returned.
                listSolutions.add(solution);

                // Scan thru <stepunit> elements
                List<Element> listUnits = eleProblem.getChildren();
                // This counts every child element, including <identification> and <statement>; the
                // loop below skips children that are not stepunit.
                int iTotalUnits = listUnits.size();
                if (iTotalUnits == 0) {
                    throw new BelroRiaException("No stepunit elements found for solution: " + probId.toString());                
                }
                
                int stepUnitCount=0;
                int realSteps=0;
                
                for (int iUnit = 0; iUnit < iTotalUnits; iUnit++) {
                    Element stepEle = listUnits.get(iUnit);
                    if (stepEle.getName().equals("stepunit")) {
                    	StepUnit stepUnit = create(solution, stepEle, solutionPath);
                    	stepUnit.setRealStepNum(realSteps);
                    	// Step units alternate roles: even positions get role 1 and odd positions
                    	// role 2, and realSteps advances after each odd one, so each pair shares a
                    	// real step number. Units 0, 1, 2, 3 get numbers 0, 0, 1, 1 and roles 1,
                    	// 2, 1, 2.
                    	if(stepUnitCount%2==0) {
                    		stepUnit.setRole(1);
                    	} else {
                    		stepUnit.setRole(2);
                    		realSteps++;
                    	}
                 
                    	stepUnitCount++;
                        solution.addStepUnit( stepUnit);
                    }
                }
                
            }
            
            Solution[] solutions = listSolutions.toArray(new Solution[listSolutions.size()]);            
            
            return solutions;
        } catch (BelroRiaException e) {
            throw e;
        } catch (Exception e) {
            // Wraps anything else, such as JDOM parse errors or null-pointer failures from missing
            // elements, and keeps the cause.
            throw new BelroRiaException(e, "Error parsing solution: " + e.getMessage());
        }
    }

    /**
     * Lets optional attributes pass through as null while trimming the ones that are present.
     */
    public static String trimIfNotNull(String s) {
        if (s != null) {
            return s.trim();
        }
        return null;
    }


    /** Factory for creating <StepUnit> Hint/Step/ProofStep/Question
     * 
     */
    public synchronized static StepUnit create( Solution solution, Element element, 
    		String solutionPath) throws BelroRiaException
    {
        // sType stays null until the unit's first child is read, so an error raised before that
        // point reports the type as 'null'.
        String sStepUnitText=null, sType=null;
        
        try {
            StepUnit unit = null;
            
            // get element type (hint, step, etc)
            List kids = element.getChildren();
            // A stepunit with no child element is rejected. Only the first child decides the type,
            // and for proofstep the second child carries the justification.
            if (kids.size() == 0) {
                throw new BelroRiaException("no step unit found");
            }
            
            Element eleUnit = (Element)kids.get(0);
            
            // get StepUnit text and replace any tokens with values
            sStepUnitText = eleUnit.getText();            
            // Hint, step and question text share this cleanup, token replacement and HTML
            // processing before the type is known.
            sStepUnitText = cleanUpText(sStepUnitText);
            
            sStepUnitText = BelroRiaTokenReplacements.doReplacements(solution.getSolutionResources(), sStepUnitText);
            sStepUnitText = _solutionPostProcess.processHTML(sStepUnitText, solutionPath);
            
            // Create proper StepUnit instance
            sType = eleUnit.getName();                        
            if (sType.equals("hint")) {
                String sHintText = sStepUnitText;
                unit = new Hint(solution, sHintText);
            }
            else if (sType.equals("step")) {
                String sStepText = sStepUnitText;
                unit = new Step(solution, sStepText);
            }
            else if (sType.equals("proofstep")) {
                String sPostulateText = sStepUnitText;
                String sPostNumber = eleUnit.getAttributeValue("number");
                
                // expecting 2 elements: proofstep/justification
                if (kids.size() < 2) {
                    throw new BelroRiaException("stepunit/proofstep does not have sibling with justication");
                }
                
                // The justification is looked up under the second child element of the stepunit,
                // not under the proofstep itself. Its text is HTML-processed but neither cleaned
                // nor token-replaced.
                Element eleChildStep = (Element) kids.get(1);
                if (eleChildStep == null)
                    throw new BelroRiaException("No stepunit/justification found under proofstep");
                
                Element eleJust = eleChildStep.getChild("justification");
                if (eleJust == null)
                    throw new BelroRiaException("ProofStep without 'justification'");
                String sJustification = eleJust.getText();
                sJustification = _solutionPostProcess.processHTML(sJustification, solutionPath);
                unit = new ProofStep(solution, sPostulateText, sPostNumber, sJustification);
            }
            else if (sType.equals("question")) {
                String sQuestionText = sStepUnitText;
                
                // JDOM getText returns only the element's own text, so the text of nested <guess>
                // elements does not enter the question text.
                Question question = new Question(solution,sQuestionText);
                
                // Get Guesses
                List<Element> nlGuesses = eleUnit.getChildren("guess");
                
                int iGuessCount = nlGuesses.size();
                if (iGuessCount == 0) {
                    throw new BelroRiaException("No guesses have been defined for question: " + sQuestionText);                
                }
                
                // Each guess becomes a Guess in document order; its text is cleaned,
                // token-replaced and HTML-processed. Its <response> child gets the same treatment,
                // and its images are also made absolute against the solution's image URI. A guess
                // without <response> fails with a NullPointerException, which the factory wraps.
                for (Element eleGuess : nlGuesses) {
                    String guessText = cleanUpText(eleGuess.getText());
                    String sGuess = BelroRiaTokenReplacements.doReplacements(solution.getSolutionResources(), guessText);                
                    sGuess = _solutionPostProcess.processHTML(sGuess, solutionPath);
                    
                    Element eleResponse = eleGuess.getChild("response");
                    String sResponse = cleanUpText(eleResponse.getText());
                    sResponse = BelroRiaTokenReplacements.doReplacements(solution.getSolutionResources(), sResponse);
                    sResponse = _solutionPostProcess.processHTML(sResponse, solutionPath);
                    sResponse = _solutionPostProcess.processHTML_SolutionImagesAbsolute(sResponse, solution.getSolutionImagesURI(), solutionPath);
                    // correct is read through BelroRiaUtilities.getBoolean, so the spellings it
                    // accepts follow that helper.
                    boolean bCorrect = BelroRiaUtilities.getBoolean(eleGuess.getAttributeValue("correct"));
                    Guess guess = new Guess(solution, sGuess, sResponse, bCorrect);
                    question.addGuess(guess);
                }
                unit = question;
            }
            else {
                throw new BelroRiaException("Unknown StepUnit type: " + sType);
            }
            
            // Check for optional 'figure'
            String sFigure = eleUnit.getAttributeValue("figure");
            // The figure attribute is optional on any unit type; an empty value adds no Figure.
            if (sFigure != null && sFigure.length() > 0) {                
        	unit.addFigure(new Figure(sFigure));
            }
                        
            return unit;
            
        } catch (BelroRiaException he) {            
            // The parser's own exceptions pass through unchanged so that their messages are kept.
            throw he;
        } catch (Exception e) {            
            throw new BelroRiaException(e, "Error creating StepUnit '" + sType +"' in factory");
        }
    }
    
    /** Clean raw XML and remove any NON-BREAKING-SPACE's
     */
    static public String cleanUpText(String s) {
    	
    	// null is returned as null, and input that is only whitespace comes back as the empty
    	// string.
    	if(s == null) {
    		return s;
    	}
    	
    	// trim step
    	s = s.trim();
    	
    	// skip empty
    	if(s.length() == 0) {
    		return s;
    	}
    	
    	String [] ws = null;
    	
    	// kludge for NON-BREAKABLE-SPACE chars
    	StringBuffer sb = new StringBuffer();
    	// String.trim removes only characters up to U+0020, so a leading non-breaking space (160)
    	// survives it. Only the first character is checked for one.
    	char c = s.charAt(0);
    	int x = c;
    	
    	if(x == 160) {
    		SbLogger.postMessage("solutionXML contains NON-BREAKING-SPACE (160)","debug");

    		StringBuffer si = new StringBuffer();
    		si.append(c);

    		ws = s.split(si.toString());
    		if(ws.length > 1) {
    			sb = new StringBuffer();
    			int t = ws.length;
    			for(int i=0;i < t;i++) {
    				sb.append(ws[i]);
    			}
    			s = sb.toString();
    			// trim result
    			s = s.trim();
    			return s;
    		}	
    	}
    	return s;
    }
    
    /**
     * Trims whitespace, then strips each leading literal "&nbsp;" entity: "  &nbsp;&nbsp;x"
     * becomes "x". Entities elsewhere in the string are kept, and null input throws a
     * NullPointerException.
     */
    static public String trimLeadingTrailingNbsp(String s) {
		s = s.trim();
    	while(s.startsWith("&nbsp;"))
    		s = s.substring("&nbsp;".length());
    	
    	return s;
    }
    
    static public String processStatement(Element eleStat) throws Exception {
        // ProblemStatementUnit renders the statement element; parseXML then applies token
        // replacement and HTML post-processing to the result.
        String html = new ProblemStatementUnit(eleStat).getHtml();
        return html;
    }

	@Override
	public void doTest(Object out, String sFromGUI) throws SbException {
		try {
	        
	    	// sFromGUI is a file path. The file's contents are parsed with no template directory
	    	// and no solution path, then the ID and units of each solution are printed.
	    	SbFile f = new SbFile(sFromGUI);
	    	String sXML = f.getFileContents().toString();
	    	Solution[] solutions = parseXML(sXML, null, null);
	
	    	System.out.println("Read: " + solutions.length);
	    	int iSolSize = solutions.length;
	    	for (int iS = 0; iS < iSolSize; iS++) {
	    		System.out.println("Solution: " + solutions[iS].getID().toString());
	    		StepUnit[] units = solutions[iS].getStepUnits();
	    		int iUnitSize = units.length;
	    		for (int iU = 0; iU < iUnitSize; iU++) {
	    			System.out.println(units[iU].toString());
	    		}
	    	}
	        
	        
	    } catch (Exception e) {
	        // Errors are shown in a message box rather than rethrown.
	        SbMessage.showMessageBox(e, "Error");
	    }
    }
    
   
}
