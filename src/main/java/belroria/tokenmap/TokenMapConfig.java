package belroria.tokenmap;

import java.util.ArrayList;
import java.util.List;

/** The &lt;token_map&gt; element of token_map.xml: its tokens in file order. */
public class TokenMapConfig {

    /**
     * Kept in insertion order. getList returns this list itself, so changes to it show here.
     */
    List<TokenMapEntry> _list = new ArrayList<TokenMapEntry>();

    /**
     * Duplicate names are kept; nothing checks them.
     */
    public void addToken(TokenMapEntry entry) {
        _list.add(entry);
    }

    public List<TokenMapEntry> getList() {
        return _list;
    }

    public int getCount() {
        return _list.size();
    }
}
