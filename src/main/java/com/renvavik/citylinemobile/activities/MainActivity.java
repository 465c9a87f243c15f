/*
 * Hosts the main screen, applying the theme, placing a cluster fragment in the content container
 * on a fresh start and layering a settings fragment over it from the toolbar icon. Each creation
 * schedules a recurring, network-constrained user-status job and registers a receiver for the
 * session-expired broadcast. That broadcast, or a logout request through the control interface,
 * cancels both, clears cookies, sends a logout request and navigates to the declared parent
 * activity. Notification intents that reach the running activity through onNewIntent appear in a
 * reused dialog whose layout depends on the serial extra, and startAnim and stopAnim toggle a
 * loading overlay that makes the window ignore touches.
 */
package com.renvavik.citylinemobile.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.chart.interfaces.iChartPieListener;
import com.renvavik.citylinemobile.activities.clusters.ClusterFragment;
import com.renvavik.citylinemobile.activities.settings.OnlineSettingsFragment;
import com.renvavik.citylinemobile.models.Stats;
import com.renvavik.citylinemobile.services.jobs.UserStatusJobService;
import com.renvavik.citylinemobile.services.volley.LogoutService;
import com.renvavik.citylinemobile.utils.DialogUtils;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.renvavik.citylinemobile.utils.ThemeUtils;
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

