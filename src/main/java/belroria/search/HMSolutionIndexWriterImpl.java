/*
 * Builds the Lucene index of solutions. writeIndex() opens a writer on a fresh 'solutions'
 * directory under the text index directory, unless one was supplied through setIndexWriter. It
 * passes that writer to writeIndex(IndexWriter), then optimizes and closes it. The inner method
 * walks each book flagged as having solution statements and looks up that book's problem indexes.
 * It loads each Solution through SolutionManager and adds a document for every one whose statement
 * is non-empty and whose indexed form is valid.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.solution.Solution;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexWriter;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetIterator;
import sb.logger.SbLogger;

/**
 * HMSolutionIndexWriter class that is used to write a Solution index.
 * 
 *         Utilizes SolutionManager to obtain the REAL data.
 * 
 */
public class HMSolutionIndexWriterImpl implements HMIndexWriter { 
	

	/**
	 * Writer shared by the two writeIndex methods; whether it was supplied or created here,
	 * writeIndex() closes it when done.
	 */
	private IndexWriter indexWriter;
	
	public void writeIndex(IndexWriter iw) throws Exception {
		
		String sql = "SELECT BOOKINFO.TEXTCODE FROM BOOKINFO WHERE solutions_have_statement = 1 ORDER BY TEXTCODE";
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
		SbRecordSetIterator it = new SbRecordSetIterator(rs);
				
		Connection conn = HMConnectionPool.getConnection();		
		// Prepared once and rebound for each book, so one connection serves the whole loop.
		PreparedStatement ps = conn.prepareStatement("SELECT PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE = ?");
		
		try {
			while(it.hasNext()) {
				String bookTextCode = it.nextRow().getString("textcode");
					
				ps.setString(1,bookTextCode);
				SbLogger.postMessage("indexing '"+bookTextCode+"'");

				ResultSet rsChapters = ps.executeQuery();
				
				while(rsChapters.next()) {
					String probNumber = rsChapters.getString(1);
					Solution solution = SolutionManager.getSolution(probNumber);
					String statement = solution.getID().getStatement();
					// Solutions with a null or empty statement are skipped before any document is
					// built.
					if(statement != null && statement.length()>0) {
						SolutionIndexedDocument solutionDocument = new SolutionIndexedDocument(solution);
						if(solutionDocument.isValid()) {
							iw.addDocument(solutionDocument.getDocument());
						}
					}
				}
				rsChapters.close();
			}
		} catch(Exception e) {
			// Failures are logged and rethrown, so one bad solution aborts the whole run; the
			// finally block still returns the statement and connection.
			SbLogger.postMessage(e);
			throw e;
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}
	
/**
 * Sets the index writer to be utilized.  Indexwriter object must be writeable
 *         by the implementation running writeIndex!!
 * 
 * @param indexWriter
 *            IndexWriter object to be used for updating index
 */
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}	
	
	private IndexWriter getIndexWriter() throws Exception {
		if(indexWriter == null) {
			File indexDir = new File(BelroRiaProperties.getInstance().getTextIndexDirectory(),"solutions");
			// The true flag makes Lucene create the index anew, replacing whatever is already in
			// that directory.
			indexWriter = new IndexWriter(indexDir, new SnowballAnalyzer("English"), true);
		}
		return indexWriter;
	}
	
/**
 * Writes an index for solution objects.
 * 
 * @throws Exception
 */
	public void writeIndex() throws Exception {
		SbLogger.postMessage("Writing index for Solutions");
		
		try {
			writeIndex(getIndexWriter());
			indexWriter.optimize();
		} finally {
			if (indexWriter != null)
				indexWriter.close();
		}
	}


}
