/*
 * Runs Google Play in-app purchases for one activity: it connects a BillingClient, launches a
 * purchase flow for a single product, consumes each purchased item, and then asks a game server to
 * verify and deliver it. Every purchase goes through handlePurchase, whether it arrives through
 * onPurchasesUpdated or through the purchase sync that runs after connecting and before each buy.
 * handlePurchase consumes it once per token and calls verifyValidSignature only after a successful
 * consume. Verification runs on a new thread, retries a rejected token a limited number of times,
 * reports failures to an error endpoint and reports verified revenue to Adjust. Billing calls go
 * through executeServiceRequest, which connects first when mIsServiceConnected is false.
 */
package com.quamevo.khbd.g;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the client's PurchasesUpdatedListener in initGooglePlay, so Play reports finished
 * purchase flows back to this object.
 */
public class NewEzwanGooglePay implements PurchasesUpdatedListener {
    private static String TAG = "EzwanGooglePay";

    private final Activity mActivity;

    private BillingClient  billingClient;
    /**
     * Set true only when setup reports OK and set false on disconnect; executeServiceRequest reads
     * it to decide whether to connect first.
     */
    private boolean mIsServiceConnected;
    /**
     * Purchase tokens already handed to handlePurchase. A token is added before its consume
     * request and is never removed here, so each token is consumed at most once per instance, even
     * when the sync and onPurchasesUpdated both report it.
     */
    private Set<String> mTokensToBeConsumed;

    /**
     * Verification endpoint, passed to HttpUtils.get together with the purchase fields built in
     * verifyValidSignature.
     */
    private String payUrl = "https://api.example/channel/google/pay";
    // 错误信息发送地址
    private String errorUrl = "https://api.example/channel/google/record";

    /**
     * Retry records keyed by purchase token, created lazily by verifyValidSignature; a failed
     * server reply names the token, which is how it finds its record.
     */
    private Map<String, ReslutData> resultObj;


