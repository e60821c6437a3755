/*
 * Collects what a solution tutor must emit: mouse-over tokens, kept once each in first-request
 * order, and string resources, one per distinct text, each exposing a resource key.
 */
package belroria.solution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds resources required for a solution tutor
 */
public class SolutionResources {

    List _mouseOversNeeded = new ArrayList();
    Map _stringResources = new HashMap();
    Solution solution;

    public SolutionResources() {
    }

    public SolutionResources(Solution solution) {
        this.solution = solution;
    }

    public void needMouseOver(BelroRiaToken token) {
        // Duplicates are detected with contains, so equality follows BelroRiaToken.equals and each
        // check scans the whole list.
        if(!_mouseOversNeeded.contains(token))
            _mouseOversNeeded.add(token);
    }

    public BelroRiaToken [] getMouseOvers() {
        return (BelroRiaToken [])_mouseOversNeeded.toArray(new BelroRiaToken[_mouseOversNeeded.size()]);
    }

    public String addStringResource(String stringResource) {
        // Repeated text returns the existing resource's key instead of creating a new resource.
        StringResource sr = (StringResource)_stringResources.get(stringResource);
        if(sr == null) {
            sr = new StringResource(stringResource);
            _stringResources.put(stringResource,sr);
        }
        return sr.getResourceKey();
    }

    public StringResource [] getStringResources() {

        // Array order follows HashMap iteration, not the order in which resources were added.
        return (StringResource [])
			_stringResources.values().toArray(new StringResource[_stringResources.size()]);
    }
}
