/*
 * Merges several video subscriber services into one entry named "video" and labelled "Videos".
 * That entry keeps the latest expiry date among them and the status of the service that had it.
 */
package belroria.subscriber.service;

/** All video services shown as one: the latest expiry among them. */
public class BelroRiaSubscriberServiceVideoCombined extends BelroRiaSubscriberService {

	public BelroRiaSubscriberServiceVideoCombined() {
		HmServiceImplDefault video = new HmServiceImplDefault();
		video.setName("video");
		video.setLabel("Videos");
		setService(video);
	}

	public void addService(BelroRiaSubscriberService service) {
		// The comparison is strictly "after", so on equal expiries the service added first keeps
		// its status. A null expiry never changes anything, and the first non-null expiry is
		// always taken.
		if (service.getDateExpire() != null && (getDateExpire() == null || service.getDateExpire().after(getDateExpire()))) {
			setDateExpire(service.getDateExpire());
			setStatus(service.getStatus());
		}
	}
}
