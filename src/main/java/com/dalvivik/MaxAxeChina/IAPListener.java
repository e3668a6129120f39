/*
 * Receives the purchase SDK's callbacks for one order and reports the outcome to Unity. On a
 * billing result with a success code, it reads the order details from the result map and maps the
 * paycode back to an item id through the plugin singleton's findByPaycode. It then sends a
 * PurchaseSucceeded message whose JSON has ItemId, TransactionId and Receipt keys; any other code
 * sends PurchaseFailed with the SDK's reason text. Query, unsubscribe and init results are only
 * logged.
 */
package com.dalvivik.MaxAxeChina;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPListener implements OnPurchaseListener {
    private final String TAG = "IAPListener";
    private Context context;
    private String inIAPItemId;
    /**
     * Taken from the plugin singleton at construction, so it shares the product table whose ids
     * RefreshProductData assigned.
     */
    private NSEChinaServicesPlugin plugin;

    public IAPListener(Context context, String inIAPItemId) {
        this.context = context;
        this.inIAPItemId = inIAPItemId;
        this.plugin = NSEChinaServicesPlugin.instance();
    }

    public void onAfterApply() {
    }

    public void onAfterDownload() {
    }

    public void onBeforeApply() {
    }

    public void onBeforeDownload() {
    }

    public void onInitFinish(int code) {
        Log.d("IAPListener", "Init finish, status code = " + code);
    }

    public void onBillingFinish(int code, HashMap arg1) {
        Log.d("IAPListener", "billing finish, status code = " + code);
        String result = "订购结果：订购成功";
        // These three codes take the success path. If the result map is null on that path, nothing
        // is sent to Unity and only the log line is written.
        if (code == 102 || code == 104 || code == 1001) {
            if (arg1 != null) {
                String leftDay = (String) arg1.get("LeftDay");
                String orderID = (String) arg1.get("OrderId");
                String paycode = (String) arg1.get("Paycode");
                String tradeID = (String) arg1.get("TradeID");
                String orderType = (String) arg1.get("OrderType");
                // The receipt is built here from the paycode and trade id rather than taken from
                // the SDK.
                String receipt = "receipt for item " + paycode + " tradeID=" + tradeID;
                NSEChinaServicesPlugin.Product p = this.plugin.findByPaycode(paycode);
                try {
                    // ItemId is the id that RefreshProductData bound to the matching product, not
                    // the paycode. TransactionId carries the SDK's OrderId.
                    JSONObject jObject = CreateJSONPurchase(p.id, orderID, receipt);
                    this.plugin.UnitySendMessage("PurchaseSucceeded", jObject.toString());
                } catch (JSONException e) {
                    this.plugin.UnitySendMessage("PurchaseFailed", e.toString());
                }
            }
        } else {
            // Failure text is the fixed prefix plus the SDK's explanation for the code.
            result = "订购结果：" + Purchase.getReason(code);
            this.plugin.UnitySendMessage("PurchaseFailed", result);
        }
        Log.d("IAPListener", result);
    }

    public void onQueryFinish(int code, HashMap arg1) {
        Log.d("IAPListener", "license finish, status code = " + code);
        String result = "查询成功,该商品已购买";
        // Only code 101 keeps the default result text. The values read from the map are not used
        // beyond this block.
        if (code == 101) {
            String leftDay = (String) arg1.get("LeftDay");
            String orderID = (String) arg1.get("OrderId");
            String paycode = (String) arg1.get("Paycode");
        } else {
            result = "查询结果：" + Purchase.getReason(code);
        }
        Log.d("IAPListener", result);
    }

    public void onUnsubscribeFinish(int code) {
        String result = "退订结果：" + Purchase.getReason(code);
        Log.d("IAPListener", result);
    }

    /**
     * Builds the same three-key shape as the plugin's CreateJSONPurchase, so Unity parses both
     * purchase and consume messages alike.
     */
    private JSONObject CreateJSONPurchase(String inIAPItemId, String inTransactionId, String inReceipt) throws JSONException {
        JSONObject jsonPurchase = new JSONObject();
        jsonPurchase.put("ItemId", inIAPItemId);
        jsonPurchase.put("TransactionId", inTransactionId);
        jsonPurchase.put("Receipt", inReceipt);
        return jsonPurchase;
    }
}
