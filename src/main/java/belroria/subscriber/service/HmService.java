package belroria.subscriber.service;

/** A service that can be sold to a subscriber (a row of HM_SERVICE). */
public interface HmService {

	/**
	 * The key, e.g. "video"; getLabel gives the text shown for it.
	 */
	String getName();

	String getLabel();
}
