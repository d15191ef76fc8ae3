// Stand-in for android-inapp-billing-v3 (AAR only, not served as a jar). There is no Play Store billing
// service here: the processor never becomes initialized, lists no products and reports no purchase or
// subscription beyond what is in its caches (empty unless a test puts one there).
package com.anjlab.android.iab.v3;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor extends BillingBase {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        default void onBillingError(int errorCode, Throwable error) {
        }
    }

    public IInAppBillingService billingService;
    public final String contextPackageName;
    public final String signatureBase64;
    public final BillingCache cachedProducts;
    public final BillingCache cachedSubscriptions;
    public IBillingHandler eventHandler;
    public String developerMerchantId;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        super(context.getApplicationContext());
        signatureBase64 = licenseKey;
        eventHandler = handler;
        contextPackageName = this.context.getPackageName();
        cachedProducts = new BillingCache(this.context, ".products.cache.v2_6");
        cachedSubscriptions = new BillingCache(this.context, ".subscriptions.cache.v2_6");
    }

    /** Binds to the store's billing service; none exists here, so the processor stays uninitialized. */
    public void initialize() {
        Log.w("iabv3", "In-app billing service is not available");
    }

    public boolean isInitialized() {
        return billingService != null;
    }

    /** Refreshes the caches from the store; without the billing service nothing is loaded. */
    public boolean loadOwnedPurchasesFromGoogle() {
        return false;
    }

    public List<String> listOwnedSubscriptions() {
        return cachedSubscriptions.getContents();
    }

    public List<SkuDetails> getSubscriptionListingDetails(ArrayList<String> productIdList) {
        return new ArrayList<>();
    }

    public TransactionDetails getPurchaseTransactionDetails(String productId, BillingCache cache) {
        PurchaseInfo details = cache.getDetails(productId);
        return details != null && details.responseData != null ? new TransactionDetails(details) : null;
    }

    /** With no merchant id set every purchase passes this check; a set id must match the order id. */
    public boolean checkMerchant(TransactionDetails details) {
        if (developerMerchantId == null) return true;
        if (details == null || details.orderId == null) return false;
        int index = details.orderId.indexOf('.');
        String merchantId = index > 0 ? details.orderId.substring(0, index) : details.orderId;
        return merchantId.compareTo(developerMerchantId) == 0;
    }

    public void reportBillingError(int errorCode, Throwable error) {
        if (eventHandler != null) eventHandler.onBillingError(errorCode, error);
    }

    public void savePurchasePayload(String value) {
        saveString(getPreferencesBaseKey() + ".purchase.last.v2_6", value);
    }
}
