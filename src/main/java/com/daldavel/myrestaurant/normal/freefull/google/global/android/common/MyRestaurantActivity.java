/*
 * Hosts the game's GLView and gives the engine its Android services: startup, lifecycle, dialogs,
 * banners, push registration, purchases, picture downloads and third-party SDK calls. onCreate
 * reads the locale and the saved push settings, then sets up content, resources and sound, and
 * adds two banners hidden. onResume and onPause start and stop the view's frame timer around the
 * game's own resume and pause. Methods that touch views or dialogs post their work with
 * runOnUiThread, so they can be called from any thread. Results go back to the engine through
 * nativeEditText and nativeBuyCash. The static fields let code without a reference to the activity
 * read the current view and ids.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.daldavel.ad.news.NewsBannerView;
import com.daldavel.billing.BillingService;
import com.daldavel.hub.DaldavelHub;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.mopub.mobileads.MoPubView;
import com.tapjoy.TapjoyConnect;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

public class MyRestaurantActivity extends Activity {
    /**
     * Sent only with a register request; SetPush leaves it out when unregistering.
     */
    private static final String C2DM_SENDER = "push@example.com";

    /**
     * Replaced by every onCreate, so it always points at the view of the most recently created
     * activity.
     */
    public static GLView mGLView;
    /**
     * Holds the language code of the default locale, such as "en" or "ko". It keys CDN and the
     * cdn_<code>.dat file that ShowRemoveAccount deletes.
     */
    public static String m_sCountry;
    /**
     * Only stored, by sendUserID and setEmpID; nothing in this class reads these three.
     */
    public static int m_nUserID;
    public static int m_nSchool;
    public static int m_nEmpID;
    // 0 for Korean, 1 otherwise; voices play only for 0.
    public int m_nLanguage;

    /**
     * Kept so that the Show and Hide methods can toggle the banners after onCreate has added them.
     */
    private View mAdView;
    private View mNewsView;

    public native static void nativeEditText(int nIdx, String text);
    /**
     * nResult is 1 for a paid purchase and 0 otherwise; nIndex is the index BuyCash was given.
     */
    public native static void nativeBuyCash(int nIndex, int nResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or glView and layout would not be found.
        setContentView(R.layout.main);
        mGLView = (GLView) findViewById(R.id.glView);
        mGLView.setActivity(this);

        m_sCountry = Locale.getDefault().getLanguage();
        // For example, "ko" gives 0 and "en" gives 1.
        m_nLanguage = m_sCountry.equals("ko") ? 0 : 1;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to on when the option was never saved, such as after ShowRemoveAccount clears
        // the preferences.
        headerPush.optReg = pref.getBoolean("optReg", true);
        headerPush.PUSHID = pref.getString("PUSHID", "");

        CDN.Initialize(this, m_sCountry);
        CDN.CheckCDN();
        mGLView.InitResource();
        GLView.InitSound();

        MoPubView adView = new MoPubView(this);
        adView.loadAd();
        // Both banners start loading at once but stay GONE until ShowMopub or ShowNewsBanner makes
        // them visible.
        mAdView = addBanner(adView, Gravity.BOTTOM);
        NewsBannerView newsView = new NewsBannerView(this);
        newsView.loadAd();
        mNewsView = addBanner(newsView, Gravity.TOP);
    }

    private View addBanner(View banner, int gravity) {
        float density = getResources().getDisplayMetrics().density;
        // A 320x50 dp box turned into pixels. At density 2.0 it is 640x100 px, centred
        // horizontally at the top or the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density), gravity | Gravity.CENTER_HORIZONTAL);
        ((ViewGroup) findViewById(R.id.layout)).addView(banner, params);
        // GONE rather than INVISIBLE, so a hidden banner takes no room in the layout.
        banner.setVisibility(View.GONE);
        return banner;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.ResumeGame();
        // A 33 ms tick gives about 30 frames a second.
        mGLView.SetTimer(33);
        mGLView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume: the game is paused and the timer stopped before the GL surface pauses.
        mGLView.PauseGame();
        mGLView.StopTimer();
        mGLView.onPause();
    }

    public static void FiksuLog(String event) {
        FiksuTrackingManager.uploadEvent(event);
    }

    // The picture at url, or null when it cannot be downloaded or decoded.
    public Bitmap getUrlBitmap(String url) {
        try {
            // Only the connect has a 5 s limit. A response code of 400 or more returns null
            // without reading the body, and decodeStream yields null for data that is not an
            // image.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            if (conn.getResponseCode() >= 400) {
                return null;
            }
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getWebImage(int nUserID) {
        // Icons are grouped in folders of a thousand: user 12345 maps to icon/12/12345.png and
        // user 7 to icon/0/7.png.
        return getUrlBitmap("http://203.0.113.25/myres/icon/" + (nUserID / 1000) + "/" + nUserID + ".png");
    }

    public void sendUserID(int nUserID, int nSchool) {
        m_nUserID = nUserID;
        m_nSchool = nSchool;
    }

    public void setEmpID(int nEmpID) {
        m_nEmpID = nEmpID;
    }

    public void SetPush(int nPush) {
        // Only 1 turns push on; any other value turns it off.
        headerPush.optReg = (nPush == 1);
        // commit writes at once, so the next onCreate reads the new option back into headerPush.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("optReg", headerPush.optReg).commit();
        Intent intent = new Intent(headerPush.optReg ? "com.google.android.c2dm.intent.REGISTER" : "com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage("com.google.android.gsf");
        // The "app" extra carries a broadcast PendingIntent that identifies this package to the
        // push service.
        intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        if (headerPush.optReg) {
            intent.putExtra("sender", C2DM_SENDER);
        }
        startService(intent);
    }

    public void showEditText(final int nCharNo, final int nIdx) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText edit = new EditText(MyRestaurantActivity.this);
                // nCharNo caps the number of characters that can be typed.
                edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nCharNo) });
                new AlertDialog.Builder(MyRestaurantActivity.this)
                        .setView(edit)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK reaches the engine, with the text and nIdx; cancel sends
                                // nothing back.
                                nativeEditText(nIdx, edit.getText().toString());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    public void ExitGame() {
        confirm(R.string.app_name, R.string.s_exit_game, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exiting needs a yes; a no just closes the dialog.
                ExitGame(0);
            }
        });
    }

    public void ExitGame(int n) {
        // The engine is told before the activity finishes.
        GLView.nativeExit(n);
        finish();
    }

    public void ShowRemoveAccount() {
        confirm(R.string.s_warring_title, R.string.s_warring_content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears every default preference, including the push option and id, and deletes
                // the saved content version for the current language before anything else happens.
                PreferenceManager.getDefaultSharedPreferences(MyRestaurantActivity.this).edit().clear().commit();
                deleteFile("cdn_" + m_sCountry + ".dat");
                // This dialog cannot be cancelled, so its only way out is exiting the game.
                new AlertDialog.Builder(MyRestaurantActivity.this)
                        .setTitle(R.string.s_init_success_title)
                        .setMessage(R.string.s_init_success_content)
                        .setCancelable(false)
                        .setPositiveButton(R.string.s_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExitGame(0);
                            }
                        })
                        .show();
            }
        });
    }

    // A yes/no dialog on the UI thread; yes runs onYes, no closes it.
    private void confirm(final int nTitle, final int nMessage, final DialogInterface.OnClickListener onYes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MyRestaurantActivity.this)
                        .setTitle(nTitle)
                        .setMessage(nMessage)
                        .setPositiveButton(R.string.s_yes, onYes)
                        .setNegativeButton(R.string.s_no, null)
                        .show();
            }
        });
    }

    public void CallReview() {
        // The market: scheme opens the store page for this app's own package name.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    public void ShowTerms() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The "\A" delimiter makes the whole resource a single token; an empty file gives
                // "".
                Scanner scanner = new Scanner(getResources().openRawResource(R.raw.policy), "UTF-8").useDelimiter("\\A");
                String terms = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
                new AlertDialog.Builder(MyRestaurantActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(terms)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public void InitDaldavelHub() {
        DaldavelHub.initialize(this);
    }

    public void callHub(int nState) {
        DaldavelHub.show(nState);
    }

    public void clickFromTempUserToFormalUser() {
        DaldavelHub.joinFormalUser();
    }

    public void ShowMopub() {
        setVisible(mAdView, View.VISIBLE);
    }

    public void HideMopub() {
        setVisible(mAdView, View.GONE);
    }

    public void ShowNewsBanner() {
        setVisible(mNewsView, View.VISIBLE);
    }

    public void HideNewsBanner() {
        setVisible(mNewsView, View.GONE);
    }

    /**
     * Views may only be changed on the UI thread, so the change is posted there.
     */
    private void setVisible(final View banner, final int nVisibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                banner.setVisibility(nVisibility);
            }
        });
    }

    public void ShowTabjoy() {
        TapjoyConnect.showOffers(this);
    }

    public void ShowChartboost() {
        Chartboost.showInterstitial(this);
    }

    public void BuyCash(final int nIndex) {
        // The product id is built from the index, so index 2 asks for "cash_2".
        BillingService.requestPurchase(this, "cash_" + nIndex, new BillingService.Listener() {
            @Override
            public void onPurchase(String productId, boolean paid) {
                // paid is turned into 1 or 0, and the listener passes back the same index that was
                // requested.
                nativeBuyCash(nIndex, paid ? 1 : 0);
            }
        });
    }
}
