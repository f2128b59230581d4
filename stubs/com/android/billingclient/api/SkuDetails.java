// Stand-in for the Google Play Billing client library 1.x class of the same name: one product's
// id, type and formatted price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    /**
     * The library's SkuDetails is built from a JSON string.
     */
    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    /** Formatted price with currency sign, e.g. "$4.99". */
    public String getPrice() {
        return price;
    }
}
