/*
 * Reports whether the device has an active network that is connected or connecting, answering
 * false for a null activity, a missing connectivity service or no active network.
 */
package com.renvavik.citylinemobile.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    public static boolean checkInternetConnection(Activity activity) {
        boolean result = false;
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Connecting also counts as true, so a link still being set up passes the
                    // check.
                    result = networkInfo.isConnectedOrConnecting();
                }
            }
        }
        return result;
    }
}
