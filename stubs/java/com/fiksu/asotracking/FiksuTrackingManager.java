package com.fiksu.asotracking;

import android.util.Log;

/** Stand-in for Fiksu's install and event tracking: records the event and sends nothing. */
public class FiksuTrackingManager {
    public static void uploadEvent(String event) {
        Log.i("FiksuTrackingManager", "uploadEvent " + event);
    }
}
