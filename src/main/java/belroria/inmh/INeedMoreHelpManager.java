package belroria.inmh;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Provide access to item(s) that will be displayed for the INMH popup.
 * 
 *
 */
public class INeedMoreHelpManager {

     private static INeedMoreHelpManager instance;

     /**
      * Dropping the singleton also drops its cache. The next getInstance call builds a new manager
      * with an empty cache.
      */
     static public void flush() {
          instance= null;
     }

     /**
      * Creates the one shared manager on first use. It is synchronized so that concurrent first
      * calls get the same instance.
      */
     public static synchronized INeedMoreHelpManager getInstance() {
          if(instance == null)
               instance = new INeedMoreHelpManager();
          return instance;
     }

     /** Help items cached by GUID
      * 
      */
     Map<String, INeedMoreHelpItem[]> _cache = new HashMap<String, INeedMoreHelpItem[]>();

     /** Get all help items (no cache)
      */
     public synchronized INeedMoreHelpItem[] getHelpItems( String pid) throws BelroRiaException {
          // Always queries the database. Results are neither read from nor stored in the cache.
          return getHelpItems(pid,false);
     }
     
     /** Get help items for provided PID
      * 
      * @param guid PID to lookup
      * @param useCache Should the cache be used or only db queried
      * @return
      * @throws BelroRiaException
      */
     public synchronized INeedMoreHelpItem[] getHelpItems( String guid, boolean useCache) throws BelroRiaException {
          
          // Any failure, including one from the lookup, reaches the caller as a BelroRiaException.
          try { 
               INeedMoreHelpItem[] items = null;
               // On a cache hit, every caller gets back the same array object.
               if(useCache)
                    items=_cache.get(guid);
               if(items == null) {
                    items = lookupHelpItems(guid);
                    if(useCache)
                         _cache.put(guid, items);
               }
               return items;
          }
          catch(Exception e) {
               throw new BelroRiaException(e, "Error getting help items");
          }
     }

     /**
      * Returns the rows of the union query plus one default item for each type in RESOURCE_TYPES
      * that no row supplied. The result therefore holds at least one item of every registered
      * type.
      */
     public INeedMoreHelpItem[] lookupHelpItems( String guid) throws BelroRiaException {
          
          // The first branch gives one 'review' item per file mapped to the guid. The second gives
          // the links attached to those files. UNION drops duplicate rows, and ORDER BY groups the
          // rows by type, then by title.
          String sqlUnionQuery = "select distinct m.title, 'review' as link_type, m.file as link_key " + 
          "from inmh_map m where m.guid = ? " +
          " union " + 
          "select distinct  l.link_title as title, link_type, link_key from  inmh_map m, inmh_link l where m.guid = ? and   l.file = m.file " +
          "ORDER BY link_type, title";

          Connection conn=null;
          try {
               List<INeedMoreHelpItem> items = new ArrayList<INeedMoreHelpItem>();
               
               conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
               PreparedStatement ps = conn.prepareStatement(sqlUnionQuery);
               try {
                    // The same guid fills both placeholders, one for each branch of the union.
                    ps.setString(1, guid);
                    ps.setString(2, guid);

                    ResultSet rs = ps.executeQuery();
                    while(rs.next()) {    
                         String title=rs.getString(1);
                         String type=rs.getString(2);
                         String key=rs.getString(3);

                         // The columns are read in select order (title, type, key) but passed to
                         // the factory as type, key, title.
                         INeedMoreHelpItem hi=INeedMoreHelpItemFactory.create(type, key, title);
                         items.add(hi);
                    }
                    
                    // setup any default values that we are missing
                    for (INeedMoreHelpResourceTypeDef resType : INeedMoreHelpResourceTypeDef.RESOURCE_TYPES) {
                         boolean found = false;
                         for(INeedMoreHelpItem item: items) {
                              if(item.getType().equals(resType.getType())) {
                                   found = true;
                                   break;
                              }
                         }
                         // Defaults are appended after all database rows, so the ORDER BY does not
                         // place them.
                         if(!found) {
                              items.add(new INeedMoreHelpItem(
                                        resType.getType(), 
                                        resType.getDefaultResource().getFile(), 
                                        resType.getDefaultResourceTitle()));
                         }
                    }
               }
               finally {
                    // Closing the statement also closes its ResultSet. A failure on close is
                    // ignored so it cannot replace the result or the original exception.
                    try { ps.close(); } catch(Exception e) {}
               }
               return items.toArray(new INeedMoreHelpItem[items.size()]);
          }
          catch(Exception e) {
               throw new BelroRiaException(e, "Error looking up items");
          }
     }

     /**
      * Combine help items for multiple PIDs
      * 
      * @param problems
      * @param defaultTypeName type-name(s) of the items to include
      * @return
      * @throws Exception
      */
     public List<INeedMoreHelpResourceType> getHelpItemsUnion(List<ProblemID> problems, String defaultTypeName[]) throws Exception {
          
          // combine all problems via one list where only unique combinations
          // will be set.
          List<INeedMoreHelpItem> list = new ArrayList<INeedMoreHelpItem>();
          
          // A null defaultTypeName throws NullPointerException here.
          List<String> types = Arrays.asList(defaultTypeName);
          
          for (ProblemID pid : problems) {
               // Uses the uncached lookup, so each PID costs one query.
               for (INeedMoreHelpItem item : getHelpItems(pid.getGUID())) {
                    for (String t : types) {
                         // An item is kept only if it has a title and a type among the requested
                         // names. contains relies on INeedMoreHelpItem's equals, so that method
                         // decides what counts as a duplicate across PIDs.
                         if (item.getTitle() != null && t.equals(item.getType()) && !list.contains(item)) {
                              list.add(item);
                         }
                    }
               }
          }
          
          // Only main types survive grouping, so requested non-main types are dropped here.
          List<INeedMoreHelpResourceType> inmhTypes = mapResourcesIntoTypes(list
                    .toArray(new INeedMoreHelpItem[list.size()]));
          
          return inmhTypes;
     }
     
     /** Provide a list of INeedMoreHelpResourceTypes for all resources in
      * the passed in inmhItems. Every type will have at least one resource.
      * 
      * @param inmhItems
      * @return
      */
     static public List<INeedMoreHelpResourceType> mapResourcesIntoTypes(INeedMoreHelpItem[] inmhItems) {
          /* separate by type
           * 
           * for each main type iterate over items and add those that match
           * the type
           */
          
          List<INeedMoreHelpResourceType> resourceTypes = new ArrayList<INeedMoreHelpResourceType>();
          // Output order follows RESOURCE_TYPES. Non-main types are skipped, and a type with no
          // matching item is left out rather than returned empty.
          for(INeedMoreHelpResourceTypeDef typeDef: INeedMoreHelpResourceTypeDef.RESOURCE_TYPES) {
               if(typeDef.isMain() == false)
                    continue;
               INeedMoreHelpResourceType resourceType =new INeedMoreHelpResourceType(typeDef);
               for(INeedMoreHelpItem match: inmhItems) {
                    if(match.getType().equals(resourceType.getTypeDef().getType())) {
                         resourceType.addResource(match);
                    }
               }
               if(resourceType.getResources().size() > 0) {
                    resourceTypes.add(resourceType);
               }
          }
          
          return resourceTypes;
     }

}
