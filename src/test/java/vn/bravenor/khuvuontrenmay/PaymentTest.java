/*
 * Drives in-app billing through the renderer's command and JNI entry points against
 * host.BillingService, whose products, owned items and next payment each test sets up. Reflection
 * reads the static mHelper of PaymentAndroidSGMB and that helper's IabHelper fields. This lets
 * settle wait until setup is done and no asynchronous operation is running before results are
 * checked. Only engine calls owned by PaymentAndroidSGMB are counted.
 */
package vn.bravenor.khuvuontrenmay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.BillingService;
import host.Engine;
import host.Gl;
import host.Jni;
import host.Launcher;
import host.Wait;
import vn.bravenor.khuvuontrenmay.InAppBilling.PaymentAndroidSGMB;
import vn.bravenor.khuvuontrenmay.InAppBilling.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Test
    public void initIapSetsUpAgainstTheStoreWithNothingOwned() throws Exception {
        ActivityController<MainActivity> controller = start();
        // The text after the semicolon becomes the helper's signature key; a second InitIAP with
        // no key sets it to an empty string and reports nativeInit again, two in all.
        MainRenderer.commandExec("InitIAP;key");
        settle();
        assertEquals("key", field(helper(), "mSignatureBase64"));
        MainRenderer.commandExec("InitIAP");
        settle();
        assertEquals("", field(helper(), "mSignatureBase64"));
        assertEquals(2, payment("nativeInit").size());
        // With nothing owned, verifying unfinished purchases reports nothing.
        Jni.callRenderer("VerifyAllUnCompletePurchased");
        assertEquals(List.of(), payment("nativeVerifyPayload"));

        // Tearing the activity down must unbind the one billing service connection.
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void detailsOfRegisteredProductsReachTheEngine() throws Exception {
        start();
        BillingService.addProduct("a", 990000, "USD", "Gems", "A bag of gems");
        BillingService.addProduct("b", 20000000000L, "VND", "Gold", "");
        initIap();
        // The list is colon-separated; the repeated a and the unsold names null and x give only
        // two detail calls.
        Jni.callRenderer("GetListPaymentDetail", "a:b:null:a:x");
        settle();
        List<Engine.Call> details = payment("nativeCollectPackDetail");
        // Sorted by product id, since the details need not arrive in request order.
        details.sort((one, two) -> ((String) one.arg(0)).compareTo((String) two.arg(0)));
        assertEquals(2, details.size());
        // Prices held in micros come back divided by a million: 990000 gives 0.99 and 20000000000
        // gives 20000.0.
        assertArrayEquals(new Object[] {"a", "inapp", 0.99, "USD", "Gems", "A bag of gems"}, details.get(0).args);
        assertArrayEquals(new Object[] {"b", "inapp", 20000.0, "VND", "Gold", ""}, details.get(1).args);
    }

    @Test
    public void buyScreenEndsUnpaidAndTheEngineHears() throws Exception {
        MainActivity activity = start().get();
        BillingService.addProduct("a", 990000, "USD", "Gems", "");
        initIap();
        // An empty product id starts no purchase screen.
        Jni.callRenderer("RequestPaymentPack", "", "payload");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        Jni.callRenderer("RequestPaymentPack", "a", "payload");
        // Without payNext the buy screen ends unpaid; the engine hears result 1 and nothing is
        // owned.
        assertEquals(1, Wait.forCall("nativeResultPayment").arg(0));
        assertFalse(BillingService.owns("a"));
        // The helper is free again; a product the store does not sell fails at once.
        Jni.callRenderer("RequestPaymentPack", "unknown", "payload");
        assertEquals(4, Engine.last("nativeResultPayment").arg(0));
        assertEquals(2, payment("nativeResultPayment").size());
    }

    @Test
    public void paidPurchaseIsVerifiedThenConsumed() throws Exception {
        start();
        BillingService.addProduct("a", 990000, "USD", "Gems", "");
        // old is owned before setup with an empty signature, so it is an unfinished purchase the
        // helper must find.
        BillingService.own("old", "");
        initIap();
        // payNext makes the next purchase succeed with signature sig.
        BillingService.payNext("sig");
        Jni.callRenderer("RequestPaymentPack", "a", "dev");
        settle();
        Jni.callRenderer("VerifyAllUnCompletePurchased");

        // Each purchase reaches nativeVerifyPayload as 0, sku, purchase JSON and signature; old's
        // empty signature arrives as the string null, and no payment result is sent before the
        // engine verifies.
        Engine.Call paid = verified("a"), old = verified("old");
        assertEquals(0, paid.arg(0));
        JSONObject json = new JSONObject((String) paid.arg(2));
        assertEquals("a", json.getString("productId"));
        assertEquals("dev", json.getString("developerPayload"));
        assertEquals("sig", paid.arg(3));
        assertEquals(0, old.arg(0));
        assertEquals("old", new JSONObject((String) old.arg(2)).getString("productId"));
        assertEquals("null", old.arg(3));
        assertNull(Engine.last("nativeResultPayment"));

        // A verify result of 1 consumes the purchase; each is settled before the next so the
        // helper is never busy.
        Jni.callRenderer("ResultVerifyPaymentCheck", 1, "a");
        settle();
        Jni.callRenderer("ResultVerifyPaymentCheck", 1, "old");
        settle();
        assertFalse(BillingService.owns("a"));
        assertFalse(BillingService.owns("old"));
        // After both are consumed, a new verification pass adds no calls, leaving the two from
        // before.
        Jni.callRenderer("VerifyAllUnCompletePurchased");
        assertEquals(2, payment("nativeVerifyPayload").size());
    }

    @Test
    public void noBillingServiceAnswersSoSetupFailsAndLaterCallsDoNothing() throws Exception {
        MainActivity activity = start().get();
        // The billing bind action is made unbindable, so setup never completes.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BillingService.BIND);
        BillingService.addProduct("a", 990000, "USD", "Gems", "");
        BillingService.own("b", "sig");
        MainRenderer.commandExec("InitIAP;key");
        Jni.callRenderer("GetListPaymentDetail", "a");
        Jni.callRenderer("RequestPaymentPack", "a", "payload");
        Jni.callRenderer("ResultVerifyPaymentCheck", 1, "b");
        // The sleep and a main looper idle give any background work time to run before checking
        // that it did nothing: only nativeInit, no purchase screen, and b still owned.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(false, field(helper(), "mSetupDone"));
        assertEquals(List.of("nativeInit"), payment(null).stream().map(c -> c.name).collect(Collectors.toList()));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(true, BillingService.owns("b"));
    }

    /**
     * Launches the activity and plays one blank 8 by 8 GL frame before any payment call.
     */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Launcher.start();
        Launcher.playGl(controller.get(), Gl.blank(8, 8), 8, 8, 0);
        return controller;
    }

    private static void initIap() {
        MainRenderer.commandExec("InitIAP;key");
        settle();
    }

    /** Until the helper is set up and no asynchronous operation of it runs. */
    private static void settle() {
        Wait.until(() -> field(helper(), "mSetupDone").equals(true) && field(helper(), "mAsyncOperation") == null);
    }

    private static Object helper() {
        return field(null, "mHelper");
    }

    /**
     * A null owner reads a static field of PaymentAndroidSGMB, any other owner an IabHelper field;
     * reflection failures become AssertionError so the test fails.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = (owner == null ? PaymentAndroidSGMB.class : IabHelper.class).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The payment object's native calls of that name (all of them for null). */
    private static List<Engine.Call> payment(String name) {
        return Engine.record().stream().filter(c -> c.owner.equals("PaymentAndroidSGMB") && (name == null || c.name.equals(name)))
                .collect(Collectors.toList());
    }

    /**
     * Throws NoSuchElementException when no verify call carries that sku.
     */
    private static Engine.Call verified(String sku) {
        return payment("nativeVerifyPayload").stream().filter(c -> c.arg(1).equals(sku)).findFirst().get();
    }
}
