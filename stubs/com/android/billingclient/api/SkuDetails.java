/*
 * Stand-in for the Google Play Billing 1.x class com.android.billingclient.api.SkuDetails,
 * written for this project from how its callers use it; it is not the vendor's code.
 * The stand-in knows no product catalogue, so BillingClient never creates one.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;

    /**
     * Takes each field directly and is package-private, unlike Play Billing, whose public
     * constructor builds the details by parsing the product's JSON string.
     */
    SkuDetails(String sku, String type, String price, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
