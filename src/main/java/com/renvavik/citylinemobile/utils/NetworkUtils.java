package com.renvavik.citylinemobile.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.models.ResponseModel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * HTTP helpers for the mobile service. Cookies are kept in a process-wide CookieManager and
 * mirrored to shared preferences.
 */
public class NetworkUtils {

    //URL paths
    private static final String STATIC_SERVER_URL = "https://service.example/MobileService/";
    private static final String DISCOVER_URL = "https://service.example/getMobileAppServer.php";
    public static final String AUTHENTICATION_URL = "MobileAuthentication.ashx";
    public static final String LOCALIZE_MARKER_REQUEST = "LocalizationService.ashx";
    public static final String JSON_SERVICE_URL = "JsonService.ashx";
    public static final String FINANCIAL_DETAILS_URL = "FinancialDetails.ashx";
    public static final String TICKETS_DETAILS_URL = "TicketDetails.ashx";
    public static final String DEVICE_OPTIONS_URL = "UpdateDeviceOptions.aspx";
    public static final String USER_ROLES_URL = "UserRoles.ashx";
    public static final String GPS_REQUEST_PASSWORD = "VerifyPassword.ashx";
    public static final String CASH_COLLECTION_URL = "CashCollections.ashx";

    //URL path key that selects the discover url
    public static final String DISCOVER_CHECK_KEY = "discover_url_type";

    //URL payload data keys
    public static final String USERNAME_PARAM = "user";
    public static final String ENCODED_PASSWORD_PARAM = "pwdSha";
    public static final String CLEAR_PASSWORD_PARAM = "pwd";
    public static final String GPS_VERIFY_PASSWORD = "pwd";
    public static final String TERMINATE_PREVIOUS_SESSION_PARAM = "terminatePreviosSessions";
    public static final String DEVICE_TOKEN_PARAM = "token";
    public static final String DEVICE_LANGUAGE_PARAM = "languageCode";
    public static final String DEVICE_OPTIONS_TYPE_PARAM = "type";
    public static final String DEVICE_OPTIONS_VALUE_PARAM = "value";
    public static final String APP_VERSION_PARAM = "appVersion";
    public static final String OS_PARAM = "os";
    public static final String MODE_PARAM = "mode";
    public static final String SERIAL_NUMBER_MARKER = "pmSerialNumber";

    public static final String CLUSTER_GUID_PARAM = "guid";

    public static final String LATITUDE_MARKER = "lat";
    public static final String LONGITUDE_MARKER = "lng";

    public static final String USER_LOGOUT_PARAM = "logout";
    public static final String USER_LOGOUT_TOKEN = "token";

    //Cookie manager
    private static CookieManager mCookieManager = new CookieManager();

    public enum REQUEST_TYPE {POST, GET}

