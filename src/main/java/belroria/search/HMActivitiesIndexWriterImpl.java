/*
 * Builds the Lucene "activities" index by walking the directory tree under the web base. The
 * public writeIndex() takes the default activities Search from SearchProcess as its filter and
 * recurses through writeIndex(search, file, writer). For each accepted file it adds the page
 * document plus one pseudo document per activity link the page reports, then optimizes and closes
 * the writer. A directory whose path contains "/temp/" or a skip-list entry is pruned together
 * with its whole subtree.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexWriter;

import sb.logger.SbLogger;

/** Class to write index for Lucene
 * 
 */
public class HMActivitiesIndexWriterImpl implements HMIndexWriter {

	
	/**
	 * Entries match as substrings anywhere in the '/'-normalized path, so each one also catches
	 * longer names that begin with it. The list is tested only against directories passed to the
	 * recursive writeIndex; files are filtered by Search.shouldIndex alone.
	 */
	private static List<String> pathsToSkip = new ArrayList<String>(15);
	static {
	      pathsToSkip.add("/help/AOL-SCHOOL");
	      pathsToSkip.add("/help/bookindexes");
	      pathsToSkip.add("/help/bookindexes2");
	      pathsToSkip.add("/help/etc");
	      pathsToSkip.add("/help/gt");
	      pathsToSkip.add("/help/flvs");
	      pathsToSkip.add("/help/member");
	      pathsToSkip.add("/help/secure");
	      pathsToSkip.add("/help/solutions");
	      pathsToSkip.add("/help/solutions_rt");
	      pathsToSkip.add("/jlibs");   
	      pathsToSkip.add("/CVS/");
	      pathsToSkip.add("/WEB-INF/");
	} 

	private boolean replaceSeparator;
	private char separatorChar = System.getProperty("file.separator").charAt(0);
	
	private File indexBase;
	public HMActivitiesIndexWriterImpl() {
	  // True when the platform separator is not '/', for example '\', in which case paths are
	  // rewritten so the skip entries can match: "web\help\etc" becomes "web/help/etc".
	  replaceSeparator = (separatorChar != '/');
	}
	
	/** Recursively write the index for the files under the given directory,
	 *  skipping temp and excluded paths
	 */
	public void writeIndex(Search search, File file, IndexWriter iw) throws Exception {
	  String filePath = file.getPath();
	  
	  if(replaceSeparator){
	    filePath = filePath.replace(separatorChar,'/');
	  }
	  if (filePath.indexOf("/temp/") > -1)
		  return;
	  
	  for (Iterator<String> iter = pathsToSkip.iterator(); iter.hasNext();) {
		String skip = iter.next();
		if (filePath.indexOf(skip) > -1) {
			return;
		}
	}

	  // The directory must be listable, since listFiles returns null otherwise and the loop would
	  // then throw.
	  File[] kids = file.listFiles();
	  
	  for(int k = 0, t = kids.length; k < t; k++) {
	    if (kids[k].isDirectory()) {
        writeIndex(search,kids[k], iw);
      } else {
        String kidName = kids[k].getPath(); 
  	    if (search.shouldIndex(kidName)) {
  	      SbLogger.postMessage("indexing: " + kidName,"index");
  	      String name = kids[k].getPath();
	        File fileName = new File(name);
	        File fileBase = fileName.getParentFile();
	        ActivitiesIndexedDocument pagesDoc = new ActivitiesIndexedDocument(fileBase,fileName.getName());
            if (pagesDoc.isValid()) {
	          iw.addDocument(pagesDoc.getDocument());
            }
            // add possible links
            for(PsudoDocumentInfo pdi: pagesDoc.getActivityLinks()) {
                IndexedDocumentImplDefault docLink = new PsudoIndexedDocument(pdi);
                if (docLink.isValid()) {
                  iw.addDocument(docLink.getDocument());
                }
            }
  	    }
	    }
	  }
	}
	
	@Override
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}
	private IndexWriter indexWriter;
	private IndexWriter getIndexWriter() throws Exception {
		if (indexWriter == null) {
			File _indexDir = new File(BelroRiaProperties.getInstance().getTextIndexDirectory(),"activities");	
			// Used only when no writer was set; the create flag true makes Lucene start a new
			// index in that directory, replacing any existing one.
			indexWriter = new IndexWriter(_indexDir,new SnowballAnalyzer("English"),true);
		}
		return indexWriter;
	}
	
	@Override
	public void writeIndex() throws Exception {
		SbLogger.postMessage("Writing index for Belroria Activities");
	    indexBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase());
	    Search search  = SearchProcess.getDefaultActivitiesSearch().getSearch();	      
	    try {
	        writeIndex(search,indexBase,getIndexWriter());
	        indexWriter.optimize();
	    } finally {
	        // The writer is closed even when indexing fails, and this includes a writer supplied
	        // through setIndexWriter.
	        if (indexWriter != null)
	            indexWriter.close();
	    }
	}
}
