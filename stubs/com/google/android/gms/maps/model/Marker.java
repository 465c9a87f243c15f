/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the served client needs Google Play
 * services on a device and never calls getMapAsync back here. Only the members the app calls.
 */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class Marker {

    private LatLng mPosition;
    private final String mTitle;
    private final ImageView mView;

    public Marker(LatLng position, String title, ImageView view) {
        mPosition = position;
        mTitle = title;
        mView = view;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mView.requestLayout();
    }

    public String getTitle() {
        return mTitle;
    }

    /** The icon view that shows this marker on the map. */
    public ImageView getView() {
        return mView;
    }
}
