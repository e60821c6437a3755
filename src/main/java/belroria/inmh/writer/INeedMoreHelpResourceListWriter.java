/*
 * Produces the HTML list of help resources for one solution. getHtml fetches the solution's help
 * items by guid, groups them into resource types, and hands them to the Velocity template under
 * the key "resourceTypes". On any failure it logs and returns an empty string.
 */
package belroria.inmh.writer;

import belroria.inmh.INeedMoreHelpManager;
import belroria.inmh.INeedMoreHelpResourceType;
import belroria.util.VelocityTemplateClassPathManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.logger.SbLogger;

/** Render the solution_inmh_resources.vm template into HTML
 *  for the help resources of a solution.
 */
public class INeedMoreHelpResourceListWriter {

    /**
     * File name under which INeedMoreStaticWriter stores this HTML in each solution's directory.
     */
    public static final String INMH_LIST_FILE = "inmh_list.html";

    String template = "belroria/inmh/writer/solution_inmh_resources.vm";
    List<INeedMoreHelpResourceType> resourceTypes = new ArrayList<INeedMoreHelpResourceType>();

    public INeedMoreHelpResourceListWriter()  throws Exception {
    }

    public String getHtml(String guid)
    {
        try {
            // The field is overwritten on every call, so it holds the types from the most recent
            // guid.
            resourceTypes = INeedMoreHelpManager.mapResourcesIntoTypes(INeedMoreHelpManager.getInstance().getHelpItems(guid, false));

            Map<String,List<INeedMoreHelpResourceType>> mapData = new HashMap<String,List<INeedMoreHelpResourceType>>();
            mapData.put("resourceTypes", resourceTypes);
            String html = VelocityTemplateClassPathManager.getInstance().processTemplate(template, mapData);
            return html;
        }
        catch(Exception e) {
            SbLogger.postMessage("Error getting html from template", "error", e);
            return "";
        }
    }
}
