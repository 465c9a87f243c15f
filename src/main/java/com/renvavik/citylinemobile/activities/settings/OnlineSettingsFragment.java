/*
 * Settings screen for a signed-in user, covering push notification types, a password-guarded GPS
 * request option, dark theme, logout and version info. Each notification switch sends its new
 * state to the server through changePushNotificationSetting and then stores it locally. Turning
 * the GPS switch on opens a password dialog whose entry VerifyPasswordService checks; it answers
 * through the iResultFromResponse methods this class implements, and only a good password stores
 * the option as on. The toolbar title found on entry is kept so onDestroyView can put it back.
 */
package com.renvavik.citylinemobile.activities.settings;

import android.app.AlertDialog;
import android.content.Intent;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.clusters.ClusterFragment;
import com.renvavik.citylinemobile.activities.iMainActivityControl;
import com.renvavik.citylinemobile.services.volley.UpdateDeviceOptionsService;
import com.renvavik.citylinemobile.services.volley.VerifyPasswordService;
import com.renvavik.citylinemobile.utils.DialogUtils;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.renvavik.citylinemobile.utils.ThemeUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class OnlineSettingsFragment extends Fragment implements iResultFromResponse
{
    private final String TAG = OnlineSettingsFragment.class.getSimpleName();
    /**
     * Values sent as the type parameter of the device options request, one per notification
     * switch.
     */
    private static final String OUT_OF_ORDER_PN = "out_of_order";
    private static final String WARNING_PN = "warning";
    private static final String ERROR_PN = "error";
    private static final String RUNNING_PN = "running";

    /**
     * Toolbar title as it was when the view was built, restored in onDestroyView; stays null if
     * the title view was not found.
     */
    private String activityToolbarTitle;

    private Switch mOutOfOrderPNSw;
    private Switch mErrorPNSw;
    private Switch mWarningPNSw;
    private Switch mRunningPNSw;

    /**
     * Sends notification option changes to the server; a new one is built each time onCreateView
     * runs.
     */
    private UpdateDeviceOptionsService mDeviceOptionsService;

    /**
     * Kept in fields so the click listeners given to each dialog can dismiss that same dialog
     * later; building a new dialog replaces the reference.
     */
    private AlertDialog alertDialogWrongPass;
    private AlertDialog gpsAlertDialog;
    private AlertDialog serverErrorDialog;


    private Switch mGpsRequest;
    /**
     * This fragment as the callback target, so the anonymous confirm listener can hand it to
     * VerifyPasswordService.
     */
    private iResultFromResponse mInstance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mInstance = this;
        final View view = inflater.inflate(R.layout.fragment_online_settings, container, false);

        mOutOfOrderPNSw = view.findViewById(R.id.out_of_error_switch);
        mErrorPNSw = view.findViewById(R.id.error_switch);
        mWarningPNSw = view.findViewById(R.id.warning_switch);
        mRunningPNSw = view.findViewById(R.id.running_switch);
        mGpsRequest = view.findViewById(R.id.gps_request_switch);

        mDeviceOptionsService = new UpdateDeviceOptionsService(getContext());

        if (getActivity() != null)
        {
            AppCompatImageView navTV = getActivity().findViewById(R.id.settings_nav_tv);
            if (navTV != null) navTV.setVisibility(View.GONE);

            AppCompatImageView backBtn = getActivity().findViewById(R.id.back_btn);
            if (backBtn != null) backBtn.setVisibility(View.VISIBLE);

            // This screen titles the main activity's toolbar, and the previous text is saved
            // before it is replaced.
            TextView mToolbarTitle = getActivity().findViewById(R.id.main_activity_title);
            if (mToolbarTitle != null) {
                activityToolbarTitle = mToolbarTitle.getText().toString();
                mToolbarTitle.setText(getResources().getString(R.string.action_settings));
            }
        }

        TextView logoutButton = view.findViewById(R.id.logout_menu_tv);
        if (logoutButton != null)
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // Clears the stored auto-login flag, then hands logout to the host
                        // activity, which must implement iMainActivityControl or the cast throws.
                        SharedPrefsUtils.setBooleanValue(getContext(), "auto_login_flag", false);
                        ((iMainActivityControl) getActivity()).processLogout();
                    }
                }
            });

        TextView aboutButton = view.findViewById(R.id.about_menu_tv);
        if (aboutButton != null)
            aboutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        String versionName;
                        int versionNumber;
                        try {
                            // Toast joins the version label, versionName, the build label and
                            // versionCode with spaces; a failed package lookup only logs.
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
        // Uses the switch fields assigned above, so it must run after them.
        initPushNotificationSettings();

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        int keyValue = sharedPreferences.getInt(ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT);

        Switch themeSwitch = view.findViewById(R.id.dark_theme_switch);

        // Dark only when the stored integer equals the dark constant. The state is set before the
        // listener is added, so restoring it does not restart the activity.
        if (keyValue == ThemeUtils.DARK_THEME)
        {
            themeSwitch.setChecked(true);
        }
        else
        {
            themeSwitch.setChecked(false);
        }

        // Unlike the notification switches, the theme choice is not sent to the server; it is
        // stored, applied through ThemeUtils and then the whole activity is restarted.
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    editor.putInt(ThemeUtils.THEME_KEY, ThemeUtils.DARK_THEME);
                    editor.apply();

                    ThemeUtils.changeToTheme(getActivity(), ThemeUtils.DARK_THEME);
                }
                else
                {
                    editor.putInt(ThemeUtils.THEME_KEY, ThemeUtils.THEME_MATERIAL_LIGHT);
                    editor.apply();

                    ThemeUtils.changeToTheme(getActivity(), ThemeUtils.THEME_MATERIAL_LIGHT);
                }

                // Runs after apply(), whose in-memory update is immediate, so preference reads
                // after the restart already see the new value.
                recreateActivity();
            }
        });

        return view;
    }

    /**
     * Each switch is first set from its stored flag and only then given a listener, so restoring
     * state sends no server request and opens no dialog. A switch missing from the layout is
     * skipped.
     */
    private void initPushNotificationSettings()
    {
        if (mOutOfOrderPNSw != null)
        {
            mOutOfOrderPNSw.setChecked(SharedPrefsUtils.getBooleanValue(getContext(), "device_out_of_order_setting"));
            mOutOfOrderPNSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // The server is told first and the local flag is written right after, without
                    // waiting for the reply. For example, unchecking warnings sends type warning
                    // with value false and stores false under device_warning_setting.
                    changePushNotificationSetting(OUT_OF_ORDER_PN, isChecked);
                    SharedPrefsUtils.setBooleanValue(getContext(), "device_out_of_order_setting", isChecked);
                }
            });
        }

        if (mErrorPNSw != null)
        {
            mErrorPNSw.setChecked(SharedPrefsUtils.getBooleanValue(getContext(), "device_error_setting"));
            mErrorPNSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    changePushNotificationSetting(ERROR_PN, isChecked);
                    SharedPrefsUtils.setBooleanValue(getContext(), "device_error_setting", isChecked);
                }
            });
        }

        if (mWarningPNSw != null)
        {
            mWarningPNSw.setChecked(SharedPrefsUtils.getBooleanValue(getContext(), "device_warning_setting"));
            mWarningPNSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    changePushNotificationSetting(WARNING_PN, isChecked);
                    SharedPrefsUtils.setBooleanValue(getContext(), "device_warning_setting", isChecked);
                }
            });
        }

        if (mRunningPNSw != null)
        {
            mRunningPNSw.setChecked(SharedPrefsUtils.getBooleanValue(getContext(), "device_running_setting"));
            mRunningPNSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    changePushNotificationSetting(RUNNING_PN, isChecked);
                    SharedPrefsUtils.setBooleanValue(getContext(), "device_running_setting", isChecked);
                }
            });
        }

        if (mGpsRequest != null)
        {
            mGpsRequest.setChecked(SharedPrefsUtils.getBooleanValue(getContext(), "device_gps_request"));
            mGpsRequest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Checking stores nothing yet; the flag becomes true only in
                    // onSuccessResponseGoodPassword.
                    if (isChecked)
                    {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                        // Null root because the view goes into a dialog rather than into a parent
                        // layout.
                        final View view = getLayoutInflater().inflate(R.layout.alert_diaolog_gps_request, null);
                        Button cancelAlertBtn = view.findViewById(R.id.alert_button_cancel);
                        Button confirmAlertBtn = view.findViewById(R.id.alert_button_confirm);
                        final EditText mPasswordGps = view.findViewById(R.id.alert_password_et);

                        builder.setView(view);
                        gpsAlertDialog = builder.create();
                        // Touches outside the dialog don't close it, so the switch is settled
                        // through the cancel or confirm buttons; the back key cancels as the
                        // cancel button does.
                        gpsAlertDialog.setCanceledOnTouchOutside(false);
                        gpsAlertDialog.setOnCancelListener(dialog -> mGpsRequest.setChecked(false));
                        gpsAlertDialog.show();

                        cancelAlertBtn.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Unchecking runs this switch's listener again through its else
                                // branch, which stores false; dismiss() does not fire the cancel
                                // listener, so the switch is not unchecked twice.
                                mGpsRequest.setChecked(false);
                                gpsAlertDialog.dismiss();
                            }
                        });

                        confirmAlertBtn.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                String password = mPasswordGps.getText().toString();
                                // An empty field is flagged on the EditText and no request is
                                // made, so the dialog stays open for another try.
                                if (password.length() == 0)
                                {
                                    mPasswordGps.setError(getResources().getString(R.string.gps_empty_password_field));
                                }
                                else
                                {
                                    // The answer arrives later through one of the three callbacks
                                    // on mInstance, and the dialog stays open until then.
                                    VerifyPasswordService.verifyPassword(password, getContext(), mInstance);
                                }
                            }
                        });
                    }
                    else
                    {
                        // Sent both when GPS requests are turned off and after a correct password
                        // turns them on, while the fragment still has a context.
                        if (getContext() != null)
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MarkerListBroadcast"));
                        SharedPrefsUtils.setBooleanValue(getContext(), "device_gps_request", false);
                    }
                }
            });
        }
    }

    /**
     * Restarts the host activity with its own launch intent, with transition animations suppressed
     * on both the finish and the start. Every step goes through getActivity(), so it needs the
     * fragment to be attached.
     */
    private void recreateActivity()
    {
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);

        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Sends one option change: value is one of the type names above, and pushNotificationValue
     * becomes the text true or false. NetworkUtils turns the page name into a full URL with an
     * empty query map, and the fields travel in params.
     */
    private void changePushNotificationSetting(String value, boolean pushNotificationValue)
    {
        String baseUpdateDeviceOptionsUrl = "UpdateDeviceOptions.aspx";

        URL url = NetworkUtils.buildUrlByParameters(getContext(), baseUpdateDeviceOptionsUrl, new HashMap<String, String>());
        Map<String, String> params = new HashMap<String, String>();

        //token
        params.put("token", getDeviceTokenId());
        //type (out_of_order,error,warning,running)
        params.put("type", value);
        //value (true/false)
        params.put("value", String.valueOf(pushNotificationValue));

        mDeviceOptionsService.changeDeviceOptions(url.toString(), params);
    }

    /**
     * Stored push key, sent as the token field of option requests.
     */
    private String getDeviceTokenId()
    {
        return SharedPrefsUtils.getStringValue(getContext(), "device_push_key");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (getActivity() != null)
        {
            AppCompatImageView navTv = getActivity().findViewById(R.id.settings_nav_tv);
            if (navTv != null) navTv.setVisibility(View.VISIBLE);

            // The back button is hidden again only when ClusterFragment's static flag is set;
            // otherwise it stays visible.
            if (ClusterFragment.clustersFragmentLastView)
            {
                AppCompatImageView backBtn = getActivity().findViewById(R.id.back_btn);
                if (backBtn != null) backBtn.setVisibility(View.GONE);
            }

            TextView mToolbarTitle = getActivity().findViewById(R.id.main_activity_title);
            // The saved title is put back only if one was captured and it is not empty; otherwise
            // the settings title stays.
            if (mToolbarTitle != null)
                if (activityToolbarTitle != null && !activityToolbarTitle.isEmpty())
                    mToolbarTitle.setText(activityToolbarTitle);
        }

    }

    /**
     * Password accepted: broadcasts the change, stores the option as on and closes the dialog,
     * leaving the switch checked from when the dialog opened.
     */
    @Override
    public void onSuccessResponseGoodPassword()
    {
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("MarkerListBroadcast"));

        SharedPrefsUtils.setBooleanValue(getContext(), "device_gps_request", true);
        gpsAlertDialog.dismiss();
    }

    /**
     * Password rejected: shows a notice over the GPS dialog, which stays open with the switch
     * still checked so the user can try again.
     */
    @Override
    public void onSuccessResponseBadPassword()
    {
        //response with wrong pass
        if (getContext() != null)
        {
            alertDialogWrongPass = DialogUtils.createCustomAlertDialog(getContext(),
                    getResources().getString(R.string.gps_failed_verifyPass_title),
                    getResources().getString(R.string.gps_failed_verifyPass_text),
                    getResources().getString(R.string.ok_text_button),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            alertDialogWrongPass.dismiss();
                        }
                    }, null, null);

            alertDialogWrongPass.show();
        }
    }

    /**
     * Request failed: shows a server error notice when a context exists, then turns the option
     * off.
     */
    @Override
    public void onErrorResponse()
    {
        if (getContext() != null)
        {
            serverErrorDialog = DialogUtils.createCustomAlertDialog(getContext(),
                    getResources().getString(R.string.server_error_title),
                    getResources().getString(R.string.server_error_body),
                    getResources().getString(R.string.ok_text_button),
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            serverErrorDialog.dismiss();
                        }
                    }, null, null);

            serverErrorDialog.show();
        }
        // Unchecking runs the switch listener's else branch, which broadcasts and stores false for
        // device_gps_request. The password dialog closes with it, so no later confirm can store
        // true behind the unchecked switch.
        mGpsRequest.setChecked(false);
        gpsAlertDialog.dismiss();
    }
}
