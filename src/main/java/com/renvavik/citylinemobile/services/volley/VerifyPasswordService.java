/*
 * Checks a password with the server by posting it, together with the stored session cookie, to
 * VerifyPassword.ashx. It reports one of three outcomes to an iResultFromResponse listener: good
 * password, bad password, or request error.
 */
package com.renvavik.citylinemobile.services.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.settings.iResultFromResponse;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class VerifyPasswordService {

    public static void verifyPassword (String password, final Context context, final iResultFromResponse listener) {

        // Returned by getParams, so the password goes in the form-encoded POST body rather than in
        // the URL, which is built from an empty map.
        final Map<String, String> map = new HashMap<>();

        map.put("pwd", password);

        URL request = NetworkUtils.buildUrlByParameters(context, "VerifyPassword.ashx", new HashMap<String, String>());

        StringRequest requestForVerifyOldPassword = new StringRequest(Request.Method.POST, request.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Only the exact body "authentication_success" counts; any other reply,
                        // such as an empty one, is reported as a bad password.
                        if(response.equals("authentication_success")){
                            listener.onSuccessResponseGoodPassword();
                        }
                        else {
                            listener.onSuccessResponseBadPassword();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and HTTP error codes all land here, kept
                        // apart from the wrong-password case.
                        listener.onErrorResponse();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                return map;
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                String cookie = SharedPrefsUtils.getStringValue(context, "authentication_cookie");

                headers.put("Cookie", cookie);

                return headers;
            }
        };

        // One attempt with timeout_value and no retries, so the password is posted at most once
        // per call.
        requestForVerifyOldPassword.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.timeout_value),
                0,
                0));
        VolleySingleton.getInstance(context).addRequest(requestForVerifyOldPassword);
    }
}
