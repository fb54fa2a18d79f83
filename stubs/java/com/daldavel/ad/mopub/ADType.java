package com.daldavel.ad.mopub;

/**
 * Stand-in for the ad library's ADType, which the app's ad settings extend. The app reads none of
 * its members, so it has none.
 */
public interface ADType {
}
