package com.tapjoy;

import android.content.Context;
import android.util.Log;

/** Stand-in for Tapjoy's offer wall: records the request and shows nothing. */
public class TapjoyConnect {
    public static void showOffers(Context context) {
        Log.i("TapjoyConnect", "showOffers");
    }
}
