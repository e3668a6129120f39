// Stand-in for the China Mobile purchase SDK's listener, which no registry here serves:
// the callbacks that IAPListener implements.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onAfterApply();

    void onAfterDownload();

    void onBeforeApply();

    void onBeforeDownload();

    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap arg1);

    void onQueryFinish(int code, HashMap arg1);

    void onUnsubscribeFinish(int code);
}
