/*
 * Holds one problem's solution: its problem id and an ordered list of step units (steps, hints,
 * questions), rendered to HTML through HmTemplate files looked up in the directory set by
 * setTemplateDirectory. Labels and meta descriptions are derived from the id's book, chapter,
 * section, set, page and number. Whole-solution rendering, comments and help items are delegated
 * to SolutionManager and INeedMoreHelpManager. Units must be added with addStepUnit in display
 * order, because step numbering, getStepDisplay and getStepUnitsNormalized all read that order.
 * The instance header, footer and end-of-solution methods call static variants with this
 * solution's directory.
 */
package belroria.solution;

import belroria.Figure;
import belroria.Hint;
import belroria.HmTemplate;
import belroria.HmTemplateManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.ProblemInputter;
import belroria.Question;
import belroria.SolutionManager;
import belroria.Step;
import belroria.StepUnit;
import belroria.inmh.INeedMoreHelpItem;
import belroria.inmh.INeedMoreHelpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import sb.util.SbMessage;
import sb.util.SbStringList;

public class Solution
{
	ProblemID _id;  // problem id
	ProblemInputter _inputter;
	/**
	 * Units in insertion order; _iStepCount counts only those that are Step, so it can be lower
	 * than the list size.
	 */
	List _stepUnits = new ArrayList();  // array of StepUnit objects.
	Map _mapStepUnitHTML = new HashMap();
	int _iStepCount;
	/**
	 * Creation time in milliseconds, compared with the XML file's modification time in
	 * isDirty_Old.
	 */
	long _lngTimeCreated;
	int _useCount;
	String _sTemplateDirectory;
    SolutionResources _solutionResources;

	/**
	 * Takes the current time as the creation time through the private constructor; the two
	 * assignments after it store the same values again.
	 */
	public Solution(ProblemID id, ProblemInputter inputter)
  {
    this(id, inputter, System.currentTimeMillis());
		_id = id;
		_inputter = inputter;
  }

	private Solution(ProblemID id, ProblemInputter inputter, long lngCreateTime)
  {
		_id = id;
		_inputter = inputter;
		_lngTimeCreated = lngCreateTime;
        // The resources object is handed this solution, and setSolutionResources can replace it
        // later.
        _solutionResources = new SolutionResources(this);
  }
	
	public ProblemInputter getInputter()
  {
		return _inputter;
  }
	
	public INeedMoreHelpItem[] getINeedMoreHelp() throws BelroRiaException {
	    INeedMoreHelpItem[] items =     		
			INeedMoreHelpManager.getInstance().getHelpItems(this.getGUID(),false);
	    // A null from the help manager becomes an empty array, so callers can loop without a null
	    // check.
	    return items != null ? items : new INeedMoreHelpItem[0];
	}
  
  public void setTemplateDirectory(String sTemplateDir)
  {
		// A null or empty directory falls back to the configured default tutor template.
		if (sTemplateDir == null || sTemplateDir.length() == 0)
      sTemplateDir = BelroRiaProperties.getInstance().getDefaultBelroriaTutorTemplate();
    _sTemplateDirectory = sTemplateDir;
  }
  
  public String getTemplateDirectory()
  {
    return _sTemplateDirectory;
  }

	public static String getInformation()
  {
		SbStringList sblReturn = new SbStringList();
		sblReturn.addElement("Solution OK");
    return sblReturn.toString();
  }
      
	/** Get the GUID of this solution's problem id.
	 */
	public String getGUID()
	{
		return _id.getGUID();
	}	
	
	public String getSolutionImagesURI()
	{
		String sPath = BelroRiaProperties.getInstance().getSoulutionImageURI()
                             + getSolutionPath() + "/"
                             + this.getGUID() + "/";
		return sPath; 
	}
	
	public static String getProcessedHTML(String guid,
                                          String templateDirectory,
                                          String tutorTitle,
                                          String problemStatement,
                                          boolean isSolutionFrame) throws BelroRiaException {
    return SolutionManager.getInstance().renderSolution(guid, 
                                                        templateDirectory,
                                                        tutorTitle,
                                                        problemStatement,
                                                        isSolutionFrame);
    }

