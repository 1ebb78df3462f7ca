/*
 * Wraps the Play billing service's blocking binder calls as operations that report to listeners.
 * startSetup binds the service and sets mSetupDone only when isBillingSupported answers RESULT_OK;
 * until then the public operations log and return without calling their listener. mAsyncOperation,
 * guarded by the helper's monitor, names the single operation in flight: flagStartAsync claims it
 * and flagEndAsync frees it. A purchase frees it in handleActivityResult, so the Activity must
 * forward its onActivityResult there. Queries and consumes run on a worker thread and free it
 * through finishAsync on the main thread.
 */
package vn.bravenor.khuvuontrenmay.InAppBilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's helper over Google Play's in-app billing service (billing API 3, in-app products only).
 * startSetup binds the service and asks whether in-app billing is supported; until that succeeded
 * the other calls do nothing. One asynchronous operation (an inventory query, a purchase until its
 * screen's result comes back, a consume) runs at a time: starting another throws
 * IabAsyncInProgressException. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Thrown by flagStartAsync and dispose while mAsyncOperation is set; the message names the
     * operation holding the slot.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    /**
     * Called once per startSetup, from onServiceConnected, or synchronously inside startSetup when
     * bindService fails; never called if dispose ran before the connection arrived.
     */
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    /**
     * inv is passed even on failure and then holds whatever was added before the error, for
     * example the owned purchases when only the details query failed.
     */
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    /**
     * info is null unless the result is RESULT_OK and the purchase JSON parsed.
     */
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    // Billing response codes
    static final int RESULT_OK = 0;
    /**
     * Codes this helper produces itself: USER_CANCELED for a purchase screen that returned no data
     * or was not completed, BILLING_UNAVAILABLE when binding fails, and ERROR for RemoteException,
     * JSON or intent-sending failures.
     */
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ERROR = 6;

    /**
     * Every service call passes version 3 and the "inapp" type, so subscriptions are never
     * queried.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Key of the response code both in the service's reply Bundles and in the purchase screen's
     * result Intent.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String TAG = "IabHelper";

    /**
     * Application context, so the helper holds no reference to the Activity passed in.
     */
    Context mContext;
    String mSignatureBase64;
    boolean mDebugLog = false;
    /**
     * True only after isBillingSupported returned RESULT_OK; dispose resets it, which makes every
     * later operation a logged no-op.
     */
    boolean mSetupDone = false;
    /**
     * Set by dispose so that a connection arriving afterwards is ignored and the setup listener is
     * not called.
     */
    boolean mDisposed = false;
    /**
     * Name of the operation in flight, or null when idle; written by the main thread and by the
     * worker threads' finishAsync posts, always under the monitor.
     */
    String mAsyncOperation = null;
    /**
     * Null until onServiceConnected, and again after a disconnect or dispose.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Set only after getBuyIntent succeeded; handleActivityResult matches on this code and clears
     * the listener, so one result is delivered once.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Bound to the main looper, so listeners posted through finishAsync run on the main thread
     * whichever thread built the helper.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Any code other than RESULT_OK reaches the listener unchanged, for example 3
                    // when billing is unavailable, and leaves mSetupDone false.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A dead binder is reported as RESULT_ERROR (6), which also leaves setup
                    // undone.
                    response = RESULT_ERROR;
                }
                mSetupDone = response == RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "In-app billing v3 is not supported."));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the Play Store package makes the intent explicit, which bindService requires on
        // current Android versions.
        serviceIntent.setPackage("com.android.vending");
        // When binding is refused the listener is called before startSetup returns; the connection
        // object is still stored in mServiceConn.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() throws IabAsyncInProgressException {
        // The in-flight check runs under the monitor; when it throws, nothing has been released
        // and the helper stays usable.
        synchronized (this) {
            if (mAsyncOperation != null) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation
                        + ") is in progress.");
            }
        }
        logDebug("Disposing.");
        mSetupDone = false;
        // Set before unbinding so a connection callback still queued finds it and returns early.
        mDisposed = true;
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** The purchase screen's result: true when it answers this helper's purchase. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False for other request codes, so the caller can route them elsewhere, and also when no
        // purchase is pending, such as a second delivery of the same result.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is detached and the slot freed before it is called, so the listener may
        // start another operation without IabAsyncInProgressException.
        mPurchaseListener = null;
        flagEndAsync();
        // No data counts as a cancel; data without a RESPONSE_CODE extra counts as OK and is then
        // decided by resultCode below.
        int response = data == null ? RESULT_USER_CANCELED : data.getIntExtra(RESPONSE_CODE, RESULT_OK);
        Purchase purchase = null;
        // A purchase is built only when the screen finished with RESULT_OK and the service
        // reported OK.
        if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"), response);
            } catch (JSONException e) {
                // Unparseable purchase JSON turns the result into RESULT_ERROR with a null
                // purchase.
                response = RESULT_ERROR;
            }
        } else if (response == RESULT_OK) {
            response = RESULT_USER_CANCELED;
        }
        logDebug("Purchase result: " + resultCode + ", response: " + response);
        listener.onIabPurchaseFinished(new IabResult(response, purchase != null ? "Success" : "Purchase failed."),
                purchase);
        return true;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Returns without claiming the slot or calling the listener.
        if (!checkSetupDone("launchPurchaseFlow")) return;
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // A refusal from getBuyIntent frees the slot and calls the listener synchronously with
            // the service's own code.
            if (response != RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts so that handleActivityResult can recognise its
            // result.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The slot stays claimed until handleActivityResult sees this request code, so no
            // other operation can start while the purchase screen is open.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            // Detached first so that a late result for this request code is ignored; then the slot
            // is freed and RESULT_ERROR is reported.
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, "Failed to send the purchase intent."), null);
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Owned purchases only, with no product details.
        queryInventoryAsync(false, null, null, listener);
    }

    /** Owned purchases, and when querySkuDetails the details of moreItemSkus (no subscriptions are sold). */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
            final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (!checkSetupDone("queryInventory")) return;
        flagStartAsync("refresh inventory");
        // The binder calls block, so they run on a new thread and their outcome is handed back
        // through finishAsync.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                int response;
                try {
                    response = queryPurchases(inv);
                    // Details are fetched only after the purchases query succeeded; moreItemSkus
                    // is copied there, so it must be non-null whenever querySkuDetails is true.
                    if (response == RESULT_OK && querySkuDetails) response = querySkuDetails(inv, moreItemSkus);
                } catch (RemoteException | JSONException e) {
                    // RemoteException and JSONException both become RESULT_ERROR; inv keeps what
                    // was added before the failure.
                    response = RESULT_ERROR;
                }
                final IabResult result = new IabResult(response,
                        response == RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                finishAsync(new Runnable() {
                    public void run() { listener.onQueryInventoryFinished(result, inv); }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (!checkSetupDone("consume")) return;
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                int response;
                try {
                    // The token comes from the purchase JSON's purchaseToken field.
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                } catch (RemoteException e) {
                    response = RESULT_ERROR;
                }
                final IabResult result = new IabResult(response,
                        (response == RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                finishAsync(new Runnable() {
                    public void run() { listener.onConsumeFinished(purchase, result); }
                });
            }
        }).start();
    }

    /**
     * The data and signature lists are parallel, so entry i of one belongs with entry i of the
     * other; one page is requested, with a null continuation token.
     */
    int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != RESULT_OK) return response;
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // A JSONException on one entry aborts the loop, leaving the earlier entries in inv.
        for (int i = 0; i < data.size(); i++) inv.addPurchase(new Purchase(data.get(i), signatures.get(i), response));
        return response;
    }

    int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        Bundle query = new Bundle();
        // The SKUs are copied into a new ArrayList because the request Bundle takes an ArrayList.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response != RESULT_OK) return response;
        // Each entry is keyed by its productId, so a repeated SKU replaces the earlier details.
        for (String json : details.getStringArrayList("DETAILS_LIST")) inv.addSkuDetails(new SkuDetails(json));
        return response;
    }

    boolean checkSetupDone(String operation) {
        // Logged at error level whether or not debug logging is on.
        if (!mSetupDone) Log.e(TAG, "IAB helper is not set up: " + operation + " ignored.");
        return mSetupDone;
    }

    /**
     * synchronized makes the check and the claim one step, since the main thread and the posted
     * end-of-operation steps both touch mAsyncOperation.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    /** On the main thread: the operation ends, then its listener is called. */
    void finishAsync(final Runnable callListener) {
        // The slot is freed before the listener runs, so the listener may chain the next
        // operation.
        mHandler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                callListener.run();
            }
        });
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
