/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the served client needs Google Play
 * services on a device and never calls getMapAsync back here. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng mTarget;

    CameraUpdate(LatLng target) {
        mTarget = target;
    }

    public LatLng getTarget() {
        return mTarget;
    }
}
