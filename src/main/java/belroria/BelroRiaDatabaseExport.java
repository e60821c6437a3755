/*
 * Exports the solutions selected by an SQL restriction into a directory tree. For each selected
 * problem index it creates a subdirectory holding the solution XML as HMSol.xml, plus copies of
 * the files in that solution's image directory. main reads command-line options, loads the
 * properties and then runs exportTo. A missing image directory is logged and skipped after the XML
 * has already been written. The static copyFile creates missing parent directories, streams the
 * bytes and closes both streams.
 */
package belroria;

import belroria.solution.Solution;
import belroria.solution.SolutionIndexManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbStreamCopier;

public class BelroRiaDatabaseExport {

	public BelroRiaDatabaseExport() {
	}

	public void exportTo(final String sExportTo, String sWhereClause) throws BelroRiaException {
		try {
			String 				sImageBaseDir 		= BelroRiaProperties.getInstance().getSoulutionImageDir();
			File				fileExport 	  		= new File(sExportTo);
			fileExport.mkdir();
			String				sBelroRiaDS    		= BelroRiaProperties.getInstance().getDataSource();
			DataSource			source 	  			= DataSourceManager.getInstance().getDataSource(sBelroRiaDS);
			// A null restriction becomes a condition that is true for every row, so every solution
			// is exported.
			if (sWhereClause == null) {
				sWhereClause = "1 = 1";
			}
			// The restriction is inserted into the query exactly as given.
			String				sQuery 	  			= "SELECT PROBLEMINDEX FROM SOLUTIONS WHERE " + sWhereClause;
			SbLogger.postMessage("Exporting to: " + sExportTo + " Restriction: " + sWhereClause);
			SbRecordSet					rsSols 		= source.getSbDBConnection().createRecordSet("",sQuery);
			for (int iSol = 0; iSol < rsSols.getTotalRowCount(); iSol++) {
				SbRecordSetRow			rowSol 		= rsSols.getRow(iSol);
				String					sSolIndex 	= rowSol.getString("problemindex");
				String					sSolXML 	= SolutionIndexManager.getInstance().getSolutionXML(sSolIndex);
				Solution				solution 	= SolutionManager.getSolution(sSolIndex);

				// The problem index is used directly as the name of the subdirectory.
				File					fileSolution= new File(fileExport,sSolIndex);				
				fileSolution.mkdir();
				
				File					fileSolXML 	= new File(fileSolution, "HMSol.xml");
				SbFile					sbFile 		= new SbFile(fileSolXML);
				sbFile.setFileContents(sSolXML);
				sbFile.writeFileOut();

				// Example: base dir /img, solution path a/b and index p1 give /img/a/b/p1.
				String					sImageDir 	= sImageBaseDir + "/" + solution.getID().getSolutionPath() + "/" + sSolIndex;
				File					fileFrom	= new File(sImageDir);
				if (!fileFrom.exists()) {
					SbLogger.postMessage("Solution Dir does not exist!: " + fileFrom.toString());
					continue;
				}
				copyAllFiles(fileFrom,fileSolution);
			}
			SbMessage.println("Export Complete!!");
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error exporting database");
		}
	}
	
	private void copyAllFiles(final File fileFrom, final File fileTo) throws SbException {
		try {
			// Only the direct children are visited, and each is handed to copyFile as a single
			// file; subdirectories are not walked.
			File 	fileKids[]	= fileFrom.listFiles();
			for (int iKid= 0; iKid< fileKids.length; iKid++) {
				File fileKid    = fileKids[iKid];
				String sFileName	= fileKid.getName();
				String sSource		= fileKid.getCanonicalPath();
				String sFileDest 	= fileTo.toString() + "/" + sFileName;
				BelroRiaDatabaseExport.copyFile(sSource, sFileDest);
			}	
		} catch (Exception e) {
			throw new SbException(e, "Error copying all files: " + fileFrom.getPath());
		}
	}
	public static void copyFile(String sSourceFile, String sDestFile) throws SbException {
		try {
			File  fileSource = new File(sSourceFile);
			if (!fileSource.exists()) {
				throw new SbException("Source '" + sSourceFile + "' does not exist");
			}
			File	fileDest = new File(sDestFile);
			// mkdirs creates every missing level of the destination's parent path, not only the
			// last one.
			if (!fileDest.getParentFile().exists()) {
				fileDest.getParentFile().mkdirs();
			}
			FileInputStream		fis		= new FileInputStream(fileSource);
			FileOutputStream	fos		= null;
			try {
				fos = new FileOutputStream(fileDest);
				SbStreamCopier.copy(fis, fos);
			} finally {
				fis.close();
				if (fos != null)
					fos.close();
			}
		} catch (SbException se) {
			throw se;
		} catch (Exception e) {
			throw new SbException(e, "Error copying: " + sSourceFile + " to " + sDestFile);
		}
	}

	public static void main(String[] args) {
		try {
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
			String		sExportTo = "hotmathexport";
			String		sWhere = "BOOKTITLE like '%'";
			// Each option consumes the following argument through ++i. For example, -book Algebra%
			// gives BOOKTITLE like 'Algebra%'. When -where and -book both appear, the later one
			// wins. The default LIKE '%' matches every non-null book title.
			for(int i = 0; i < args.length; i++) {
				if (args[i].equals("-d")) {
					sExportTo  = args[++i];
				} else if (args[i].equals("-where")) {
					sWhere = args[++i];
				} else if (args[i].equals("-book")) {
					sWhere = "BOOKTITLE like '" + args[++i] + "'";
				} else {
					throw new SbException("Unknown option: " + args[i]);
				}
			}
			BelroRiaProperties.getInstance();
			BelroRiaDatabaseExport	dbExport = new BelroRiaDatabaseExport();
			dbExport.exportTo(sExportTo, sWhere);
			SbLogger.postMessage("Complete!");
			// The process exits only on success; on failure the error and the usage text are
			// printed and main simply returns.
			System.exit(0);
		} catch (Exception e) {
			SbMessage.println(e,"Usage: -d OutputDir -book BookToExport%");
		}
	}

}
