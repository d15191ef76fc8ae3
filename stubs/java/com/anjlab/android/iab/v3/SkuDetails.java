// Stand-in for android-inapp-billing-v3 (AAR only, not served as a jar): a product as the store lists it.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public String productId;
    public String priceText;
}
