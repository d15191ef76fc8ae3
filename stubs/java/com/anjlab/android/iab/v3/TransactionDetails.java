// Stand-in for android-inapp-billing-v3 (AAR only, not served as a jar): the details of one purchase.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetails {
    public final String productId;
    public final String orderId;
    public final PurchaseInfo purchaseInfo;

    /**
     * Reads only productId and orderId, while the library also keeps the purchase token and time.
     */
    public TransactionDetails(PurchaseInfo info) {
        String productId = null;
        String orderId = null;
        try {
            JSONObject source = new JSONObject(info.responseData);
            productId = source.optString("productId", null);
            orderId = source.optString("orderId", null);
        } catch (JSONException | NullPointerException ignored) {
        }
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseInfo = info;
    }
}
