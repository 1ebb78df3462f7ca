/*
 * Parses a purchase's JSON once at construction and keeps its productId and purchaseToken beside
 * the raw text, the signature and the response code.
 */
package vn.bravenor.khuvuontrenmay.InAppBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON, its signature and the response code it
 * came with. Its token is what consuming it hands back to the service.
 */
public class Purchase {
    String mSku;
    String mOriginalJson;
    String mSignature;
    String mToken;
    int mReturnCode;

    public Purchase(String jsonPurchaseInfo, String signature, int returnCode) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        // optString gives an empty string for an absent field, so a JSON object without productId
        // or purchaseToken still builds; only text that is not a JSON object throws.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        // A null signature is stored as an empty string, so getSignature never returns null.
        mSignature = signature == null ? "" : signature;
        mReturnCode = returnCode;
    }

    public String getSku() { return mSku; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
    public int getReturnCode() { return mReturnCode; }
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
