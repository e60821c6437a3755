package belroria.subscriber.service;

public class BelroRiaSubscriberServiceTutoring extends BelroRiaSubscriberService {
}
