/*
 * Holds the full name of this package's C2D_MESSAGE permission as a string constant.
 */
package com.daldavel.myrestaurant.normal.freefull.google.global.android.common;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.daldavel.myrestaurant.normal.freefull.google.global.android.common.permission.C2D_MESSAGE";
    }
}
