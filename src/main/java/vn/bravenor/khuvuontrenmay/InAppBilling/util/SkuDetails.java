/*
 * Parses one product's details JSON at construction into typed fields, keeping the raw text for
 * toString.
 */
package vn.bravenor.khuvuontrenmay.InAppBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them in JSON.
 */
public class SkuDetails {
    String mSku;
    String mType;
    double mMoney;
    String mCurrency;
    String mTitle;
    String mDescription;
    String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        // The price arrives in millionths of the currency unit: 1990000 micros gives 1.99, and an
        // absent field gives 0.0.
        mMoney = o.optLong("price_amount_micros") / 1000000.0;
        mCurrency = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public double getMoney() { return mMoney; }
    public String getCurrency() { return mCurrency; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String toString() { return "SkuDetails:" + mJson; }
}
