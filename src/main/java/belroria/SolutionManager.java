package belroria;

import belroria.flusher.BelroriaFlusher;
import belroria.generic.GTBookManager;
import belroria.inmh.INeedMoreHelpManager;
import belroria.paypal.PayPalManager;
import belroria.solution.Solution;
import belroria.solution.SolutionIndexManager;
import belroria.solution.SolutionParts;
import belroria.solution.SolutionPostProcess;
import belroria.solution.SolutionReader;
import belroria.solution.SolutionReaderImplDataBase;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbTimer;

/** A cache for solutions.
 *
 * Solutions are read through a SolutionReader and rendered with the
 * Velocity based solution renderer.
 */
public class SolutionManager {
    
    /**
     * Counts every solution returned by getSolutionAux, whether it came from the map or was read
     * fresh. It is static, so it is shared across the whole class.
     */
    public static int __solutions_served;

    /**
     * Created on the first getInstance call. flushCache empties its contents but keeps the
     * instance.
     */
    static SolutionManager __instance;
    SolutionReader _solutionReader;

    /** Get a solution.
     *
     * @param sSolution probably the CGUID for this solution
     *
     * @return The solution.
     */
    synchronized static public Solution getSolution(String sSolution) throws BelroRiaException {
	// Delegates with access logging requested.
	return getSolution(sSolution, true);
    }

    synchronized static public Solution getSolution(String sSolution, String sTemplate, boolean bIsLogged) throws BelroRiaException {
        // Passes false for bUseCache, so these calls never read or fill _mapSolutions and every
        // call goes to the solution reader.
        return getInstance().getSolutionAux(sSolution, bIsLogged, sTemplate, false);
    }	

    /** Get a solution.
     *
     * @param sSolution probably the CGUID for this solution
     *
     * @return The solution.
     */
    synchronized static public Solution getSolution(String sSolution, boolean bLogAccess) throws BelroRiaException {
	// An empty template rather than null, so the key gets a trailing "_". For example, "abc"
	// becomes "abc_".
	return getSolution(sSolution, "", bLogAccess);
    }

    /** Return the one and only actual SolutionManager.
     *
     * @return The one and only actual SolutionManager.
     */
    static public SolutionManager getInstance() throws BelroRiaException {
	// Lazy creation happens here. The constructor does nothing, so creating the instance cannot
	// fail in practice.
	if (__instance == null) {
	    __instance = new SolutionManager();
	}
	
	return __instance;
    }

    /** Flush all cached information. */
    synchronized public static void flushCache() throws BelroRiaException {
	getInstance().flushCacheAux();
    }

    /** Report on the state of the SolutionManager.
     *
     *
     * @return A variety of statistics about this SolutionManager.
     */

    public static String getInformation() {
	// Stays null if getInstance fails. The property lines are still reported and the statistics
	// block is skipped.
	SolutionManager sm = null;
	try {
	    sm = getInstance();
	} catch (Exception ex) {
	    SbLogger.postMessage(ex);
	}

	// Builds an HTML fragment of list items without an enclosing list element.
	String sRet = "SolutionManager: Version 3.2<br>";
	sRet += "<li>Build: 31 May, 2003";
	sRet += "<li>BelroRiaHome: " + BelroRiaProperties.getInstance().getBelroRiaHome();
	sRet += "<li>SbHome: " + BelroRiaProperties.getInstance().getSbHome();
	sRet += "<li>DataSource: " + BelroRiaProperties.getInstance().getDataSource();
	sRet += "<li>Property File: " + BelroRiaProperties.getInstance().getPropertyFileName();

	if (sm != null) {
	    sRet += "<li>Alive: " + sm.getAliveTimeInMinutes();
	    sRet += "<li>Solutions Served: " + sm.getSolutionsServed();
	    sRet += "<li>Cached Solutions: " + sm.getLoadedSolutionCount();
	}

	return sRet;
    }

    TutorProperties _tutorProps = new TutorProperties();
    SolutionHTMLCreatorIimplVelocity _solutionRenderer;
    SolutionPostProcess _solutionPostProcessor = new SolutionPostProcess();
    Map<String,Solution> _mapSolutions = new HashMap<String, Solution>();
    /**
     * Start of the alive time reported by getAliveTimeInMinutes.
     */
    long _lngStartTime = System.currentTimeMillis();

    private SolutionManager() throws BelroRiaException {	
    }

    /**
     * Built from the default _tutorProps on first use. flushCacheAux sets it back to null, so the
     * next call rebuilds it.
     */
    private SolutionHTMLCreatorIimplVelocity getSolutionRenderer() throws BelroRiaException {
        if(_solutionRenderer == null) {
            _solutionRenderer = new SolutionHTMLCreatorIimplVelocity(_tutorProps.getTemplate(),
                    _tutorProps.getTutor());
        }
        return _solutionRenderer;
    }

