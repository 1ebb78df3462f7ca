/*
 * Bridges in-app billing between a billing helper and native code reached through the JNI methods.
 * The constructor creates the helper and starts an asynchronous setup that queries owned
 * purchases. Every purchase not yet consumed, whether found by an inventory query or returned by a
 * new purchase, is kept in the shared static store. VerifyAllUnCompletePurchased sends the stored
 * purchases to native code for checking, and ResultVerifyPaymentCheck consumes one by SKU; the
 * consume listener then removes it. Item details found by queries are passed to native code one
 * SKU at a time.
 */
package vn.bravenor.khuvuontrenmay.InAppBilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import vn.bravenor.khuvuontrenmay.InAppBilling.util.IabHelper;
import vn.bravenor.khuvuontrenmay.InAppBilling.util.IabHelper.IabAsyncInProgressException;
import vn.bravenor.khuvuontrenmay.InAppBilling.util.IabHelper.OnConsumeFinishedListener;
import vn.bravenor.khuvuontrenmay.InAppBilling.util.IabResult;
import vn.bravenor.khuvuontrenmay.InAppBilling.util.Inventory;
import vn.bravenor.khuvuontrenmay.InAppBilling.util.Purchase;
import vn.bravenor.khuvuontrenmay.InAppBilling.util.SkuDetails;
import vn.bravenor.khuvuontrenmay.Log;

public class PaymentAndroidSGMB {

	/**
	 * Points at the most recently constructed instance; RequestPaymentPack and
	 * ResultVerifyPaymentCheck take their listeners from it rather than from this.
	 */
	public static PaymentAndroidSGMB m_sPaymentAndroid = null;
	public static Activity m_pActivity = null;
	/**
	 * Static and set to null by onDestroy; every entry point and callback returns early when it is
	 * null, so callbacks that arrive after disposal do nothing.
	 */
	static IabHelper mHelper = null;
	static final String TAG = "PaymentAndroidSGMB";
	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult hands every result to the
	 * helper, which reports whether it handled it.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Purchases not yet consumed, looked up by SKU; filled by both inventory and purchase
	 * callbacks, read by VerifyAllUnCompletePurchased and emptied only by the consume listener.
	 */
	static Inventory m_pPurchaseList = new Inventory();
	private static Bundle m_paramsPayment = null;
	private static Bundle m_paramsVerify = null;
	/**
	 * Rebuilt from scratch on each SkuListQueryDetails call.
	 */
	private List<String> m_pSkuDetailQuery = null;

	private static final String BUNDLE_TYPE_PAYMENT_PACKID = "packId";
	private static final String BUNDLE_TYPE_PAYMENT_PAYLOAD = "payload";
	private static final String BUNDLE_TYPE_PAYMENT_RESULT_VERIFY = "result_verify";
	private static final String BUNDLE_TYPE_PAYMENT_RESULT_PACKID = "result_packid";

	private static native void nativeInit();

	private static native void nativeRequestPacketId();

	private static native void nativeRequestCheckPublicKey();

	/**
	 * Receives the purchase return code, SKU, the purchase JSON and its signature, or the literal
	 * text "null" when the signature is empty.
	 */
	private static native void nativeVerifyPayload(int nBillingResponseCode, String cPackId, String cStatusContent,
			String cVerifyContent);

	/**
	 * Called only when a purchase flow reports failure, with the helper's response code and
	 * message.
	 */
	private static native void nativeResultPayment(int packet, String reason);
		
