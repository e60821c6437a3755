package belroria.tokenmap;

import belroria.BelroRiaProperties;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import sb.util.SbFile;

/** Manages the configuration of tokens (graphic solutions, etc)
 *  to give the mouse over help for solutions (i.e. "Written in Mathematics Notation")
 *  
 *  Reads in a set of <token/> elements like:
 *  
 *  <token name="ToolBox" image="toolbox.gif">
 *     <mouseover type="text">MO Text 1</mouseover>
 *     <mouseover type="image">token_directory/image_x.gif</mouseover>
 *  </token>
 */
public class TokenMapManager {

    TokenMapConfig _gcMap;
    
    
    /** 
     * Creates a graphical tip map by reading in 'token_map.xml' from $BELRORIA_HOME/web/etc.
     * 
     * @throws Exception
     */
    public TokenMapManager() throws Exception {
        readInMapFile();
    }
    
    /**
     * Matches the name ignoring case; the first matching entry in the config list wins, and null
     * means no token matched.
     */
    public String getMouseOverTextForToken(String token) {
        for(Iterator it = _gcMap.getList().iterator(); it.hasNext();) {
            TokenMapEntry mo = (TokenMapEntry) it.next();
            if(mo.getName().equalsIgnoreCase(token)) {
                return mo._html;
            }
        }
        return null;
    }

    /**
     * Same lookup as above but keyed on the image attribute.
     */
    public String getMouseOverTextForImage(String image) {
        for(Iterator it = _gcMap.getList().iterator(); it.hasNext();) {
            TokenMapEntry mo = (TokenMapEntry) it.next();
            if(mo.getImage().equalsIgnoreCase(image)) {
                return mo._html;
            }
        }
        return null;
    }
    
    
    /** Read in the token_map.xml file and translate it into 
     * a TokenMapConfig object
     * 
     * @throws Exception
     */
    private void readInMapFile() throws Exception {
        String xf = BelroRiaProperties.getInstance().getBelroRiaHome();
        
        xf += "/web/etc/token_map.xml";
        
        Logger.getLogger(this.getClass()).info("using mouse over token map '" + xf + "'");
        // File lines are joined with "\n" before parsing.
        String xml = new SbFile(xf).getFileContents().toString("\n");        
        
        _gcMap = parseXML(xml);
    }

    public int getMapCount() {
        return _gcMap.getCount();
    }
    
    
    /** Read in the token_map.xml file and create object version
     *   appended to TokenMapConfig;
     *   
     * @param xml Token map raw xml contents
     * @return TokenMapConfig instance containing structured data
     * @throws SAXException
     * @throws IOException
     */
    private TokenMapConfig parseXML(String xml) throws SAXException, IOException {

        // The rules build one TokenMapConfig from the token_map root and one TokenMapEntry per
        // token, each with its XML attributes set as properties. Each mouseover calls
        // setMouseOver(type attribute, body text). addToken runs when a token element ends, so the
        // entry is added with all its mouseovers already set.
        Digester digester = new Digester();
        
        // No DTD or schema check; structure is enforced only by the rules below.
        digester.setValidating(false);
        
        /** token map config */
        digester.addObjectCreate("token_map", "belroria.tokenmap.TokenMapConfig");
        digester.addSetProperties("token_map");
        
        /** token definition */
        digester.addObjectCreate("token_map/token", "belroria.tokenmap.TokenMapEntry");
        digester.addSetProperties("token_map/token");
        
        digester.addCallMethod("token_map/token/mouseover", "setMouseOver", 2);
        digester.addCallParam("token_map/token/mouseover", 0, "type");
        digester.addCallParam("token_map/token/mouseover", 1);        
        digester.addSetNext("token_map/token", "addToken");

        // parse
        StringReader reader = new StringReader(xml);
        Object o = digester.parse(reader);

        @SuppressWarnings("unused")
        String cn = o.getClass().getName();

        // The returned object is the root created for token_map; a file with a different root
        // element does not yield a TokenMapConfig.
        return (TokenMapConfig)o;
    }
}
