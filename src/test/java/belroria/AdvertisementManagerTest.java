/*
 * Checks that AdvertisementManager and BelroRiaCatagoryManager read their tables afresh after
 * flush. The test rewrites ADVERTISEMENTS and the CATAGORIES rows of one usertype over a direct
 * connection, flushes both caches and then checks the lookups.
 */
package belroria;

import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;

public class AdvertisementManagerTest extends TestCase {

	/** ads and catagories come from their tables; an unknown ad is the empty one, catagories follow LOADORDER */
	public void testAdsAndCatagoriesFromTheirTables() throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		Statement st = conn.createStatement();
		st.execute("DELETE FROM ADVERTISEMENTS");
		st.execute("INSERT INTO ADVERTISEMENTS VALUES ('prob-index-5', '<b>ad five</b>', '120x60')");
		// The doubled quote is SQL escaping, so the stored usertype is t8's, the same value passed
		// to getCatagories below.
		st.execute("DELETE FROM CATAGORIES WHERE USERTYPE = 't8''s'");
		st.execute("INSERT INTO CATAGORIES VALUES ('algebra', 'Algebra', 1, 't8''s', 2), ('geometry', 'Geometry', 0, 't8''s', 1)");
		conn.close();
		AdvertisementManager.getInstance().flush();
		BelroRiaCatagoryManager.getInstance().flush();

		assertEquals("<b>ad five</b>", AdvertisementManager.getAdvertisement().getHtml());
		// The lookup ignores case: PROB-INDEX-5 returns the very same object as the default
		// advertisement.
		assertSame(AdvertisementManager.getAdvertisement(), AdvertisementManager.getAdvertisement("PROB-INDEX-5"));
		assertEquals("", AdvertisementManager.getAdvertisement("logo_ccv").getHtml());
		// getAdvertisements reports 6 entries while the table holds a single row.
		assertEquals(6, AdvertisementManager.getAdvertisements().size());
		BelroRiaCatagory[] cats = BelroRiaCatagoryManager.getCatagories("t8's");
		assertEquals(2, cats.length);
		// geometry comes first although it was inserted second.
		assertEquals("geometry", cats[0].getCatagory());
		assertEquals("algebra", cats[1].getCatagory());
	}
}