    /** Get the solution reader.
     * 
     * The solution reader actually retrieves the solution information.
     * 
     * @return A data base solution reader.
     */
    public SolutionReader getSolutionReader() throws BelroRiaException {
	try {
	    // Built on first use and dropped by flushCacheAux. Any construction error is wrapped in a
	    // BelroRiaException.
	    if (_solutionReader == null) {
		_solutionReader = new SolutionReaderImplDataBase();
	    }
	    
	    return _solutionReader;
	} catch (Exception e) {
	    throw new BelroRiaException(e, "could not create solution reader");
	}
    }

    /** Get the number of solutions stored by this SolutionManager.
     *
     * @return The number of solutions stored by this SolutionManager.
     */
    public int getLoadedSolutionCount() {
	return _mapSolutions.size();
    }

    /** Get the number of solutions served.
     *
     * @return The number of solutions served.
     */
    public int getSolutionsServed() {
	return __solutions_served;
    }

    /** Get the number of minutes this SolutionManager has been in use.
     *
     * @return The number of minutes that have passed since this
     * SolutionManager was created.
     */
    public long getAliveTimeInMinutes() {
	// Integer division drops partial minutes, so a value of 0 means less than one full minute.
	return (System.currentTimeMillis() - _lngStartTime) / SbTimer.HT_MINUTE;
    }

    /** Flush all internal caches.
     *
     * Makes the next solution taken from the solution reader.
     */
    synchronized public void flushCacheAux() {
	// Clears this manager's map, then the other managers' caches, then the flusher. The reader and
	// renderer are dropped last so they are rebuilt lazily on the next use.
	_mapSolutions.clear();
	BookInfoManager.getInstance().flushCache();
	HmTemplateManager.getInstance().flush();
	AdvertisementManager.getInstance().flush();
	BelroRiaCatagoryManager.getInstance().flush();
	BelroRiaAccessManager.flushCache();
	BelroRiaUserManager.getInstance().flushCache();
	SolutionIndexManager.getInstance().flushCache();
	BelroRiaExceptionManager.flush();
	BelroRiaMOTDManager.flush();
	INeedMoreHelpManager.flush();
	GTBookManager.flush();
	PayPalManager.flush();

	BelroriaFlusher.getInstance().flushAll();

	_solutionReader = null;
	_solutionRenderer = null;
	_solutionPostProcessor = null;
    }

    /** Determine if the specified PID exists.
     * @param conn Connection to use
     * @param pid problem ID to use
     * @returns true if the solution exists
     */
    public boolean doesSolutionExist(Connection conn, String pid) throws Exception {
	PreparedStatement stmt=null;
	try {
	    // rs.next() is true when at least one row matches the pid.
	    stmt = conn.prepareStatement("select problemindex from SOLUTIONS where problemindex = ?");
	    stmt.setString(1, pid);
	    ResultSet rs = stmt.executeQuery();
	    return rs.next();
	}
	finally {
	    // Only the statement is released here. The connection belongs to the caller and stays
	    // open.
	    SqlUtilities.releaseResources(null,stmt,null);
	}
    }

    /** Get the solution for the specified CGUID.
     *
     * @param sSolutionGUID The GUID for the current solution.
     * @param bLogAccess Really, this is ignored, created solutions are now
     *                   logged in the database.
     *
     * @return The solution.
     */
    private Solution getSolutionAux(String sSolutionGUID, boolean bLogAccess, String sTemplateDir, boolean bUseCache) throws BelroRiaException {
	try {
	    
	    // The key combines GUID and template. For example, "abc" with template "tpl" gives
	    // "abc_tpl", so one GUID can have one entry per template.
	    String sSolutionKey = sSolutionGUID;
	    if (sTemplateDir != null) {
                
		sSolutionKey += "_" + sTemplateDir;
	    }
	    
	    Solution solution = null;

            if(bUseCache)
                solution = _mapSolutions.get(sSolutionKey);

	    // A missing or dirty entry is read again from the reader, and the map entry is replaced
	    // when caching is on.
	    if(solution == null || solution.isDirty()) {
		solution = getSolutionReader().readSolution(sSolutionGUID, sTemplateDir);
		if(bUseCache)
		    _mapSolutions.put(sSolutionKey, solution);
	    }
	    // Incremented only on success, since any exception leaves the method before this point.
	    __solutions_served++;
	    solution.incrementUseCount();
	    return solution;
	} catch (BelroRiaException he) {
	    // log only the messages, not the stack trace
	    String sMsg = he.getAllMessages().toString("\n");
	    SbLogger.postMessage("solution" , sMsg);
	    throw he;
	} catch (Throwable e) { // java.lang.OutOfMemoryError
	    BelroRiaLogger.logMessage("error", "Out of memory, flushing cache!", "");
	    // Only an OutOfMemoryError empties all caches to free memory. Every other Throwable is
	    // just wrapped and rethrown.
	    if (e instanceof OutOfMemoryError) {
		flushCache();
	    }
	    
	    // Any non-BelroRiaException failure reaches the caller as a not-found error.
	    throw new BelroRiaExceptionSolutionNotFound(e, e.getMessage());
	}
    }

