// Stand-in for the Google Play Billing client library 1.x (the Play Store is not reachable here):
// only the members the app calls. Setup always succeeds, product queries answer with a fixed
// price, and a purchase flow ends unpaid unless a test has queued a paid purchase through
// queuePurchaseForTest. All callbacks are posted to the main thread, like the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BillingClient {

    /** Response codes passed to the listeners. */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponse() {
        }
    }

    /** Product types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    /** Price every queried product is reported at. */
    public static final String STAND_IN_PRICE = "$4.99";

    /** Paid purchases queued by tests, delivered one per launchBillingFlow call. */
    private static final List<Purchase> queuedPurchases = new LinkedList<Purchase>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here. The real client uses it to bind the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Test-only: makes the next launchBillingFlow for this sku end paid, delivering one Purchase
     * with the given token and OK. Nothing else ever queues a purchase.
     */
    public static void queuePurchaseForTest(String sku, String purchaseToken) {
        synchronized (queuedPurchases) {
            queuedPurchases.add(new Purchase(sku, purchaseToken));
        }
    }

    /** Test-only: drops any purchases still queued. */
    public static void clearQueuedPurchasesForTest() {
        synchronized (queuedPurchases) {
            queuedPurchases.clear();
        }
    }

    /** Setup always succeeds: the listener gets OK on the main thread. */
    public void startConnection(final BillingClientStateListener listener) {
        // This never disconnects. The real client calls onBillingServiceDisconnected when that
        // service drops.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /** Answers OK with one SkuDetails, priced STAND_IN_PRICE, for each asked sku. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType(), STAND_IN_PRICE));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    /**
     * Ends the flow without payment (USER_CANCELED, null list), unless a test queued a purchase
     * for this sku: that one is removed from the queue and delivered with OK.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase queued = null;
        synchronized (queuedPurchases) {
            for (Purchase purchase : queuedPurchases) {
                if (purchase.getSku().equals(params.getSku())) {
                    queued = purchase;
                    break;
                }
            }
            if (queued != null) {
                queuedPurchases.remove(queued);
            }
        }
        final int responseCode = queued != null ? BillingResponse.OK : BillingResponse.USER_CANCELED;
        final List<Purchase> purchases = queued != null ? Collections.singletonList(queued) : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases);
            }
        });
        // Always OK, with no purchase screen. The real client returns an error code when the flow
        // cannot start.
        return BillingResponse.OK;
    }
}
