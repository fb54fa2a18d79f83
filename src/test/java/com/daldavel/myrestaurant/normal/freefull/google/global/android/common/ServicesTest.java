/*
 * Checks the services MyRestaurantActivity offers the engine, each called through GLView's static
 * methods just as the engine calls them. Each test starts the activity, then clears what Engine
 * recorded, so Engine.lines() holds only the native calls the test itself caused. Results are read
 * from Robolectric's latest dialog, started intents, view visibility and the log tags that the ad,
 * hub and billing classes write.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daldavel.ad.news.NewsBannerView;
import com.daldavel.billing.BillingService;
import com.mopub.mobileads.MoPubView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The activity's services to the engine, called as the engine calls them, through GLView. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private MyRestaurantActivity activity;

    @Before
    public void start() {
        activity = Engine.start().get();
        // Drops the native calls recorded during start-up, so list comparisons see only this
        // test's calls.
        Engine.clear();
    }

    /**
     * BillingService keeps paid in a static, so it is reset to keep a paid answer from reaching
     * later tests.
     */
    @After
    public void unpaid() {
        BillingService.setPaid(false);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicks a button of the latest dialog, then runs what the click queued on the main looper.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void typedTextGoesToTheEngineOnOkOnly() {
        // The expected line shows the second argument returned as nativeEditText's first and the
        // text cut to four characters, matching the first argument 4: Hello becomes Hell.
        GLView.showEditText(4, 7);
        ((EditText) shadowOf(dialog()).getView()).setText("Hello");
        click(DialogInterface.BUTTON_POSITIVE);
        GLView.showEditText(4, 8);
        ((EditText) shadowOf(dialog()).getView()).setText("Bye");
        // Cancel must send nothing, so no line for id 8 appears.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("nativeEditText(7, Hell)"), Engine.lines());
    }

    @Test
    public void exitAsksFirstAndYesEndsTheGame() {
        // The first click is No, which must leave the activity running; only Yes finishes it and
        // sends nativeExit(0).
        GLView.ExitPopup();
        assertEquals(activity.getString(R.string.s_exit_game), shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        GLView.ExitPopup();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("nativeExit(0)"), Engine.lines());
    }

    @Test
    public void removingTheAccountClearsSavedDataThenExits() throws Exception {
        // A saved push id and a version file for country en are set up so the reset can be seen to
        // remove both; the bytes themselves are never checked.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("PUSHID", "APA91-reg").commit();
        File version = new File(activity.getFilesDir(), "cdn_en.dat");
        Files.write(version.toPath(), new byte[] { 2, 0, 0, 0 });
        // Method 0 asks with a warning, clears all default preferences and deletes the file, then
        // shows a success dialog whose OK finishes the activity.
        GLView.CallMethod(0, 0);
        assertEquals(activity.getString(R.string.s_warring_content), shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
        assertFalse(version.exists());
        assertEquals(activity.getString(R.string.s_init_success_content), shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewOpensThisGamesStorePage() {
        // Method 1 opens the store page for the app's own package name.
        GLView.CallMethod(1, 0);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), review.getDataString());
    }

    @Test
    public void termsShowThePolicyText() {
        GLView.ShowTerms();
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Terms of Service"));
    }

    @Test
    public void hubStartsOncePerResetAndTakesRequests() {
        // Called twice, but only one initialize may be logged; idleFor advances the main looper
        // clock 100 ms so delayed posts also run.
        GLView.InitDaldavelHub();
        GLView.InitDaldavelHub();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GLView.callHub(3);
        GLView.clickFromTempUserToFormalUser();
        assertEquals(1, ShadowLog.getLogsForTag("DaldavelHub").stream().filter(log -> log.msg.equals("initialize")).count());
        assertTrue(logged("DaldavelHub", "show 3"));
        assertTrue(logged("DaldavelHub", "joinFormalUser"));
    }

    @Test
    public void bannersShowAndHideAndAdServicesGetTheirRequests() {
        // The banners are found among the layout's children by type; a missing one stays null and
        // fails the test at its check.
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layout);
        View mopub = null;
        View news = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof MoPubView) {
                mopub = child;
            } else if (child instanceof NewsBannerView) {
                news = child;
            }
        }
        GLView.ShowMopub();
        GLView.ShowNewsBanner();
        assertEquals(View.VISIBLE, mopub.getVisibility());
        assertEquals(View.VISIBLE, news.getVisibility());
        GLView.HideMopub();
        GLView.HideNewsBanner();
        assertEquals(View.GONE, mopub.getVisibility());
        assertEquals(View.GONE, news.getVisibility());

        GLView.ShowTabjoy();
        GLView.ShowChartboost();
        assertTrue(logged("TapjoyConnect", "showOffers"));
        assertTrue(logged("Chartboost", "showInterstitial"));
    }

    @Test
    public void purchaseIsUnpaidUnlessTheStoreSaysPaid() {
        // The second argument follows the store's answer: 0 while unpaid, 1 once setPaid(true) is
        // in force.
        GLView.BuyCash(2);
        BillingService.setPaid(true);
        GLView.BuyCash(3);
        assertEquals(Arrays.asList("nativeBuyCash(2, 0)", "nativeBuyCash(3, 1)"), Engine.lines());
    }
}
