// Stand-in for android-inapp-billing-v3 (AAR only, not served as a jar): a purchase as the store signed it.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
