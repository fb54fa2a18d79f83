package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

public class headerPush {
    // The push option; messages are shown only while it is on.
    public static boolean optReg = true;
    // The device's C2DM registration id, "" when it has none.
    public static String PUSHID = "";
    public static final int PUSH_ICON = R.drawable.icon;
}
