/*
 * Answers requests from Unity for store, sign-in, score, save and ad services, sending each answer
 * back through the base class's UnitySendMessage. Purchases use a fixed table of sixteen products.
 * RefreshProductData binds Unity item ids to table entries by position, Purchase finds the entry
 * by id to start an SDK order with its paycode, and IAPListener maps the paycode back to the id.
 * The other services reply at once with fixed or echoed JSON without calling a remote service.
 * Video ads complete after a three-second timer, and static ads report none available.
 */
package com.dalvivik.MaxAxeChina;

import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NSEChinaServicesPlugin extends NSEChinaServicesPluginBase {
    private boolean _IsSignedIn = false;
    /**
     * Each entry is (price, count, name, paycode), in the constructor's argument order rather than
     * field order. The position in this array is what RefreshProductData pairs with the i-th item
     * id.
     */
    public Product[] products = {new Product(15, 11, "双倍金币3", "30000865669901"), new Product(2, 2, "一把", "30000865669909"), new Product(6, 8, "一小桶", "30000865669910"), new Product(12, 20, "一大桶", "30000865669911"), new Product(18, 32, "一车", "30000865669912"), new Product(25, 50, "一柜子", "30000865669913"), new Product(30, 70, "一超载", "30000865669914"), new Product(3, 40, "岩石", "30000865669903"), new Product(6, 90, "一把", "30000865669904"), new Product(12, 200, "一小堆", "30000865669905"), new Product(18, 360, "一堆", "30000865669906"), new Product(25, 500, "一大堆", "30000865669907"), new Product(30, 650, "行星", "30000865669908"), new Product(3, 12, "跳楼价大甩卖", "30000865669902"), new Product(888, 888, "其他888", "30000865669915"), new Product(8888, 8888, "其他8888", "30000865669916")};
    private static String TAG = "NSEChinaServicesPlugin";

    /**
     * An inner, non-static class. The id stays null until RefreshProductData assigns it, so
     * lookups by id depend on that call having run first.
     */
    class Product {
        String id;
        int num;
        String paycode;
        int price;
        String name;

        Product(int price, int num, String name, String paycode) {
            this.price = price;
            this.num = num;
            this.name = name;
            this.paycode = paycode;
        }
    }

    public NSEChinaServicesPlugin() {
        Log.i("NSE", "Creating China Services Plugin");
    }

    /**
     * Pairs the i-th id with products[i] and reports price and count for each. For example, the
     * first id gets price 15 and count 11 and is sent as {"Id":..., "FormattedPrice":"￥15",
     * "CurrencyCountOverride":11}. The whole array is sent under RefreshProductDataSuceeded.
     */
    public void RefreshProductData(String[] inIAPItemIds) {
        JSONArray toRet = new JSONArray();
        try {
            int i = 0;
            for (String iapItemId : inIAPItemIds) {
                this.products[i].id = iapItemId;
                Log.d(TAG, String.valueOf(iapItemId) + "=￥" + this.products[i].price + " NUM=" + this.products[i].num);
                JSONObject iap = CreateJSONProductData(iapItemId, "￥" + this.products[i].price, this.products[i].num);
                toRet.put(iap);
                i++;
            }
            UnitySendMessage("RefreshProductDataSuceeded", toRet.toString());
        } catch (JSONException e) {
            UnitySendMessage("RefreshProductDataFailed", e.toString());
        }
    }

    /**
     * The current epoch milliseconds go into the extra string passed to the order call. The new
     * IAPListener carries the outcome back to Unity, so this method sends no message itself.
     */
    public void Purchase(String inIAPItemId) {
        long now = new Date().getTime();
        String arg1 = "inIAPItemId=" + inIAPItemId + " time=" + now;
        Product product = findByid(inIAPItemId);
        MainActivity.purchase.order(getActivity(), product.paycode, 1, arg1, false, new IAPListener(getActivity(), inIAPItemId));
    }

    /**
     * Reports the purchase as consumed at once with an empty receipt; no store call is made.
     */
    public void Consume(String inIAPItemId, String inTransactionId) {
        try {
            JSONObject jsonIAP = CreateJSONPurchase(inIAPItemId, inTransactionId, "");
            UnitySendMessage("ConsumeSucceeded", jsonIAP.toString());
        } catch (JSONException e) {
            UnitySendMessage("ConsumeFailed", e.toString());
        }
    }

    /**
     * Replies with an empty payload, so Unity receives no pending purchases.
     */
    public void FetchUnconsumedPurchases() {
        UnitySendMessage("FetchUnconsumedPurchasesSucceeded", "");
    }

    public String GetRateAppURL() {
        return "https://play.google.com/store/apps/details?id=com.dalvivik.MaxAxe&hl=en";
    }

    public String GetDownloadAppURL() {
        return "https://play.google.com/store/apps/details?id=com.dalvivik.MaxAxe&hl=en";
    }

    /**
     * Builds a fixed player record and sets the signed-in flag before sending it. A JSON failure
     * clears the flag instead.
     */
    public void SignIn() {
        try {
            JSONObject json = CreateJSONPlayer("10101010101", "Alex", "http://avatars.example/player.jpg");
            this._IsSignedIn = true;
            UnitySendMessage("SignInSucceeded", json.toString());
        } catch (JSONException e) {
            this._IsSignedIn = false;
            UnitySendMessage("SignInFailed", e.toString());
        }
    }

    /**
     * Clears the signed-in flag that IsSignedIn reads, then reports success.
     */
    public void SignOut() {
        boolean didSucceed = true;
        if (didSucceed) {
            this._IsSignedIn = false;
            UnitySendMessage("SignOutSucceeded", "");
        } else {
            UnitySendMessage("SignOutFailed", "Error signing out");
        }
    }

    public boolean IsSignedIn() {
        return this._IsSignedIn;
    }

    public boolean DoesAllowSignOut() {
        return true;
    }

    /**
     * Sends the achievement id back as a success; the percent is not used.
     */
    public void UpdateAchievementPercent(String inAchievementId, int inPercent) {
        boolean didSucceed = true;
        if (didSucceed) {
            UnitySendMessage("UpdateAchievementSucceeded", inAchievementId);
        } else {
            UnitySendMessage("UpdateAchievementFailed", CreateAchievementFail(inAchievementId, "Some Error"));
        }
    }

    public void ShowAchievements() {
    }

    /**
     * Replies with a fixed three-entry list for the requested leaderboard, with ranks 1 to 3, in
     * LeaderboardId/Scores form.
     */
    public void RequestScores(String inLeaderboardId) {
        try {
            JSONObject jsonScoreList = new JSONObject();
            JSONArray arrayScores = new JSONArray();
            jsonScoreList.put("LeaderboardId", inLeaderboardId);
            arrayScores.put(CreateJSONScore("10923", "Alex", "http://avatars.example/player.jpg", 10000000L, "10,000,000", 1L));
            arrayScores.put(CreateJSONScore("10925", "Sam", "http://avatars.example/player.jpg", 10000000L, "9,000,000", 2L));
            arrayScores.put(CreateJSONScore("10927", "Robin", "http://avatars.example/player.jpg", 10000000L, "8,000,000", 3L));
            jsonScoreList.put("Scores", arrayScores);
            UnitySendMessage("RequestScoresSucceeded", jsonScoreList.toString());
        } catch (JSONException e) {
            this._IsSignedIn = false;
            UnitySendMessage("RequestScoresFailed", CreateScoreFail(inLeaderboardId, e.getMessage()));
        }
    }

    public void SubmitScore(String inLeaderboardId, long inScore) {
    }

    public void ShowLeaderboards() {
    }

    /**
     * With isConflict false, the key and data are echoed back as Key/Data JSON under
     * SaveSavedGameSucceeded; nothing is stored.
     */
    public void SaveSavedGame(String inKey, String inData) {
        try {
            boolean isConflict = false;
            if (isConflict) {
                String local = "";
                UnitySendMessage("SavedGameConflict", CreateJSONConflict(inKey, "conflictVersion", local, "Saving").toString());
            } else {
                JSONObject jsonSaveGame = CreateJSONSaveGame(inKey, inData);
                UnitySendMessage("SaveSavedGameSucceeded", jsonSaveGame.toString());
            }
        } catch (JSONException e) {
            UnitySendMessage("SaveSavedGameFailed", e.getMessage());
        }
    }

    /**
     * Replies with the same message and payload as SaveSavedGame; the version argument is not
     * used.
     */
    public void ResolveSavedGame(String inKey, String inVersion, String inData) {
        try {
            boolean isConflict = false;
            if (isConflict) {
                String local = "";
                UnitySendMessage("SavedGameConflict", CreateJSONConflict(inKey, "conflictVersion", local, "Resolving").toString());
            } else {
                JSONObject jsonSaveGame = CreateJSONSaveGame(inKey, inData);
                UnitySendMessage("SaveSavedGameSucceeded", jsonSaveGame.toString());
            }
        } catch (JSONException e) {
            UnitySendMessage("SaveSavedGameFailed", e.getMessage());
        }
    }

    /**
     * Always returns an empty Data value for the key, since SaveSavedGame keeps nothing.
     */
    public void LoadSavedGame(String inKey) {
        try {
            String data = "";
            JSONObject jsonSaveGame = CreateJSONSaveGame(inKey, data);
            UnitySendMessage("LoadSavedGameSucceeded", jsonSaveGame.toString());
        } catch (JSONException e) {
            UnitySendMessage("LoadSavedGameFailed", e.getMessage());
        }
    }

    public boolean IsVideoAdAvailable() {
        return false;
    }

    /**
     * The task runs once after 3000 ms on the timer's own thread. It cancels the timer so its
     * thread ends, then sends VideoAdClosed with "true".
     */
    public void ShowVideoAd() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                HandleVideoAdComplete(true);
            }
        };
        timer.schedule(task, 3000L);
    }

    public void CacheStaticAd(String inLocation) {
    }

    public boolean IsStaticAdAvailable(String inLocation) {
        return false;
    }

    public void ShowStaticAd(String inLocation) {
    }

    public void SetShouldDisplayStaticAd(boolean inShouldDisplayStaticAd) {
    }

    public boolean HandleStaticAdBackButton() {
        return false;
    }

    public boolean IsStaticAdShowing() {
        return false;
    }

    private void HandleVideoAdComplete(boolean inShouldGiveReward) {
        UnitySendMessage("VideoAdClosed", inShouldGiveReward ? "true" : "false");
    }

    private JSONObject CreateJSONSaveGame(String inKey, String inData) throws JSONException {
        JSONObject jsonSaveGame = new JSONObject();
        jsonSaveGame.put("Key", inKey);
        jsonSaveGame.put("Data", inData);
        return jsonSaveGame;
    }

    private JSONObject CreateJSONConflict(String inKey, String inVersion, String inServerData, String inOperation) throws JSONException {
        JSONObject jsonConflict = new JSONObject();
        jsonConflict.put("Key", inKey);
        jsonConflict.put("Version", inVersion);
        jsonConflict.put("ServerData", inServerData);
        jsonConflict.put("Operation", inOperation);
        return jsonConflict;
    }

    private JSONObject CreateJSONScore(String inPlayerId, String inPlayerName, String inAvatarURL, long inScore, String inFormattedScore, long inRank) throws JSONException {
        JSONObject jsonScore = new JSONObject();
        jsonScore.put("PlayerId", inPlayerId);
        jsonScore.put("PlayerName", inPlayerName);
        jsonScore.put("AvatarUrl", inAvatarURL);
        jsonScore.put("ScoreString", inFormattedScore);
        jsonScore.put("ScoreValue", inScore);
        jsonScore.put("Rank", inRank);
        return jsonScore;
    }

    /**
     * Built by string concatenation instead of JSONObject, so it throws no JSONException and can
     * be used inside catch blocks.
     */
    private String CreateScoreFail(String inLeaderboardId, String inError) {
        return "{ \"LeaderboardId\": \"" + inLeaderboardId + "\", \"Error\": \"" + inError + "\"}";
    }

    private String CreateAchievementFail(String inAchievementId, String inError) {
        return "{ \"AchievementId\": \"" + inAchievementId + "\", \"Error\": \"" + inError + "\"}";
    }

    private JSONObject CreateJSONPlayer(String inId, String inName, String inAvatarURL) throws JSONException {
        JSONObject jsonPlayer = new JSONObject();
        jsonPlayer.put("Id", inId);
        jsonPlayer.put("Name", inName);
        jsonPlayer.put("AvatarURL", inAvatarURL);
        return jsonPlayer;
    }

    private JSONObject CreateJSONPurchase(String inIAPItemId, String inTransactionId, String inReceipt) throws JSONException {
        JSONObject jsonPurchase = new JSONObject();
        jsonPurchase.put("ItemId", inIAPItemId);
        jsonPurchase.put("TransactionId", inTransactionId);
        jsonPurchase.put("Receipt", inReceipt);
        return jsonPurchase;
    }

    /**
     * The count goes under CurrencyCountOverride, which tells Unity how much currency the item
     * grants.
     */
    private JSONObject CreateJSONProductData(String inIAPItemId, String inFormattedPrice, int inCurrencyOverride) throws JSONException {
        JSONObject iapJSON = new JSONObject();
        iapJSON.put("Id", inIAPItemId);
        iapJSON.put("FormattedPrice", inFormattedPrice);
        iapJSON.put("CurrencyCountOverride", inCurrencyOverride);
        return iapJSON;
    }

    /**
     * Linear search comparing each product's id. Returns the first match, or null when no entry
     * has the id.
     */
    public Product findByid(String inIAPItemId) {
        for (Product product : this.products) {
            Log.d(TAG, "go there=" + product.id);
            if (product.id.equals(inIAPItemId)) {
                Log.d(TAG, "find product=" + product.id + " price=" + product.price);
                return product;
            }
        }
        return null;
    }

    /**
     * Used by IAPListener to turn the paycode the SDK reports back into the product. Returns null
     * when no paycode matches.
     */
    public Product findByPaycode(String paycode) {
        for (Product product : this.products) {
            if (product.paycode.equals(paycode)) {
                Log.d(TAG, "find product=" + product.id + " price=" + product.price + " paycode=" + product.paycode);
                return product;
            }
        }
        return null;
    }
}
