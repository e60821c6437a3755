/*
 * Recursively walks a directory tree and rewrites each .html, .css, .js or .jsp file in place,
 * passing its whole text and nesting depth to the supplied visitor. The depth is an instance field
 * raised on entering each directory and lowered on leaving it, so one manager should walk only one
 * tree at a time.
 */
package belroria.util.visitor;

import java.io.File;

import org.slf4j.LoggerFactory;

import sb.util.SbException;
import sb.util.SbFile;

public class FileVisitorManager {
    
    HmFileVisitor _visitor;
    public FileVisitorManager(HmFileVisitor visitor) {
        _visitor=visitor;
    }
    
    public String processString(String rawIn, int depth) {
        return _visitor.processString(rawIn,depth);
    }
    
    
    public void processFile(File fileIn, int depth) throws SbException {

        
        // The suffix match is case-sensitive, so a name like "page.HTML" is left untouched.
        if(fileIn.getName().endsWith(".html") || 
           fileIn.getName().endsWith(".css") || 
           fileIn.getName().endsWith(".js") ||
           fileIn.getName().endsWith(".jsp")) {
        	SbFile sbFile = new SbFile(fileIn);
        	String fileContents = sbFile.getFileContents().toString("\n");
	    	fileContents = processString(fileContents, depth);
	    	sbFile.setFileContents(fileContents);
	    	sbFile.writeFileOut();
        }
    }
    
    /**
     * Starting at -1 makes files directly inside the root directory depth 0 and files one folder
     * below depth 1.
     */
    int depth=-1;
    public void processDirectory(File fileIn) throws Exception {
        depth++;
        LoggerFactory.getLogger(this.getClass()).info("processing directory: " + fileIn.getCanonicalPath());
        
        if(!fileIn.isDirectory())
            throw new Exception("Must be an existing directory");
        
        File[] files = fileIn.listFiles();
        for(int i=0,t=files.length;i<t;i++) {
            File kidFile = files[i];
            if(kidFile.isDirectory())
                processDirectory(kidFile);
            else 
                processFile(kidFile, depth);
        }
        depth--;
    }
}
