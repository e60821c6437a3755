/*
 * Builds a SOLUTIONSTATS table with one row per solution. Each row holds how many src and figure
 * references the solution's XML has, its step-unit count, and the XML length plus the sizes of the
 * image files it references. The constructor drops and recreates the table and prepares the
 * insert, so it must run before getStatistics. getStatistics walks every book title and each of
 * its solutions, parses the XML with getImageList, checks the files on disk and calls writeRecord
 * for each solution. Missing files go only to the console through logError.
 */
package belroria;

import belroria.solution.Solution;
import belroria.solution.SolutionIndexManager;
import belroria.util.sql.SqlUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerDialog;
import sb.logger.SbLoggerListenerImpl;
import sb.util.SbException;
import sb.util.SbMessage;

public class BelroRiaSolutionStatistics {

	final int IMAGE_MAX_SIZE = 4096;
	final int IMAGE_MAX_COUNT = 10;
	
	long lngTotalImageSize;
	/**
	 * Counts every image file found on disk, summed over all books and solutions in one
	 * getStatistics run.
	 */
	long lngTotalImageCnt;
	long lngMaxImageSize;
	long lngMinImageSize;

	/**
	 * Prepared once in the constructor from sInsert and reused by writeRecord for every row; it
	 * keeps the constructor's connection in use.
	 */
	PreparedStatement _stmtInsert;
	
	DataSource _source;
	// CREATE SOLUTIONSTATS
	String sCreateTableSQL = 
	        "CREATE TABLE SOLUTIONSTATS(" +
			"PROBLEMINDEX VARCHAR(128) NOT NULL, " + 
			"IMAGES INT, " +
			"FIGURES INT , " + 
			"STEPUNITS INT, " +
			"TOTALSIZE INT)";
	
		
	 /**
	  * writeRecord binds the placeholders in this order: index, src count, figure count, step
	  * units, total size.
	  */
	 String sInsert = 
			"INSERT INTO SOLUTIONSTATS(" +
			"PROBLEMINDEX, " +      
	        "IMAGES, " +      
			"FIGURES, " +
			"STEPUNITS, " +
			"TOTALSIZE" + 
			")VALUES(?,?,?,?, ?)";
	public BelroRiaSolutionStatistics() throws SbException {
		try {
			String sBelroRiaDS = BelroRiaProperties.getInstance().getDataSource();
	        	    
	        _source = DataSourceManager.getInstance().getDataSource(sBelroRiaDS);
	        
	        Connection connection = _source.getConnection();
	        Statement stmt = connection.createStatement();
	        
	        // Dropping first lets each run start from an empty table; the failure raised when the
	        // table does not exist yet is swallowed.
	        try {
                stmt.execute("DROP TABLE SOLUTIONSTATS");
            }
            catch(Exception ignoreExc) {
                // ignore ..
            }	            
            
            try {
                stmt.execute(sCreateTableSQL);
                _stmtInsert = connection.prepareStatement(sInsert);
            }
            catch(Exception atExc) {
                // On failure the statement and connection are released here, because nothing else
                // holds them once the exception leaves the constructor.
                SqlUtilities.releaseResources(null, stmt, connection);
                throw new SbException(atExc, "Could not create log table: " + "SOLUTIONSTATS");
            }
            // Only the DDL statement is closed; the connection stays open because _stmtInsert was
            // prepared on it.
            stmt.close();
            
		}
		catch(SbException se) {
			throw se;
		}
		catch(Exception e) {
			throw new SbException(e, "Error creating Solution statistics");
		}
	}