    /**
     * Base order: DISCOVER_URL for discovery, then the manual SERVER_URL_KEY, then
     * DISCOVERED_SERVER_URL, and STATIC_SERVER_URL when both are empty. Returns null if the result
     * is malformed.
     */
    public static URL buildUrlByParameters(Context context, String urlPath, Map<String, String> params) {
        String serverUrl;

        //Either use the default static api url for discovering user api url or if there is a manual/automatic url result, use that one for all requests
        if (urlPath.equals(DISCOVER_CHECK_KEY)) {
            serverUrl = DISCOVER_URL;
        } else {
            if (SharedPrefsUtils.getStringValue(context, SharedPrefsUtils.SERVER_URL_KEY).equals("")) {
                serverUrl = SharedPrefsUtils.getStringValue(context, SharedPrefsUtils.DISCOVERED_SERVER_URL);
            } else {
                serverUrl = SharedPrefsUtils.getStringValue(context, SharedPrefsUtils.SERVER_URL_KEY);
            }
        }

        // The path is appended by plain concatenation, so a stored base must end with "/". For
        // example, a base ending in MobileService/ plus JsonService.ashx gives
        // .../MobileService/JsonService.ashx. For discovery nothing is appended.
        Uri uri = Uri.parse(((TextUtils.isEmpty(serverUrl)) ? STATIC_SERVER_URL : serverUrl).concat((urlPath.equals(DISCOVER_CHECK_KEY) ? "" : urlPath))).buildUpon().build();
        Uri.Builder uriBuilder = uri.buildUpon();

        // Uri.Builder percent-encodes each key and value. Parameters always go into the query
        // string; getResponseFromHttpUrl moves them into the body of a POST.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        uri = uriBuilder.build();

        URL url = null;
        try {
            url = new URL(uri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e("NetworkUtils", "Build URL - buildUrlByParameters ", e);
        }
        return url;
    }

    /**
     * Returns null when openConnection gives null, the body is empty, or any exception occurs. For
     * 401 the error body is read, so callers see the status; other error statuses give null.
     */
    public static ResponseModel getResponseFromHttpUrl(Context context, URL url, REQUEST_TYPE type, boolean withCookies) throws IOException {
        // Implements POST and GET requests
        HttpURLConnection urlConnection = null;

        try {
            // A POST sends its parameters in the body alone, so a password never stands in the URL.
            urlConnection = (HttpURLConnection) (type.equals(REQUEST_TYPE.POST) ? new URL(url, url.getPath()) : url).openConnection();
            if (urlConnection == null) {
                return null;
            }

            urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.timeout_value));

            //Send stored cookies; they must be set before a POST body opens the connection
            if (withCookies) {
                if (mCookieManager.getCookieStore().getCookies().size() > 0) {
                    // Cookies are joined with ";" and no space. HttpCookie.toString gives
                    // name=value for ordinary cookies.
                    urlConnection.setRequestProperty("Cookie", TextUtils.join(";", mCookieManager.getCookieStore().getCookies()));
                } else {
                    //If the cookie store is empty use the cookies saved in shared prefs
                    urlConnection.setRequestProperty("Cookie", SharedPrefsUtils.getStringValue(context, SharedPrefsUtils.SESSION_COOKIE_DATA_KEY));
                }
            }

            // For POST the query string is written as the form body. With no params, getQuery
            // is null, the write fails and null is returned.
            if (type.equals(REQUEST_TYPE.POST)) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                // The length is counted in UTF-8 bytes, matching the bytes written next.
                urlConnection.setRequestProperty("Content-Length", Integer.toString(url.getQuery().getBytes(StandardCharsets.UTF_8).length));
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(url.getQuery().getBytes(StandardCharsets.UTF_8));
            }

            //Save the cookies of the response
            if (!withCookies) {
                Map<String, List<String>> headerResponse = urlConnection.getHeaderFields();
                if (headerResponse != null) {
                    setHeadersResponseInSharedPrefs(context, headerResponse);
                }
            }

            //Read data response
            int responseCode = urlConnection.getResponseCode();
            InputStream in = responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ? urlConnection.getErrorStream() : urlConnection.getInputStream();
            Scanner scanner = new Scanner(in);
            // "\\A" matches only at input start, so next returns the whole body as one token.
            scanner.useDelimiter("\\A");
            if (scanner.hasNext()) {
                return new ResponseModel(responseCode, scanner.next());
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Same POST as above but without cookies. Exceptions, including a failed openConnection,
     * propagate to the caller instead of becoming null. An empty body still gives null.
     */
    public static ResponseModel getDiscoverUrlFromHttpUrl(Context context, URL url) throws IOException {
        // Implements the POST request that discovers the user's server url
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        if (urlConnection == null) {
            return null;
        }

        try {
            //Execute POST request to retrieve data of Discover Url
            urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.timeout_value));
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Length", Integer.toString(url.getQuery().getBytes(StandardCharsets.UTF_8).length));
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(url.getQuery().getBytes(StandardCharsets.UTF_8));

            int responseCode = urlConnection.getResponseCode();
            InputStream in = urlConnection.getInputStream();
            Scanner scanner = new Scanner(in);
            scanner.useDelimiter("\\A");
            if (scanner.hasNext()) {
                return new ResponseModel(responseCode, scanner.next());
            } else {
                return null;
            }
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Method for saving cookies in shared preferences
     *
     * @param context - the activity context.
     * @param headers - the headers of the response from api.
     */
    private static void setHeadersResponseInSharedPrefs(Context context, Map<String, List<String>> headers) {
        List<String> cookies = headers.get("Set-Cookie");

        if (cookies != null) {
            List<String> listCookieDataValues = new ArrayList<>();

            for (String cookie : cookies) {
                listCookieDataValues.add(HttpCookie.parse(cookie).get(0).toString());
                mCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }

            SharedPrefsUtils.setStringValue(context, SharedPrefsUtils.SESSION_COOKIE_DATA_KEY, TextUtils.join(";", listCookieDataValues));
        }
    }
}
