/*
 * Tests the China services plug-in as Unity sees it, reading each outcome back from the
 * UnitySendMessage lines logged for NSEChinaServicesListener. Each test launches the game first,
 * so MainActivity has set up billing before the plug-in's shared instance is fetched. The
 * assertions expect only the current test's own messages in the log.
 */
package com.dalvivik.MaxAxeChina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NSEChinaServicesPluginTest {
    private NSEChinaServicesPlugin plugin;

    @Before
    public void startGame() throws Exception {
        GameHost.launch();
        plugin = NSEChinaServicesPlugin.instance();
    }

    /**
     * Drops the "NSEChinaServicesListener.method: " prefix, leaving the payload Unity would
     * receive.
     */
    private static List<String> received(String method) {
        return GameHost.unityReceived("NSEChinaServicesListener", method);
    }

    @Test
    public void refreshProductDataGivesTheIdsTheProductsInOrder() {
        // The expected prices and counts are fixed per id (coins gives ￥15 and 11, axe gives ￥2
        // and 2) and are listed in request order.
        plugin.RefreshProductData(new String[] {"coins", "axe"});

        assertEquals(Collections.singletonList("[{\"Id\":\"coins\",\"FormattedPrice\":\"￥15\",\"CurrencyCountOverride\":11},"
                + "{\"Id\":\"axe\",\"FormattedPrice\":\"￥2\",\"CurrencyCountOverride\":2}]"), received("RefreshProductDataSuceeded"));
    }

    @Test
    public void purchaseFailsUnpaidAndSucceedsWhenBillingAnswersPaid() {
        plugin.RefreshProductData(new String[] {"coins", "axe"});

        // The stub SDK answers every order with 401, so the failure text is the plug-in's prefix
        // followed by getReason's text for that code.
        plugin.Purchase("axe");
        assertEquals(Collections.singletonList("订购结果：not paid: no billing service"), received("PurchaseFailed"));
        assertTrue(received("PurchaseSucceeded").isEmpty());

        // This replaces the SDK with one that answers 102 with a filled map, so the plug-in's
        // success path runs without a billing service.
        MainActivity.purchase = new Purchase() {
            @Override
            public void order(Context context, String paycode, int count, String userData, boolean needInput, OnPurchaseListener listener) {
                HashMap<String, String> paid = new HashMap<>();
                paid.put("Paycode", paycode);
                paid.put("OrderId", "order-7");
                paid.put("TradeID", "trade-9");
                listener.onBillingFinish(102, paid);
            }
        };
        plugin.Purchase("axe");
        // TransactionId comes from the map's OrderId; the receipt holds the paycode the plug-in
        // ordered for axe and the TradeID.
        assertEquals(Collections.singletonList("{\"ItemId\":\"axe\",\"TransactionId\":\"order-7\","
                + "\"Receipt\":\"receipt for item 30000865669909 tradeID=trade-9\"}"), received("PurchaseSucceeded"));
    }

    @Test
    public void consumeAndFetchUnconsumedPurchasesSucceed() {
        // Both succeed with no earlier purchase: Consume echoes the item and order with an empty
        // receipt, and the fetch payload is an empty string.
        plugin.Consume("axe", "order-7");
        plugin.FetchUnconsumedPurchases();

        assertEquals(Collections.singletonList("{\"ItemId\":\"axe\",\"TransactionId\":\"order-7\",\"Receipt\":\"\"}"), received("ConsumeSucceeded"));
        assertEquals(Collections.singletonList(""), received("FetchUnconsumedPurchasesSucceeded"));
    }

    @Test
    public void signedInStateFollowsSignInAndSignOut() throws Exception {
        plugin.SignIn();
        assertTrue(plugin.IsSignedIn());
        assertEquals("Alex", new JSONObject(received("SignInSucceeded").get(0)).getString("Name"));

        plugin.SignOut();
        assertFalse(plugin.IsSignedIn());
        assertEquals(Collections.singletonList(""), received("SignOutSucceeded"));
    }

    @Test
    public void gameServicesAnswer() throws Exception {
        plugin.UpdateAchievementPercent("first.throw", 50);
        plugin.RequestScores("best.distance");
        plugin.SaveSavedGame("slot1", "level=3");
        // Resolving is reported as a second SaveSavedGameSucceeded for the same key, carrying the
        // resolved data.
        plugin.ResolveSavedGame("slot1", "v2", "level=4");
        // The expected load payload has empty Data, whatever was saved before.
        plugin.LoadSavedGame("slot1");

        assertEquals(Collections.singletonList("first.throw"), received("UpdateAchievementSucceeded"));
        JSONObject scores = new JSONObject(received("RequestScoresSucceeded").get(0));
        assertEquals("best.distance", scores.getString("LeaderboardId"));
        // The reply names the leaderboard asked for and carries three scores.
        assertEquals(3, scores.getJSONArray("Scores").length());
        assertEquals(Arrays.asList("{\"Key\":\"slot1\",\"Data\":\"level=3\"}", "{\"Key\":\"slot1\",\"Data\":\"level=4\"}"),
                received("SaveSavedGameSucceeded"));
        assertEquals(Collections.singletonList("{\"Key\":\"slot1\",\"Data\":\"\"}"), received("LoadSavedGameSucceeded"));
        assertEquals("https://play.google.com/store/apps/details?id=com.dalvivik.MaxAxe&hl=en", plugin.GetRateAppURL());
    }

    @Test
    public void videoAdClosesWithRewardAfterItsDelay() throws Exception {
        plugin.ShowVideoAd();
        // The close comes after a real-time delay, so nothing has arrived straight after
        // ShowVideoAd; after 3.5 s it has arrived once, with true.
        assertTrue(received("VideoAdClosed").isEmpty());

        Thread.sleep(3500);
        assertEquals(Collections.singletonList("true"), received("VideoAdClosed"));
    }
}
