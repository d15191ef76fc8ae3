/*
 * Wraps the anjlab BillingProcessor for Google Play billing and keeps it as a process-wide
 * singleton that init creates. A purchase starts in purchase, which stores the caller's listener
 * weakly, saves an "inapp:" payload and launches the Play buy intent with request code 32459. The
 * hosting activity must pass that result to handleActivityResult, which verifies the signature,
 * caches the purchase and calls the processor's event handler. getPurchasedProducts and
 * hasSubscription read owned subscriptions, and fetchSkuDetails loads three subscription listings.
 * disableFeaturesWithoutPurchase turns paid features off when no subscription is owned.
 */
package app.billing;

import app.storage.SalonUtils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.log.CrashLogger;

import app.bradavel.switchoff.FeatureSwitchOffSubscriber;
import app.bradavel.switchoff.GoogleCalendarSyncFeature;
import app.bradavel.switchoff.LoyaltyProgramFeature;
import app.bradavel.switchoff.OfflineModeFeature;
import app.bradavel.switchoff.CallPanelFeature;
import app.bradavel.switchoff.PaidFeature;

import com.anjlab.android.iab.v3.BillingCache;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import rx.functions.Func1;
import rx.Observable;
import rx.functions.Action1;

import org.json.JSONObject;

public class BillingManager {
    /**
     * Set by init and null until init has run, so callers must call init before using it.
     */
    public static BillingManager instance;

    /**
     * Created and initialized in the constructor; every other method reaches the billing library
     * through this field.
     */
    public BillingProcessor billingProcessor;
    public Context context;
    public AccountManager accountManager;
    /**
     * Held weakly so a pending purchase does not keep the listener alive. purchase sets it and the
     * first purchase event clears it, so a listener fires at most once per purchase call.
     */
    public WeakReference<PurchaseListener> purchaseListener;
    /**
     * Deferred sku request stored by fetchSkuDetails while the processor is not yet initialized.
     */
    public WeakReference<Runnable> pendingAction;

