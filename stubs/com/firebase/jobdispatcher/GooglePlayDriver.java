/*
 * Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which no registry we reach
 * serves: it starts the job's service in its execution window, again each window while the job
 * recurs, until it is cancelled by tag. Only the members the app calls.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
