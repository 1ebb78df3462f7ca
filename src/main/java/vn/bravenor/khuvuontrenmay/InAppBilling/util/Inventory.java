/*
 * Two HashMaps keyed by SKU, filled by IabHelper's inventory query and read by the caller; adding
 * under an SKU already present replaces the earlier entry.
 */
package vn.bravenor.khuvuontrenmay.InAppBilling.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases owned and the product details known, by SKU.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
    public void erasePurchase(String sku) { mPurchaseMap.remove(sku); }
    /**
     * Both getAll methods return fresh lists, so editing them leaves the maps untouched; their
     * order is the HashMap's, which is unspecified.
     */
    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchaseMap.values()); }
    public List<SkuDetails> getAllSkuDetails() { return new ArrayList<SkuDetails>(mSkuMap.values()); }
    public void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
}