	/**
	 * Called once per SKU detail found by an inventory query.
	 */
	private static native void nativeCollectPackDetail(String packId, String packtype, double packprice,
			String packshortDescription, String packTitle, String packDescription);

	
	/**
	 * nativeInit runs before anything else; setup is asynchronous, so the constructor returns
	 * before any inventory is known.
	 */
	public PaymentAndroidSGMB(Activity pActivity, String publicKey) {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		nativeInit();
		m_pActivity = pActivity;
		m_sPaymentAndroid = this;
		mHelper = new IabHelper(pActivity, publicKey);
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result != null) {
					Log.i(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						Log.e(TAG, "Problem setting up in-app billing: " + result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;

					// IAB is fully set up. Now, let's get an inventory of
					// stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");
					// If another asynchronous operation is already running, the exception is
					// caught and this initial query is not made.
					try {
						// Field initializers run before the constructor body, so
						// mGotInventoryListener is already assigned when setup finishes.
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IabAsyncInProgressException e) {
					}

				}

			}
		});

	}

	public void onDestroy() {
		Log.i(TAG, "Destroying helper.");
		// The finally block runs even when the catch returns, so mHelper always ends up null after
		// this call.
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabAsyncInProgressException e) {
				return;
			} finally {
				mHelper = null;
			}
		}

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// Results the helper does not claim are simply ignored here.
			Log.d(TAG, "onActivityResult handled by IABUtil.");

			return;
		}

	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	public IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Serves both the initial owned-items query and the detail queries from
		// SkuListQueryDetails, so each run adds owned purchases to the store again.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null || result == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Keep the purchases that have not been consumed yet
			List<Purchase> listPurchase = inventory.getAllPurchases();
			for (int i = 0; i < listPurchase.size(); i++) {
				Log.d(TAG, "We have aaddPurchase not consume");
				Purchase pPurchaseObject = listPurchase.get(i);
				m_pPurchaseList.addPurchase(pPurchaseObject);
			}

			// Send the details of each queried SKU to the native side
			List<SkuDetails> listSkuDetails = inventory.getAllSkuDetails();
			Log.d(TAG, "Send SkudDetails listSkuDetails.size():" + listSkuDetails.size());
			for (int i = 0; i < listSkuDetails.size(); i++) {
				Log.d(TAG, "We have SkudDetails");
				SkuDetails pSkuObject = listSkuDetails.get(i);
				Log.d(TAG, "Send SkudDetails getSku:" + pSkuObject.getSku());
				Log.d(TAG, "Send SkudDetails getType:" + pSkuObject.getType());
				Log.d(TAG, "Send SkudDetails getMoney:" + pSkuObject.getMoney());
				Log.d(TAG, "Send SkudDetails getCurrency:" + pSkuObject.getCurrency());
				Log.d(TAG, "Send SkudDetails getTitle:" + pSkuObject.getTitle());
				Log.d(TAG, "Send SkudDetails getDescription:" + pSkuObject.getDescription());

				// Arguments go in the order SKU, type, price, currency, title, description.
				nativeCollectPackDetail(pSkuObject.getSku(), pSkuObject.getType(), pSkuObject.getMoney(),
						pSkuObject.getCurrency(), pSkuObject.getTitle(), pSkuObject.getDescription());

			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Success is not reported to native code here; a new purchase only waits in the store
		// until VerifyAllUnCompletePurchased sends it.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "OnIabPurchaseFinishedListener Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null || result == null)
				return;

			if (result.isFailure()) {
				// Report the failure to the native side
				nativeResultPayment(result.getResponse(), result.getMessage());
			} else if (purchase != null) {
				// Store the purchase in memory until it is verified and consumed
				if (!m_pPurchaseList.hasPurchase(purchase.getSku())) {
					m_pPurchaseList.addPurchase(purchase);

				}
			}
		}
	};

	// Starts the purchase flow for the given pack with the given payload
	public void RequestPaymentPack(String bundlePackId, String bundlePayload) {

		// Nothing happens if the helper is gone, either argument is null or the pack id is empty;
		// an empty payload is accepted. If another asynchronous operation is running, no flow
		// starts and no callback follows.
		if (mHelper == null)
			return;

		Log.i(TAG, "RequestPaymentPack bundlePackId:" + bundlePackId);
		Log.i(TAG, "RequestPaymentPack bundlePayload:" + bundlePayload);

		if (bundlePackId != null && bundlePayload != null && !bundlePackId.equals("")) {
			
			
			try {
				mHelper.launchPurchaseFlow(m_pActivity, bundlePackId, RC_REQUEST,
						m_sPaymentAndroid.mPurchaseFinishedListener, bundlePayload);
			} catch (IabAsyncInProgressException e) {

			}
		}
	}

	// Called with the result of the server verification;
	// consumes the stored purchase of the pack
	public void ResultVerifyPaymentCheck(int bundleResult, String bundlePackId) {
		// Consumes the stored purchase for the SKU if one exists; SKUs with nothing stored are
		// ignored without any callback.
		if (mHelper == null || bundlePackId == null) {
			return;
		}

		Log.d(TAG, "ResultVerifyPaymentCheck bundleResult:" + bundleResult);
		if (bundleResult == 1) {
			if (m_pPurchaseList != null) {

			}

		}

		if (m_pPurchaseList.hasPurchase(bundlePackId)) {
			Log.d(TAG, "ResultVerifyPaymentCheck PAYMENT ADD SERVER SUCCESSFULL:" + bundlePackId);
			Purchase packPurchase = m_pPurchaseList.getPurchase(bundlePackId);
			try {
				mHelper.consumeAsync(packPurchase, m_sPaymentAndroid.mConsumeFinishedListener);
			} catch (IabAsyncInProgressException e) {

			}
		}
	}

	// Sends every stored purchase to the native side for verification
	public void VerifyAllUnCompletePurchased() {
		// Purchases stay in the store until consumed, so repeated calls send the same purchases to
		// native code again.
		Log.i(TAG, "VerifyAllUnCompletePurchased run normal ");
		if (m_pPurchaseList != null) {
			List<Purchase> listUncompletePurchase = m_pPurchaseList.getAllPurchases();
			for (int i = 0; i < listUncompletePurchase.size(); i++) {
				Purchase pPurchaseObject = listUncompletePurchase.get(i);
				Log.i(TAG, "VerifyAllUnCompletePurchased getReturnCode:" + pPurchaseObject.getReturnCode());
				Log.i(TAG, "VerifyAllUnCompletePurchased Sku:" + pPurchaseObject.getSku());
				// The default "null" keeps the signature argument non-empty whenever the purchase
				// has no signature.
				String cSignatureBrace = "null";
				if (!pPurchaseObject.getSignature().equals("")) {
					cSignatureBrace = pPurchaseObject.getSignature();

				}

				nativeVerifyPayload(pPurchaseObject.getReturnCode(), pPurchaseObject.getSku(), pPurchaseObject.getOriginalJson(), cSignatureBrace);

			}

		}
	}

	// Queries the details (price, title, description...) of the packs
	// given as a ":"-separated list of SKUs
	public void SkuListQueryDetails(String bundlePackList) {
		// Example: "gem1:gem2:gem1:null" splits into four parts; "null" is skipped and the
		// repeated gem1 is dropped, so the query holds gem1 and gem2. The subscription list is
		// always empty.
		Log.i(TAG, "SkuListQueryDetails run normal ");

		String cBundlePackList = bundlePackList;
		String skuValueSplit[] = cBundlePackList.split(":");
		m_pSkuDetailQuery = new ArrayList<String>();
		List<String> m_pSkuSubQuery = new ArrayList<String>();

		for (int i = 0; i < skuValueSplit.length; i++) {

			Log.i(TAG, "CollectSkuListToQuery sku at:" + i + " value:" + skuValueSplit[i]);
			if (!skuValueSplit[i].equals("null")) {
				// Not add more of what you have
				if (!m_pSkuDetailQuery.contains(skuValueSplit[i])) {
					m_pSkuDetailQuery.add(skuValueSplit[i]);
				}

			}

		}

		// Without a helper or any usable SKU no query is made, so native code receives no details.
		if (mHelper != null) {
			if (m_pSkuDetailQuery.size() > 0) {
				Log.i(TAG, "SkuListQueryDetails queryInventoryAsync size:" + m_pSkuDetailQuery.size());
				try {
					mHelper.queryInventoryAsync(true, m_pSkuDetailQuery, m_pSkuSubQuery, mGotInventoryListener);
				} catch (IabAsyncInProgressException e) {

				}
			}

		}
	}

	// Listener that's called when we finish consuming
	public OnConsumeFinishedListener mConsumeFinishedListener = new OnConsumeFinishedListener() {
		// On failure the purchase stays in the store and will be sent for verification again on
		// the next VerifyAllUnCompletePurchased.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null || result == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				Log.d(TAG, "Consumption successful. Provisioning. purchase.getSku():" + purchase.getSku());

				// Remove the consumed purchase from the stored list
				if (m_pPurchaseList != null) {
					if (m_pPurchaseList.hasPurchase(purchase.getSku())) {
						m_pPurchaseList.erasePurchase(purchase.getSku());
					}
				}

			} else {
				Log.d(TAG, "Error while consuming: " + result);
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

}
