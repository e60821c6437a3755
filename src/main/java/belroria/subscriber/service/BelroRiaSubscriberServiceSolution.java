/*
 * Solution service: inherits all behavior, including the empty installService, unchanged.
 */
package belroria.subscriber.service;

public class BelroRiaSubscriberServiceSolution extends BelroRiaSubscriberService {
}
