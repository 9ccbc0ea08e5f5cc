// Stand-in for Google Play Billing (billing service, not rebuilt here); see BillingClient.
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;
    final String productType;
    final String price;
    final String currencyCode;

    ProductDetails(String productId, String productType, String price, String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.price = price;
        this.currencyCode = currencyCode;
    }
}
