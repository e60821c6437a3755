/*
 * Defines the fixed catalogue of help resource types, each with the type key that item types are
 * matched against, a display label, a fallback resource and a main flag. The static list is filled
 * once when the class loads. INeedMoreHelpManager walks it to add a default item for any type a
 * lookup returned no row for. It walks it again, for main types only, to group items for display
 * in list order.
 */
package belroria.inmh;

import java.util.ArrayList;
import java.util.List;

public class INeedMoreHelpResourceTypeDef {

    /**
     * The order of insertion is the order the manager uses both for appending default items and
     * for the groups that mapResourcesIntoTypes returns. The list is public, static and mutable,
     * so any change to it is seen by every caller.
     */
    public static List<INeedMoreHelpResourceTypeDef> RESOURCE_TYPES = new ArrayList<INeedMoreHelpResourceTypeDef>();
    
    /**
     * Each constant is the position its type takes in RESOURCE_TYPES; for example, review is added
     * second, so it sits at index 1. If the adds below are reordered without updating these
     * values, they no longer match.
     */
    public static int RESOURCE_TYPE_videos=0;
    public static int RESOURCE_TYPE_review=1;
    public static int RESOURCE_TYPE_activity=2;
    public static int RESOURCE_TYPE_workbook=3;
    public static int RESOURCE_TYPE_cmextra=4;
    public static int RESOURCE_TYPE_flashcard=5;
    
    static {
        // Only the first three entries are flagged main, so only video, review and activity items
        // reach the grouped display, while the other types still get default items from lookups.
        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef(
                "video", 
                "Videos",
                new DefaultResource("/help/videos/", "Videos that might help you"),
                true));

        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef(
                "review", 
                "Lessons",
                new DefaultResource("/belroria_help/topics/index_belroria_review_full.html", "Index to all review exercises"),
                true));

        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef(
                "activity", 
                "Learning Resources",
                new DefaultResource("/learning_resources/", "Index to all learning resources"),
                true));
        
        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef(
                "workbook", 
                "Workbook problems",
                new DefaultResource("/help/homework/workbooks-library.html", "Index to all Workbooks"),
                false));

        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef(
                "cmextra", 
                "Extra Practice",
                new DefaultResource("", "Extra Practice Problems"),
                false));

        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef(
                "flashcard", 
                "Flash Cards",
                new DefaultResource("", "Flash Cards"),
                false));
    }
    String type;
    String label;
    DefaultResource defaultResource;
    /**
     * Decides whether mapResourcesIntoTypes builds a display group for this type.
     */
    boolean isMain;
    
    public INeedMoreHelpResourceTypeDef(String type, String label, DefaultResource defaultResource, boolean isMain) {
        super();
        this.type = type;
        this.label = label;
        this.defaultResource = defaultResource;
        this.isMain = isMain;
    }
    public DefaultResource getDefaultResource() {
        return defaultResource;
    }
    /**
     * The setters change a shared definition held in the static list, so any change affects all
     * later lookups in the process.
     */
    public void setDefaultResource(DefaultResource defaultResource) {
        this.defaultResource = defaultResource;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public boolean isMain() {
        return isMain;
    }
    public void setMain(boolean isMain) {
        this.isMain = isMain;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * The manager uses this as the title of a fallback item; it throws NullPointerException if
     * defaultResource has been set to null.
     */
    public String getDefaultResourceTitle() {
        return this.defaultResource.getTitle();
    }
    
    /**
     * Holds the path that becomes the link key and the title of the fallback item a lookup adds
     * when no row of that type was found.
     */
    static class DefaultResource {
        String file;
        String title;
        public DefaultResource(String file, String title) {
            super();
            this.file = file;
            this.title = title;
        }
        public String getFile() {
            return file;
        }
        public void setFile(String file) {
            this.file = file;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
    }
    
    static class GeometryDefaultResource extends DefaultResource {
        public GeometryDefaultResource(String file, String title) {
            super(file, title);
        }
        @Override
        public String getTitle() {
            return super.getTitle();
        }
    }
}