    public BillingManager(Context context) {
        this.context = context;
        // The handler's onProductPurchased notifies the listener if it is still reachable. It then
        // drops the reference, even when the listener had already been collected.
        billingProcessor = new BillingProcessor(this.context,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails result) {
                        if (purchaseListener != null && purchaseListener.get() != null) {
                            purchaseListener.get().onPurchased(productId);
                        }
                        purchaseListener = null;
                    }
                });
        // Initialization starts right away. Until the processor reports itself initialized,
        // purchase does nothing and fetchSkuDetails defers its request.
        billingProcessor.initialize();
        // Used by getPurchasedProducts to check whether the device has any Google account.
        accountManager = AccountManager.get(this.context);
    }

    /**
     * Switches off every listed paid feature when billingProcessor lists no owned subscriptions, and touches
     * none otherwise. Returns whether any key was present.
     */
    public boolean disableFeaturesWithoutPurchase() {
        boolean hasPurchases = !billingProcessor.listOwnedSubscriptions().isEmpty();

        Context context = this.context;

        // The four paid features checked here; GoogleCalendarSyncFeature is the only one built
        // with the context.
        final ArrayList<PaidFeature> features = new ArrayList<>();
        features.add(new GoogleCalendarSyncFeature(context));
        features.add(new LoyaltyProgramFeature());
        features.add(new OfflineModeFeature());
        features.add(new CallPanelFeature());

        // Keys map back to their features, and ids keeps insertion order, so features are switched
        // off in list order.
        final HashMap<String, PaidFeature> featureMap = new HashMap<>();
        List<String> ids = new ArrayList<>();
        for (PaidFeature linear : features) {
            featureMap.put(linear.getFeatureKey(), linear);
            ids.add(linear.getFeatureKey());
        }

        {
            ArrayList<PaidFeature> emptyPurchases = new ArrayList<>();
            // hasPurchases is the same for every id, so the list ends up either empty or holding
            // all four features.
            for (String featureId : ids)
                // without a subscription every paid feature gets disabled
                if (!hasPurchases) {
                    emptyPurchases.add(featureMap.get(featureId));
                }

            // Each feature reads its enabled state, is switched off through
            // SalonUtils.disableFeature, and the result goes to FeatureSwitchOffSubscriber. The
            // try block catches exceptions thrown while the chain is built and subscribed, so a
            // failing feature is logged and the loop goes on with the rest.
            for (final PaidFeature feature : emptyPurchases)
                try {
                    feature.isEnabled()
                            .flatMap(enabled ->
                                    SalonUtils.disableFeature(feature, enabled))
                            .subscribe(new FeatureSwitchOffSubscriber(feature));
                } catch (Exception e) {
                    CrashLogger.instance.log("PaidSwitchOffManager", "Disabling feature failed: " + feature.getFeatureKey());
                    CrashLogger.instance.logException(e);
                }
        }

        // True when at least one subscription is owned, which is exactly when nothing was switched
        // off.
        return hasPurchases;
    }

    /**
     * With billingProcessor.loadOwnedPurchasesFromGoogle() false and no Google account on the device, the products and
     * subscriptions cache preference entries are removed first. commit writes synchronously,
     * before the keys are read. Returns a copy, so callers may modify it.
     */
    public List<String> getPurchasedProducts() {
        // The account check runs only when loading from Google returns false. With at least one
        // Google account, the cache entries are kept.
        if (!billingProcessor.loadOwnedPurchasesFromGoogle() && accountManager.getAccountsByType("com.google").length == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            prefs.edit()
                    .remove("com.leeloostore_preferences.products.cache.v2_6")
                    .remove("com.leeloostore_preferences.products.cache.v2_6.version")
                    .remove("com.leeloostore_preferences.subscriptions.cache.v2_6")
                    .remove("com.leeloostore_preferences.subscriptions.cache.v2_6.version")
                    .commit();
        }
        // Only subscriptions are listed; one-time "inapp" products bought through purchase do not
        // appear here.
        return new ArrayList<>(billingProcessor.listOwnedSubscriptions());
    }

    /**
     * Each call goes through getPurchasedProducts, including its reload from Google.
     */
    public boolean hasSubscription() {
        return !getPurchasedProducts().isEmpty();
    }

    /**
     * Expects the activity result of the buy intent launched by purchase. It returns true for
     * request code 32459 with non-null data, whatever the outcome, so the caller can skip its own
     * handling.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        BillingProcessor processor = billingProcessor;
        boolean handled = false;
        if (requestCode == 32459) {
            if (data == null) {
                Log.e("iabv3", "handleActivityResult: data is null!");
            } else {
                // A missing RESPONSE_CODE reads as 0, so RESULT_OK without that extra is treated
                // as success.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                Log.d("iabv3", String.format("resultCode = %d, responseCode = %d", resultCode, responseCode));
                if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        // Parsing failures, including a missing productId, end in the catch below
                        // as error 110.
                        JSONObject purchase = new JSONObject(purchaseData);
                        String productId = purchase.getString("productId");
                        boolean verified = false;
                        try {
                            // Verification fails closed: an empty processor.signatureBase64 or any exception
                            // from the check counts as a signature mismatch, reported as 102.
                            verified = !TextUtils.isEmpty(processor.signatureBase64)
                                    && SalonUtils.verifyPurchase(productId, processor.signatureBase64, purchaseData, dataSignature);
                        } catch (Exception ignored) {
                        }
                        if (!verified) {
                            Log.e("iabv3", "Public key signature doesn't match!");
                            processor.reportBillingError(102, null);
                        } else {
                            // The key is the processor's base key plus ".purchase.last.v2_6". For
                            // example, a stored value starting with "subs", or purchase JSON that
                            // has an autoRenewing field, sends the purchase to
                            // cachedSubscriptions; anything else goes to cachedProducts.
                            String lastPurchase = processor.loadString(processor.getPreferencesBaseKey() + ".purchase.last.v2_6", (String) null);
                            // the purchase goes to the subscription cache or to the product cache
                            boolean subscription = !TextUtils.isEmpty(lastPurchase) && lastPurchase.startsWith("subs")
                                    || purchase.has("autoRenewing");
                            (subscription ? processor.cachedSubscriptions : processor.cachedProducts).put(productId, purchaseData, dataSignature);
                            // The handler is called only after the purchase has been written to a
                            // cache.
                            if (processor.eventHandler != null) {
                                processor.eventHandler.onProductPurchased(productId, new TransactionDetails(new PurchaseInfo(purchaseData, dataSignature)));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("iabv3", "Error in handleActivityResult", e);
                        processor.reportBillingError(110, e);
                    }
                    // Clears the saved payload once a RESULT_OK response has been handled, whether
                    // or not verification passed.
                    processor.savePurchasePayload((String) null);
                } else {
                    // Any other combination, such as a cancelled dialog, reports the Play response
                    // code itself as the billing error.
                    processor.reportBillingError(responseCode, null);
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * The listener is stored before any check. It replaces the previous one even when the
     * processor is not initialized or the product id is empty and nothing else happens.
     */
    public void purchase(Activity activity, final String productId, final PurchaseListener purchaseListener) {
        this.purchaseListener = new WeakReference<>(purchaseListener);

        BillingProcessor processor = billingProcessor;
        if (processor.isInitialized() && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty("inapp")) {
            try {
                // Example: productId "leeloo_month" gives "inapp:leeloo_month:" followed by a
                // random UUID. This payload is saved before the buy intent is requested.
                String payload = "inapp:" + productId;
                payload = payload + ":" + UUID.randomUUID().toString();
                processor.savePurchasePayload(payload);
                // Requests an API version 3 buy intent for a one-time "inapp" product; a null
                // bundle ends the call without an error report.
                Bundle buyIntent = processor.billingService.getBuyIntent(3, processor.contextPackageName, productId, "inapp", payload);
                if (buyIntent == null) {
                    return;
                }
                int response = buyIntent.getInt("RESPONSE_CODE");
                // Response 0 means the buy intent is available. The dialog is launched for a
                // result with request code 32459, which handleActivityResult matches.
                if (response == 0) {
                    PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                    if (activity != null && pendingIntent != null) {
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 32459, new Intent(), 0, 0,
                                0);
                        return;
                    }
                    // A missing activity or a missing BUY_INTENT is reported as error 103.
                    processor.reportBillingError(103, null);
                    return;
                }
                // Response 7 is the already-owned case; every other non-zero code is reported as
                // error 101.
                if (response != 7) {
                    processor.reportBillingError(101, null);
                    return;
                }
                // item already owned: refresh the caches and report the existing purchase
                BillingCache products = processor.cachedProducts;
                // The product cache is checked first, then the subscription cache. Owned purchases
                // are loaded from Google only when neither cache holds the id.
                products.reloadDataFromCache();
                if (!products.data.containsKey(productId)) {
                    BillingCache subscriptions = processor.cachedSubscriptions;
                    subscriptions.reloadDataFromCache();
                    if (!subscriptions.data.containsKey(productId)) {
                        processor.loadOwnedPurchasesFromGoogle();
                    }
                }
                // Details are taken from the product cache, and the merchant check runs on them
                // before any fallback to subscriptions.
                TransactionDetails details = processor.getPurchaseTransactionDetails(productId, processor.cachedProducts);
                if (!processor.checkMerchant(details)) {
                    Log.i("iabv3", "Invalid or tampered merchant id!");
                    processor.reportBillingError(104, null);
                    return;
                }
                if (processor.eventHandler == null) {
                    return;
                }
                // The subscription cache is tried only when the product cache gave no details.
                if (details == null) {
                    details = processor.getPurchaseTransactionDetails(productId, processor.cachedSubscriptions);
                }
                processor.eventHandler.onProductPurchased(productId, details);
            } catch (Exception e) {
                // Any exception from the billing service or the caches is logged and reported as
                // error 110.
                Log.e("iabv3", "Error in purchase", e);
                processor.reportBillingError(110, e);
            }
        }
    }

    /**
     * Replaces any earlier instance, creating a new BillingProcessor each time.
     */
    public static void init(Context context) {
        instance = new BillingManager(context);
    }

    /**
     * When billingProcessor.isInitialized() is false the request is deferred into pendingAction instead of
     * calling back now. It is held only weakly, and each call replaces the previous deferred
     * request.
     */
    public void fetchSkuDetails(final Action1<List<SkuDetails>> callback) {
        // Three fixed subscription ids are queried, and the callback runs synchronously on the
        // calling thread.
        if (billingProcessor.isInitialized()) {
            ArrayList<String> products = new ArrayList<>();
            products.add("leeloo_month");
            products.add("leeloo_six_month");
            products.add("leeloo_year");
            callback.call(billingProcessor.getSubscriptionListingDetails(products));
        } else {
            // When run, the deferred request repeats the same three-id query and hands the result
            // to the captured callback.
            pendingAction = new WeakReference<>(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> products = new ArrayList<>();
                    products.add("leeloo_month");
                    products.add("leeloo_six_month");
                    products.add("leeloo_year");
                    callback.call(billingProcessor.getSubscriptionListingDetails(products));
                }
            });
        }
    }

    public static class Marker {
    }

    /** Posted after the owned products are queried again. */
    public static class BillingConstants {
    }

    /** Posted when the Google accounts on the device change. */
    public static class AccountsChangedEvent {
    }

    /**
     * Receives the product id of a purchase reported to the handler given in the constructor.
     */
    public interface PurchaseListener {
        void onPurchased(String productId);
    }
}
