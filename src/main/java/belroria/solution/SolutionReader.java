package belroria.solution;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.ProblemID;

import sb.client.data.SbRecordSet;

/**
 * Lookup, removal and comment storage for solutions, plus book queries. Every method signals
 * failure with BelroRiaException.
 */
public interface SolutionReader {

    /** Read a solution by its GUID
     * 
     * @param solutionId
     * @param templateDir
     * @throws BelroRiaException
     */
    public Solution readSolution(String solutionId, String templateDir) throws BelroRiaException;
        
    /**
     * Takes the same ProblemID as removeSolutions and returns a count.
     */
    public int countRemoveSolutionCandiates(ProblemID probId) throws BelroRiaException;
    
    /** Remove solutions given a ProblemID
     * 
     * @param probId
     * @throws BelroRiaException
     */
    public int removeSolutions(ProblemID probId) throws BelroRiaException;
    
    public String getComments(String solutionId) throws BelroRiaException;
    
    /**
     * The date is passed as a String, so its format is whatever the implementation accepts.
     */
    public SbRecordSet getCommentsSinceDate(String sinceDate) throws BelroRiaException;
    
    /** Get comments by User since Date
     * 
     * @param sinceDate
     * @throws BelroRiaException
     */
    public SbRecordSet getCommentsUserSinceDate(String sinceDate) throws BelroRiaException;
    
    /**
     * Takes the same solution GUID as readSolution.
     */
    public void deleteComments(String solutionId) throws BelroRiaException;
    
    public void saveComments(String solutionId, String comments) throws BelroRiaException;
    
    /** Save comments for a user's problem
     * 
     * @param solutionId
     * @param userInfo
     * @param comments
     * @throws BelroRiaException
     */
	public void saveCommentsUser(String solutionId, String userInfo, String comments)
			throws BelroRiaException;
	
	/** Get info for a given book */
    public BookInfo getBookInfo(String book)throws BelroRiaException;
    
    /** Get all books in a catagory */
    public String [] getBooksInCatagory(String catagory) throws BelroRiaException;
    
    
}
