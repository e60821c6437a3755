/*
 * Subtype of BelroRiaSubscriberService that adds no members of its own.
 */
package belroria.subscriber.service;

public class BelroRiaSubscriberServiceVideoAll extends BelroRiaSubscriberService {
}
