/*
 * Copies a stored solution to a new problem identifier. The source's XML is read from the
 * SOLUTIONS table, its identification attributes are rewritten for the destination, and the
 * pretty-printed result is stored through a database loader together with the source's image
 * directory. Any failure surfaces as a BelroRiaException, and main runs the copy through a test
 * frame using a colon-separated source and destination.
 */
package belroria.concordance;

import belroria.BelroRiaDatabaseLoader;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.solution.Solution;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import sb.client.SbTesterFrameGeneric;
import sb.util.SbException;
import sb.util.SbMessage;
import sb.util.SbTestImpl;

public class SolutionCopier implements SbTestImpl {

    /**
     * Created on the first copySolution call and reused afterwards, so later calls only rebind the
     * parameter.
     */
    PreparedStatement _prepStat;
    String _sql = "SELECT SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = ?";
    BelroRiaDatabaseLoader _loader;
    
    public SolutionCopier() throws Exception {
        _loader = new BelroRiaDatabaseLoader(BelroRiaProperties.getInstance().getDataSource(), true);        
    }
    
    /** Copy source solution to destination
     * 
     * @param sourceID
     * @param destination
     * @throws BelroRiaException
     */
    public void copySolution(String sourceID, String destination) throws BelroRiaException {
        
        try {
            // Loaded only to locate the source image directory; the XML itself is read from the
            // database below.
            Solution sourceSolution = SolutionManager.getSolution(sourceID);
            
            // get base dir for images
            String path = BelroRiaProperties.getInstance().getBelroRiaWebBase() + sourceSolution.getID().getSolutionPath_DirOnly("solutions");

            File imageDir = new File(path);
            
            if(_prepStat == null) {
                Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
                _prepStat = conn.prepareStatement(_sql);
            }
            
            _prepStat.setString(1, sourceID);
            ResultSet rs = _prepStat.executeQuery();
            // A missing row is raised here, but the handler below catches it and wraps it again
            // like every other failure.
            if(rs.next() == false) {
                throw new BelroRiaException("Solution not found");
            }
            
            String sourceXML = (String) rs.getObject(1);
            
            SAXBuilder builder = new SAXBuilder();
            // External general and parameter entities are switched off, so parsing the stored XML
            // does not pull in outside content.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(new StringReader(sourceXML));
            
            ProblemID pi = new ProblemID(destination);
            
            // The stored XML must have problem and identification elements under its root; a
            // missing one yields null, and the resulting exception is wrapped below.
            Element eleId=doc.getRootElement().getChild("problem").getChild("identification");
            eleId.setAttribute("book", pi.getBook());
            eleId.setAttribute("chapter", pi.getChapter());
            eleId.setAttribute("section", pi.getSection());
            eleId.setAttribute("set", pi.getSet());
            eleId.setAttribute("problemnumber", pi.getProblemNumber());
            eleId.setAttribute("page", Integer.toString(pi.getPage()));
            
            Format format = Format.getPrettyFormat();
            XMLOutputter outp = new XMLOutputter(format);
            String xmlDestination = outp.outputString(doc);
            
            // The destination reuses the source's images, since imageDir was derived from the
            // source solution's path.
            _loader.addSolution(destination, imageDir,xmlDestination);
            
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error copying solution: " + e.getMessage());
        }
    }
    
    public static void main(String args[]) {
        
        try {
            SbTesterFrameGeneric tester = new SbTesterFrameGeneric("CANDS201_7_9_Exercises_11_371:TEST_1_11_Test_11_371");
            tester.doTest(new SolutionCopier());
        } catch(Exception e){
            SbMessage.showMessageBox(e, "Error");
        }
    }
    


    public void doTest(Object obj, String args) throws SbException {
        
        // args is expected as source:destination; without a colon, parts has one element and
        // parts[1] throws.
        String parts[] = args.split(":");
        
        copySolution(parts[0],parts[1]);
    }
}
