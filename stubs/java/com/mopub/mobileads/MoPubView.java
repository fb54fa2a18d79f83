package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the MoPub banner view: a plain blue strip that records each ad request. It shows
 * no ad and reaches no ad server.
 */
public class MoPubView extends View {
    public MoPubView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 90, 220));
    }

    public void loadAd() {
        Log.i("MoPubView", "loadAd");
    }
}