public class MainActivity extends AppCompatActivity
        implements iMainActivityControl, iLoadingAnimationControl, iChartPieListener {

    private Toolbar mToolbar;
    /**
     * Set in onCreate and nulled by cancelJobAndReceiver, so null means the job was already
     * cancelled and a second cancel is skipped.
     */
    private FirebaseJobDispatcher mDispatcher;
    private static final String USER_STATUS_JOB_DISPATCHER_TAG = "user_status_job_service";
    /**
     * Nulled after unregistering, so onDestroy, logout and session expiry can each reach
     * cancelJobAndReceiver without unregistering the receiver twice.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Built on the first session expiry and reused for later ones.
     */
    private AlertDialog mSessionExpiredAlertDialog;
    private ProgressBar mLoadingIcon = null;
    private View mLoadingIconContainer = null;
    /**
     * Registered only when the activity starts without saved state, so onDestroy unregisters it
     * only when it is non-null.
     */
    private BroadcastReceiver mLangReceiver = null;

    // mandator id and model serial number keys

    public static boolean userPreviouslyLoggedIn;
    /**
     * Set to true by processLogout and never reset in this class; being static, it outlives this
     * activity instance.
     */
    public static boolean userPreviouslyLoggedOut;
    /**
     * Cleared in onCreate and raised when the session-expired broadcast arrives.
     */
    public static boolean shouldStopTimer;
    /**
     * Used both as the null-valued extras sent to the parent on logout and as the extras the
     * notification dialog's view button passes back to this activity.
     */
    public static final String MANDATOR_ID_KEY = "mandator_id";
    public static final String MACHINE_SERIAL_NUMBER_KEY = "serial_number";

    /**
     * One builder serves every notification dialog; each show sets a view and creates a new
     * dialog, so the cancelable setting and the last view carry over between calls.
     */
    private AlertDialog.Builder mBuilder;
    /**
     * Both layouts are inflated once and reused, and a view can have only one parent, so each must
     * be detached from an old dialog before it is set on a new one.
     */
    private View notificationDialogView;
    private View customerNotificationDialogView;
    private AlertDialog infoDialog;
    /**
     * Last values taken from onNewIntent; an intent lacking one of the extras leaves the earlier
     * value in place.
     */
    private String mandatorIdNotification;
    private String messageNotification;
    private String serialNumberNotification;

    /**
     * The theme is applied after super.onCreate but before setContentView, so the inflated layout
     * uses the active theme's attributes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-----------------------------------------------------------------------
        //Apply the active theme

        ThemeUtils.onActivityCreateSetTheme(this);

        //-----------------------------------------------------------------------

        setContentView(R.layout.activity_main);

        mBuilder = new AlertDialog.Builder(this);
        notificationDialogView = getLayoutInflater().inflate(R.layout.pop_up_notification_dialog,null, false);
        customerNotificationDialogView = getLayoutInflater().inflate(R.layout.pop_up_customer_notification_dialog,null, false);

        // Marks the user as logged in and re-arms the timer flag that an earlier session expiry
        // may have raised.
        userPreviouslyLoggedIn = true;
        shouldStopTimer = false;

        mLoadingIcon = findViewById(R.id.loading_icon);
        mLoadingIconContainer = findViewById(R.id.loading_icon_container);

        mToolbar = findViewById(R.id.toolbar);

        if (mToolbar != null) {
            // Returning true consumes every touch: a press hides the keyboard and a release is
            // passed on as a click, so the toolbar's own touch handling never runs.
            mToolbar.setOnTouchListener((v, event) -> {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideSoftKeyboard();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }

                return true;
            });
        }

        AppCompatImageView backButton = findViewById(R.id.back_btn);

        if (backButton != null) {
            backButton.setOnClickListener(view -> onBackPressed());
        }

        AppCompatImageView settingsButton = findViewById(R.id.settings_nav_tv);

        if (settingsButton != null) {
            settingsButton.setOnClickListener(view -> {
                hideSoftKeyboard();
                openSettingsMenu();
            });
        }

        // On re-creation the fragment manager restores the cluster fragment and its back stack
        // itself, so adding it again would stack a duplicate; the language receiver is likewise
        // only set up here.
        if (savedInstanceState == null) {

            setupLangReceiver();

            ClusterFragment clusterFragment = new ClusterFragment();

            // Launch extras, such as the mandator id and serial number from the notification
            // dialog's view button, go unchanged to the fragment.
            Bundle data = getIntent().getExtras();

            if (data != null) {

                clusterFragment.setArguments(data);
            }
            // The cluster fragment becomes back stack entry one; onBackPressed treats fewer than
            // two entries as the root screen.
            getSupportFragmentManager().beginTransaction().add(R.id.main_screen_view_content
                    , clusterFragment).addToBackStack("CLUSTER_FRAGMENT").commit();
        }

        // Scheduled on every creation; with replace-current false an already scheduled job with
        // this tag is kept rather than restarted, and mustSchedule throws instead of returning a
        // failure code.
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

        // A receiver registered this way runs on the main thread, so processSessionExpired can
        // show its dialog directly.
        IntentFilter filter = new IntentFilter("com.hectronic.cityline.app.session_expired_action");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Expiry handling runs first and unregisters this same receiver; the static flag
                // is raised afterwards.
                processSessionExpired();
                shouldStopTimer = true;

            }
        };

        registerReceiver(mReceiver, filter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This also cancels the recurring job, so a destroy for re-creation stops status polling
        // until the next onCreate schedules it again.
        cancelJobAndReceiver();

        if (mLangReceiver != null) {
            unregisterReceiver(mLangReceiver);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-reads the toolbar height from resources for the new configuration and writes it to
        // both the layout height and the minimum height; the cast requires the toolbar to sit in a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
        layoutParams.height = getResources()
                .getDimensionPixelOffset(R.dimen.toolbar_height);
        mToolbar.setLayoutParams(layoutParams);
        mToolbar.setMinimumHeight(getResources()
                .getDimensionPixelOffset(R.dimen.toolbar_height));

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Whichever extras are present replace the stored ones, and the dialog opens even if none
        // were present.
        if(intent.hasExtra("ID")) {
            mandatorIdNotification = intent.getStringExtra("ID");
        }

        if(intent.hasExtra("MSG")) {
            messageNotification = intent.getStringExtra("MSG");
        }

        if(intent.hasExtra("SERIAL")) {
            serialNumberNotification = intent.getStringExtra("SERIAL");
        }

        openNotificationDialog(mandatorIdNotification ,messageNotification, serialNumberNotification);
    }

    @Override
    public void onBackPressed() {

        // With the cluster fragment as the only entry, back closes every activity of the task and
        // ends the process; with the settings screen on top there are two entries, so one press
        // pops back to the cluster screen and the next exits.
        if (getSupportFragmentManager().getBackStackEntryCount() < 2) {

            finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);

        } else {

            getSupportFragmentManager().popBackStackImmediate();
        }

    }

    private void openSettingsMenu() {

        OnlineSettingsFragment onlineSettingsFragment = new OnlineSettingsFragment();

        // add, not replace, keeps the cluster fragment alive underneath; the last two animations
        // play when the entry is popped.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                .add(R.id.main_screen_view_content, onlineSettingsFragment)
                .addToBackStack("ONLINE_SETTINGS_FRAGMENT").commit();
    }

    private void handleUserLogout() {

        // Cookies are cleared first, then a logout URL carrying the stored push token and
        // logout=true goes to LogoutService, then the user is sent to the parent activity; with no
        // parent declared there is no navigation.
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

            // The parent starts with both keys present but holding null.
            bundle.putString(MACHINE_SERIAL_NUMBER_KEY, null);
            bundle.putString(MANDATOR_ID_KEY, null);

            upIntent.putExtras(bundle);
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            if (supportShouldUpRecreateTask(upIntent) || isTaskRoot()) {
                // Create a new task stack and start with this activity.
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent).startActivities();

                // finishAffinity throws IllegalStateException when, for example, a caller expects
                // a result; the fallback finishes at least this activity.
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


        // From API 22 cookies are removed asynchronously without a callback and flushed to
        // storage; older versions wrap the removal in the sync manager and force a sync so the
        // cleared store is written out.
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

        // The job and receiver are cancelled after the logout navigation starts; the null checks
        // in cancelJobAndReceiver make this harmless if expiry handling already ran.
        userPreviouslyLoggedOut = true;

        handleUserLogout();
        cancelJobAndReceiver();

    }

    /**
     * Each resource is released once and then nulled, so later calls, including from onDestroy,
     * skip it.
     */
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

    @Override
    public void startAnim() {

        if (mLoadingIconContainer != null) {
            mLoadingIconContainer.setVisibility(View.VISIBLE);
        }

        if (mLoadingIcon != null) {
            mLoadingIcon.setVisibility(View.VISIBLE);
        }

        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    @Override
    public void stopAnim() {

        if (mLoadingIconContainer != null) {
            // INVISIBLE rather than GONE, so the overlay keeps its layout space.
            mLoadingIconContainer.setVisibility(View.INVISIBLE);
        }

        if (mLoadingIcon != null) {
            mLoadingIcon.setVisibility(View.INVISIBLE);
        }

        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    // Hide the soft keyboard
    @Override
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The window token comes from the focused view; with nothing focused the keyboard is left
        // as it is.
        if (null != imm && null != this.getCurrentFocus()) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Both layouts get the same title and message and their buttons are rewired on every call; the
     * customer layout is chosen when the serial number is the literal customerNotification, the
     * standard layout with a view button otherwise.
     */
    private void openNotificationDialog(String notifiedMandatorId, String notifiedMessage, String serialNumber){

        String title = getString(R.string.dialog_notification_title);

        mBuilder.setCancelable(true);

        final TextView customerNotfyMessageTextView = customerNotificationDialogView.findViewById(R.id.message_customer_notification_tv);
        final TextView customerNotfyTitleTextView = customerNotificationDialogView.findViewById(R.id.title_customer_notification_tv);
        customerNotfyTitleTextView.setText(title);
        customerNotfyMessageTextView.setText(notifiedMessage);
        final Button customerNotificationDialogButton = customerNotificationDialogView.findViewById(R.id.close_customer_button);
        // Listeners read the infoDialog field at click time, so they close whichever dialog is
        // current.
        customerNotificationDialogButton.setOnClickListener((l) -> {
            infoDialog.dismiss();
        });

        final TextView messageTextView = notificationDialogView.findViewById(R.id.message_notification_tv);
        final TextView titleTextView = notificationDialogView.findViewById(R.id.title_notification_tv);
        titleTextView.setText(title);
        messageTextView.setText(notifiedMessage);
        final Button notificationDialogViewButton = notificationDialogView.findViewById(R.id.view_button);
        final Button closeDialogButton = notificationDialogView.findViewById(R.id.close_button);
        closeDialogButton.setOnClickListener((l) -> {
            infoDialog.dismiss();
        });

        notificationDialogViewButton.setOnClickListener((l) -> {

            // Relaunches this activity through a task stack that includes its parents, carrying
            // the notified mandator id and serial number; request code 0 with FLAG_UPDATE_CURRENT
            // reuses one pending intent and replaces its extras on each press.
            Intent startNewActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            startNewActivityIntent.putExtra(MANDATOR_ID_KEY, notifiedMandatorId);
            startNewActivityIntent.putExtra(MACHINE_SERIAL_NUMBER_KEY, serialNumber);

            android.app.TaskStackBuilder builder = android.app.TaskStackBuilder.create(getApplicationContext());
            builder.addNextIntentWithParentStack(startNewActivityIntent);
            PendingIntent resultPendingIntent = builder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            try
            {
                resultPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        });

        if(infoDialog == null) {

            Log.i("test", "Serial number: " + serialNumber);
            if (serialNumber.equals("customerNotification")) {
                mBuilder.setView(customerNotificationDialogView);

                infoDialog = mBuilder.create();
                infoDialog.show();
            } else {
                mBuilder.setView(notificationDialogView);

                infoDialog = mBuilder.create();
                infoDialog.show();
            }
        }else {
            // Each view is checked because only the one set on the previous dialog is attached;
            // removing it and dismissing that dialog lets it be set on the new one.
            if(notificationDialogView.getParent() != null) {
                ((ViewGroup) notificationDialogView.getParent()).removeView(notificationDialogView);
                infoDialog.dismiss();
            }
            if(customerNotificationDialogView.getParent() != null) {
                ((ViewGroup) customerNotificationDialogView.getParent()).removeView(customerNotificationDialogView);
                infoDialog.dismiss();
            }

            if (serialNumber.equals("customerNotification")) {
                mBuilder.setView(customerNotificationDialogView);

                infoDialog = mBuilder.create();
                infoDialog.show();
            } else {
                mBuilder.setView(notificationDialogView);
                infoDialog = mBuilder.create();
                infoDialog.show();
            }
        }
    }

    /**
     * Nulling the dialog sends the next notification through the first-creation branch, and no
     * dialog window is left attached to a stopped activity. That branch sets the content views on
     * a new dialog, so they are detached from the dismissed one here.
     */
    @Override
    protected void onStop() {
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
            if (notificationDialogView.getParent() != null) {
                ((ViewGroup) notificationDialogView.getParent()).removeView(notificationDialogView);
            }
            if (customerNotificationDialogView.getParent() != null) {
                ((ViewGroup) customerNotificationDialogView.getParent()).removeView(customerNotificationDialogView);
            }
        }
        super.onStop();
    }

    @Override
    public boolean isFragmentAdded() {
        return false;
    }

    /**
     * Registers at most once per instance; on a system locale change the activity restarts itself
     * with its launch intent so resources load in the new language.
     */
    protected BroadcastReceiver setupLangReceiver(){

        if(mLangReceiver==null){
            mLangReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    recreateActivity(getIntent());
                }
            };

            registerReceiver(mLangReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        }

        return mLangReceiver;
    }

    private void recreateActivity(Intent lastIntent){

        // The no-animation flag plus zeroed transitions on both the finish and the start hide the
        // swap, and the reused launch intent gives the new instance the same cluster fragment
        // arguments.
        lastIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(lastIntent);
        overridePendingTransition(0, 0);

    }

    @Override
    public void updateChartPie(Stats stats) {

    }

    @Override
    public int getBackStackEntries() {

        return 0;
    }
}
