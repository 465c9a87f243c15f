/*
 * Shows the splash layout for one second and then routes the user: to the main screen when a
 * stored user id and a cluster list exist and auto-login is on, otherwise to login, in the no-data
 * case after logging out and clearing auto-login. Like MainActivity it schedules the recurring
 * user-status job and listens for the session-expired broadcast, with the same cancel, logout and
 * cookie-clearing steps. processSessionChecked routes from a session check result, and
 * isActivityAdded reports visibility tracked between onStart and onStop.
 */
package com.renvavik.citylinemobile.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.services.jobs.UserStatusJobService;
import com.renvavik.citylinemobile.services.push_notification.DeviceRegistrationService;
import com.renvavik.citylinemobile.services.volley.LogoutService;
import com.renvavik.citylinemobile.utils.DialogUtils;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SplashScreenActivity extends AppCompatActivity implements iMainActivityControl, iCheckSession {

    /**
     * Static and separate from the flags of the same names in MainActivity.
     */
    public static boolean userPreviouslyLoggedOut;
    public static boolean shouldStopTimer;
    public static final String MANDATOR_ID_KEY = "mandator_id";
    public static final String MACHINE_SERIAL_NUMBER_KEY = "serial_number";
    /**
     * Same tag as in MainActivity, so both activities schedule and cancel the one job, and the
     * main screen's schedule call keeps the job started here.
     */
    private static final String USER_STATUS_JOB_DISPATCHER_TAG = "user_status_job_service";
    private FirebaseJobDispatcher mDispatcher;
    private BroadcastReceiver mReceiver;
    private AlertDialog mSessionExpiredAlertDialog;
    /**
     * Guid from the default preferences; null means no user was stored.
     */
    private String userId;
    /**
     * True between onStart and onStop; isActivityAdded returns it.
     */
    private boolean isActivityVisible;


    @Override
    public void onStart() {
        isActivityVisible = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        isActivityVisible = false;
        super.onStop();
    }

    /**
     * Only the receiver goes here; the job stays scheduled for the screen this one opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);


        // Scheduling here starts status checks during the splash delay.
        mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));

        Job job = mDispatcher.newJobBuilder()
                // You need to specify the characteristics of the service
                // i.e the service & the tag
                .setService(UserStatusJobService.class)
                .setTag(USER_STATUS_JOB_DISPATCHER_TAG)
                .setRecurring(true)
                .setReplaceCurrent(false)
                .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                // The window when the job can run
                .setTrigger(Trigger.executionWindow(
                        getResources().getInteger(R.integer.job_start_window),
                        getResources().getInteger(R.integer.job_end_window)))
                // Should the job be retried if it fails
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();
        mDispatcher.mustSchedule(job);

        IntentFilter filter = new IntentFilter("com.hectronic.cityline.app.session_expired_action");

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Expiry handling unregisters this receiver before the static flag is raised.
                processSessionExpired();
                shouldStopTimer = true;

            }
        };

        registerReceiver(mReceiver, filter);


        // The guid comes from the default preferences while the cluster list lives in the
        // clusterSharedPrefs file; both are read before the delay, so changes during that second
        // are not seen.
        userId = getDefaultsSharedPrefs("guid", getApplicationContext());
        Intent intentService = new Intent(this, DeviceRegistrationService.class);
        // The registration service starts on every launch, whatever the later routing.
        startService(intentService);

        SharedPreferences prefs = SplashScreenActivity.this.getSharedPreferences(
                "clusterSharedPrefs", Context.MODE_PRIVATE);
        Set<String> guidSet = prefs.getStringSet("clusterGuidList", null);

        // The route is decided one second later on this thread's looper. Example: guid and cluster
        // set present with auto_login_flag true opens MainActivity; the same data with the flag
        // false opens LoginActivity; either value missing logs out, clears the flag and opens
        // LoginActivity.
        new Handler().postDelayed(() -> {
            if (userId != null && guidSet != null) {

                if (SharedPrefsUtils.getBooleanValue(getApplicationContext(), "auto_login_flag")) {
                    openNewMainActivity();
                } else {
                    openNewLoginActivity();
                }
            } else {
                if(getApplicationContext() != null) {
                    // Clears cookies, sends the logout request and cancels the job and receiver
                    // before login opens.
                    processLogout();
                }
                SharedPrefsUtils.setBooleanValue(getApplicationContext(), "auto_login_flag", false);
                openNewLoginActivity();
            }
        }, 1000);
    }

    /**
     * Finishing this screen keeps back from the next screen from returning to the splash.
     */
    private void openNewLoginActivity(){

        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();

    }

    private void openNewMainActivity(){

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();

    }

    private void cancelJobAndReceiver() {

        if (mDispatcher != null) {
            mDispatcher.cancel(USER_STATUS_JOB_DISPATCHER_TAG);
            mDispatcher = null;
        }

        if (mReceiver != null) {

            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

    }

    /**
     * Returns null when the key is missing from the default preferences file.
     */
    public static String getDefaultsSharedPrefs(String key, Context context){
        SharedPreferences preferences;
        String result=null;

        preferences= PreferenceManager.getDefaultSharedPreferences(context);
        result=preferences.getString(key,null);

        return result;
    }

    @Override
    public void processSessionChecked(String result) {

        Intent intent;
        if (result.equals("success") && SharedPrefsUtils.getBooleanValue(getApplicationContext(), "auto_login_flag")) {

            intent = new Intent(this, MainActivity.class);

        } else {
            SharedPrefsUtils.removeValueByKey(this, "authentication_cookie");

            SharedPrefsUtils.setBooleanValue(this, "token_refresh_event", false);

            intent = new Intent(this, LoginActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();

    }

    /**
     * Same sequence as in MainActivity: clear cookies, send the token with logout=true, then
     * navigate to the declared parent carrying null mandator id and serial number.
     */
    private void handleUserLogout() {

        clearCookies(this);

        Map<String, String> map = new HashMap<>();
        map.put("token",getDeviceTokenId());
        map.put("logout","true");

        URL url = NetworkUtils.buildUrlByParameters(this, "MobileAuthentication.ashx", map);

        LogoutService logoutService = new LogoutService(this);
        logoutService.logoutUser(url);

        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {

            Bundle bundle = new Bundle();

            bundle.putString(MACHINE_SERIAL_NUMBER_KEY, null);
            bundle.putString(MANDATOR_ID_KEY, null);

            upIntent.putExtras(bundle);
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            if (supportShouldUpRecreateTask(upIntent) || isTaskRoot()) {
                // Create a new task stack and start with this activity.
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent).startActivities();

                // finishAffinity can throw IllegalStateException; the fallback finishes this
                // activity alone.
                try {
                    ActivityCompat.finishAffinity(this);
                } catch (IllegalStateException e) {
                    finish();
                }
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

            } else {
                // This activity is part of this app's task,
                // therefore go to the parent activity while preserving the parent activity stack
                // according to the Manifest.
                NavUtils.navigateUpTo(this, upIntent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        }
    }

    private String getDeviceTokenId() {

        return SharedPrefsUtils.getStringValue(this, "device_push_key");
    }

    public void clearCookies(Context context) {


        // From API 22 removal is asynchronous and flushed; older versions run it inside a forced
        // sync-manager cycle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

    }

    @Override
    public boolean isActivityAdded() {
        return isActivityVisible;
    }

    @Override
    public void processSessionExpired() {

        cancelJobAndReceiver();

        SharedPrefsUtils.removeValueByKey(this, "authentication_cookie");

        if (mSessionExpiredAlertDialog == null) {

            mSessionExpiredAlertDialog = DialogUtils.createCustomAlertDialog(this, getResources().getString(R.string.session_expired_title),
                    getResources().getString(R.string.session_expired_body),
                    getResources().getString(R.string.session_expired_button),
                    v -> {
                        mSessionExpiredAlertDialog.dismiss();
                        handleUserLogout();
                    }, null, null);

        }

        if (!mSessionExpiredAlertDialog.isShowing()) {
            mSessionExpiredAlertDialog.show();
        }

    }

    @Override
    public void processLogout() {

        // The job and receiver are cancelled after the logout navigation is started.
        userPreviouslyLoggedOut = true;

        handleUserLogout();
        cancelJobAndReceiver();

    }

    @Override
    public void hideSoftKeyboard() {

    }
}