	public String getProcessedHTML() throws BelroRiaException {
      // Delegates to the static renderer with this GUID, null template directory, title and
      // statement, and false for the frame flag; SolutionManager decides how the nulls are
      // treated.
      return Solution.getProcessedHTML(_id.getGUID(), null,null,null, false);
    }    
  
	/** Get the relative URI path to the solution
	 * 
	 */
	public String getSolutionPath()
  {
		return _id.getSolutionPath();
  }
	
	public String getLabel()
  {
		ProblemID id = this.getID();
    
    String lowerBook = id.getBook().toLowerCase();
    
    // The specific "gt" books are tested before the broader "mini" prefix; reversing the order
    // would give them a section part. Only minialg1gt is matched by prefix, the rest exactly. For
    // book "MiniCalcGT", chapter 3, problem 12, the label is "Chapter: 3 Problem: 12".
    if(lowerBook.startsWith("minialg1gt") ||
       lowerBook.equals("minialg2gt") ||
       lowerBook.equals("miniprealggt") ||
       lowerBook.equals("miniprecalcgt") ||
       lowerBook.equals("minigeogt") ||
       lowerBook.equals("minicalcgt") ||
       lowerBook.equals("mini6and7gt")) {
      return "Chapter: " + id.getChapter() + " Problem: " + id.getProblemNumber();
    }
    else if(lowerBook.startsWith("generic") ||
            lowerBook.startsWith("mini")) {      
      return "Chapter: " + id.getChapter() + 
        " Section: " + id.getSection() + 
        " Problem: " + id.getProblemNumber();
    }
    else if(lowerBook.startsWith("gc")) {
      return "Problem: " + id.getProblemNumber();
    }
    else if(lowerBook.startsWith("sample")) {
      return "Problem: " + id.getProblemNumber();
    }
    else if(lowerBook.startsWith("alg1ptests")) {
      return "Set: " + id.getProblemSet() + " Problem: " + id.getProblemNumber();
    }
    else {
      // Any book matching no prefix gets problem number plus page number.
      return "Problem: " + id.getProblemNumber() + " Page: " + id.getPageNumber();
    }		
	}
	
	public String getLabelFull()
	{
    ProblemID id = this.getID();
    String page = Integer.toString(id.getPage());
    String set = id.getProblemSet();
    String pn = id.getProblemNumber();
    String sec = id.getSection();
    String chapter = id.getChapter();
    
    SbStringList sbl = new SbStringList();
    String labelFull = "";
    // A null tutor title keeps this default page layout.
    String tt = "PROBLEM_SET_PAGE";
    if(id.getTutorTitle() != null) {
      tt = id.getTutorTitle();
    }
    if(tt == null || tt.length() == 0 || tt.equals("PROBLEM_SET_PAGE")){
      if(pn != null && pn.length() > 0) { // book prob
        sbl.addElement("<span class='prob_id_column'>Problem: </span>" + pn);          
      }
      if(set != null && set.length() > 0) { // chap test
        sbl.addElement("<span class='prob_id_column'>Set: </span>" + set);          
      }
      // page comes from Integer.toString, which never returns null or empty, so this layout always
      // ends with a Page part; problem 5 on page 40 with no set gives "Problem: 5", two
      // non-breaking spaces, then "Page: 40".
      if(page != null && page.length() > 0) {
        sbl.addElement("<span class='prob_id_column'>Page: </span>" + page);          
      }            
      labelFull = sbl.toString("&nbsp;&nbsp;");
    }
    else {
      // Chapter, section and problem are each added only when non-empty, then joined with two
      // non-breaking spaces.
      if(tt.equals("CHAPTER_SECTION_PROBLEM")) {
        if(chapter != null && chapter.length() > 0) {
          sbl.addElement("<span class='prob_id_column'>Chapter: </span>" + chapter);          
        }
        if(sec != null && sec.length() > 0) {
          sbl.addElement("<span class='prob_id_column'>Section: </span>" + sec);          
        }                    
        if(pn != null && pn.length() > 0) { // book prob
          sbl.addElement("<span class='prob_id_column'>Problem: </span>" + pn);          
        }
        labelFull = sbl.toString("&nbsp;&nbsp;");
      }      
      else if(tt.equals("PROBLEMSET_PROBLEM")) {
        if(set != null && set.length() > 0) { // chap test
          sbl.addElement("<span class='prob_id_column'>Set: </span>" + set);          
        }
        if(pn != null && pn.length() > 0) { // book prob
          sbl.addElement("<span class='prob_id_column'>Problem: </span>" + pn);          
        }
        labelFull = sbl.toString("&nbsp;&nbsp;");
      }
      else {
        // Any other title is logged and leaves the label empty.
        LoggerFactory.getLogger(this.getClass()).info("No such TUTOR_TITLE '" + tt + "'");
      }
    }
    return labelFull;
  }

