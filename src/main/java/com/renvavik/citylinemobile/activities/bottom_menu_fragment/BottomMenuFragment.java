/*
 * Hosts a three-page, non-swipeable pager (marker list, map, chart) driven by a bottom navigation
 * bar, and fetches one cluster's data from the server again and again to refresh all three pages.
 * onViewCreated builds the child pages from the fragment arguments, then startTimerRefresh
 * schedules a repeating Handler task that starts or restarts a loader. The loader does an HTTP GET
 * in the background, and onLoadFinished parses the JSON and pushes markers and stats into the
 * pages. Static flags shared by every instance record whether the loader exists, whether a request
 * is pending and how much of the current interval is left, so a recreated fragment resumes the
 * countdown instead of starting over. Server failures lead either to a session-expiry call on the
 * host activity or to one reused error dialog.
 */
package com.renvavik.citylinemobile.activities.bottom_menu_fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.activities.chart.ChartsFragment;
import com.renvavik.citylinemobile.activities.clusters.ClusterFragment;
import com.renvavik.citylinemobile.activities.iLoadingAnimationControl;
import com.renvavik.citylinemobile.activities.iMainActivityControl;
import com.renvavik.citylinemobile.activities.map.MapFragment;
import com.renvavik.citylinemobile.activities.markers_list.MarkerListFragment;
import com.renvavik.citylinemobile.adapters.BottomBarAdapter;
import com.renvavik.citylinemobile.adapters.NoSwipePager;
import com.renvavik.citylinemobile.models.MachineMarker;
import com.renvavik.citylinemobile.models.ResponseModel;
import com.renvavik.citylinemobile.models.Stats;
import com.renvavik.citylinemobile.utils.DialogUtils;
import com.renvavik.citylinemobile.utils.JsonParserUtils;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the loader callback object, and through iDataInteract turns a pie slice
 * selection into a switch to the list page filtered by that slice.
 */
public class BottomMenuFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResponseModel>, iDataInteract {

    /**
     * Same key is read from this fragment's arguments, forwarded to the chart page and placed in
     * the loader bundle that onCreateLoader reads.
     */
    public static final String CLUSTER_GUID_KEY = "cluster_guid";

    private NoSwipePager mViewPager;
    private BottomNavigationView mBottomNavigationView;

    private MarkerListFragment mMarkerListFragment;
    private MapFragment mMapFragment;
    private ChartsFragment mChartFragment;

    /**
     * mHandler re-posts mTaskRunnable every full interval, while mInitHandler below fires only
     * once, after whatever was left of the interval.
     */
    private Handler mHandler;
    private Runnable mTaskRunnable;

    private Handler mInitHandler;
    private Runnable mInitTaskRunnable;

    private static final String TAG = BottomMenuFragment.class.getSimpleName();
    private static final int CLUSTER_SYNC_LOADER_ID = 2;
    /**
     * Static so the values outlive a single fragment instance; loaderInitialized chooses between
     * initLoader on the first refresh and restartLoader afterwards.
     */
    private static boolean loaderInitialized = false;
    /**
     * Set in onCreateLoader and cleared in onLoadFinished; onStartLoading forces a network load
     * only while it is true.
     */
    private static boolean requestInProgress = false;
    private static boolean timerInitialized = false;
    /**
     * Written every second by the countdown timers and read in onViewCreated as the delay before
     * the first refresh.
     */
    private static long remainingTime;
    public static boolean clusterAlreadySelected = false;

    /**
     * These indexes must match the order in which pages are added to the adapter in onViewCreated.
     */
    private static final int MARKERS_LIST_SCREEN = 0;
    private static final int MAPS_SCREEN = 1;
    private static final int CHART_SCREEN = 2;

    /**
     * Built lazily on the first wrong-GUID error and reused for later ones.
     */
    private AlertDialog mClusterGuidServerErrorDialog;

    private BottomBarAdapter pagerAdapter;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected; returning false for an unknown id
            // leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_list:
                    // The list's hiding effect is reset before the list page is shown again.
                    mMarkerListFragment.resetHidingEffect();
                    mViewPager.setCurrentItem(MARKERS_LIST_SCREEN);
                    return true;
                case R.id.navigation_map:
                    mViewPager.setCurrentItem(MAPS_SCREEN);
                    // Marker info is opened only after the pager has moved to the map page.
                    mMapFragment.openMarkerInfo();
                    return true;
                case R.id.navigation_chart:
                    mViewPager.setCurrentItem(CHART_SCREEN);
                    return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bottom_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // clusters fragment is no longer the last shown view
        ClusterFragment.clustersFragmentLastView = false;
        // a cluster has been selected
        clusterAlreadySelected = true;