    public NewEzwanGooglePay(Activity activity) {
        this.mActivity = activity;
        if(billingClient != null){
            destroy();
        }
        // Building the client and connecting here means a sync of owned, unconsumed purchases runs
        // as soon as setup succeeds, before any buy call.
        initGooglePlay();
    }
    @Override
    public void onPurchasesUpdated( BillingResult billingResult,  List<Purchase> purchases) {
        // Only a successful flow with purchases is handled; cancellations and errors arrive with
        // other response codes and are ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                Log.e(TAG, "getPurchaseToken: "+purchase.getPurchaseToken());
                Log.e(TAG, "getSignature: "+purchase.getSignature());
                Log.e(TAG, "getSignature: "+purchase.getSignature());
            }
        }

    }


    /**
     * Consumes a purchase so the in-app product can be bought again, and passes it to verification
     * only after Play confirms the consume; a failed consume leaves its token in
     * mTokensToBeConsumed, so this instance will not try that token again.
     */
    private void handlePurchase(final Purchase purchase) {
        // The first call creates the set and falls through to add the token, since an empty set
        // holds no duplicate.
        if (this.mTokensToBeConsumed == null) {
            this.mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchase.getPurchaseToken())) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add( purchase.getPurchaseToken());
        final ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    NewEzwanGooglePay.this.verifyValidSignature(purchase);
                    Log.e(TAG, "getPurchaseToken: "+purchase.getPurchaseToken());
                    Log.e(TAG, "getSignature: "+purchase.getSignature());
                    Log.e(TAG, "getSignature: "+purchase.getSignature());
                }
            }
        };
        // Routed through executeServiceRequest so the consume waits for a new connection when the
        // client has disconnected.
        if(billingClient != null) {
            executeServiceRequest(new Runnable() {
                public void run() {
                    billingClient.consumeAsync(consumeParams, listener);
                }
            });
        }
    }


    private void initGooglePlay() {
           // Pending purchases are enabled and this object is the listener, so finished flows come
           // back through onPurchasesUpdated.
           this.billingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

    if(this.billingClient != null) {
        // On successful setup, owned INAPP purchases that were not yet consumed are fetched and
        // sent through handlePurchase.
        startServiceConnection(new Runnable() {
            public void run() {
                Log.d(NewEzwanGooglePay.TAG, "设置客户端成功，开始请求商品库存");

                // 同步订单
                queryPurchasesAsync();
            }
        });
    }

    }



    public void buy( final String productId,final  String skuType, final String cpOrderNo ){
        executeServiceRequest(new Runnable() {
            public void run() {
                // Syncs owned purchases first so any unconsumed one is sent for consumption; that
                // query is asynchronous and is not awaited before the details query below.
                queryPurchasesAsync();
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(skuType)
                                .build());

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                if(billingClient != null) {
                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(
                                         BillingResult billingResult,
                                         List<ProductDetails> productDetailsList) {
                                    // Only the first returned detail is used, since exactly one
                                    // product was requested; an empty or null list shows an
                                    // invalid product id toast, whatever the response code was.
                                    if(productDetailsList != null && productDetailsList.size() > 0){
                                        ProductDetails pd = productDetailsList.get(0);
                                        // Set the parameters for the product that will be presented
                                        // in the billing flow
                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                new ArrayList<>();
                                        productDetailsParamsList.add(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails(pd)
                                                                .build()
                                                );

                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(productDetailsParamsList)
                                                .setObfuscatedAccountId(cpOrderNo)
                                                .build();


                                        // Launch the billing flow
                                        billingClient.launchBillingFlow(mActivity, billingFlowParams);
                                    }else{
                                        Toast.makeText(mActivity,"商品ID无效",Toast.LENGTH_SHORT).show();
                                    }



                                }
                            }
                    );



                }
            }
        });

    }





    /**
     * Fetches only INAPP purchases, so subscriptions are never consumed by this sync; each owned
     * purchase goes to handlePurchase, which skips tokens it has already seen.
     */
    private void queryPurchasesAsync() {
        if(billingClient != null) {
            // The toast only warns; the query is still issued when the client is not ready.
            if(!billingClient.isReady()) { Toast.makeText(mActivity,"BillingClient is not ready",Toast.LENGTH_SHORT).show();}
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    (billingResult, list) -> {
                        // check billingResult
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            if(list != null && list.size() > 0){
                                for (Purchase p : list) {
                                    handlePurchase(p);
                                }
                            }
                        }
                    }
            );

        }
    }


    /**
     * Sends one verification request for a consumed purchase on a new thread, and when the server
     * rejects it, calls itself again from that thread.
     */
    private void verifyValidSignature(final Purchase purchase) {
        if(resultObj == null){
            resultObj = new HashMap<String , ReslutData>();
        }
        // A new token starts at count 0 with a limit of 3; each later call for the same token adds
        // 1 before sending.
        if(!resultObj.containsKey(purchase.getPurchaseToken())){
            ReslutData rd= new ReslutData();
            rd.setPurchase(purchase);
            rd.setCount(0);
            rd.setMaxCount(3);
            resultObj.put(purchase.getPurchaseToken(), rd);
        }else{
            ReslutData rd = resultObj.get(purchase.getPurchaseToken());
            rd.setCount(rd.getCount()+1);
        }

        Map<String, String> obj = new HashMap<String, String>();
        AccountIdentifiers ai = purchase.getAccountIdentifiers();//cpOrderNo

        obj.put("productId", purchase.getProducts().get(0));
        obj.put("purchaseToken", purchase.getPurchaseToken());

        obj.put("packageName", purchase.getPackageName());
        obj.put("orderId", purchase.getOrderId());
        obj.put("gameOrderId", ai.getObfuscatedAccountId());

        Thread thread = new Thread(){
            @Override
            public void run() {
                // HttpUtils.get returns the reply body as a string that is parsed as JSON; a body
                // that is not valid JSON ends in the JSONException handler with nothing reported.
                String response = HttpUtils.get(payUrl, obj, "utf-8");

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if(jsonObject.has("ret")){
                        // A reply whose ret is not 1 is retried only if it echoes purchaseToken;
                        // without that field the failure is dropped.
                        if(!jsonObject.getString("ret").equals("1") && jsonObject.has("purchaseToken")) {
                            // 验证失败，未超过次数则再次验证
                            String pToken = jsonObject.getString("purchaseToken");
                            ReslutData resultData = resultObj.get(pToken);
                           // With a limit of 3, the request is sent with counts 0, 1, 2, 3 and 4.
                           // A rejection at counts 0 to 3 passes this check and triggers another
                           // call, and only the rejection at count 4 is reported, so a token gets
                           // five requests in all.
                           if(resultData.getCount() <= resultData.getMaxCount()) {
                               verifyValidSignature(resultData.getPurchase());
                           }else{
                               // 上报错误信息
                               Map<String ,String> errorobj = new HashMap<String, String>();
                               errorobj.put("uid",MySignInMgr.getEzwanuser().getUid());
                               errorobj.put("msg", "谷歌支付异常,订单信息="+resultData.getPurchase().getOriginalJson());
                               // After reporting, the record is dropped: replace succeeds only
                               // while the stored value is still this record, and then the key is
                               // removed, so a later verification of the same token would start
                               // again at count 0.
                               sendError(errorobj);

                               // 移除订单
                               if(resultObj.replace(pToken, resultData, null)){
                                   // 移除成功
                                   resultObj.remove(pToken);
                               }
                           }


                        }else if(jsonObject.getString("ret").equals("1")){
                           // 服务器验证成功，向adjust发送订单数据
                            if(jsonObject.has("currencyCode") && jsonObject.has("orderId") && jsonObject.has("paymentAmount")){
                                // Revenue goes to Adjust only when the reply carries amount,
                                // currency and order id; paymentAmount arrives as a string and is
                                // parsed to a double, for example "4.99" becomes 4.99.
                                AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                                event.setCallbackId("Purchase");
                                event.setRevenue(Double.parseDouble(jsonObject.getString("paymentAmount")),jsonObject.getString("currencyCode"));
                                event.setOrderId(jsonObject.getString("orderId"));
                                Adjust.trackEvent(event);
                            }
                        }
                    }else{
                        // A reply without ret but with pay counts as a failed delivery; the report
                        // includes the sent parameters, the purchase JSON and the server's msg.
                        if(jsonObject.has("pay")) {
                            // 发货失败.上报错误
                            Map<String ,String> errorobj = new HashMap<String, String>();
                            errorobj.put("uid", MySignInMgr.getEzwanuser().getUid());

                            if(obj != null){
                                errorobj.put("obj" ,obj.toString());
                            }
                            if(purchase != null){
                                errorobj.put("purchase", purchase.getOriginalJson());
                            }
                            errorobj.put("msg", "谷歌请求发货失败=="+jsonObject.getString("msg"));
                            sendError(errorobj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        thread.start();

    }






    /**
     * Shows a modal alert dialog, not a toast, with a single button that only closes it.
     */
    public void showToast(String msg){
        new AlertDialog.Builder(mActivity).setTitle("알림:").setMessage(msg).setPositiveButton("확인", null).show();
    }



    /**
     * The runnable runs only when setup returns OK; on any other code it is dropped and
     * mIsServiceConnected is left unchanged.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished( BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    NewEzwanGooglePay.this.mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                NewEzwanGooglePay.this.mIsServiceConnected = false;
            }
        });
    }

    /**
     * A request made while disconnected starts a new connection and runs inside its success
     * callback, so it is lost if that setup fails.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (this.mIsServiceConnected) {
            runnable.run();
        } else {
            // Not connected: connect and run the request once setup succeeds.
            this.startServiceConnection(runnable);
        }
    }


    /**
     * Posts the error fields to errorUrl on the caller's thread, which in this class is always the
     * verification thread started in verifyValidSignature.
     */
    private void sendError(Map<String,String> obj){
        HttpUtils.post(errorUrl, obj, "utf-8");
    }


    /**
     * Clean resources.
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        // The connection is ended only while the client is ready; otherwise the client reference
        // is kept and nothing is released.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }






}