    /** Get the HTML for a solution.
     * @param guid The GUID of the solution.
     * @param stepsTemplate The steps template to use.
     * @param tutorTemplate The tutor template to use.
     * @param problemStatement The problem statement, if not null.
     * @param setHttpBase Whether to use the http base.
     * @return The main HTML generated for the solution.
     */
    public String renderSolution(String guid, String stepsTemplate, String tutorTemplate,
            String problemStatement, boolean setHttpBase) throws BelroRiaException {
        // Uses fresh properties per call, so the shared _tutorProps that built the renderer is
        // left unchanged.
        TutorProperties tutorProps = new TutorProperties();
        tutorProps.setTemplate(stepsTemplate);
        tutorProps.setTutor(tutorTemplate);

        // With a null statement, the TutorProperties default is kept.
        if(problemStatement!=null) {
            tutorProps.setProblemStatement(problemStatement);
        }
         tutorProps.setUseHttpBase(setHttpBase);

        SolutionParts sp = getSolutionRenderer().getSolutionHTML(tutorProps, guid);
        return sp.getMainHtml();
    }

    /** Count the solutions that are candidates for removal.
     *
     * @return The number of solution candidates for removal.
     */
    public int countRemoveSolutionCandiates(ProblemID probID) throws BelroRiaException {
	return getSolutionReader().countRemoveSolutionCandiates(probID);
    }

    /** Remove solutions for the problem ID and flush the cache. */
    public int removeSolutions(ProblemID probID) throws BelroRiaException {
	int iCnt=getSolutionReader().removeSolutions(probID);
	// Flushes after removal so that no cached copy of a removed solution is served. This also
	// drops the reader, which is then rebuilt on the next use.
	flushCache();
	return iCnt;
    }    
    
    // forward request to SolutionReader
    public String getSolutionComments(String sProblemGUID) throws BelroRiaException {
	return getSolutionReader().getComments(sProblemGUID); 
    }

    public void saveSolutionComments(String sProblemGUID, String sComments) throws BelroRiaException {
	getSolutionReader().saveComments(sProblemGUID, sComments); 
    }
    public void saveSolutionCommentsUser(String sProblemGUID, String sUserInfo, String sComments) throws BelroRiaException {
	getSolutionReader().saveCommentsUser(sProblemGUID, sUserInfo, sComments); 
    }
    public void deleteSolutionComments(String sProblemGUID) throws BelroRiaException {
	getSolutionReader().deleteComments(sProblemGUID); 
    }
    public SbRecordSet getCommentsSinceDate(String sDate) throws BelroRiaException {
	return getSolutionReader().getCommentsSinceDate(sDate); 
    }
    public SbRecordSet getCommentsUserSinceDate(String sDate) throws BelroRiaException {
	return getSolutionReader().getCommentsUserSinceDate(sDate); 
    }

    public String getSolutionPath(String guid) throws BelroRiaException {
        // The image URI prefix plus the solution's own path. This goes through the synchronized
        // static getSolution, which logs the access.
        String path= BelroRiaProperties.getInstance().getSoulutionImageURI();
        path += getSolution(guid).getSolutionPath();
        return path;
    }

    /**
     * call via GUI to test solution functionality
     *
     * @param out not used
     * @param sFromGUI GUID of the solution to retrieve
     */
    public void doTest(Object out, String sFromGUI) throws SbException {
        try {
            // A null or empty GUID does nothing and throws nothing.
            if (sFromGUI != null && sFromGUI.length() > 0) {
                Solution solution = getSolution(sFromGUI);
                System.out.println("Got it: " + solution.toString());
            }
        } catch (Exception e) {
            throw new SbException(e, "Test");
        }
    }

    /** Main program, used for debugging.
     *
     * @param as not used.
     */
    public static void main(String[] as) {
	try {
	    // Calls the private constructor directly, so this instance is separate from the one
	    // returned by getInstance.
	    SolutionManager sm = new SolutionManager();

	    ProblemID pi = new ProblemID("sullivangraph04",':');

	    sm.countRemoveSolutionCandiates(pi);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
