package belroria.tokenmap;

/** One &lt;token name="" image=""&gt; of token_map.xml with the html of its mouse overs. */
public class TokenMapEntry {

    String _name;
    /**
     * Empty rather than null when setImage is never called.
     */
    String _image = "";
    String _html;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getImage() {
        return _image;
    }

    public void setImage(String image) {
        _image = image;
    }

    /** type "text" adds the text, type "image" an image of that path */
    public void setMouseOver(String type, String body) {
        // body is trimmed either way, and a null body throws. Calls concatenate in order: text "a"
        // then image "x.gif" gives a<img src='x.gif'/>.
        String html = "image".equals(type) ? "<img src='" + body.trim() + "'/>" : body.trim();
        _html = _html == null ? html : _html + html;
    }
}
