package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

public class SNG {
    // The push server, where C2dmReceiver registers the device's push id.
    public static final String IP_PUSH = "203.0.113.30";
}