	public void getStatistics() throws BelroRiaException {
		
		BufferedWriter bwErrorLog=null;
		
		try {
			String sBelroRiaDS = BelroRiaProperties.getInstance().getDataSource();
        	    
	        DataSource source = DataSourceManager.getInstance().getDataSource(sBelroRiaDS);
			
			
			// Titles come from the connection source set in the constructor, while the per-book
			// queries below use the separately looked-up source for the same data source name.
			SbRecordSet rsTitles =
				_source.getSbDBConnection().createRecordSet("",
				"SELECT DISTINCT BOOKTITLE FROM SOLUTIONS ORDER BY BOOKTITLE");
						
			for(int iBook=0;iBook<rsTitles.getTotalRowCount();iBook++) {
				String sBook = rsTitles.getRow(iBook).getString("BOOKTITLE");
				SbMessage.println("Checking Book: " + sBook);
				
				// quotes in the title are doubled for the SQL literal
				SbRecordSet rsSols =
					source.getSbDBConnection().createRecordSet("",
					"SELECT PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE = '" + String.valueOf(sBook).replace("'", "''") + "' ORDER BY PROBLEMINDEX");
				
				for(int iSol=0;iSol<rsSols.getTotalRowCount();iSol++) {
					SbRecordSetRow rowSol = rsSols.getRow(iSol);
					String sSolIndex = rowSol.getString("problemindex");

					// The raw XML is what getImageList scans, and its length seeds the total size;
					// the Solution object supplies the image folder and the step units.
					String sSolXML = SolutionIndexManager.getInstance().getSolutionXML(sSolIndex);
					
					Solution solution = SolutionManager.getSolution(sSolIndex,false);
					SolutionManager.flushCache();
					
					Map imageTypeMap = getImageList(sSolXML);

					List listImages = new ArrayList();
					
					// Counts include repeated references, so an XML naming the same image twice
					// gives 2 here.
					int iImageCnt=0;
					List listType = (List) imageTypeMap.get("src=\"");
					if(listType != null) iImageCnt = listType.size(); 
					
					int iFigureCnt=0;
					listType = (List) imageTypeMap.get("figure=\"");
					if(listType != null) iFigureCnt = listType.size(); 
					
					// Both src and figure names are merged, so figure files are sized too.
					Iterator iter = imageTypeMap.values().iterator();
					while(iter.hasNext()) listImages.addAll((List) iter.next());
					
					String sImageDir = solution.getSolutionPath();
					String sHomeDir = BelroRiaProperties.getInstance().getSoulutionImageDir();
					
					long lTotalSize = sSolXML.length();
					
					// Example: home /img, solution path algebra and index 1.2 give
					// /img/algebra/1.2, and each image is looked up there with its name
					// lower-cased.
					sImageDir = sHomeDir + "/" + sImageDir + "/" + sSolIndex;
					
					int iSolErrCnt=0;
					
					for(int iImage=0;iImage<listImages.size();iImage++) {
						String sImage = (String) listImages.get(iImage);

						File fileImage = new File(sImageDir + "/" + sImage.toLowerCase());

						// A missing file is reported but does not stop the solution; it adds
						// nothing to the size.
						if(fileImage.exists() == false) {
							logError(sSolIndex,sImage,0L,"missing");
						}
						else {
							long lngFileSize = fileImage.length();

							// write stats
							lTotalSize += lngFileSize;
							lngTotalImageCnt++;
						}
					}
					// One row is written per solution even when it has no images; the step count
					// comes from the Solution object, not from the XML.
					writeRecord(sSolIndex,iImageCnt, iFigureCnt, solution.getStepUnits().length, lTotalSize);
					
					// Prints the zero-based index, so after the 100th solution the message reads
					// Processed: 99.
					if((iSol+1)%100==0) {
						SbMessage.println("Processed: " + iSol);
					}					
				}
			}			
			
			SbMessage.println("Statistics complete!");
		}
		catch(Exception e) {
			// Any failure, including one from writeRecord, ends the whole run at that solution.
			throw new BelroRiaException(e, "Error checking BelroRia Solutions");
		}
		
	}
	
    /**
     * Binds the five values into the shared prepared statement and executes it at once, one insert
     * per call.
     */
    private void writeRecord(String sSol, int iImageCnt,
                    int iFigureCnt, int iStepUnitCnt, long lTotalSize) throws SbException {
        try {
            _stmtInsert.setString(1, sSol);
            _stmtInsert.setInt(2, iImageCnt);
            _stmtInsert.setInt(3, iFigureCnt);
            _stmtInsert.setInt(4, iStepUnitCnt);
            _stmtInsert.setLong(5, lTotalSize);
            
            _stmtInsert.execute();
        }
        catch(Exception e) {
            throw new SbException(e, "Error writing record");
        }
    }
	
    /** log an error
     * 
     * @param sSolIndex
     * @param sImage
     * @param lSize
     * @param sMsg
     * @throws SbException
     */
    private void logError(String sSolIndex, String sImage, long lSize, String sMsg) throws SbException {
        try {
            SbMessage.println("Error: " + sSolIndex + " " + sMsg +  " " + sImage);
        }
        catch(Exception e) {
            throw new SbException(e, "Error while logging");
        }
    }
	
	/**
	 * Returns a map from each search prefix to the attribute values found after it, in document
	 * order. For example, src="a.gif" figure="f.png" src="b.gif" gives src=" -> [a.gif, b.gif] and
	 * figure=" -> [f.png]. Each key gets its list before scanning, so a prefix with no match maps
	 * to an empty list.
	 */
	private Map getImageList(String sSolXML) {
		Map imageTypeMap = new HashMap();
		
		try {
			// images
			String[] asTokens = {
					"src=\"", // images
					"figure=\"" // figures
			};
			
			for(int iToken=0;iToken<asTokens.length;iToken++) {
				String sToken = asTokens[iToken];
				
				List list = new ArrayList(); 
				imageTypeMap.put(sToken, list);
				
				// Starting at -1 is allowed because indexOf treats a negative start as 0.
				int iIndexCurrent = -1;
				while(true) {
					// search for Source
					int iLenToken = sToken.length();
					
					int iIndexSrc = sSolXML.indexOf(sToken, iIndexCurrent);
					if(iIndexSrc == -1) break;
					
					String sStartOfSrc = sSolXML.substring(iIndexSrc + iLenToken);
					
					// If the closing quote is missing, substring gets -1 and throws; the catch
					// below prints the error and returns the map built so far.
					int iIndexEndOfSrc = sStartOfSrc.indexOf('"');
					String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);
			
					list.add(sFullPath);
					// Resumes the search at the value's closing quote, so the same match is not
					// found again.
					iIndexCurrent = iIndexSrc + iLenToken + sFullPath.length();
				}				
			}
			
		}
		catch(Exception e) {
			SbMessage.println(e, "Error getting list of images");
		}
		
		return imageTypeMap;
	}
	
	/**
	 * Opens the logger dialog and registers a log listener, then builds the table and fills it in
	 * one pass.
	 */
	public static void main(String args[]) {
		try {
			SbLoggerDialog.getInstance().setVisible(true);
			SbLogger.addLogListener(new SbLoggerListenerImpl(null));
			
			BelroRiaSolutionStatistics belroriaStats = new BelroRiaSolutionStatistics();
			
			belroriaStats.getStatistics();
		}
		catch(Exception e) {
			SbMessage.println(e, "Error building statistics");
		}
	}
}
