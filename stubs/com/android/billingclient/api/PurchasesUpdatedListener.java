// Stand-in for the Google Play Billing client library 1.x interface of the same name.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when the flow did not end in a purchase. */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