        // The child fragment manager ties the three pages to this fragment's lifecycle.
        pagerAdapter = new BottomBarAdapter(getChildFragmentManager());
        mBottomNavigationView = view.findViewById(R.id.navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        mViewPager = view.findViewById(R.id.main_view_content);
        // Swiping is turned off, so only the bottom bar or selectPieChartData can change the page.
        mViewPager.setPagingEnabled(false);
        // A limit of 2 keeps both other pages alive from any of the three, so
        // processClusterDataSync can update pages that are not on screen.
        mViewPager.setOffscreenPageLimit(2);

        Bundle bundle = getArguments();
        // Without arguments or an attached activity, no pages are created and no refresh is
        // scheduled.
        if (getActivity() != null && bundle != null) {
            // Initialize markers list fragment
            mMarkerListFragment = new MarkerListFragment();
            Bundle argumentMarkerListBundle = new Bundle();
            // The serial number reaches the list page only when the caller supplied one.
            if (bundle.getString("machine_serial_number") != null) {
                argumentMarkerListBundle.putString("machine_serial_number", bundle.getString("machine_serial_number"));
            }
            mMarkerListFragment.setArguments(argumentMarkerListBundle);
            // Initialize map fragment
            mMapFragment = new MapFragment();
            // Initialize Charts fragment
            mChartFragment = new ChartsFragment();
            Bundle argumentChartBundle = new Bundle();
            // The stats string and GUID are copied unchanged to the chart page, even when null.
            argumentChartBundle.putString("stats", bundle.getString("stats"));
            argumentChartBundle.putString(CLUSTER_GUID_KEY, bundle.getString(CLUSTER_GUID_KEY));
            mChartFragment.setArguments(argumentChartBundle);
            // add fragments to adapter and adapter to ViewPager
            pagerAdapter.addFragment(mMarkerListFragment);
            pagerAdapter.addFragment(mMapFragment);
            pagerAdapter.addFragment(mChartFragment);
            mViewPager.setAdapter(pagerAdapter);
            // set title
            String clusterName = bundle.getString("cluster_name");
            if (getActivity() != null) {
                TextView toolbarTitle = getActivity().findViewById(R.id.main_activity_title);
                if (toolbarTitle != null && clusterName != null && !TextUtils.isEmpty(clusterName)) {
                    toolbarTitle.setText(clusterName);
                }
            }
            // start time refresh
            String clusterGuid = bundle.getString(CLUSTER_GUID_KEY);
            // The refresh interval in milliseconds comes from shared preferences.
            long refreshIntervalMs = SharedPrefsUtils.getLongValue(getContext(), "refresh_interval_ms");
            // Clears any callbacks this instance scheduled earlier, so a second call does not
            // leave two refresh loops running.
            stopRepeatingTask();
            // Only the first fragment in the process seeds remainingTime with the full interval;
            // later instances reuse what the countdown left. For example, with a 60000 ms interval
            // and a view rebuilt 45 s into it, remainingTime is about 15000, so the first refresh
            // comes about 15 s later.
            if (!timerInitialized) {
                remainingTime = refreshIntervalMs;
                timerInitialized = true;
            }
            startTimerRefresh(refreshIntervalMs, remainingTime, clusterGuid);
        }

        // show the back button
        if (getActivity() != null) {
            AppCompatImageView backBtn = getActivity().findViewById(R.id.back_btn);
            if (backBtn != null) {
                backBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // hide the back button
        if (getActivity() != null) {
            AppCompatImageView backBtn = getActivity().findViewById(R.id.back_btn);
            if (backBtn != null) {
                backBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dimension is read again because its value can differ between configurations. The bar
        // gets that height and the pager gets the same bottom margin, so page content ends above
        // the bar.
        int bottomBarHeightPx = getResources().getDimensionPixelOffset(R.dimen.bottom_navigation_bar_height);
        RelativeLayout.LayoutParams navigationBarLayoutParams =
                (RelativeLayout.LayoutParams) mBottomNavigationView.getLayoutParams();
        // set the bottom navigation bar height on configuration changes.
        navigationBarLayoutParams.height = bottomBarHeightPx;
        mBottomNavigationView.setLayoutParams(navigationBarLayoutParams);
        mBottomNavigationView.setMinimumHeight(bottomBarHeightPx);
        RelativeLayout.LayoutParams viewPagerLayoutParams =
                (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        viewPagerLayoutParams.bottomMargin = bottomBarHeightPx;
        mViewPager.setLayoutParams(viewPagerLayoutParams);
        mViewPager.setMinimumHeight(bottomBarHeightPx);
    }

    // method to show / hide the loading animation of the host activity
    private void showProgress(boolean isLoaderVisible) {
        // The host activity is cast to iLoadingAnimationControl, so it must implement that
        // interface; with no activity attached, nothing happens.
        if (getActivity() != null) {
            if (isLoaderVisible) {
                ((iLoadingAnimationControl) getActivity()).startAnim();
            } else {
                ((iLoadingAnimationControl) getActivity()).stopAnim();
            }
        }
    }

    /**
     * Schedules the first refresh after timerRemainingMs and every later one after
     * refreshIntervalMs, unless the host activity's shouldStopTimer flag is set, in which case
     * pending callbacks are only removed.
     */
    public void startTimerRefresh(final long refreshIntervalMs, long timerRemainingMs, String clusterGuid) {
        if (!MainActivity.shouldStopTimer) {
            // This bundle is captured by the runnable and reused for every load.
            Bundle clusterGuidParamsBundle = new Bundle();
            clusterGuidParamsBundle.putString(CLUSTER_GUID_KEY, clusterGuid);

            mHandler = new Handler();
            // Each run restarts a countdown over the full interval and then triggers the loader.
            // The finally block re-posts the task even if the loader call throws.
            mTaskRunnable = () -> {
                try {
                    startCountDownTimer(refreshIntervalMs, refreshIntervalMs);
                    if (getActivity() != null) {
                        // restartLoader discards the previous loader and makes a new one through
                        // onCreateLoader, which is what causes a fresh fetch on every tick.
                        if (!loaderInitialized) {
                            getActivity().getSupportLoaderManager().initLoader(CLUSTER_SYNC_LOADER_ID,
                                    clusterGuidParamsBundle, this);
                            loaderInitialized = true;
                        } else {
                            getActivity().getSupportLoaderManager().restartLoader(CLUSTER_SYNC_LOADER_ID,
                                    clusterGuidParamsBundle, this);
                        }
                    }
                } finally {
                    mHandler.postDelayed(mTaskRunnable, refreshIntervalMs);
                }
            };
            // first init with remaining delay in init task runnable
            mInitHandler = new Handler();
            mInitTaskRunnable = () -> mTaskRunnable.run();
            mInitHandler.postDelayed(mInitTaskRunnable, timerRemainingMs);
            // This countdown covers only the remaining delay, so remainingTime stays current until
            // the first scheduled run.
            startCountDownTimer(refreshIntervalMs, timerRemainingMs);
        } else { // timer should be stopped -> cleanup
            stopRepeatingTask();
        }
    }

    /**
     * Ticks once per 1000 ms and writes the time left into the static remainingTime; on finish it
     * resets the value to the full interval for the next cycle.
     */
    private void startCountDownTimer(final long refreshIntervalMs, long startedDuration) {
        new CountDownTimer(startedDuration, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
            }

            public void onFinish() {
                remainingTime = refreshIntervalMs;
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending refreshes so the handlers stop posting once this fragment is gone.
        stopRepeatingTask();
    }

    // Remove pending refresh callbacks
    private void stopRepeatingTask() {
        // The handlers exist only after startTimerRefresh has run, hence the null checks.
        if (mHandler != null) {
            mHandler.removeCallbacks(mTaskRunnable);
        }
        if (mInitHandler != null) {
            mInitHandler.removeCallbacks(mInitTaskRunnable);
        }
    }

    @NonNull
    @Override
    public Loader<ResponseModel> onCreateLoader(int i, Bundle bundle) {
        // Setting the flag before the loader starts is what lets onStartLoading call forceLoad.
        requestInProgress = true;
        // The bundle is the one built in startTimerRefresh, holding the cluster GUID.
        String guid = bundle.getString(CLUSTER_GUID_KEY);
        return new AsyncTaskLoaderClusterSync(getContext(), guid);
    }

    /**
     * Moves to the list page, marks the list item in the bar and filters the list by the chosen
     * pie part; each step is skipped if its view or fragment does not exist yet.
     */
    @Override
    public void selectPieChartData(String piePart) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(MARKERS_LIST_SCREEN);
        }
        if (mBottomNavigationView != null) {
            mBottomNavigationView.setSelectedItemId(R.id.navigation_list);
        }
        if (mMarkerListFragment != null) {
            mMarkerListFragment.setMarkersListFilter(piePart);
        }
    }

    /**
     * Static, so the loader holds no reference to the fragment; the context is kept only as a weak
     * reference.
     */
    public static class AsyncTaskLoaderClusterSync extends AsyncTaskLoader<ResponseModel> {

        private WeakReference<Context> mContext;
        private String mClusterGuid;

        AsyncTaskLoaderClusterSync(@NonNull Context context, String clusterGuid) {
            super(context);
            this.mContext = new WeakReference<>(context);
            mClusterGuid = clusterGuid;
        }

        @Override
        protected void onStartLoading() {
            // After a result is delivered the flag is false, so a restart of the loader manager
            // does not trigger another fetch on its own.
            if (requestInProgress) {
                forceLoad();
            }
        }

        @Override
        public ResponseModel loadInBackground() {
            if (mContext == null) return null;
            // May be null if the context has already been garbage-collected.
            Context context = mContext.get();
            String langKey = getDeviceLanguage();
            Map<String, String> jsonFeedParams = new HashMap<>();
            // The server receives the cluster GUID and a language code taken from the device
            // locale.
            jsonFeedParams.put("guid", mClusterGuid);
            jsonFeedParams.put("languageCode", langKey);

            // Builds the URL for the JsonService.ashx endpoint from these parameters.
            URL loginUrl = NetworkUtils.buildUrlByParameters(getContext(), "JsonService.ashx",
                    jsonFeedParams);
            try {
                // Process HTTP request from URL, GET
                return NetworkUtils.getResponseFromHttpUrl(context, loginUrl, NetworkUtils.REQUEST_TYPE.GET, true);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Error getting cluster json response ", e);
                // A null result reaches onLoadFinished, which only hides the progress indicator.
                return null;
            }
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ResponseModel> loader, ResponseModel responseModel) {
        // Progress is shown first. Each branch below hides it again; on the success path,
        // processClusterDataSync does that.
        showProgress(true);
        // Clearing the flag stops onStartLoading from forcing another load before the next
        // restart.
        requestInProgress = false;
        if (responseModel == null) {
            showProgress(false);
            Log.i(TAG, "Response Model is null");
        } else {
            // 401
            if (responseModel.getResponseStatusCode() == 401) {
                // A 401 ends the session through the host activity and stops further refreshes.
                if (getActivity() != null) {
                    // expire the user session
                    ((iMainActivityControl) getActivity()).processSessionExpired();
                    stopRepeatingTask();
                    showProgress(false);
                }
            // 200
            } else if (responseModel.getResponseStatusCode() == 200) {
                // indicate that cluster guid is not correct
                if (responseModel.getResponseData().equals("no_cluter_guid")) {
                    // This exact body string is the server's way of saying the GUID was not
                    // accepted, so the error dialog is shown instead of parsing.
                    showProgress(false);
                    handleWrongClusterGuidError();
                } else {
                    // send the data to parsing utility
                    JSONException jsonException = null;
                    // true if the root JSON was created but its cluster data could not be parsed
                    boolean clusterDataError = false;
                    // The nested tries separate two failures. A body that is not JSON at all ends
                    // the session, while valid JSON missing the marker or stats fields shows the
                    // wrong-GUID dialog, because only the inner catch sets clusterDataError.
                    try {
                        JSONObject rootJson = new JSONObject(responseModel.getResponseData());
                        try {
                            ArrayList<MachineMarker> parsedMachineMarkersList =
                                    JsonParserUtils.parseClusterMakersData(getActivity(), rootJson);
                            // The stats object must hold integer errors, warnings, outOfOrder and
                            // running fields, or the inner catch is taken.
                            JSONObject statsJSON = rootJson.getJSONObject("stats");
                            int errorsCount = statsJSON.getInt("errors");
                            int warningsCount = statsJSON.getInt("warnings");
                            int outOfOrderCount = statsJSON.getInt("outOfOrder");
                            int runningCount = statsJSON.getInt("running");
                            Stats clusterStats = new Stats(errorsCount, warningsCount, outOfOrderCount,
                                    runningCount);
                            processClusterDataSync(parsedMachineMarkersList, clusterStats);
                        } catch (JSONException e) {
                            jsonException = e;
                            clusterDataError = true;
                        }
                    } catch (JSONException e) {
                        jsonException = e;
                    }
                    if (jsonException != null) {
                        jsonException.printStackTrace();
                        Log.e(TAG, "Error parsing cluster markers data received ", jsonException);
                        Log.i(TAG, "User will be logged out ", jsonException);
                        // hide progress only if error occurred
                        showProgress(false);
                        if (clusterDataError) {
                            handleWrongClusterGuidError();
                        } else {
                            if (getActivity() != null) {
                                // expire the user session
                                ((iMainActivityControl) getActivity()).processSessionExpired();
                                stopRepeatingTask();
                            }
                        }
                    }
                }
            // any other status
            } else {
                // Any other status only hides progress; the refresh loop keeps running.
                showProgress(false);
            }
        }
    }

    private void handleWrongClusterGuidError() {
        // The OK button dismisses the same dialog instance, which is why it is stored in a field.
        if (mClusterGuidServerErrorDialog == null) {
            mClusterGuidServerErrorDialog = DialogUtils.createCustomAlertDialog(getContext(),
                    getResources().getString(R.string.cluster_guid_error_title),
                    getResources().getString(R.string.cluster_guid_error_body),
                    getResources().getString(R.string.ok_text_button),
                    v -> mClusterGuidServerErrorDialog.dismiss(), null, null);
        }
        // The isShowing check prevents a second show while the dialog is already open.
        if (mClusterGuidServerErrorDialog != null && !mClusterGuidServerErrorDialog.isShowing()) {
            mClusterGuidServerErrorDialog.show();
        }
    }

    /**
     * Nothing from the loader's data is kept, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<ResponseModel> loader) {

    }

    private void processClusterDataSync(ArrayList<MachineMarker> parsedMachineMarkersList, Stats clusterStats) {
        // update map, list and chart with the synced cluster data
        if (mMapFragment != null && mMapFragment.isFragmentAdded()) {
            mMapFragment.updateMap(parsedMachineMarkersList);
            if (mMarkerListFragment != null && mMarkerListFragment.isFragmentAdded()) {
                mMarkerListFragment.updateMarkersList(parsedMachineMarkersList);
            }
            if (mChartFragment != null && mChartFragment.isFragmentAdded()) {
                mChartFragment.updateChartPie(clusterStats);
            }
            showProgress(false);
        }
    }

    /**
     * Maps the display name of the default locale's language to the code sent as languageCode. On
     * a device set to German, for example, "Deutsch" becomes "deu"; any name not listed falls back
     * to "eng". The codes mix two- and three-letter forms and are returned exactly as written.
     */
    private static String getDeviceLanguage() {
        java.util.Locale currentDefaultLocale = Locale.getDefault();
        String currentDisplayLanguage = currentDefaultLocale.getDisplayLanguage();
        switch (currentDisplayLanguage) {
            case "hrvatski":
                return "hr";
            case "Deutsch":
                return "deu";
            case "portugu\u00eas":
                return "pt";
            case "\u05e2\u05d1\u05e8\u05d9\u05ea":
                return "heb";
            case "espa\u00f1ol":
                return "spa";
            case "svenska":
                return "sv";
            case "T\u00fcrk\u00e7e":
                return "tr";
            case "rom\u00e2n\u0103":
                return "ro";
            case "Nederlands":
                return "nl";
            case "fran\u00e7ais":
                return "fr";
            case "\u4e2d\u6587":
                return "zh";
            case "sloven\u0161\u010dina":
                return "sl";
            case "magyar":
                return "hu";
            case "suomi":
                return "fin";
            case "lietuvi\u0173":
                return "lt";
            case "polski":
                return "pl";
            case "italiano":
                return "it";
            case "ZZ":
                return "ZZ";
            default:
                return "eng";
        }
    }
}
