/*
 * Picks an activity's style from an integer in default shared preferences and caches it in a
 * static field that getTheme returns.
 */
package com.renvavik.citylinemobile.utils;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.renvavik.citylinemobile.R;

public class ThemeUtils {

    public static final String THEME_KEY = "theme_key";

    public static final int THEME_MATERIAL_LIGHT = 0;

    public static final int DARK_THEME = 1;

    private static int sTheme;

    public static void changeToTheme(Activity activity, int theme) {
        // recreate reruns onActivityCreateSetTheme, which reloads sTheme from preferences, so this
        // value lasts only if it is also stored under THEME_KEY.
        sTheme = theme;
        activity.recreate();
    }

    public static void onActivityCreateSetTheme(Activity activity) {
        // A missing key reads as THEME_MATERIAL_LIGHT, and any unrecognised value falls to
        // AppTheme.
        switch (sTheme = PreferenceManager.getDefaultSharedPreferences(activity).getInt(THEME_KEY, THEME_MATERIAL_LIGHT)) {
            case DARK_THEME:
                activity.setTheme(R.style.DarkTheme);
                break;
            case THEME_MATERIAL_LIGHT:
            default:
                activity.setTheme(R.style.AppTheme);
                break;
        }
    }

    public static int getTheme() {
        return sTheme;
    }
}
