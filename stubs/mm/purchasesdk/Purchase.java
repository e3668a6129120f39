// Stand-in for the China Mobile purchase SDK, which no registry here serves. A billing service
// is not rebuilt: init reports that it is ready, and every order is answered unpaid.
package mm.purchasesdk;

import android.content.Context;

public class Purchase {
    private static final int INIT_OK = 100;
    private static final int ORDER_NOT_PAID = 401;
    private static Purchase instance;

    protected Purchase() {
    }

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(INIT_OK);
    }

    public void order(Context context, String paycode, int count, String userData, boolean needInput, OnPurchaseListener listener) {
        listener.onBillingFinish(ORDER_NOT_PAID, null);
    }

    public static String getReason(int code) {
        switch (code) {
            case INIT_OK:
                return "initialised";
            case ORDER_NOT_PAID:
                return "not paid: no billing service";
            default:
                return "unknown status " + code;
        }
    }
}
