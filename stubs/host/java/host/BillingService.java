/*
 * Stand-in for Google Play's in-app billing service (billing API 3) behind
 * com.android.vending.billing.IInAppBillingService. It is not rebuilt: it answers unpaid. It knows
 * no products and owns no purchases, and its purchase screen ends cancelled; only a test's own call
 * registers a product (addProduct), makes the next purchase pay (payNext) or owns a purchase (own).
 * Consuming removes an owned purchase. Under Robolectric no screen runs: the screen that the app
 * opened with startIntentSenderForResult ends on the main looper with its result. register() is
 * the host's part of binding it; the launcher calls it. See README.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public final class BillingService extends IInAppBillingService.Stub {
    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    private static final Map<String, String> products = new LinkedHashMap<String, String>();
    /** sku -> {purchase JSON, signature, token} */
    private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private static String nextPays;
    private static int tokens;

    private final Activity activity;

    private BillingService(Activity activity) {
        this.activity = activity;
    }

    /** Answers the bind intent with a new service knowing nothing; activity gets the screens' results. */
    public static void register(Activity activity) {
        synchronized (BillingService.class) {
            products.clear();
            owned.clear();
            nextPays = null;
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingService.class.getName()), new BillingService(activity));
    }

    /** A test's own call: the store sells this in-app product. */
    public static synchronized void addProduct(String sku, long priceMicros, String currency, String title, String description) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                    .put("title", title).put("description", description).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A test's own call: the next purchase screen ends paid, the purchase signed with this signature. */
    public static synchronized void payNext(String signature) {
        nextPays = signature;
    }

    /** A test's own call: the user owns this product, bought before. */
    public static synchronized void own(String sku, String signature) {
        ownPurchase(sku, "", signature);
    }

    private static synchronized boolean sells(String sku) {
        return products.containsKey(sku);
    }

    public static synchronized boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    private static void ownPurchase(String sku, String payload, String signature) {
        String token = "token-" + (++tokens);
        try {
            String json = new JSONObject().put("orderId", "order-" + tokens)
                    .put("packageName", RuntimeEnvironment.getApplication().getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token).toString();
            owned.put(sku, new String[] {json, signature, token});
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only in-app items on billing API 3 get OK here. Google Play also answers OK for
        // subscriptions where they are available, and this stub never does.
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        synchronized (BillingService.class) {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (products.containsKey(sku)) details.add(products.get(sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, final String sku, String type, final String developerPayload) {
        Bundle answer = new Bundle();
        // An item the store does not sell gives ITEM_UNAVAILABLE, as in Google Play. An item the
        // user already owns is offered again here, and buying it replaces the owned entry, where
        // Google Play answers ITEM_ALREADY_OWNED (7) until the purchase is consumed.
        if (!sells(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        final PendingIntent screen = PendingIntent.getActivity(activity, 0,
                new Intent(BillingService.class.getName() + ".PURCHASE").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { endScreen(screen, sku, developerPayload); }
        });
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", screen);
        return answer;
    }

    /** The purchase screen, if the app opened it, ends: paid when a test said so, else cancelled. */
    private void endScreen(PendingIntent screen, String sku, String developerPayload) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null || !screen.getIntentSender().equals(request.intentSender)) return;
        Intent data = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        synchronized (BillingService.class) {
            if (nextPays == null) {
                data.putExtra("RESPONSE_CODE", USER_CANCELED);
            } else {
                // The signature is the test's own string as given, not an RSA signature of the
                // purchase JSON as Google Play gives, so a check against the app's public key
                // passes only if the test supplies a matching signature.
                ownPurchase(sku, developerPayload, nextPays);
                nextPays = null;
                data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", owned.get(sku)[0])
                        .putExtra("INAPP_DATA_SIGNATURE", owned.get(sku)[1]);
                resultCode = Activity.RESULT_OK;
            }
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The type and continuation token are ignored, and every owned purchase comes back in one
        // answer with no INAPP_CONTINUATION_TOKEN, where Google Play may split a long list over
        // several calls.
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        synchronized (BillingService.class) {
            for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                skus.add(purchase.getKey());
                data.add(purchase.getValue()[0]);
                signatures.add(purchase.getValue()[1]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (BillingService.class) {
            for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
                if (purchase.getValue()[2].equals(purchaseToken)) {
                    owned.remove(purchase.getKey());
                    return OK;
                }
            }
        }
        return ITEM_NOT_OWNED;
    }
}
