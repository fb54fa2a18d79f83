/*
 * Exercises push handling under Robolectric. C2DM broadcasts reach the app's receiver, the push id
 * goes to a local GameServer whose received d values are decrypted here, and messages become
 * toasts, notifications or the Popup dialog. Each test gets a fresh server on a port the OS picks
 * and an activity started through Engine, with user id 1234 already sent, so that id shows in
 * every decrypted query. start swaps the http.proxyPort property and stop puts it back, so the two
 * always run as a pair around each test.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import server.GameServer;

/** Push registration, messages, the push option and the popup, as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Category every C2DM intent here carries; it is also the value sent with the unregistered
     * extra.
     */
    private static final String PACKAGE = "com.daldavel.myrestaurant.normal.freefull.google.global.android.common";
    private GameServer server;
    /**
     * The property's value from before start, so stop can restore it.
     */
    private String proxyPort;
    private MyRestaurantActivity activity;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, read back through port(); the new temp folder is
        // empty, so the server has no content to serve.
        server = new GameServer(0, Files.createTempDirectory("push").toFile());
        // setProperty returns the earlier value, which is kept for stop, and routes the app's HTTP
        // calls to this server's port.
        proxyPort = System.setProperty("http.proxyPort", String.valueOf(server.port()));
        activity = Engine.start().get();
        // Gives the app user id 1234, which is why decrypted queries begin with userid=1234.
        GLView.sendUserID(1234, 5);
    }

    @After
    public void stop() {
        System.setProperty("http.proxyPort", proxyPort);
        server.stop();
    }

    /**
     * Sends one C2DM intent with a single extra and waits until the app has handled it.
     */
    private void broadcast(String action, String extra, String value) {
        Intent intent = new Intent(action).addCategory(PACKAGE).putExtra(extra, value);
        activity.sendBroadcast(intent);
        // Idles twice so tasks left queued by the first pass have also run before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the push server reads from d.
    private static String decrypt(String d) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // The key is SecurityUtil.PUSH_KEY with DESede in ECB mode, so the test reads d exactly as
        // the push server would; a d made with any other key fails in doFinal.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(SecurityUtil.PUSH_KEY)));
        // URL_SAFE decoding matches the '-' and '_' alphabet that fits d into a query string.
        return new String(cipher.doFinal(Base64.decode(d, Base64.URL_SAFE)), "UTF-8");
    }

    @Test
    public void registrationSavesThePushIdAndSendsItEncrypted() throws Exception {
        // A registration_id extra is the success case: the id is stored as PUSHID and posted once
        // to renew.jsp.
        broadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "APA91-reg");
        assertEquals("APA91-reg", PreferenceManager.getDefaultSharedPreferences(activity).getString("PUSHID", null));
        assertEquals(1, server.pushes.size());
        assertEquals("userid=1234&pushid=APA91-reg", decrypt(server.pushes.get(0)));
    }

    @Test
    public void unregistrationSendsAnEmptyPushIdAndAnErrorSendsNothing() throws Exception {
        // An error extra must reach no server, so pushes stays empty.
        broadcast("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        assertTrue(server.pushes.isEmpty());
        // Unregistering posts an empty pushid, giving the query userid=1234&pushid=, and clears
        // headerPush.PUSHID; because the error sent nothing, get(0) is this post.
        broadcast("com.google.android.c2dm.intent.REGISTRATION", "unregistered", PACKAGE);
        assertEquals(Arrays.asList("userid=1234&pushid="), Arrays.asList(decrypt(server.pushes.get(0))));
        assertEquals("", headerPush.PUSHID);
    }

    @Test
    public void messageShowsAToastAndANotificationThatOpensTheGameOnlyWhileTheOptionIsOn() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Type 3 becomes the notification id 3 + 12345 = 12348, so each message type keeps its own
        // notification.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(PACKAGE).putExtra("msg", "Lunch rush!").putExtra("type", "3");
        activity.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        Notification notification = shadowOf(manager).getNotification(3 + 12345);
        // The content intent opens MyRestaurantActivity with the message text as its data URI.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyRestaurantActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(Uri.parse("Lunch rush!"), opens.getData());

        // With the option off, the type 4 message must post no notification under id 12349.
        GLView.SetPush(0);
        activity.sendBroadcast(message.putExtra("type", "4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(4 + 12345));
    }

    @Test
    public void pushOptionIsKeptRestoredAndAsksC2dm() {
        // Turning the option on starts the C2DM REGISTER service with app and sender extras;
        // turning it off starts UNREGISTER and saves optReg as false.
        GLView.SetPush(1);
        Intent register = shadowOf(activity).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertTrue(register.hasExtra("app") && register.hasExtra("sender"));
        GLView.SetPush(0);
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(activity).getNextStartedService().getAction());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("optReg", true));

        // The static is set to true by hand so the check below shows that a newly created activity
        // reloads optReg from preferences.
        headerPush.optReg = true;
        Robolectric.buildActivity(MyRestaurantActivity.class).create();
        assertFalse(headerPush.optReg);
    }

    @Test
    public void popupShowsTheMessageAndItsButtonsCloseOrOpenTheGame() throws Exception {
        // The message travels as the data URI, as in the notification intent checked above.
        Intent intent = new Intent(activity, Popup.class).setData(Uri.parse("Lunch rush!"));
        Popup popup = Robolectric.buildActivity(Popup.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Lunch rush!", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        // The negative button opens the game.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyRestaurantActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());

        // The positive button finishes the popup and ends the process.
        Popup closing = Robolectric.buildActivity(Popup.class, intent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closing.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        Robolectric.buildActivity(Popup.class, intent).setup();
        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // keyLock is read by reflection through Engine.field, and Shadow.extract gives its
        // Robolectric shadow, which reports whether the lock is enabled.
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(Engine.field(Popup.class, "keyLock"));
        assertTrue("back or a tap outside locks again", lock.isEnabled());
    }
}
