/*
 * Robolectric tests of the page's Pay call, each run after a Google login reached from the app's
 * start. The billing client is told whether payment succeeds and which products exist, and
 * GameServer records the verification requests and error reports the app sends. Since those arrive
 * from other threads, tests poll with await or wait a fixed time before counting them.
 */
package com.quamevo.khbd.g;

import static com.quamevo.khbd.g.GameFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import example.api.GameServer;

/** Job 8: the page's Pay call, after a Google login from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Every test starts with a cleared sign-in state, a fresh server and paying switched off, with
     * a single product, gem_100 at 4.99 USD, on offer.
     */
    @Before
    public void setUp() throws Exception {
        reset();
        GameServer.start();
        BillingClient.setPaying(false);
        BillingClient.addProduct("gem_100", BillingClient.ProductType.INAPP, "4.99", "USD");
    }

    private static void pay(MainActivity activity, String goodsId, String cpOrderNo) {
        callFromJS(activity, "Pay", "{\"goodsId\":\"" + goodsId + "\",\"productType\":\"inapp\",\"cpOrderNo\":\"" + cpOrderNo + "\"}");
    }

    /**
     * Polls up to 200 times at 50 ms, so about 10 seconds, and fails if the condition is still
     * false afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * True once any Adjust log line shows revenue 4.99 in USD with an order id beginning GPA.; the
     * revenue prints as 4.99 because the event keeps it as a Double.
     */
    private static boolean revenueLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            if (item.msg.contains("revenue:4.99 currency:USD orderId:GPA.")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void paidPurchaseIsConsumedVerifiedAndTracked() throws Exception {
        MainActivity activity = loggedIn("g-8");
        pay(activity, "gem_100", "cp-1");
        assertTrue(GameServer.requests().isEmpty());

        BillingClient.setPaying(true);
        pay(activity, "gem_100", "cp-2");
        // The revenue line is awaited before requests are counted; the unverified test below
        // expects no revenue when the server refuses.
        await(PayTest::revenueLogged);
        List<Map<String, String>> requests = GameServer.requests();
        assertEquals(1, requests.size());
        Map<String, String> sent = requests.get(0);
        assertEquals("gem_100", sent.get("productId"));
        assertEquals("com.quamevo.khbd.g", sent.get("packageName"));
        assertEquals("cp-2", sent.get("gameOrderId"));
        assertTrue(sent.get("orderId").startsWith("GPA."));
        assertFalse(sent.get("purchaseToken").isEmpty());

        BillingClient.setPaying(false);
        pay(activity, "gem_100", "cp-3");
        // A fixed pause gives any late background request time to reach the server before the
        // count is checked again.
        Thread.sleep(300);
        assertEquals(1, GameServer.requests().size());
        assertTrue(GameServer.errors().isEmpty());
    }

    @Test
    public void unknownProductShowsToast() throws Exception {
        MainActivity activity = loggedIn("g-1");
        pay(activity, "no_such_item", "cp-1");
        assertEquals("商品ID无效", ShadowToast.getTextOfLatestToast());
    }

    /**
     * When the server refuses verification, the same purchase is sent five times, then one error
     * report names the user and quotes the purchase token, and no revenue is tracked.
     */
    @Test
    public void unverifiedPurchaseIsSentFiveTimesThenReported() throws Exception {
        MainActivity activity = loggedIn("g-9");
        GameServer.setVerifying(false);
        BillingClient.setPaying(true);
        pay(activity, "gem_100", "cp-4");
        await(() -> GameServer.errors().size() == 1);
        assertEquals(5, GameServer.requests().size());
        Map<String, String> error = GameServer.errors().get(0);
        assertEquals("g-9", error.get("uid"));
        assertTrue(error.get("msg").contains(GameServer.requests().get(0).get("purchaseToken")));
        assertFalse(revenueLogged());
    }

    /**
     * An empty game order id makes delivery fail after a single request, with no retries, and the
     * report carries the purchase's product id.
     */
    @Test
    public void failedDeliveryIsReported() throws Exception {
        MainActivity activity = loggedIn("g-3");
        BillingClient.setPaying(true);
        pay(activity, "gem_100", "");
        await(() -> GameServer.errors().size() == 1);
        Map<String, String> error = GameServer.errors().get(0);
        assertEquals("g-3", error.get("uid"));
        assertTrue(error.get("msg").startsWith("谷歌请求发货失败=="));
        assertTrue(error.get("purchase").contains("gem_100"));
        assertEquals(1, GameServer.requests().size());
    }

    @Test
    public void closingTheGameEndsTheBillingConnection() throws Exception {
        MainActivity activity = loggedIn("g-4");
        // googlePay and billingClient are private, so reflection reaches the live billing client
        // to watch its connection close when the activity is destroyed through the controller
        // GameFlow kept.
        java.lang.reflect.Field googlePay = MainActivity.class.getDeclaredField("googlePay");
        googlePay.setAccessible(true);
        java.lang.reflect.Field client = NewEzwanGooglePay.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        BillingClient billing = (BillingClient) client.get(googlePay.get(activity));
        assertTrue(billing.isReady());
        main.pause().stop().destroy();
        assertFalse(billing.isReady());
    }
}
