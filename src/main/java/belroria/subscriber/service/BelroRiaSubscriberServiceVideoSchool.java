/*
 * Subtype of BelroRiaSubscriberService that adds no members of its own.
 */
package belroria.subscriber.service;

public class BelroRiaSubscriberServiceVideoSchool extends BelroRiaSubscriberService {
}