	public String getMetaDescription()
  {
		ProblemID id = this.getID();
        
    // keep this test in sync with test in getLabel method
    String lowerBook = id.getBook().toLowerCase();

    // Same branches as getLabel in plain text; a generic book, chapter 2, section 4, problem 7
    // gives "Chapter 2, Section 4 Problem 7", with no comma before Problem in that branch.
    StringBuilder sb = new StringBuilder(100);
    if(lowerBook.startsWith("minialg1gt") ||
       lowerBook.equals("minialg2gt") ||
       lowerBook.equals("miniprealggt") ||
       lowerBook.equals("miniprecalcgt") ||
       lowerBook.equals("minigeogt") ||
       lowerBook.equals("minicalcgt") ||
       lowerBook.equals("mini6and7gt")){
      return sb.append("Chapter ").append(id.getChapter()).
        append(", Problem ").
        append(id.getProblemNumber()).toString();      
    }
    else if(lowerBook.startsWith("generic") ||
            lowerBook.startsWith("mini")){      
      return sb.append("Chapter ").append(id.getChapter()).
        append(", Section ").
        append(id.getSection()).
        append(" Problem ").
        append(id.getProblemNumber()).toString();
    }
    else if(lowerBook.startsWith("gc")){
      return sb.append("Problem ").append(id.getProblemNumber()).toString();
    }
    else if(lowerBook.startsWith("sample")){
      return sb.append("Problem ").append(id.getProblemNumber()).toString(); 
    }
    else if(lowerBook.startsWith("alg1ptests")){
      return sb.append("Set ").append(id.getProblemSet()).
        append(", Problem ").
        append(id.getProblemNumber()).toString();
    }
    else {
      return sb.append("Problem ").append(id.getProblemNumber()).
        append(", Page ").
        append(id.getPageNumber()).toString();      
    }
	}

    
	public boolean isDirty()
  {
    // Reports clean in every case; the file-based check remains only in isDirty_Old.
    return false;  // always return clean
  }
	
	public boolean isDirty_Old()
	{
		String sFile = _id.getPathToXML();
		File file = new File(sFile);
		boolean bDirty = false;
		// File.lastModified returns 0 for a missing file, so a missing XML never counts as dirty;
		// a file saved after this object was created does.
		if (file != null && file.lastModified() > getCreateTime())
		{
			System.out.println("Solution is dirty: " + getGUID());
			bDirty = true;
		}
		return bDirty;
	}
	
	public long getCreateTime()
  {
		return _lngTimeCreated;
  }

	public String registerStepUnitHTML(String sHTML)
	{
		// Every call stores under the same fixed key, so only the latest HTML is kept.
		_mapStepUnitHTML.put("", sHTML);
		return "";
	}
	public void addStepUnit(StepUnit unit)
	{
		// Only Step units advance the step count; hints and questions are just appended.
		if (unit instanceof Step)
			_iStepCount++;
		_stepUnits.add(unit);
	}
	
	public String getDefinition()
	{
		return getID().toString();
	}
	
	public String getStatementFigure()
	{
		String sF = getID().getStatementFigure();
		// Null and empty both yield "".
		if (sF != null && sF.length() != 0)
			return sF;
		return "";
	}
	
	public String getStatement()
	{
		return getStatement(false);
	}
	
