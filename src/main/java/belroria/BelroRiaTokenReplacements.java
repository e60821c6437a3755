/*
 * Turns custom markup in solution text into HTML. Each <belroria:token=name .../> becomes an img
 * tag pointing at that token's image, and each <belroria:flash src=.../> becomes a fixed-size
 * Flash object block. A single lazily built instance holds the token table read from token.map
 * under the home directory, with mouse-over texts from TokenMapManager, and doReplacements routes
 * every call through it. The instance registers with BelroriaFlusher, and flush drops the table
 * and the singleton so the next getInstance call reads the file again.
 */
package belroria;

import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.solution.BelroRiaToken;
import belroria.solution.SolutionResources;
import belroria.tokenmap.TokenMapManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/** This class will handle token replacements.
 * 
 * Tokens are defined in web/etc/token.map and
 * are inserted in the solution XML as:
 * 
 * <belroria:token=tiAnswer/> 
 * 
 * This program will translate this in to an img tag
 * referencing the token's image.
 *
 */
public class BelroRiaTokenReplacements implements Flushable {
    /**
     * Set by getInstance and reset to null by flush, which forces a rebuild on the next call.
     */
    private static BelroRiaTokenReplacements __instance;

    /**
     * Keyed by the token name, which is the third field of a token.map line.
     */
    Map<String,BelroRiaToken> _mapTokens;
    
    String _sSpecialCharImageDir;
    String _sImageAlign;
    
    TokenMapManager _moManager;
    
    /**
     * Synchronized so that two threads cannot both see null and each build an instance that loads
     * the file and registers with the flusher.
     */
    public static synchronized BelroRiaTokenReplacements getInstance() throws BelroRiaException {
        if(__instance == null) {
            __instance = new BelroRiaTokenReplacements();
        }
        return __instance;
    }
    
    /**
     * Every call goes through the current singleton, so it sees a freshly built table after a
     * flush.
     */
    public static String doReplacements(SolutionResources sresources, final String sText) throws BelroRiaException {
        return getInstance().doReplacementsAux(sresources,sText);
    }
    
	private BelroRiaTokenReplacements() throws BelroRiaException {
		try {
		    // The mouse-over manager must exist before buildTokenMap runs, because each token's
		    // mouse-over text is looked up through it.
		    _moManager = new TokenMapManager();
		}
		catch(Exception e) {
			throw new BelroRiaException(e, "Error building mouse over map");
		}
		
		_mapTokens = buildTokenMap();
		// The image directory and the fallback alignment come from properties, with the second
		// arguments as defaults.
		_sSpecialCharImageDir = BelroRiaProperties.getInstance().getProperty("specialchar_image_dir","/images/specialchars");
		_sImageAlign = BelroRiaProperties.getInstance().getProperty("specialchar_image_align","baseline");
		
		// Registering lets the flusher clear this instance later through flush.
		BelroriaFlusher.getInstance().addFlushable(this);
	}

	/**
	 * Tokens are replaced before Flash tags, and each pass runs only when its marker is present.
	 * On any exception the message is printed and the text as it stood is returned, so a Flash
	 * failure still keeps the token replacements. A null text makes indexOf throw, and null is
	 * returned.
	 */
	public String doReplacementsAux(SolutionResources sresources, String sText) throws BelroRiaException {		
		try {
		    if(sText.indexOf("<belroria:token") > -1) {
		        sText = replaceTokens(sresources,sText);
		    }
		    if(sText.indexOf("<belroria:flash") > -1) {
		        return replaceFlash(sresources,sText);
		    }
		    else {
		        return sText;
		    }
		}
		catch(Exception e) {
			SbMessage.println(e, "Error doing replacements");
			return sText;
		}
	}
	
