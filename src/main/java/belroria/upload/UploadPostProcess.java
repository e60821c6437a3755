package belroria.upload;

/** What is done for a book after its solutions are uploaded (see UploadPostProcessFactory). */
public interface UploadPostProcess {

	/**
	 * results gives the uploaded book and the upload's log directory.
	 */
	void process(UploadResults results) throws Exception;
}
