/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the served client needs Google Play
 * services on a device and never calls getMapAsync back here. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** Nothing to set up for the plain map; 0 is success. */
    public static int initialize(Context context) {
        return 0;
    }
}
