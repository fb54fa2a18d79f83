package com.daldavel.billing;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the store's in-app billing: records each purchase request and answers unpaid.
 * Only a test's own call to setPaid makes it answer paid.
 */
public class BillingService {
    public interface Listener {
        void onPurchase(String productId, boolean paid);
    }

    private static boolean sPaid = false;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void requestPurchase(Activity activity, String productId, Listener listener) {
        Log.i("BillingService", "requestPurchase " + productId + (sPaid ? " paid" : " unpaid"));
        listener.onPurchase(productId, sPaid);
    }
}
