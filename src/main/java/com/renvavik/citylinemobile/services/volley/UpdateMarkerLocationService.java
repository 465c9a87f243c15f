/*
 * Posts a new latitude and longitude for one marker, identified by its serial number, to
 * LocalizationService.ashx, authenticating with the stored session cookie. The result goes back to
 * an optional iMarkersListListener: the raw reply body on success, or a bare error callback
 * otherwise.
 */
package com.renvavik.citylinemobile.services.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.markers_list.iMarkersListListener;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UpdateMarkerLocationService {

    public static void changeMarkerLocation(final Context context, final iMarkersListListener listener, final String markerSerialNumber,
                                            final String latitude, final String longitude) {

        // Stays empty, so the URL has no query string; the coordinates travel in the POST body
        // instead.
        final Map<String, String> marker = new HashMap<>();

        URL request = NetworkUtils.buildUrlByParameters(context, "LocalizationService.ashx", marker);

        StringRequest updateMarkerLocationServiceRequest = new StringRequest(Request.Method.POST, request.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A null listener is allowed: the request still runs, and its outcome is
                        // dropped.
                        if (listener != null) {
                            // The body is passed on unparsed; the listener interprets it.
                            listener.updateMarkerLocationSuccessResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (listener != null) {
                            listener.updateMarkerLocationServerError();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley form-encodes these pairs into the body; the values are the strings the
                // caller passed, with no check of range or format.
                Map<String, String> params = new HashMap<>();

                params.put("lng", longitude);
                params.put("lat", latitude);
                params.put("pmSerialNumber", markerSerialNumber);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                String cookie = SharedPrefsUtils.getStringValue(context, "authentication_cookie");

                headers.put("Cookie", cookie);

                return headers;
            }
        };

        // Uses timeout_value rather than short_timeout_value, with no retries, so Volley never
        // sends the update a second time.
        updateMarkerLocationServiceRequest.setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.timeout_value),
                0,
                0));
        VolleySingleton.getInstance(context).addRequest(updateMarkerLocationServiceRequest);
    }
}
