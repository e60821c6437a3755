package belroria.upload;

import belroria.ProblemID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** What an upload loaded: the problems of its solutions and its log directory. */
public class UploadResults {

	/**
	 * Returned as is, so the loader adds solutions to this list directly.
	 */
	List<ProblemID> _uploadedSolutions = new ArrayList<ProblemID>();
	/**
	 * Null until setLogDirectory is called.
	 */
	File _logDirectory;

	public List<ProblemID> getUploadedSolutions() {
		return _uploadedSolutions;
	}

	/** The book of the uploaded solutions (of the first), null when none was loaded. */
	public String getTextCode() {
		// Only the first solution's book counts. Solutions of other books in the same upload are
		// not reflected.
		return _uploadedSolutions.isEmpty() ? null : _uploadedSolutions.get(0).getBook();
	}

	public void setLogDirectory(File logDirectory) {
		_logDirectory = logDirectory;
	}

	public File getLogDirectory() {
		return _logDirectory;
	}
}
