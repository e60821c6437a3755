/*
 * Renders a MathML string as a PNG image for collaboration resources and returns the image path
 * relative to the web base. The MathML is parsed into a DOM, the output directory is created under
 * the web base if missing, a name is taken from a rising time stamp, and JEuclid converts the DOM
 * with its default parameters set to PNG output. Errors are printed and rethrown; main renders a
 * test file.
 */
package belroria.jeuclid;

import belroria.BelroRiaProperties;

import java.io.File;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.transform.stream.StreamSource;

import net.sourceforge.jeuclid.Converter;
import net.sourceforge.jeuclid.MathBase;
import net.sourceforge.jeuclid.ParameterKey;
import net.sourceforge.jeuclid.parser.Parser;

import org.w3c.dom.Document;

import sb.util.SbFile;

public class BelroriaJeuclid {

    /** the last stamp of an image name: the time in milliseconds, or one more than the last when that is taken */
    private static final AtomicLong __lastStamp = new AtomicLong();

    public static String createBelroriaCollabEquationImage(String mathMl) throws Exception {
        
        try {
            StringReader sr = new StringReader(mathMl);
            Document doc = Parser.getParser().parseStreamSource(new StreamSource(sr));
            
            String outDir = BelroRiaProperties.getInstance().getCollabResourceDir();
            String baseDir = BelroRiaProperties.getInstance().getBelroRiaWebBase();

            // The resource directory is taken relative to the web base, and the returned fileUrl
            // is relative too, so callers must prefix the base themselves.
            File outDirFile = new File(baseDir, outDir);
            if(!outDirFile.exists() && !outDirFile.mkdirs()) {
                throw new Exception("Could not create output directory");
            }
            
            // Example: two calls within millisecond 1000 get stamps 1000 and 1001, so within this
            // JVM no two images share a name.
            String fileUrl = BelroRiaProperties.getInstance().getCollabResourceDir() + "/eq_" + __lastStamp.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis())) + ".png"; 
            
            Map<ParameterKey, String> params = MathBase.getDefaultParameters();
            params.put(ParameterKey.OutFileType, "image/png");
            // convert reports failure by returning false, which is turned into an exception here.
            if(!Converter.convert(doc, new File(baseDir,fileUrl), params)) {
                throw new Exception("Could not create math equation");
            }
            
            return fileUrl;
        }
        catch(Exception e) {
            e.printStackTrace();
            
            throw e;
        }
    }
    
    static public void main(String args[]) {
        try {
            // Reads a fixed test file and joins its lines with "\n" before rendering.
            String mathMlText = new SbFile("/temp/test.xml").getFileContents().toString("\n");
            createBelroriaCollabEquationImage(mathMlText);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
