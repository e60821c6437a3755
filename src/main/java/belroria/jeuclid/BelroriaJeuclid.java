package belroria.jeuclid;

import belroria.BelroRiaProperties;

import java.io.File;
import java.io.StringReader;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import net.sourceforge.jeuclid.Converter;
import net.sourceforge.jeuclid.MathBase;
import net.sourceforge.jeuclid.ParameterKey;
import net.sourceforge.jeuclid.parser.Parser;

import org.w3c.dom.Document;

import sb.util.SbFile;

public class BelroriaJeuclid {

    public static String createBelroriaCollabEquationImage(String mathMl) throws Exception {
        
        try {
            StringReader sr = new StringReader(mathMl);
            Document doc = Parser.getParser().parseStreamSource(new StreamSource(sr));
            
            String outDir = BelroRiaProperties.getInstance().getCollabResourceDir();
            String baseDir = BelroRiaProperties.getInstance().getBelroRiaWebBase();

            File outDirFile = new File(baseDir, outDir);
            if(!outDirFile.exists() && !outDirFile.mkdirs()) {
                throw new Exception("Could not create output directory");
            }
            
            String fileUrl = BelroRiaProperties.getInstance().getCollabResourceDir() + "/eq_" + System.currentTimeMillis()+ ".png"; 
            
            Map<ParameterKey, String> params = MathBase.getDefaultParameters();
            params.put(ParameterKey.OutFileType, "image/png");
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
            String mathMlText = new SbFile("/temp/test.xml").getFileContents().toString("\n");
            createBelroriaCollabEquationImage(mathMlText);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