	public String getStatement(boolean escape)
	{
		String sStatement = getID().getStatement();
		if (sStatement == null)
		{
			sStatement = "";
		}
		String sHTML = "";
		try
		{
			HmTemplate template = null;
			// A non-empty statement fills hm_problem.html and an empty one fills
			// hm_problem_default.html; either way it is passed as "problemtext".
			if (sStatement.length() > 0)
				template = HmTemplateManager.getTemplate(_sTemplateDirectory, "hm_problem.html");
			else
				template = HmTemplateManager.getTemplate(_sTemplateDirectory, "hm_problem_default.html");
			Hashtable htRepl = new Hashtable();
			htRepl.put("problemtext", sStatement);
			sHTML = template.getProcessedText(htRepl);
		}
		catch (Exception e)
		{
			// On any template failure the stack trace is printed and the result stays "", escaped
			// or not.
			e.printStackTrace();
		}
		String s = sHTML;
		if (escape)
			s = BelroRiaUtilities.getEscapedText(sHTML);
		return s;
	}
	public ProblemID getID()
  {
		return _id;
  }
	
	public StepUnit[] getStepUnits()
  {
		return (StepUnit[])_stepUnits.toArray(new StepUnit[_stepUnits.size()]);
  }
	
	public StepUnit[] getStepUnitsNormalized()
  {
		List steps = new ArrayList();
		// Assumes units alternate hint then step from index 0; each step gets the preceding unit's
		// HTML as its hint. With an odd count, get(i+1) throws IndexOutOfBoundsException on the
		// last pass. Steps are changed in place, so the stored units keep the hint.
		for (int i = 0; i < _stepUnits.size(); i+=2)
    {
			StepUnit hint = (StepUnit)_stepUnits.get(i);
			StepUnit step = (StepUnit)_stepUnits.get(i+1);
			step.setHint(hint.getHTML());
			steps.add(step);
    }
    return (StepUnit[])steps.toArray(new StepUnit[steps.size()]);
  }

	public String toString()
	{
		// The statement here is unescaped, followed by each unit's own text.
		String solText = getStatement();
		StepUnit[] units = getStepUnits();
		for (int iU = 0; iU < units.length; iU++)
		{
			solText += units[iU].toString();
		}
		return solText;
	}

  public int getStepCount()
  {
    return _iStepCount;
  }

  public int getStepUnitCount()
  {
    return _stepUnits.size();
  }
	
  public String getStepDisplay(int iStep)
  {
    SbStringList sblOut = new SbStringList();
    StepUnit[] units = getStepUnits();
    // iCurrentStep counts Step units seen; iIndexToStepLeadingUnits marks the unit just after the
    // last rendered step, where the lead-in to the requested step starts.
    int iCurrentStep = 0;
    int iIndexToStepLeadingUnits = 0;
    try	{
			Hashtable htReplacements = new Hashtable();
			HmTemplate stepTemplate = HmTemplateManager.getTemplate(_sTemplateDirectory, "hm_step.html");
			for (int iUnit = 0; iUnit < units.length; iUnit++)
      {
				StepUnit unit = units[iUnit];
				if (unit instanceof Step)
        {
					iCurrentStep++;
					// Step iStep itself is not rendered, so iStep 3 shows steps 1 and 2. For iStep
					// 1 or less the first Step breaks at once, the index stays 0, and only the
					// units before step 1 appear.
					if (iCurrentStep >= iStep)
						break;
					htReplacements.clear();
					htReplacements.put("stepnumber", new Integer(iCurrentStep));
					htReplacements.put("steptext", unit.getHTML());
          sblOut.addElement(stepTemplate.getProcessedText(htReplacements));
					iIndexToStepLeadingUnits = iUnit + 1;
        }
      }
      // Clears the figure frame before any figure script below is emitted.
      sblOut.addElement("<script>parent.FigureFrame.document.location = 'javascript:parent.removeFigure()';</script>");
			// True only when the last rendered step was the final unit; since no leading units
			// follow, that step's first figure is shown instead.
			if (iIndexToStepLeadingUnits > 0 && iIndexToStepLeadingUnits >= units.length)
      {
				Figure[] figs = units[iIndexToStepLeadingUnits - 1].getFigures();
				if (figs.length > 0)
					sblOut.addElement("<script>parent.FigureFrame.document.location = '" + figs[0].getPath() + "';</script>");
			}
			// Walks the non-step units after the last rendered step up to the next Step. For units
			// Hint, Step, Question, Step with iStep 2, the output is step 1, the clearing script,
			// then the Question.
			for (int iUnit = iIndexToStepLeadingUnits; iUnit < units.length; iUnit++)
      {
				StepUnit unit = units[iUnit];
				if (unit instanceof Step)
					break;
				// Each unit with figures emits a script loading its first figure; only Question
				// and Hint units add their own HTML.
				Figure[] figures = unit.getFigures();
				if (figures.length > 0)
					sblOut.addElement("<script>parent.FigureFrame.document.location = '" + figures[0].getPath() + "';</script>");
				if (unit instanceof Question)
        {
					sblOut.addElement(unit.getHTML());
        }
				else if (unit instanceof Hint)
        {
					sblOut.addElement(unit.getHTML());
        }
      }
    }
    catch (Exception e)
    {
      // Errors are logged and whatever was gathered so far is still returned.
      SbMessage.println(e, "Error getting step sequence display");
    }		
    return sblOut.toString("\n");
  }

