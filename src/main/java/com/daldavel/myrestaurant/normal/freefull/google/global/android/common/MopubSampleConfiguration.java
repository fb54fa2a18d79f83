/*
 * Declares three fixed integer settings, 1, 0 and 1, and inherits ADType's members.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

import com.daldavel.ad.mopub.ADType;

interface MopubSampleConfiguration extends ADType {
    public static final int adMode = 1;
    public static final int mopubSize = 0;
    public static final int screenMode = 1;
}
