package com.daldavel.ad.news;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the news banner view: a plain green strip that records each banner request. It
 * shows no news and reaches no server.
 */
public class NewsBannerView extends View {
    public NewsBannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 170, 60));
    }

    public void loadAd() {
        Log.i("NewsBannerView", "loadAd");
    }
}
