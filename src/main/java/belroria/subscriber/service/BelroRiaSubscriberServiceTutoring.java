package belroria.subscriber.service;

import belroria.BelroRiaException;
import belroria.lwl.LWLIntegrationManager;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.PurchasePlan;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;

/** Live tutoring, whose minutes LWL sells and meters. */
public class BelroRiaSubscriberServiceTutoring extends BelroRiaSubscriberService {

	/** gives the subscriber an LWL student number (a row of LWL_TUTORING), registers
	 *  the student with LWL and buys the plan's minutes there, with the card of the
	 *  subscriber's signup info */
	@Override
	public void installService(BelroRiaSubscriber sub, PurchasePlan plan) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = HMConnectionPool.getConnection();
			// With insert ignore, a duplicate-key or similar error skips the row instead of
			// throwing, so a repeated install does not fail at this step.
			ps = conn.prepareStatement("insert ignore into LWL_TUTORING(subscriber_id) values(?)");
			ps.setString(1, sub.getId());
			ps.executeUpdate();
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}

		// The row is inserted before LWL is called, so a failure below throws without removing it.
		LWLIntegrationManager lwl = LWLIntegrationManager.getInstance();
		if (!lwl.registerUserWithLwl(sub)) {
			throw new BelroRiaException("Could not register with LWL tutoring: " + sub.getId());
		}
		// The purchase runs only after registration has succeeded; either failure throws with the
		// subscriber or plan named.
		if (!lwl.purchasePricePlan(sub, plan)) {
			throw new BelroRiaException("LWL tutoring minutes not purchased: " + plan.getName());
		}
	}
}
