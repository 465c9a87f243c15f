/*
 * Reads and writes single typed values in one private SharedPreferences file named after the app
 * package, using the key constants here and in DeviceData. Every accessor looks the file up again
 * from the given context, so no setup or call order is needed. A null context makes setters do
 * nothing and getters return false, an empty string, 0 or 0L, the same values a missing key gives.
 * Writes use apply, which changes the in-memory values at once and saves to disk in the
 * background.
 */
package com.renvavik.citylinemobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {

    //Shared preferences keys
    public static final String USERNAME_DATA_KEY = "username_data";
    /**
     * Every key here and in DeviceData lives in one file, so two constants with the same string
     * would read and overwrite the same entry.
     */
    public static final String USER_ID_KEY = "guid";
    public static final String FINGERPRINT_USERNAME_KEY = "fingerprint_username_key";
    public static final String FINGERPRINT_PASSWORD_KEY = "fingerprint_password_key";
    public static final String EMAIL_KEY = "email";
    public static final String FIRST_NAME_KEY = "first_name";
    public static final String LAST_NAME_KEY = "last_name";
    public static final String DARK_THEME_KEY = "dark_theme";
    public static final String FINGERPRINT_CHECKED_KEY = "fingerprint_authorization_checked";
    public static final String FINGERPRINT_ENABLED_KEY = "fingerprint_auth_enabled";
    public static final String AUTO_LOGIN_FLAG_KEY = "auto_login_flag";
    public static final String MARKERS_DATA_KEY = "markers_data";
    public static final String CLUSTERS_DATA_KEY = "clusters";
    public static final String CLUSTER_PRIVILEGE_KEY = "rights_to_cluster_markers";
    /**
     * NetworkUtils uses this manual URL first and falls back to DISCOVERED_SERVER_URL only when it
     * is empty; if both are empty, a built-in default is used.
     */
    public static final String SERVER_URL_KEY = "manual_server_url";
    public static final String DISCOVERED_SERVER_URL = "discovered_server_url";
    public static final String REFRESH_INTERVAL_KEY = "refresh_interval_ms";
    public static final String NOTIFICATION_UNIQUE_ID_KEY = "notification_id";
    public static final String DEVICE_TOKEN_REFRESH_EVENT_KEY = "token_refresh_event";
    /**
     * Holds the response cookies that NetworkUtils joins with semicolons; it is sent as the Cookie
     * header only when the in-memory cookie store is empty.
     */
    public static final String SESSION_COOKIE_DATA_KEY = "authentication_cookie";
    public static final String HASH_PASSWORD_DATA_KEY = "hash_password_data";
    public static final String DEVICE_PUSH_NOTIFICATION_TOKEN_KEY = "device_push_key";


    /**
     * A put replaces any entry under the key, even one that held another type.
     */
    public static void setBooleanValue(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Reading a key that holds another type, such as a string read with a boolean getter, throws
     * ClassCastException instead of returning the default.
     */
    public static boolean getBooleanValue(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            return sharedPref.getBoolean(key, false);
        }
        return false;
    }

    public static void setStringValue(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static String getStringValue(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            return sharedPref.getString(key, "");
        }
        return "";
    }

    public static void setIntValue(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * As with getLongValue, 0 also answers a missing key, so a stored 0 and an absent entry look
     * the same.
     */
    public static int getIntValue(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            return sharedPref.getInt(key, 0);
        }
        return 0;
    }

    public static void setLongValue(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static long getLongValue(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            return sharedPref.getLong(key, 0L);
        }
        return 0L;
    }

    /**
     * After removal each getter returns its default for this key again.
     */
    public static void removeValueByKey(Context context, String key) {
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Keys for device settings, each starting with device_ so they differ from the top-level keys
     * in the same file; they are read and written through the outer accessors.
     */
    public static final class DeviceData {
        //Shared preferences keys
        public static final String TOKEN_KEY = "device_token";
        public static final String GUID_KEY = "device_guid";
        public static final String EMAIL_KEY = "device_email";
        public static final String OS_KEY = "device_os";
        public static final String ERROR_NOTIF_KEY = "device_error_setting";
        public static final String WARNING_NOTIF_KEY = "device_warning_setting";
        public static final String OUT_OF_ORDER_NOTIF_KEY = "device_out_of_order_setting";
        public static final String RUNNING_NOTIF_KEY = "device_running_setting";
        public static final String GPS_REQUEST_FLAG_KEY = "device_gps_request";
    }

}
