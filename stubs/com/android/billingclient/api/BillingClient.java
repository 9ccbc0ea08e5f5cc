// Stand-in for Google Play Billing (billing service, not rebuilt here). One store for the process:
// no product is listed and every billing flow ends unpaid until a test calls addProduct / setPaying.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every listener here is called on the caller's thread before the call returns, whereas Google
 * Play Billing delivers these answers asynchronously.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, ProductDetails> products = new ConcurrentHashMap<>();
    private static final Map<String, Purchase> purchases = new ConcurrentHashMap<>();
    private static final Set<String> consumed = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger orders = new AtomicInteger();
    private static volatile boolean paying;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Test-only: lists a product in the store. */
    public static void addProduct(String productId, String productType, String price, String currencyCode) {
        products.put(productId, new ProductDetails(productId, productType, price, currencyCode));
    }

    /** Test-only: whether a billing flow ends paid. */
    public static void setPaying(boolean paid) {
        paying = paid;
    }

    /** For the game server stand-in: what the store sold under this token for this product, or null. */
    public static JSONObject receipt(String purchaseToken, String productId) throws JSONException {
        Purchase p = purchaseToken == null ? null : purchases.get(purchaseToken);
        if (p == null || !p.getProducts().contains(productId)) {
            return null;
        }
        ProductDetails pd = products.get(productId);
        return new JSONObject().put("purchaseToken", purchaseToken).put("orderId", p.getOrderId())
                .put("paymentAmount", pd.price).put("currencyCode", pd.currencyCode);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checking anything, whereas Google Play Billing's builder throws when no
         * purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Connects at once, always reports OK and never calls onBillingServiceDisconnected, unlike
     * Google Play Billing, which binds to the Play Store's service and can fail or lose the
     * connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult result(int okCode) {
        return new BillingResult(ready ? okCode : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (!consumed.contains(p.getPurchaseToken()) && p.productType.equals(params.productType)) {
                owned.add(p);
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), ready ? owned : Collections.emptyList());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.productList) {
            ProductDetails pd = products.get(asked.productId);
            if (ready && pd != null && pd.productType.equals(asked.productType)) {
                found.add(pd);
            }
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * No purchase screen opens and the activity is ignored; the listener gets USER_CANCELED or the
     * new purchase before this returns OK.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (!paying) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            ProductDetails pd = params.productDetailsParamsList.get(0).productDetails;
            Purchase p = new Purchase(UUID.randomUUID().toString(), "GPA.STUB-" + orders.incrementAndGet(),
                    context.getPackageName(), pd.productId, pd.productType, params.obfuscatedAccountId);
            purchases.put(p.getPurchaseToken(), p);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(p));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.purchaseToken;
        boolean owned = ready && purchases.containsKey(token) && consumed.add(token);
        responseListener.onConsumeResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token);
    }
}