	public String getEndOfSolutionEscapedHTML()
	{
		return Solution.getEndOfSolutionEscapedHTML(_sTemplateDirectory);
	}
	/**
	 * Loads hm_end_solution.html with no replacements and escapes it; on failure the escaped empty
	 * string is returned. The head and both foot variants below follow the same pattern with their
	 * own template names.
	 */
	public static String getEndOfSolutionEscapedHTML(String templateDirectory)
	{
		String sHTML = "";
		try
		{
			HmTemplate templateEnd = HmTemplateManager.getTemplate(templateDirectory, "hm_end_solution.html");
			sHTML = templateEnd.getProcessedText(new Hashtable());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return BelroRiaUtilities.getEscapedText(sHTML);
	}
	public String getSolutionHeadEscapedHTML()
	{
		return Solution.getSolutionHeadEscapedHTML(_sTemplateDirectory);
	}
	public static String getSolutionHeadEscapedHTML(String templateDirectory)
	{
		String sHTML = "";
		try
		{
			HmTemplate templateEnd = HmTemplateManager.getTemplate(templateDirectory, "hm_solution_head.html");
			sHTML = templateEnd.getProcessedText(new Hashtable());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return BelroRiaUtilities.getEscapedText(sHTML);
	}
	
	public String getSolutionFootEscapedHTML_withMoreSteps()
	{
		return Solution.getSolutionFootEscapedHTML_withMoreSteps(_sTemplateDirectory);
	}
	public static String getSolutionFootEscapedHTML_withMoreSteps(String templateDirectory)
	{
		String sHTML = "";
		try
		{
			HmTemplate templateFoot = HmTemplateManager.getTemplate(templateDirectory, "hm_solution_foot_withMoreSteps.html");
			sHTML = templateFoot.getProcessedText(new Hashtable());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return BelroRiaUtilities.getEscapedText(sHTML);
	}

	
	public String getSolutionFootEscapedHTML_lastStep()
	{
		return Solution.getSolutionFootEscapedHTML_lastStep(_sTemplateDirectory);
	}
	public static String getSolutionFootEscapedHTML_lastStep(String templateDirectory)
	{
		String sHTML = "";
		try
		{
			HmTemplate templateFoot = HmTemplateManager.getTemplate(templateDirectory, "hm_solution_foot_lastStep.html");
			sHTML = templateFoot.getProcessedText(new Hashtable());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return BelroRiaUtilities.getEscapedText(sHTML);
	}
	
	public String getComments()
	{
		try
		{
			// Any failure is logged and yields an empty string instead of propagating.
			return SolutionManager.getInstance().getSolutionComments(this.getID().getGUID());
		}
		catch (Exception e)
		{
			SbMessage.println(e, "Error getting comments");
			return "";
		}
	}
  
	public void incrementUseCount()
  {
		_useCount++;
  }

  public int getUseCount()
  {
    return _useCount;
  }

  public boolean isRestricted()
  {
    return this.getID().isRestricted();
  }
  
  public SolutionResources getSolutionResources()
  {
    return _solutionResources;
  }

  public void setSolutionResources(SolutionResources sr)
  {
    _solutionResources = sr;
  }

}
