/*
 * Checks in the background, as a dispatcher job, whether the server still accepts the stored
 * session cookie. onStartJob queues one POST to JsonService.ashx that carries only the cookie
 * header, then returns at once. The Volley listeners later end the job through jobFinished. An
 * authentication failure also sends the SESSION_EXPIRED_ACTION broadcast through
 * sendBroadcastMessage.
 */
package com.renvavik.citylinemobile.services.jobs;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.services.volley.VolleySingleton;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UserStatusJobService extends JobService {
    /**
     * Action of the broadcast sent when the server rejects the session; receivers must register
     * for this exact string.
     */
    public static final String SESSION_EXPIRED_ACTION = "com.hectronic.cityline.app.session_expired_action";

    @Override
    public boolean onStartJob(final JobParameters params) {

        // Stays empty, so the URL carries no query parameters, and no body is overridden; the
        // server sees only the cookie.
        final Map<String, String> marker = new HashMap<>();

        URL request = NetworkUtils.buildUrlByParameters(this, "JsonService.ashx", marker);

        StringRequest addNewMarkerServiceRequest = new StringRequest(Request.Method.POST, request.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply body is ignored: any successful response means the session
                        // check passed.
                        jobFinished(params, false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every reply finishes the job; false asks the dispatcher not to reschedule
                        // it. Only an AuthFailureError broadcasts.
                        jobFinished(params, false);
                        // Volley reports HTTP 401 and 403 as AuthFailureError; timeouts and other
                        // errors end the job without a broadcast.
                        if (error instanceof AuthFailureError) {
                            sendBroadcastMessage();
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                String cookie = SharedPrefsUtils.getStringValue(UserStatusJobService.this, "authentication_cookie");

                headers.put("Cookie", cookie);
                return headers;
            }

        };

        // One attempt with the short timeout and no retries, so a slow server goes straight to the
        // error listener.
        addNewMarkerServiceRequest.setRetryPolicy(new DefaultRetryPolicy(
                getResources().getInteger(R.integer.short_timeout_value),
                0,
                0.0f));

        VolleySingleton.getInstance(getApplicationContext()).addRequest(addNewMarkerServiceRequest);

        // True tells the dispatcher that the work continues on Volley's threads; the listeners end
        // it through jobFinished.
        return true;
    }

    public void sendBroadcastMessage() {
        Intent intent = new Intent();
        intent.setAction(SESSION_EXPIRED_ACTION);
        sendBroadcast(intent);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a job stopped before its reply arrives is not rescheduled.
        return false;
    }
}