	private String replaceTokens(SolutionResources resources, String sText) throws BelroRiaException {
		// With no token table, the text is returned untouched.
		if(_mapTokens == null) return sText;
		if(sText == null) return sText;
		
		String sNewString = "";
		String sTokVal = "";
		String sTok = "";
		
		String sDelimiterHead = "<belroria:token=";
		String sDelimiterTail = "/>";
		
		sNewString = sText;
		
		// iPlace stays at 0 after each replacement because the spliced text is scanned again from
		// the start; replaced markup contains no token head, so the loop ends once none is left.
		int iPlace = 0;
		while(true) {
			int iLeft = sNewString.indexOf(sDelimiterHead, iPlace);
			if(iLeft == -1) break;
			
			// The first /> after the head ends the token. If there is none, the exception leaves
			// this method and doReplacementsAux returns the input unchanged.
			int iRight = sNewString.indexOf("/>",iLeft+1);
			if(iRight == -1) throw new BelroRiaException("replaceTokens: end token not found");
			iLeft += sDelimiterHead.length();
			sTok = sNewString.substring(iLeft,iRight);

			// token: tiMinus align=top
			String fields[] = sTok.split(" ");
			// Only the first space-separated word selects the token; for tiFrac align=middle that
			// word is tiFrac.
			sTok = fields[0];
			
			String align=null;
			
			if(fields.length > 1) {
			    align = SbUtilities.getToken(fields[1], 2, "=");
			}
			
			// When no align is given, or its value is empty, the configured default is used.
			if(align == null || align.length() == 0) {
				align = _sImageAlign;
			}
			
			sTokVal = null;
			
			// The static counter is never reset, not even by flush, so each image in the process
			// gets a distinct id such as token_0, token_1.
			String imageId = "token_" + __imageId++;
			BelroRiaToken token = _mapTokens.get(sTok);
			if(token != null) {
				String mouseOverAttribute="";
				// Tokens with mouse-over text get handlers that call doMouseOver in the parent
				// frame with this image's id and the token's key, and the resources are told that
				// this token is needed.
				if(token._mouseOver != null) {
					StringBuilder sbMouse = new StringBuilder();
					sbMouse.append(" onMouseOut='return parent.doMouseOut()' onMouseOver='return parent.doMouseOver(\"")
					 .append(imageId)
					 .append("\",")
				     .append(token._mouseOverKey)
				     .append(")'");
					
					mouseOverAttribute = sbMouse.toString();
					resources.needMouseOver(token);
				}
				// Example: a token with gif degree.gif and class super, no mouse-over and the
				// default directory gives <img id='token_0' class='super'
				// src='/images/specialchars/degree.gif' >.
				StringBuilder sbImage = new StringBuilder();
				sbImage.append("<img id='")
				  .append(imageId)
				  .append("' class='").append(token._cssClass).append("'")
				  .append(" src='")
				  .append(_sSpecialCharImageDir)
				  .append("/")
				  .append(token._sGifFile)
				  .append("' ")
				  .append(mouseOverAttribute)
				  .append(">");
				sTokVal = sbImage.toString();
			}
			else if(sTok.equalsIgnoreCase("nonbreakSpace")) {
			    sTokVal = "&nbsp;";
			}
			else {
				SbMessage.println("Unknown token: " + sTok);
				sTokVal = "";
			}
			
			if(sTokVal != null) {
				// iLeft was moved past the head, so the head length is subtracted back to cut from
				// the start of the tag through the trailing />.
				String sLeft = sNewString.substring(0,iLeft - sDelimiterHead.length());
				String sRight = sNewString.substring(iRight + sDelimiterTail.length());
				
				sNewString = sLeft + sTokVal + sRight;
			}	
			else {
				iPlace = iRight + sDelimiterTail.length();
			}
		}
		return sNewString;
	}
	
