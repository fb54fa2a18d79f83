package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for Chartboost's interstitial ads: records the request and shows nothing. */
public class Chartboost {
    public static void showInterstitial(Context context) {
        Log.i("Chartboost", "showInterstitial");
    }
}
