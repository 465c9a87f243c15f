/*
 * Stand-in for Google Play services location (GoogleApiClient, LocationServices): the served
 * client fails to connect here. This one connects at once and hands location requests on to
 * Android's LocationManager (GPS provider). Only the members the app calls.
 */
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with. */
public final class Api<O> {

    public Api(String name) {
    }
}
