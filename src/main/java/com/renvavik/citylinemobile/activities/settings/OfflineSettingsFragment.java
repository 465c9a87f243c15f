/*
 * Settings screen shown before sign-in: it lets the user set a manual server address, toggle a
 * dark theme and show the app version. While its view exists it hides the host activity's settings
 * icon, shows the back button and titles the toolbar as settings, and onDestroyView undoes all
 * three. The server address and the theme are read from stored preferences when the view is built
 * and written back on a button press or a switch toggle.
 */
package com.renvavik.citylinemobile.activities.settings;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.renvavik.citylinemobile.utils.ThemeUtils;

public class OfflineSettingsFragment extends Fragment
{

    private final String TAG = OfflineSettingsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_offline_settings, container, false);

        // The toolbar views belong to the host activity, not to this layout, so any lookup may
        // return null in an activity that lacks them; each change is guarded.
        if (getActivity() != null)
        {
            AppCompatImageView navTV = getActivity().findViewById(R.id.settings_nav_tv);
            if (navTV != null) navTV.setVisibility(View.GONE);

            AppCompatImageView backBtn = getActivity().findViewById(R.id.back_btn);
            if (backBtn != null) backBtn.setVisibility(View.VISIBLE);

            TextView mToolbarTitle = getActivity().findViewById(R.id.login_activity_title);
            if (mToolbarTitle != null) mToolbarTitle.setText(getResources().getString(R.string.action_settings));
        }

        TextView aboutButton = view.findViewById(R.id.about_menu_tv);
        if (aboutButton != null)
            aboutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        String versionName;
                        int versionNumber;
                        try {
                            // Reads this app's own package info. The toast joins the version
                            // label, versionName, the build label and versionCode with single
                            // spaces; if the lookup throws, only a log line is written and no
                            // toast appears.
                            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                            versionName = info.versionName;
                            versionNumber = info.versionCode;
                            Toast.makeText(getContext(), getResources().getString(R.string.version_label) + " " + versionName + " " + getResources().getString(R.string.build_number_label) + " " + versionNumber, Toast.LENGTH_LONG).show();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Can`t find version name and version number");
                        }
                    }
                }
            });
        

        EditText serverUrl = view.findViewById(R.id.server_url_edit_text);
        if (serverUrl != null)
        {
            // Prefills the field with the last saved manual server address so it can be edited
            // rather than retyped.
            serverUrl.setText(SharedPrefsUtils.getStringValue(getContext(), "manual_server_url"));
        }

        Button setServerUrl = view.findViewById(R.id.set_server_url_btn);
        if (setServerUrl != null)
        {
            setServerUrl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (serverUrl != null)
                    {
                        // Stores the text exactly as typed, with no trimming or checking, then
                        // pops the back stack to leave the settings screen.
                        SharedPrefsUtils.setStringValue(getContext(), "manual_server_url", serverUrl.getText().toString());
                        if (getActivity() != null && getActivity().getSupportLoaderManager() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                }
            });
        }

        // One editor is created here and reused by every toggle; apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Light is the default, so a missing key or any stored value other than the dark constant
        // leaves the switch off.
        int keyValue = sharedPreferences.getInt(ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT);

        Switch themeSwitch = view.findViewById(R.id.dark_theme_switch);

        // The checked state is set before the listener is attached, so restoring it does not fire
        // a theme change.
        if (keyValue == ThemeUtils.DARK_THEME)
        {
            themeSwitch.setChecked(true);
        }
        else
        {
            themeSwitch.setChecked(false);
        }

        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // Writes both a text value and the integer theme constant, so readers of
                    // either key see the same choice.
                    editor.putString("THEME", "dark");
                    editor.putInt(ThemeUtils.THEME_KEY, ThemeUtils.DARK_THEME);
                    editor.apply();

                    ThemeUtils.changeToTheme(getActivity(), ThemeUtils.DARK_THEME);
                }
                else
                {
                    editor.putString("THEME", "light");
                    editor.putInt(ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT);
                    editor.apply();

                    ThemeUtils.changeToTheme(getActivity(), ThemeUtils.THEME_MATERIAL_LIGHT);
                }
            }
        });

        return view;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (getActivity() != null)
        {
            // Reverses what onCreateView did to the host toolbar, but resets the title to the app
            // name rather than to whatever it showed before.
            AppCompatImageView navTv = getActivity().findViewById(R.id.settings_nav_tv);
            if (navTv != null) navTv.setVisibility(View.VISIBLE);

            AppCompatImageView backBtn = getActivity().findViewById(R.id.back_btn);
            if (backBtn != null) backBtn.setVisibility(View.GONE);

            TextView mToolbarTitle = getActivity().findViewById(R.id.login_activity_title);
            if (mToolbarTitle != null) mToolbarTitle.setText(getResources().getString(R.string.app_name));
        }

    }
}
