// Stand-in for the Google Play Billing client library 1.x class of the same name: one completed
// purchase's sku and token.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String purchaseToken;

    /**
     * The library's Purchase is built from JSON and a signature.
     */
    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
