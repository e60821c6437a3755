/*
 * Builds help-reference-link entries from a tab-separated input file. For each non-comment line it
 * takes a file name and a concordance key, expands the key into problem GUIDs, and renders them
 * through a Velocity template into one block per line. All the work runs in the constructor, which
 * main starts, and the collected blocks go to a fixed output path.
 */
package belroria.inmh;

import belroria.BelroRiaException;
import belroria.concordance.ConcordanceEntry;
import belroria.util.VelocityTemplateFromStringManager;

import java.util.HashMap;
import java.util.Map;

import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/** define links in INMH index files
 * 
 *
 */

public class JunkFilter {
    public JunkFilter() {

        String template = 
            "    <help-reference-link file='$file'>" +
            "        #foreach ($pid in $pids) " +
            "            <linked-item key='$pid'/>" +
            "        #end" +
            "    </help-reference-link>";
        
        try {
            
            SbStringList sblOut = new SbStringList();
            SbStringList sbl = new SbFile("/dev/local/belroria2/inmh_assessment/extra_problems.inmh_assessment").getFileContents();
            sbl.setHead();
            
            String l="";
            int line = 0;
            while(sbl.isMore()) {
                line++;
                try {
                    l = sbl.getNext();
                    // Skipping here also skips the write at the end of the loop body, so comment
                    // lines do not rewrite the output file.
                    if(l.trim().startsWith("#"))
                        continue;
                    
                    String file = SbUtilities.getToken(l,1,"\t").trim();
                    String key = SbUtilities.getToken(l,2,"\t").trim();
                    
                    String[] pids = new ConcordanceEntry(key).getGUIDs(true);
                    
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("file",file);
                    map.put("pids", pids);
                    
                    String res = VelocityTemplateFromStringManager.getInstance().processTemplate(template, map);
                    sblOut.addElement(res);
                    
                }
                catch(BelroRiaException hme) {
                    // A BelroRiaException on one line is printed with the line counter and the
                    // loop moves on; any other exception ends the whole run through the outer
                    // catch.
                    System.out.println("line " + line + ", ERROR: " + l + ":  " + hme.getMessage());

                }
                // The output file is rewritten after every processed line with all blocks gathered
                // so far.
                SbFile fileOut = new SbFile("/temp/out.inmh_link");
                sblOut.setHead();
                fileOut.setFileContents(sblOut);
                fileOut.writeFileOut();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
    }

    public static void main(String[] args) {
        new JunkFilter();
        System.out.println("Complete");
        System.exit(0);
    }
}
