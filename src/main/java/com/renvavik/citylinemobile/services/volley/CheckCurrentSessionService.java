/*
 * Asks the server whether the stored session cookie still opens a session and passes the answer to
 * an iCheckSession listener as "success" or "failure". Each call to checkUserStatus posts one
 * request to the given URL with the cookie header. The reply is delivered only while the listener
 * reports its activity as added.
 */
package com.renvavik.citylinemobile.services.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.iCheckSession;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every instance sends through the app's one Volley queue, bound to the application context.
 */
public class CheckCurrentSessionService {

    private RequestQueue mRequestQueue;
    private iCheckSession mListener;
    private Context mContext;

    public CheckCurrentSessionService(iCheckSession listener, Context context) {
        mContext = context;
        mListener = listener;
        mRequestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /*    Sends a POST request to the server to check whether
     the user has an open session */

    public void checkUserStatus(String url) {

        StringRequest requestToCheckStatus = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Prevents a callback into an activity that is no longer added; in that
                        // case the reply is discarded.
                        if (mListener.isActivityAdded()) {
                            // Only this exact body counts as success; any other text, including an
                            // empty body, is reported as failure.
                            if (response.equals("no_cluter_guid")) {
                                mListener.processSessionChecked("success");
                            } else {
                                mListener.processSessionChecked("failure");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and HTTP errors are not told apart from a rejected session:
                        // each of them reports failure.
                        if (mListener.isActivityAdded()) {
                            mListener.processSessionChecked("failure");
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                String cookie = SharedPrefsUtils.getStringValue(mContext, "authentication_cookie");

                // The cookie is read from preferences when the request is sent, so a cookie stored
                // after construction is still used.
                headers.put("Cookie", cookie);
                return headers;
            }
        };

        // Short timeout and no retries: a single attempt decides the check.
        requestToCheckStatus.setRetryPolicy(new DefaultRetryPolicy(
                mContext.getResources().getInteger(R.integer.short_timeout_value),
                0,
                0));
        mRequestQueue.add(requestToCheckStatus);
    }
}
