package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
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
    public static final int FLAG_EXCLUDE_STOPPED_PACKAGES = 16;
    public static final int FLAG_INCLUDE_STOPPED_PACKAGES = 32;
    private static Handler mHandler = new Handler();
    static String pushid = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            hndReg(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") && headerPush.optReg) {
            hndMsg(context, intent);
        }
    }

    private void hndReg(Context context, Intent intent) {
        pushid = intent.getStringExtra("registration_id");
        if (intent.getStringExtra("error") == null) {
            if (intent.getStringExtra("unregistered") != null) {
                headerPush.PUSHID = "";
                String parameter = "userid=" + MyRestaurantActivity.m_nUserID + "&pushid=" + headerPush.PUSHID;
                try {
                    parameter = SecurityUtil.encryptTripleDes(parameter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String mUrl = "http://" + SNG.IP_PUSH + "/myres/renew.jsp?d=" + parameter;
                Regist(mUrl);
            } else if (pushid != null) {
                SharedPreferences shrdPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = shrdPref.edit();
                editor.putString("PUSHID", pushid);
                editor.commit();
                headerPush.PUSHID = pushid;
                String parameter2 = "userid=" + MyRestaurantActivity.m_nUserID + "&pushid=" + headerPush.PUSHID;
                try {
                    parameter2 = SecurityUtil.encryptTripleDes(parameter2);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                String mUrl2 = "http://" + SNG.IP_PUSH + "/myres/renew.jsp?d=" + parameter2;
                Regist(mUrl2);
            }
        }
    }

    private void hndMsg(Context context, Intent i) {
        String title = i.getStringExtra("msg");
        String id = i.getStringExtra("type");
        Toast toast = Toast.makeText(context, "", 0);
        toast.setGravity(49, 0, 150);
        RelativeLayout rlayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(-2, -2);
        LinearLayout Imagelayout = new LinearLayout(context);
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.icon);
        Imagelayout.addView(image);
        LinearLayout Textlayout = new LinearLayout(context);
        Textlayout.setOrientation(1);
        TextView text = new TextView(context);
        LinearLayout.LayoutParams Textparams = new LinearLayout.LayoutParams(-1, 0, 40.0f);
        text.setText(title);
        text.setTextColor(-1);
        text.setLayoutParams(Textparams);
        Textlayout.addView(text);
        rlayout.addView(Imagelayout, rparams);
        Imagelayout.setId(1);
        RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(-2, -2);
        rparams1.addRule(1, 1);
        rparams1.addRule(15, 1);
        rlayout.addView(Textlayout, rparams1);
        rlayout.setBackgroundColor(-2013265920);
        toast.setView(rlayout);
        toast.show();
        NotificationManager nm = (NotificationManager) context.getSystemService("notification");
        try {
            i = new Intent(context, Class.forName("com.daldavel.myrestaurant.normal.freefull.google.global.android.common.MyRestaurantActivity")).setFlags(268435456);
            i.setData(Uri.parse(title));
        } catch (Exception e) {
        }
        PendingIntent pending = PendingIntent.getActivity(context, Integer.parseInt(id), i, 1073741824);
        String ticker = title;
        String title2 = context.getString(R.string.app_name);
        Notification notify = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());
        notify.setLatestEventInfo(context, title2, title, pending);
        notify.number = 1;
        notify.flags |= 16;
        switch (((AudioManager) context.getSystemService("audio")).getRingerMode()) {
            case 1:
                ((Vibrator) context.getSystemService("vibrator")).vibrate(1000L);
                break;
            case 2:
                notify.sound = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/notifications/oven.ogg");
                break;
        }
        nm.notify(Integer.parseInt(id) + 12345, notify);
    }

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
        MyPushTask() {
        }

        protected String doInBackground(String... params) {
            try {
                String data = null;
                HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("POST");
                int resCode = conn.getResponseCode();
                if (resCode >= 400) {
                    conn.disconnect();
                    return "2";
                }
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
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
                return "0";
            }
        }

        protected void onPostExecute(String result) {
        }
    }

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
