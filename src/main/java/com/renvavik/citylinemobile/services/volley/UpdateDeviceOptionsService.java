/*
 * Builds a Volley string request that carries the caller's map as form parameters and the session
 * cookie from shared preferences as its Cookie header. It then queues the request on the app-wide
 * VolleySingleton queue, and the reply or error only reaches the log.
 */
package com.renvavik.citylinemobile.services.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import java.util.Map;
import java.util.HashMap;

public class UpdateDeviceOptionsService {

    private final Context mContext;

    public UpdateDeviceOptionsService(Context context) {
        mContext = context;
    }

    /**
     * POSTs one push notification switch (token, type, value) with the stored cookie. Nothing
     * waits for or checks the reply.
     */
    public void changeDeviceOptions(String url, final Map<String, String> params) {

        StringRequest deviceOptionsRequest = new StringRequest(Request.Method.POST, url,
                response -> Log.i("UpdateDeviceOptions", response),
                error -> Log.e("UpdateDeviceOptions", "Device options request failed", error)) {

            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as is, so later changes by the caller can still
                // reach the body if Volley has not yet encoded it.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                // The cookie is read when Volley asks for headers at send time, not when the
                // request is queued.
                headers.put("Cookie", SharedPrefsUtils.getStringValue(mContext, "authentication_cookie"));
                return headers;
            }
        };

        // The timeout comes from resources, with zero retries and a zero backoff multiplier. There
        // is one attempt, and a timeout goes to the error listener.
        deviceOptionsRequest.setRetryPolicy(new DefaultRetryPolicy(
                mContext.getResources().getInteger(R.integer.timeout_value),
                0,
                0));
        VolleySingleton.getInstance(mContext).addRequest(deviceOptionsRequest);
    }
}
