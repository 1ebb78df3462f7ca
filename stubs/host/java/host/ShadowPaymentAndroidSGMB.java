/* Part of the native engine stand-in (see Engine.java): PaymentAndroidSGMB's natives. */
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each PaymentAndroidSGMB method here only logs its call and arguments in Engine's record.
 */
@Implements(className = "vn.bravenor.khuvuontrenmay.InAppBilling.PaymentAndroidSGMB", isInAndroidSdk = false)
public class ShadowPaymentAndroidSGMB {
    private static final String OWNER = "PaymentAndroidSGMB";

    @Implementation protected static void nativeInit() { Engine.record(OWNER, "nativeInit"); }
    @Implementation protected static void nativeRequestPacketId() { Engine.record(OWNER, "nativeRequestPacketId"); }
    @Implementation protected static void nativeRequestCheckPublicKey() { Engine.record(OWNER, "nativeRequestCheckPublicKey"); }
    @Implementation protected static void nativeVerifyPayload(int code, String packId, String statusContent, String verifyContent) { Engine.record(OWNER, "nativeVerifyPayload", code, packId, statusContent, verifyContent); }
    @Implementation protected static void nativeResultPayment(int packet, String reason) { Engine.record(OWNER, "nativeResultPayment", packet, reason); }
    @Implementation protected static void nativeCollectPackDetail(String packId, String type, double price, String currency, String title, String description) { Engine.record(OWNER, "nativeCollectPackDetail", packId, type, price, currency, title, description); }
}
