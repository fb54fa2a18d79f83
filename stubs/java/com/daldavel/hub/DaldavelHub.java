package com.daldavel.hub;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Daldavel hub, the maker's sign-in and social service: records each request and
 * shows no hub screen.
 */
public class DaldavelHub {
    public static void initialize(Activity activity) {
        Log.i("DaldavelHub", "initialize");
    }

    public static void show(int state) {
        Log.i("DaldavelHub", "show " + state);
    }

    public static void joinFormalUser() {
        Log.i("DaldavelHub", "joinFormalUser");
    }
}
