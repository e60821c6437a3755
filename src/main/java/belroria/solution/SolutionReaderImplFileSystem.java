/*
 * Serves solutions straight from XML files on disk: readSolution maps the GUID to a ProblemID
 * through the ProblemIndex singleton, reads the file at its XML path and parses it. Every comment,
 * removal and book method is a stub that returns 0, an empty string or null, or does nothing,
 * except saveCommentsUser, which throws.
 */
package belroria.solution;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaExceptionSolutionNotFound;
import belroria.ProblemID;
import belroria.ProblemIndex;

import java.io.File;

import sb.client.data.SbRecordSet;
import sb.util.SbFile;

public class SolutionReaderImplFileSystem implements SolutionReader {

	public SolutionReaderImplFileSystem() {
	}

	public void releaseResources() {
	}


	@Override
	public Solution readSolution(String sSourceGUID,String sTemplateDir) throws BelroRiaException {

		try {
			ProblemID probID = ProblemIndex.getInstance().mapSolutionGUID(sSourceGUID);

			String sPath = probID.getPathToXML();
			File solFile = new File(sPath);
			// The XML file's parent directory is passed to the parser as the image directory, so
			// images are looked for beside the XML file.
			String solutionPath = solFile.getParent();

			String sXML = new SbFile(sPath).getFileContents().toString();

		    Solution [] solutions = SolutionParser.parseXML(sXML,sTemplateDir, solutionPath);
			return solutions[0];
		} catch (BelroRiaException se) {
			throw se;
		} catch (Exception e) {
			// Any other failure, such as a read or parse error, becomes not-found carrying only
			// the original message.
			throw new BelroRiaExceptionSolutionNotFound(e.getMessage());
		}
	}

	@Override
	public int countRemoveSolutionCandiates(ProblemID prob) throws BelroRiaException {
		return 0;
	}

	@Override
	public int removeSolutions(ProblemID prob) throws BelroRiaException {
		return 0;
	}

	@Override
	public String getComments(String sProblemGUID) throws BelroRiaException {
		return "";
	}

	@Override
	public SbRecordSet getCommentsSinceDate(String sDateSince) throws BelroRiaException {
		return null;
	}
	
	@Override
	public SbRecordSet getCommentsUserSinceDate(String sDateSince) throws BelroRiaException {
		return null;
	}	

	@Override
	public void deleteComments(String sProblemGUI) throws BelroRiaException {

	}

	@Override
	public void saveComments(String sProblemGUID, String sComments) throws BelroRiaException {

	}
	
    @Override
    public void saveCommentsUser(String sProblemGUID,String sUserInfo,String sComments) throws BelroRiaException {
    	throw new BelroRiaException("Not implemented");
    }	

	@Override
	public BookInfo getBookInfo(String sBookKey) throws BelroRiaException {
		return null;
	}

	@Override
	public String [] getBooksInCatagory(String sCatagory) throws BelroRiaException {
		return null;
	}


}
