// tries LWLIntegrationManager on the account lwl_demo against the LWL stand-in (see the README)
import belroria.lwl.LWLIntegrationManager;
import belroria.subscriber.*;
var lwl = LWLIntegrationManager.getInstance();
var sub = BelroRiaSubscriberManager.findSubscriber("lwl_demo");
var student = lwl.getLwlIntegrationKey("lwl_demo").getStudentId();
System.out.println("LWL student " + student + " is " + lwl.getBelroriaIdFromIntegrationKey(student));
System.out.println("registered: " + lwl.registerUserWithLwl(sub));
var info = new BelroRiaSubscriberSignupInfo();
info.setFirstName("Pat"); info.setLastName("Lee"); info.setBillingAddress("1 Main St"); info.setBillingCity("Potomac");
info.setBillingState("MD"); info.setBillingZip("20854"); info.setCardType("Visa"); info.setCardNumber("4111 1111 1111 1111");
info.setCardCcv("123"); info.setCardExpMonth("12"); info.setCardExpYear("2030"); info.setCardEmail("lwl-demo@mail.example");
sub.setSignupInfo(info);
System.out.println("180 minutes bought: " + lwl.purchasePricePlan(sub, new PurchasePlan("TYPE_SERVICE_TUTORING_180")));
System.out.println("minutes left: " + lwl.getRemainingMinute("lwl_demo"));
System.out.println("in a session: " + lwl.isStudentInActiveSession("lwl_demo"));
System.out.println(lwl.createNewSession("lwl_demo", "/tutor?pid=samples_1_1_SampleExercises_3_2", "solution"));
System.out.println(lwl.createNewSession("lwl_demo", "10010", "video"));
System.out.println("unregistered: " + lwl.unregisterUnser("lwl_demo"));
/exit
