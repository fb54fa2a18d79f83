package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

public class Popup extends Activity {
    private static KeyguardManager.KeyguardLock keyLock = null;
    private static KeyguardManager km = null;
    private static Intent i = null;
    private static AlertDialog.Builder alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().addFlags(2621440);
        String msg = getIntent().getDataString();
        if (km == null) {
            km = (KeyguardManager) getSystemService("keyguard");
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
                Process.killProcess(Process.myPid());
            }
        });
        alertDialog.setNegativeButton("보기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Popup.i = new Intent(Popup.this.getApplicationContext(), Class.forName("com.daldavel.myrestaurant.normal.freefull.google.global.android.common.MyRestaurantActivity"));
                } catch (Exception e) {
                }
                Popup.this.finish();
                dialog.dismiss();
                Popup.this.startActivity(Popup.i);
                Popup.keyLock.reenableKeyguard();
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Popup.keyLock.reenableKeyguard();
            }
        });
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setIcon(headerPush.PUSH_ICON);
        alertDialog.setMessage(msg);
        alertDialog.show();
    }
}
