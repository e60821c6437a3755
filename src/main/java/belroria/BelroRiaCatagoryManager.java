/*
 * Caches arrays of categories per user type, building each array on first request from the
 * CATAGORIES rows for that user type, sorted by LOADORDER. The static getCatagories goes through
 * the lazily created single instance, whose map is the shared cache. flush empties the map, so the
 * next request for each user type queries the database again. A failed build throws
 * BelroRiaException and stores nothing, so a later call retries the query.
 */
package belroria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.util.SbUtilities;

public class BelroRiaCatagoryManager {
	
	private static BelroRiaCatagoryManager __instance;
	
	public static synchronized BelroRiaCatagory[] getCatagories(String sUserType) throws BelroRiaException {
		return (BelroRiaCatagoryManager.getInstance()).getCatagoriesAux(sUserType);
	}
	
	public static BelroRiaCatagoryManager getInstance()  {
		if (__instance == null) {
			__instance = new BelroRiaCatagoryManager();
		}
		return __instance;
	}
	
	Map<String, BelroRiaCatagory[]>  _mapCats = new HashMap<String, BelroRiaCatagory[]>();
	
	private BelroRiaCatagoryManager() {
		
	}
	
	public void flush() {
		_mapCats.clear();
	}

	public BelroRiaCatagory[] getCatagoriesAux(String sUserType) throws BelroRiaException {
		BelroRiaCatagory[]   cats  = null;
		// containsKey is used rather than a null check, so an empty array for a user type with no
		// rows is cached and not queried again.
		if (_mapCats.containsKey(sUserType)) {
			cats = _mapCats.get(sUserType);
		} else {
			cats = buildCatagoryObjects(sUserType);
			_mapCats.put(sUserType, cats);
		}
		return cats;
	}

	private BelroRiaCatagory[] buildCatagoryObjects(String sUserType) throws BelroRiaException {
		try {
			// escape quotes so the user type cannot break out of the SQL literal
			String              sSafeUserType       = sUserType == null ? null : sUserType.replace("'", "''");
			String              sQuery              = "SELECT * FROM CATAGORIES WHERE USERTYPE = '" + sSafeUserType + "' ORDER BY LOADORDER";
			String              sBelroRiaDataSource  = BelroRiaProperties.getInstance().getDataSource();
			DataSource          source              = DataSourceManager.getInstance().getDataSource(sBelroRiaDataSource);
			SbRecordSet         rsCats               = source.getSbDBConnection().createRecordSet("catagories", sQuery);
			List<BelroRiaCatagory>               listCats            = new ArrayList<BelroRiaCatagory>();
			for (int iRow = 0; iRow < rsCats.getTotalRowCount(); iRow++) {
				SbRecordSetRow 	   row         = rsCats.getRow(iRow);
				// The "available" column value is converted to an int through SbUtilities before
				// being passed to the category.
				int                 iAvailable = SbUtilities.getInt(row.getColumnValue("available"));
				BelroRiaCatagory  cat         = new BelroRiaCatagory(row.getString("Catagory"), row.getString("label"), iAvailable);
				listCats.add(cat);
			}
			// Passing a correctly sized array lets toArray fill it and return the typed result.
			return listCats.toArray(new BelroRiaCatagory[listCats.size()]);
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error while building Catagory objects");
		}
	}

}
