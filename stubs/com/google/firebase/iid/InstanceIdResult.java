/*
 * Stand-in for Firebase Instance ID (firebase-iid): a real token needs Google's servers. This
 * one hands out one random token per install, kept in the app's preferences, through a real
 * play-services-tasks Task. Only the members the app calls.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
