// Stand-in for android-inapp-billing-v3 (AAR only, not served as a jar): a product as the store lists it.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String productId;
    public final String priceText;

    public SkuDetails(String productId, String priceText) {
        this.productId = productId;
        this.priceText = priceText;
    }
}
