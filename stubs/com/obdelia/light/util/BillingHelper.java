// Stand-in for the app's in-app billing helper (com.obdelia.light.util.BillingHelper) and the billing service behind
// it. It is a stand-in that answers unpaid: setup succeeds, the inventory holds no purchase and a purchase flow ends
// without a purchase. Answers come later on the main thread, as from a service.
package com.obdelia.light.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BillingHelper {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean disposed = false;

    /** The public key would check the store's signatures; this stand-in has no store that signs. */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful"));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryListener listener) throws BillingException {
        checkReady("queryInventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(RESPONSE_OK, "Inventory refresh successful"),
                        new Inventory());
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   final PurchaseFinishedListener listener, String payload) throws BillingException {
        checkReady("launchPurchaseFlow");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new BillingResult(RESPONSE_USER_CANCELED, "Purchase not completed"), null);
            }
        });
    }

    public void dispose() throws BillingException {
        disposed = true;
    }

    private void checkReady(String operation) throws BillingException {
        if (disposed) {
            throw new BillingException("Billing helper disposed, cannot run " + operation);
        }
        if (!setupDone) {
            throw new BillingException("Billing helper not set up, cannot run " + operation);
        }
    }
}
