/*
 * Shows a pushed message in an alert dialog over the lock screen, turning the screen on and
 * disabling the keyguard while the dialog is up. The message is the launching intent's data
 * string. The positive button re-enables the keyguard, sends the task back and kills the process.
 * The negative button starts MyRestaurantActivity, and cancelling only re-enables the keyguard.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;

public class Popup extends Activity {
    /**
     * Static and created only once, so every Popup instance disables and re-enables the same lock.
     */
    private static KeyguardManager.KeyguardLock keyLock = null;
    private static KeyguardManager km = null;
    private static Intent intent = null;
    private static AlertDialog.Builder alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Null when the launching intent carries no data URI.
        String msg = getIntent().getDataString();
        if (km == null) {
            km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        }
        if (keyLock == null) {
            keyLock = km.newKeyguardLock("keyguard");
        }
        keyLock.disableKeyguard();
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Popup.keyLock.reenableKeyguard();
                Popup.this.finish();
                dialog.dismiss();
                Popup.this.moveTaskToBack(true);
                Popup.this.finish();
                // Killing the process ends the whole app, not just this screen.
                Process.killProcess(Process.myPid());
            }
        });
        alertDialog.setNegativeButton("보기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Popup.intent = new Intent(Popup.this.getApplicationContext(), MyRestaurantActivity.class);
                } catch (Exception e) {
                }
                Popup.this.finish();
                dialog.dismiss();
                // The main activity is started after this one is told to finish, and the keyguard
                // is restored only afterwards.
                Popup.this.startActivity(Popup.intent);
                Popup.keyLock.reenableKeyguard();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling, for example with the back key, closes only the dialog; the activity
                // is not finished.
                Popup.keyLock.reenableKeyguard();
            }
        });
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setIcon(headerPush.PUSH_ICON);
        alertDialog.setMessage(msg);
        alertDialog.show();
    }
}
