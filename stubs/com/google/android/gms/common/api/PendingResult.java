/*
 * Stand-in for Google Play services location (GoogleApiClient, LocationServices): the served
 * client fails to connect here. This one connects at once and hands location requests on to
 * Android's LocationManager (GPS provider). Only the members the app calls.
 */
package com.google.android.gms.common.api;

/** A result that is already there: the callback gets it at once. */
public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
