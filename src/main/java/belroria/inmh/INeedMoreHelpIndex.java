/*
 * Parses an INMH XML document into an INMH object with Commons Digester, then writes its help
 * references into the inmh_map, inmh_range and inmh_range_map tables. process first deletes every
 * row tied to the document's textcode. Then, for each reference, it replaces the range row and the
 * range-to-file rows, and for every help item and every solution guid returned by
 * HelpReference.getSolutions it replaces the guid-to-file row. Help files missing from disk are
 * still written, but are logged and collected into one summary at the end. main runs process over
 * a directory of .inmh files or a comma-separated list, and keeps going when one file fails.
 */
package belroria.inmh;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class INeedMoreHelpIndex {

	/**
	 * Parsed root object, set once by the constructor and read by process and getIndex.
	 */
	INMH helpIndex;
	
	/**
	 * Any parse failure, XML or reflection, is wrapped in INeedMoreHelpException, so a constructed
	 * instance always has a parsed index.
	 */
	public INeedMoreHelpIndex(String xml) throws INeedMoreHelpException {
		try {
			this.helpIndex = parseXML(xml);			
		}
		catch(Exception e) {
			throw new INeedMoreHelpException(e);
		}
	}
	
	public INeedMoreHelpIndex(File file) throws INeedMoreHelpException, SbException {
		// The file's lines are joined with "\n" before parsing.
		this(new SbFile(file).getFileContents().toString("\n"));
	}
	
	public void process() throws BelroRiaException {
	    
	    // A set, so a file referenced by several items or ranges appears once in the final report.
	    Set<String> itemsNotFound = new HashSet<String>();
	    
		Connection conn = null;
		try {
			String deleteMap = "delete from inmh_map where guid = ? and file = ?";			
			String insertMap = "insert into inmh_map(file,title,guid,`range`)values(?,?,?,?)";
			
			String deleteRange = "delete from inmh_range where `range` = ?";
			String insertRange = "insert into inmh_range(`range`, textcode) values(?,?)";
			
			String deleteIndex = "delete from inmh_range_map where `range` = ?";
			String insertIndex = "insert into inmh_range_map(`range`,file)values(?,?)";
			
			// This connection is used only for the writes; each getSolutions call opens its own
			// connection from HMConnectionPool.
			conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();					
			File baseHelpFileDir = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(),"belroria_help");
			PreparedStatement prepInsertMap = conn.prepareStatement(insertMap);
			PreparedStatement prepDelMap = conn.prepareStatement(deleteMap);
			PreparedStatement prepRange = conn.prepareStatement(insertRange);
			PreparedStatement prepDelRange = conn.prepareStatement(deleteRange);
			PreparedStatement prepIndex = conn.prepareStatement(insertIndex);
			PreparedStatement prepDelIndex = conn.prepareStatement(deleteIndex);
			
			//remove all records from INMH associate with the same TEXTCODE
			String txtcode = this.helpIndex.getTextcode();
			
			
			// A null or empty textcode skips the bulk removal, and only per-range replacement
			// happens below.
			if(txtcode != null && txtcode.length() > 0) {
				SbLogger.postMessage("Removing all INMH entries for textcode '" + txtcode + "'", "inmh");
				// inmh_map and inmh_range_map are cleared before inmh_range because both deletes
				// find their ranges through inmh_range by textcode; deleting inmh_range first
				// would leave those rows unmatched.
				String sd = "delete from inmh_map where " +
						" `range` in (" +
						"    select `range`    from   inmh_range    where  textcode = ?"  +")";
				Statement stmt = conn.createStatement();			
				PreparedStatement prepDelByText = conn.prepareStatement(sd);
				prepDelByText.setString(1, txtcode);
				int result = prepDelByText.executeUpdate();
				SbLogger.postMessage("Removed " + result + " inmh_map records");
				
				
				sd = "delete from inmh_range_map where " +
					" `range` in (" +
					"    select `range`    from   inmh_range    where  textcode = ?"  +")";
				prepDelByText = conn.prepareStatement(sd);
				prepDelByText.setString(1, txtcode);
				result = prepDelByText.executeUpdate();
				SbLogger.postMessage("Removed " + result + " inmh_range_map records");
				
				prepDelByText = conn.prepareStatement("delete from inmh_range where textcode = ?");
				prepDelByText.setString(1, txtcode);
				result = prepDelByText.executeUpdate();
				SbLogger.postMessage("Removed " + result + " inmh_range records");
			}
			
			
			String helpItemsBase = helpIndex.getFileBase();
			HelpReference[] hr = helpIndex.getReferences();
			int tr = hr.length;			
			for(int r=0;r<tr;r++) {
				HelpReference helpRef = hr[r];
				// A failing getSolutions throws a RuntimeException, which ends the loop and
				// surfaces as the BelroRiaException below, so the remaining references are not
				// processed.
				String[] guids = helpRef.getSolutions();
				INeedMoreHelpItem[] items = helpRef.getHelpItems();
				String range = helpRef.getRange();

				// Errors from deleting the old range row are ignored; the insert that follows is
				// what records the range.
				try {
					prepDelRange.setString(1, range);
					prepDelRange.execute();				
				}
				catch(Exception e) {}
				
				prepRange.setString(1, range);
				// The range's book is stored as its textcode, which is the value the bulk delete
				// above matches on a later run.
				prepRange.setString(2, helpRef.getSolutionRange().getBook());
				prepRange.execute();
				
				
				try {
					prepDelIndex.setString(1, range);
					prepDelIndex.execute();
				}
				catch(Exception e) {}
				
				int th = items.length;
				for(int h = 0;h< th; h++) {
					INeedMoreHelpItem helpItem = items[h];					
					
					String fileName = helpItem.getFile();
					// With a file base of "alg1", an item file "intro.html" becomes
					// "alg1/intro.html"; that prefixed path is both checked on disk and stored.
					if(helpItemsBase != null) {
						fileName = helpItemsBase + "/" + fileName;
					}
					
					String title = helpItem.getTitle();
					
					File file = new File(baseHelpFileDir,fileName);
					if(!file.exists()) {
						SbLogger.postMessage("warning: Help file not found '" + fileName + "'","inmh");
						itemsNotFound.add(fileName);
					}
					
					// The range-to-file row is inserted even when the file was not found.
					prepIndex.setString(1, range);
					prepIndex.setString(2, fileName);
					prepIndex.execute();
					
					// Delete-then-insert per guid and file pair keeps reruns from duplicating
					// rows. SQL errors are logged per row and the loop continues.
					int tg = guids.length;
					for(int g=0;g<tg;g++) {
						String s = guids[g];
						try {
							prepDelMap.setString(1, s);
							prepDelMap.setString(2, fileName);
							prepDelMap.execute();
						}
						catch(SQLException e) {
							SbLogger.postMessage(e);
						}
						
						try {	
							prepInsertMap.setString(1, fileName);
							prepInsertMap.setString(2, title);
							prepInsertMap.setString(3, s);
							prepInsertMap.setString(4, range);
							prepInsertMap.execute();
						}							
						catch(SQLException e) {
							SbLogger.postMessage(e);
						}
					}				
				}
			}			
		}
		catch(Exception e) {
			throw new BelroRiaException(e, "Error loading database tables");
		}
		finally {
			// The connection is released whether process succeeded or failed; the missing-file
			// summary below runs only after a successful pass.
			SqlUtilities.releaseResources(null, null, conn);
		}
		
		if(itemsNotFound.size() > 0) {
    		SbStringList sbl = new SbStringList();
		    Iterator it = itemsNotFound.iterator();
		    while(it.hasNext()) {
		        sbl.addElement(it.next());
		    }
		    String out = sbl.toString(", ");
	    	SbLogger.postMessage("HELP ITEMS NOT FOUND: " + out,"inmh");		    	    
		}
	}
	
	public INMH getIndex() {
		return this.helpIndex;
	}
	
	/**
	 * The root inmh element becomes an INMH and each help-reference a HelpReference, both with XML
	 * attributes copied to bean properties. A range attribute would therefore go through setRange
	 * and parse the SolutionRange. The key-words body text goes to setKeyWords. Each help-item is
	 * created as a plain INeedMoreHelpItem, not through the factory subtypes, and is added with
	 * addHelpItem.
	 */
	private INMH parseXML(String xml) throws SAXException, IOException {
		Digester digester = new Digester();
		digester.setValidating(false);

		digester.addObjectCreate("inmh", "belroria.inmh.INMH");
		digester.addSetProperties("inmh");
		
		digester.addObjectCreate("inmh/help-reference", "belroria.inmh.HelpReference");
		digester.addSetProperties("inmh/help-reference");
		
		digester.addCallMethod("inmh/help-reference/key-words","setKeyWords",0);
		
		digester.addObjectCreate("inmh/help-reference/help-items/help-item", "belroria.inmh.INeedMoreHelpItem");
			
		digester.addSetProperties("inmh/help-reference/help-items/help-item");
		digester.addSetNext("inmh/help-reference/help-items/help-item", "addHelpItem");
		
		// The reference is handed to the INMH at the end of its element, after its key words and
		// items have been attached.
		digester.addSetNext("inmh/help-reference", "addHelpReference");
				
		java.io.StringReader reader = new java.io.StringReader(xml);												
		return (INMH) digester.parse(reader);
	}
	
	/**
	 * Takes -dir or -files; when both are given -dir wins. Each file gets its own index and
	 * process call, so a failure in one file is printed and the next file still runs.
	 */
	public static void main(String[] args) {
	    try {
	        
	        SbUtilities.addOptions(args);
	        SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
	        
	        String dir = SbUtilities.getOption(null, "-dir");
	        String files = SbUtilities.getOption(null, "-files");
	        
	        if(dir == null && files == null)
	            throw new Exception("Usage: -dir=DIR_OF_INMH_FILES | -files=LIST_OF_COMMA_SEP_INMH_FILES");

	        
	        File[] inmhFiles =  null;
	        if(dir == null) {
	            String[] fileNames = files.split(",");
	            inmhFiles = new File[fileNames.length];
	            int t = fileNames.length;
	            for(int i=0;i<t;i++) {
	                inmhFiles[i] = new File(fileNames[i]);
	            }
	        }
	        else {
    	        File thisDir = new File(dir);
    	        // Picks only names ending in ".inmh". listFiles returns null when the path is not
    	        // a readable directory, which the null check below turns into processing nothing.
    	        inmhFiles = thisDir.listFiles(new FilenameFilter() {			
    			@Override
    			public boolean accept(File dir, String name) {
    				if (name.endsWith(".inmh"))
    					return true;
    				else
    					return false;
    			}
    		});
	        }
	        if (inmhFiles != null) {
	            System.out.println("Processing " + inmhFiles.length + " INMH files");
	            for (File inmhFile : inmhFiles) {
	                System.out.println("INMH File: " + inmhFile);
	                try {
	                    new INeedMoreHelpIndex(inmhFile).process();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    System.out.println("Complete");
	    // Exits with status 0 whether or not any file failed.
	    System.exit(0);
	}
}
