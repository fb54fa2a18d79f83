package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
