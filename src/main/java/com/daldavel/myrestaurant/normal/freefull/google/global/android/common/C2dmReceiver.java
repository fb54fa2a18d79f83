/*
 * Receives push-service broadcasts and acts on two actions. A registration result stores the new
 * id in default preferences and headerPush.PUSHID, or clears it on unregistration, and then
 * reports the user id and push id to the server in an encrypted query string. An incoming message
 * is handled only while headerPush.optReg is true. It shows a custom toast and posts a status-bar
 * notification that opens MyRestaurantActivity. Server reports go through Regist, which posts to
 * the shared static Handler so that MyPushTask is started from that Handler's thread.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class C2dmReceiver extends BroadcastReceiver {
    public static final int FLAG_EXCLUDE_STOPPED_PACKAGES = Intent.FLAG_EXCLUDE_STOPPED_PACKAGES;
    public static final int FLAG_INCLUDE_STOPPED_PACKAGES = Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
    /**
     * Created when the class is first loaded, so it posts to the looper of the thread that loaded
     * the class; every receiver instance shares it.
     */
    private static Handler mHandler = new Handler();
    /**
     * Overwritten on every registration broadcast, even one that carries an error, so it can be
     * null.
     */
    static String pushid = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") && headerPush.optReg) {
            handleMessage(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        pushid = intent.getStringExtra("registration_id");
        // Any error extra ends handling here: nothing is stored and the server is not told.
        if (intent.getStringExtra("error") == null) {
            // Unregistration is checked before the registration id. The id is cleared and the
            // server is sent an empty one, e.g. "userid=42&pushid=".
            if (intent.getStringExtra("unregistered") != null) {
                headerPush.PUSHID = "";
                String parameter = "userid=" + MyRestaurantActivity.m_nUserID + "&pushid=" + headerPush.PUSHID;
                // If encryption throws, the plain parameter string is sent unchanged.
                try {
                    parameter = SecurityUtil.encryptTripleDes(parameter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String mUrl = "http://" + SNG.IP_PUSH + "/myres/renew.jsp?d=" + parameter;
                Regist(mUrl);
            } else if (pushid != null) {
                // The id is kept under the "PUSHID" key of the default preferences, and commit
                // writes it synchronously before the server is told.
                SharedPreferences shrdPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = shrdPref.edit();
                editor.putString("PUSHID", pushid);
                editor.commit();
                headerPush.PUSHID = pushid;
                String parameter = "userid=" + MyRestaurantActivity.m_nUserID + "&pushid=" + headerPush.PUSHID;
                try {
                    parameter = SecurityUtil.encryptTripleDes(parameter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String mUrl = "http://" + SNG.IP_PUSH + "/myres/renew.jsp?d=" + parameter;
                Regist(mUrl);
            }
        }
    }

    /**
     * The "type" extra must hold a decimal integer because it is parsed twice below; a missing or
     * non-numeric value throws NumberFormatException after the toast is already showing.
     */
    private void handleMessage(Context context, Intent intent) {
        String title = intent.getStringExtra("msg");
        String id = intent.getStringExtra("type");
        // The text is empty because a custom view replaces the default one; the toast sits at the
        // top, centred, 150 pixels down.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
        RelativeLayout rlayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout Imagelayout = new LinearLayout(context);
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.icon);
        Imagelayout.addView(image);
        LinearLayout Textlayout = new LinearLayout(context);
        Textlayout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        // A height of 0 with weight 40 lets the text take the vertical layout's spare height.
        LinearLayout.LayoutParams Textparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 40.0f);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setLayoutParams(Textparams);
        Textlayout.addView(text);
        rlayout.addView(Imagelayout, rparams);
        // The id 1 is what the text layout's RIGHT_OF rule refers to, so the icon sits on the left
        // and the text is vertically centred beside it.
        Imagelayout.setId(1);
        RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rparams1.addRule(RelativeLayout.RIGHT_OF, 1);
        rparams1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        rlayout.addView(Textlayout, rparams1);
        // Black with alpha 0x88 gives a half-transparent backdrop.
        rlayout.setBackgroundColor(0x88000000);
        toast.setView(rlayout);
        toast.show();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The incoming intent is replaced by one that starts MyRestaurantActivity in a new
            // task, with the message text as its data URI.
            intent = new Intent(context, MyRestaurantActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(title));
        } catch (Exception e) {
        }
        // Using the type as request code gives each type its own PendingIntent, and FLAG_ONE_SHOT
        // lets it fire only once.
        PendingIntent pending = PendingIntent.getActivity(context, Integer.parseInt(id), intent, PendingIntent.FLAG_ONE_SHOT);
        String appName = context.getString(R.string.app_name);
        Notification notify = new Notification(R.drawable.icon, title, System.currentTimeMillis());
        notify.setLatestEventInfo(context, appName, title, pending);
        notify.number = 1;
        // Auto-cancel removes the notification when the user taps it.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        // Vibrate mode vibrates for one second right away, normal mode sets a sound file from
        // external storage, and silent mode gets neither.
        switch (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                notify.sound = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/notifications/oven.ogg");
                break;
        }
        // The id is offset by 12345, so type 3 becomes notification 12348, and a later message of
        // the same type replaces the earlier one.
        nm.notify(Integer.parseInt(id) + 12345, notify);
    }

    /**
     * Copies one byte at a time until end of stream, then flushes; neither stream is closed, so
     * the caller owns both.
     */
    public static void saveRemoteFile(InputStream is, OutputStream os) throws IOException {
        while (true) {
            int r = is.read();
            if (r == -1) {
                os.flush();
                return;
            }
            os.write(r);
        }
    }

    // Result: "1" if the server's last line is "0", "2" on an HTTP error, otherwise "0".
    static class MyPushTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... params) {
            try {
                String data = null;
                HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
                // The 5-second limit covers only connecting, not reading the reply.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("POST");
                // Asking for the status code sends the request and blocks until the status line
                // arrives.
                int resCode = conn.getResponseCode();
                // Any 4xx or 5xx code ends the task with "2" without reading the body.
                if (resCode >= 400) {
                    conn.disconnect();
                    return "2";
                }
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
                // Only the last non-empty line is kept, so a body of "ok", "", "0" gives "1".
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        reader.close();
                        conn.disconnect();
                        return data.equals("0") ? "1" : "0";
                    } else if (!line.equals("")) {
                        data = line;
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a bad URL or a connect timeout, yields "0".
                return "0";
            }
        }

        protected void onPostExecute(String result) {
        }
    }

    /**
     * Posting to mHandler means execute is called on the Handler's thread rather than the
     * caller's.
     */
    private void Regist(final String url) {
        Runnable myRunner = new Runnable() {
            @Override
            public void run() {
                new MyPushTask().execute(url);
            }
        };
        mHandler.post(myRunner);
    }
}
