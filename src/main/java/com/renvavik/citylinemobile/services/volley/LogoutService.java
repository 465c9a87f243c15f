package com.renvavik.citylinemobile.services.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LogoutService {

    private final Context mContext;

    public LogoutService(Context context) {
        mContext = context;
    }

    /**
     * Sends the logout request with the stored cookie and returns at once; nothing waits for the
     * reply.
     */
    public void logoutUser(URL url) {

        // The cookie is read now, before the caller drops it from the preferences.
        final String cookie = SharedPrefsUtils.getStringValue(mContext, "authentication_cookie");

        StringRequest logoutRequest = new StringRequest(Request.Method.POST, url.toString(),
                response -> Log.i("LogoutService", "Logout: " + response),
                error -> Log.e("LogoutService", "Logout request failed", error)) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", cookie);
                return headers;
            }
        };

        logoutRequest.setRetryPolicy(new DefaultRetryPolicy(
                mContext.getResources().getInteger(R.integer.timeout_value),
                0,
                0));
        VolleySingleton.getInstance(mContext).addRequest(logoutRequest);
    }
}
