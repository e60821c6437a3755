/*
 * Loads every row of the ADVERTISEMENTS table into an in-memory list when the single shared
 * instance is first built, then serves ads from that list either by case-insensitive index lookup
 * or at random. The static entry points all go through getInstance, which creates the instance
 * lazily on first use. flush empties the list and reloads it from the database. Lookups that find
 * nothing return one shared empty Advertisement instead of null.
 */
package belroria;

import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbUtilities;

public class AdvertisementManager {

	private static AdvertisementManager 	__instance;

	public static AdvertisementManager getInstance() {
		if (__instance == null) {
			__instance = new AdvertisementManager();
		}
		return __instance;
	}

	/**
	 * Picks a random ad; any exception is logged and a fresh empty Advertisement is returned, so
	 * callers never receive an exception from this method.
	 */
	public static synchronized Advertisement getAdvertisement() {
		try {
			return AdvertisementManager.getInstance().getAd();
		} catch (Exception e) {
			SbLogger.postMessage("Error getting advertisement", "error", e);
			return new Advertisement();
		}
	}
	/**
	 * Return specific advertisement 
	 */
	public static synchronized Advertisement getAdvertisement(String index) {
		return AdvertisementManager.getInstance().getAd(index);
	}
	
	/**
	 * Always returns six entries in this fixed order; an index with no matching row appears as the
	 * shared empty advertisement.
	 */
	public static List getAdvertisements() {
		List ads = new ArrayList();
		ads.add(AdvertisementManager.getAdvertisement("prob-index-1"));
		ads.add(AdvertisementManager.getAdvertisement("prob-index-5"));
		ads.add(AdvertisementManager.getAdvertisement("logo_ccv"));
		ads.add(AdvertisementManager.getAdvertisement("prob-index-4"));
		ads.add(AdvertisementManager.getAdvertisement("prob-index-6"));
		ads.add(AdvertisementManager.getAdvertisement("logo_gaggledotnet"));
		return ads;
	}

	List			_listAds = new ArrayList();
	Advertisement	_emptyAdvertisement = new Advertisement();

	private AdvertisementManager() {
		addAdvertisements();
	}


	public void flush() {
		_listAds.clear();
		this.addAdvertisements();
	}

	private void addAdvertisements() {
		SbLogger.postMessage("Initializaing AdvertisementManager", "advertisement");
		// A database failure is only logged, so the list keeps whatever rows were added before it.
		try {
			DataSource	dataSource 	= BelroRiaProperties.getInstance().getDataSourceObject();
			SbRecordSet	rsAds	= dataSource.getSbDBConnection().createRecordSet("", "select * from ADVERTISEMENTS ORDER BY ADINDEX");
			for (int i = 0; i < rsAds.getTotalRowCount(); i++) {
				SbRecordSetRow 	rowAd	= rsAds.getRow(i);
				String			index	= rowAd.getString("ADINDEX");
				String			html	= rowAd.getString("ADHTML");
				String			size	= rowAd.getString("ADSIZE");
				_listAds.add(new Advertisement(index, html, size));
			}
		} catch (SbException se) {
			SbLogger.postMessage("Error reading advertisements from database", "error", se);
		}
	}

	private Advertisement getAd(String index) {
		for (int i = 0; i < _listAds.size(); i++) {
			Advertisement ad = (Advertisement) _listAds.get(i);
			if (ad.getIndex().equalsIgnoreCase(index)) {
				return ad;
			}
		}
		return _emptyAdvertisement;
	}
	
	private Advertisement getAd() throws BelroRiaException {
		// With no rows loaded, no random number is drawn over a zero-sized list.
		if (_listAds.size() == 0) {
			return _emptyAdvertisement;
		}
		// The random value is used directly as the list position.
		int         iRandom = SbUtilities.getRandomNumber(_listAds.size());
		Advertisement  ad        = (Advertisement) _listAds.get(iRandom);
		if (ad == null) {
			ad = _emptyAdvertisement;
		}
		return ad;
	}
}
