/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the served client needs Google Play
 * services on a device and never calls getMapAsync back here. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private OnMarkerClickListener mMarkerClickListener;
    private LatLng mCameraTarget;

    GoogleMap(MapView view) {
        mView = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(mView.getContext());
        // A marker without an icon throws here, unlike Google Maps, which draws its default
        // marker.
        icon.setImageBitmap(options.getIcon().getBitmap());
        Marker marker = new Marker(options.getPosition(), options.getTitle(), icon);
        icon.setOnClickListener(v -> {
            if (mMarkerClickListener != null) {
                // The returned value is ignored; in Google Maps, false also lets the map centre on
                // the marker and open its info window.
                mMarkerClickListener.onMarkerClick(marker);
            }
        });
        mMarkers.add(marker);
        mView.addView(icon, options.getIcon().getBitmap().getWidth(), options.getIcon().getBitmap().getHeight());
        return marker;
    }

    public void clear() {
        for (Marker marker : mMarkers) {
            mView.removeView(marker.getView());
        }
        mMarkers.clear();
    }

    /** The camera moves at once; the callback then hears that it finished. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void animateCamera(CameraUpdate update) {
        // The target is only kept; placeMarkers never reads it.
        mCameraTarget = update.getTarget();
    }

    void placeMarkers(int width, int height) {
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (Marker marker : mMarkers) {
            minLat = Math.min(minLat, marker.getPosition().latitude);
            maxLat = Math.max(maxLat, marker.getPosition().latitude);
            minLng = Math.min(minLng, marker.getPosition().longitude);
            maxLng = Math.max(maxLng, marker.getPosition().longitude);
        }
        for (Marker marker : mMarkers) {
            ImageView icon = marker.getView();
            double fx = maxLng > minLng ? (marker.getPosition().longitude - minLng) / (maxLng - minLng) : 0.5;
            double fy = maxLat > minLat ? (maxLat - marker.getPosition().latitude) / (maxLat - minLat) : 0.5;
            int x = (int) (fx * (width - icon.getWidth()));
            int y = (int) (fy * (height - icon.getHeight()));
            icon.layout(x, y, x + icon.getWidth(), y + icon.getHeight());
        }
    }
}
