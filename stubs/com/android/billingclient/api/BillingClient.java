// Stand-in for Play Billing's BillingClient (3.x shape): it answers unpaid. Setup ends OK; every
// asked sku has details with a price; queryPurchases lists none; a billing flow ends USER_CANCELED
// with no purchases. Answers come on the main thread.
// Test seam: tests may add owned skus here (ownedSkus); nothing in main code fills it. For an owned
// sku, queryPurchases lists its purchase, a billing flow ends OK with it (ITEM_ALREADY_OWNED once it
// is acknowledged), and acknowledgePurchase adds it to acknowledgedSkus.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Tests may add owned skus here. Empty by default; main code never fills it. */
    public static final List<String> ownedSkus = new ArrayList<>();
    /** Owned skus whose purchase has been acknowledged. */
    public static final List<String> acknowledgedSkus = new ArrayList<>();

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        if (params.skus != null) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku, "$1.99"));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (String sku : ownedSkus) {
            list.add(new Purchase(sku, acknowledgedSkus.contains(sku)));
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        BillingResult end;
        List<Purchase> bought = null;
        if (!ownedSkus.contains(sku)) {
            end = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
        } else if (acknowledgedSkus.contains(sku)) {
            end = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        } else {
            end = new BillingResult(BillingResponseCode.OK, "");
            bought = Collections.singletonList(new Purchase(sku, false));
        }
        List<Purchase> purchases = bought;
        main.post(() -> listener.onPurchasesUpdated(end, purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        String sku = Purchase.skuOf(params.purchaseToken);
        if (ownedSkus.contains(sku) && !acknowledgedSkus.contains(sku)) {
            acknowledgedSkus.add(sku);
        }
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