	private String replaceFlash(SolutionResources resources, String sText) throws BelroRiaException {
	    String sNewString = "";
        String sTokVal = "";
        String sTok = "";
        
        // The src value is copied verbatim, quotes included, into both the movie parameter and the
        // data attribute.
        String sDelimiterHead = "<belroria:flash src=";
        String sDelimiterTail = "/>";
        
        sNewString = sText;
        
        int iPlace = 0;
        while(true) {
            int iLeft = sNewString.indexOf(sDelimiterHead, iPlace);
            if(iLeft == -1) break;
            
            int iRight = sNewString.indexOf("/>",iLeft+1);
            if(iRight == -1) throw new BelroRiaException("replaceTokens: end token not found");
            iLeft += sDelimiterHead.length();
            sTok = sNewString.substring(iLeft,iRight);

            // Width and height are fixed at 200 by 100 for every Flash tag.
            int w=200,h=100;
            
            sTokVal =
            "<div> " +
            "<object classid='clsid:D27CDB6E-AE6D-11cf-96B8-444553540000' width='" + w + "' height='" + h + "'> " +
            "<param name='movie' value='" + sTok + "' /> " +
            "<!--[if !IE]>--> " +
            "<object type='application/x-shockwave-flash' data='" + sTok + "' width='" + w + "' height='" + h + "'> " +
            "<!--<![endif]--> " +
            "<p>Alternative content</p> " +
            "<!--[if !IE]>--> " +
            " </object> " +
            " <!--<![endif]--> " +
            " </object> " +
            "</div>";
            
            
            // As in replaceTokens, the whole tag is spliced out and the next search starts again
            // from 0.
            String sLeft = sNewString.substring(0,iLeft - sDelimiterHead.length());
            String sRight = sNewString.substring(iRight + sDelimiterTail.length());
            
            sNewString = sLeft + sTokVal + sRight;
        }
        return sNewString;        
    }
	
    /**
     * Each non-empty line that does not start with # is split on colons as
     * symbol:value:token:gif:css, as in ti135:01320:tiDegree:degree.gif:super. A blank or missing
     * css field becomes text-bottom. Keys are numbered 0, 1, 2 in file order; a repeated token
     * name replaces the earlier entry while still using up a key. Any failure, such as an
     * unreadable file, is wrapped in BelroRiaException.
     */
    private Map<String,BelroRiaToken> buildTokenMap() throws BelroRiaException {
        try {
            Map<String,BelroRiaToken> map = new HashMap<String,BelroRiaToken>();
            
            SbUtilities.getImageClassLoader();

            String tokenMapPath = BelroRiaProperties.getInstance().getBelroRiaHome();
            tokenMapPath+="/web/etc/token.map";
            
            Logger.getLogger(getClass()).info("loading base token map: '" + tokenMapPath + "'");
            String tokenMapContents = new SbFile(tokenMapPath).getFileContents().toString("\n");

            SbStringList sblList = new SbStringList();
            sblList.addElements(tokenMapContents, "\n");

            
            String sTokens;
            int iTokKey=0;
            while(sblList.isMore()) {
                sTokens = sblList.getNext();
                
                //          ti135:01320:tiDegree:degree.gif:super  
                
                if(sTokens.length() > 0 && sTokens.charAt(0) != '#') {
                    String sSymbol = SbUtilities.getToken(sTokens,1,":");
                    String sValue = SbUtilities.getToken(sTokens,2,":");
                    String sToken = SbUtilities.getToken(sTokens,3,":");
                    String sGifFile = SbUtilities.getToken(sTokens,4,":");
                    String cssClass = SbUtilities.getToken(sTokens,5,":");
                    
                    cssClass = ((cssClass==null || cssClass.trim().length()==0)?"text-bottom":cssClass); 

                        
                    
                    String mouseOver = _moManager.getMouseOverTextForToken(sToken);
                    
                    String key = Integer.toString(iTokKey++);
                    
                    BelroRiaToken token = new BelroRiaToken(key,sToken,sSymbol,sValue,sGifFile,mouseOver,cssClass); 
                    map.put(sToken, token);
                }
            }
            
            return map;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error building map of token replacements");
        }
    }
    
	static int __imageId;
		
	public static void main(String args[]) {
		try {
		    // Sets the image class loader before the first getInstance call, which builds the
		    // token table.
		    SbUtilities.setImageClassLoader(ImageAnchor.class);
		    
		    SolutionResources sr = new SolutionResources();
			String s = BelroRiaTokenReplacements.doReplacements(sr,"This is a test <belroria:token=tiFrac align=middle/> And so is this");
			
			SbMessage.println(s);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

   @Override
    public void flush() {
        // A reference to this old instance keeps an empty table after flush, so every token except
        // nonbreakSpace is removed from text passed to it. New calls through getInstance build a
        // fresh instance.
        _mapTokens.clear();
        _moManager = null;
        __instance = null;
    }
    
	
}
