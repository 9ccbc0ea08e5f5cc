// Stand-in for Google Play Billing (billing service, not rebuilt here); see BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String purchaseToken;
    private final String orderId;
    private final String packageName;
    private final String productId;
    final String productType;
    private final String obfuscatedAccountId;
    private final String originalJson;

    Purchase(String purchaseToken, String orderId, String packageName, String productId, String productType,
             String obfuscatedAccountId) {
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.productType = productType;
        this.obfuscatedAccountId = obfuscatedAccountId;
        try {
            originalJson = new JSONObject().put("orderId", orderId).put("packageName", packageName)
                    .put("productId", productId).put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", obfuscatedAccountId).put("purchaseState", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * Never null here, whereas Google Play Billing returns null when no account id was set.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Always empty, whereas Google Play Billing signs getOriginalJson's text with the app's key.
     */
    public String getSignature() {
        return "";
    }
}
