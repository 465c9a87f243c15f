package com.renvavik.citylinemobile.activities.clusters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.bottom_menu_fragment.BottomMenuFragment;
import com.renvavik.citylinemobile.activities.iLoadingAnimationControl;
import com.renvavik.citylinemobile.activities.iMainActivityControl;
import com.renvavik.citylinemobile.adapters.ClusterAdapterRv;
import com.renvavik.citylinemobile.models.Cluster;
import com.renvavik.citylinemobile.models.MachineMarker;
import com.renvavik.citylinemobile.models.ResponseModel;
import com.renvavik.citylinemobile.models.Stats;
import com.renvavik.citylinemobile.utils.DialogUtils;
import com.renvavik.citylinemobile.utils.JsonParserUtils;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is main application screen. It is Fragment that represents list of all clusters a user has access to.
 * User has to select one of the clusters in list.
 * If there is only one cluster made available to user app will go through cluster selection screen automatically
 */
public class ClusterFragment extends Fragment implements ClusterAdapterRv.ClusterAdapterOnClickHandler,
        LoaderManager.LoaderCallbacks<ResponseModel> {

    /**
     * The same id is used for initLoader and restartLoader, so a new selection replaces the
     * running request instead of starting a second loader.
     */
    private static final int CLUSTER_LOADER_ID = 1;
    private static final String IN_PROGRESS_CLUSTER_GUID_KEY = "selected_cluster_guid";
    private static final String IN_PROGRESS_CLUSTER_NAME_KEY = "selected_cluster_name";
    public static final String CLUSTER_GUID_LIST_KEY = "clusterGuidList";
    public static final String CLUSTER_GUID_SHARED_PREFS_KEY = "clusterSharedPrefs";
    public static final String MARKERS_KEY = "markers";
    public static final String STATS_KEY = "stats";
    public static final String CLUSTER_NAME_KEY = "cluster_name";
    public static final String CLUSTER_GUID_KEY = "cluster_guid";
    public static final String MACHINE_SERIAL_NUMBER_KEY = "machine_serial_number";
    /**
     * Static, so it outlives fragment instances; it is set to true each time this view is created.
     */
    public static boolean clustersFragmentLastView = false;
    private AlertDialog mServerErrorDialog;
    private AlertDialog mClusterGuidServerErrorDialog;
    private String mSelectedClusterGuid;
    private String mSelectedClusterName;
    private static final String TAG = ClusterFragment.class.getSimpleName();
    /**
     * Static so it survives recreation on rotation; onCreateView uses it to tell that a request
     * was still running. onStartLoading only loads while it is true.
     */
    private static boolean requestInProgress = false;
    /**
     * Static, so after the first selection every later onClick, even in a recreated fragment, goes
     * through restartLoader.
     */
    private static boolean loaderInitialized = false;
    private String mPushMachineSerialNumber;

    /**
     * Method is called at fragment creation
     * @param savedInstanceState Saved instance of fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        /* If fragment is created because of push notification it will have arguments 'serial_number'
        and 'mandator_id' inside it holding machine's serial number and cluster guid */
        if (bundle != null){
            String machineSerialNumber = bundle.getString("serial_number");
            String mandatorGuid = bundle.getString("mandator_id");
            // Both values must be present to treat this as a push launch; clearing the flag lets
            // onCreateView select the push cluster again.
            if (machineSerialNumber != null && mandatorGuid != null){
                /* serial_number will always have bigger importance then already selected cluster so
                * it is important to allow next screen (BottomMenuFragment) to parse machine data
                * if there is one */
                BottomMenuFragment.clusterAlreadySelected = false;
            }
        }
    }

    /**
     * This method initializes view, configures cluster adapter and recycler view and eventually
     * cluster loader
     * @param inflater Set by default
     * @param container Set by default
     * @param savedInstanceState Saved instance of fragment
     * @return Fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clusters, container, false);
        clustersFragmentLastView = true;

        // Toolbar title of the activity, reset to the app name below
        TextView toolbarText = null;

        RecyclerView clustersRecyclerView = rootView.findViewById(R.id.clusters_rv);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext());
        clustersRecyclerView.setLayoutManager(layoutManager);
        clustersRecyclerView.setHasFixedSize(true);

        ClusterAdapterRv mClusterAdapter =
                new ClusterAdapterRv(this, getContext());
        clustersRecyclerView.setAdapter(mClusterAdapter);
        String clustersData = "";
        String mandatorGuid = "";
        ArrayList<Cluster> clusters;

        Bundle bundle = getArguments();
        if (bundle != null){
            // Clusters list passed as Json string through Bundle
            clustersData = bundle.getString("clusters_list");
            // Some of the time optional push notification data is sent
            mandatorGuid = bundle.getString("mandator_id");
            // Optional machine serial number
            mPushMachineSerialNumber = bundle.getString("serial_number");

            // Falls back to the stored list when the bundle has no list or an empty string.
            if (clustersData == null || clustersData.equals("")){
                // Some of the time no data comes with Bundle
                clustersData = SharedPrefsUtils.getStringValue(getContext(), "clusters");
            }

        } else { // Bundle doesn't exist so data will be extracted from SharedPreferences
            clustersData = SharedPrefsUtils.getStringValue(getContext(), "clusters");
        }

        // Gson builds a List field as an ArrayList by default, so the cast holds. A null or empty
        // string yields null, which the selection block below guards against.
        clusters = (ArrayList<Cluster>) new Gson().fromJson(clustersData, new TypeToken<List<Cluster>>(){}.getType());
        mClusterAdapter.setClusterData(clusters);

        // Recover loader if it was switched off when device was rotating
        if (savedInstanceState != null && requestInProgress && getActivity() != null) {
            showProgress(getActivity(), true);
            // Create loader arguments same as it is done in onClick()
            Bundle args = new Bundle();
            args.putString(CLUSTER_GUID_KEY, savedInstanceState.getString(IN_PROGRESS_CLUSTER_GUID_KEY));
            getActivity().getSupportLoaderManager().initLoader(CLUSTER_LOADER_ID, args, this);
        }

        if (getActivity() != null) {
            toolbarText = getActivity().findViewById(R.id.main_activity_title);
            if (toolbarText != null) {
                toolbarText.setText(getString(R.string.app_name));
            }
        }

        /*
         * If there is only one cluster available in cluster list then it will be selected
         * automatically, otherwise user has choice to manually select one of the available clusters or
         * select one of them through optional push notification data bundle
         */
        if (!BottomMenuFragment.clusterAlreadySelected && clusters != null) {
            // A single cluster is opened straight away, ignoring any push guid.
            if (clusters.size() == 1){
                onClick(clusters.get(0));
            } else if (mandatorGuid != null && !mandatorGuid.equals("")){
                // The push guid is only used when there is more than one cluster; an empty list
                // selects nothing.
                if (clusters.size() > 1){
                    BottomMenuFragment.clusterAlreadySelected = false;
                    Cluster pushCluster = getClusterByGuid(mandatorGuid, clusters);
                    if (pushCluster != null)
                        onClick(pushCluster);
                    else {
                        // Cluster from push data can't be found in available 'clusters', so the
                        // machine serial number is dropped
                        mPushMachineSerialNumber = null;
                    }
                }
            }
        }

        // The serial number must not travel on to BottomMenuFragment when no cluster is being
        // selected here.
        if (BottomMenuFragment.clusterAlreadySelected)
            // If there is already selected cluster which means that cluster will not be initiated
            // So serialNumber is already used in that flow because clusterFragment is not needed
            mPushMachineSerialNumber = null;

        return rootView;
    }

    /**
     * Finds cluster in all available clusters by its Guid
     * @param guid = Cluster Guid
     * @param clusters All available clusters
     * @return Found cluster or null if cluster is not found
     */
    private Cluster getClusterByGuid(String guid, ArrayList<Cluster> clusters){
        Cluster searchedCluster = null;
        for (int i=0; i<clusters.size(); i++){
            // First match wins; every cluster must have a non-null guid, or this call throws.
            if (clusters.get(i).getGuid().equals(guid)){
                searchedCluster = clusters.get(i);
                break;
            }
        }
        return searchedCluster;
    }

    /**
     * This method is called when device is rotated to save current state, It will allow to properly
     * restart loader interrupted by rotation
     * @param outState Current state upon rotation
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null when no cluster was clicked yet; the restore path then passes a null guid to the
        // loader.
        outState.putString(IN_PROGRESS_CLUSTER_GUID_KEY, mSelectedClusterGuid);
        outState.putString(IN_PROGRESS_CLUSTER_NAME_KEY, mSelectedClusterName);
    }

    /**
     * This  method will be triggered every time on of the clusters from list is pressed.
     * It will start AsyncTaskLoader which will try to fetch cluster markers data from center
     *
     * @param selectedCluster Selected cluster
     */
    @Override
    public void onClick(Cluster selectedCluster) {

        mSelectedClusterGuid = selectedCluster.getGuid();
        mSelectedClusterName = selectedCluster.getName();

        showProgress(getActivity(), true);
        Bundle args = new Bundle();
        args.putString(CLUSTER_GUID_KEY, mSelectedClusterGuid);

        // Each new cluster must be entered to shared prefs
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit().putString("GUID", mSelectedClusterGuid).apply();

        if (getActivity() != null) {
            // initLoader would hand back the existing loader with its old arguments, so any later
            // selection must restart it to send the new guid.
            if (!loaderInitialized) {
                getActivity().getSupportLoaderManager().initLoader(CLUSTER_LOADER_ID, args, this);
                loaderInitialized = true;
            } else {
                getActivity().getSupportLoaderManager().restartLoader(CLUSTER_LOADER_ID, args, this);
            }
        }
    }

    /**
     * Toggles on and off animation which appears when async thread runs in background
     * @param show Whether to show progress animation
     * @param activity Activity on which animation should appear
     */
    private static void showProgress(Activity activity, boolean show) {
        if (activity != null) {
            if (show) {
                ((iLoadingAnimationControl) activity).startAnim();
            } else {
                ((iLoadingAnimationControl) activity).stopAnim();
            }
        }
    }

    /**
     * This method is part of LoaderManager.LoaderCallbacks. It just creates new instance of
     * AsyncTaskLoaderCluster which will be responsible for fetching data from server in background
     * @param id Loader ID
     * @param args Arguments needed to initialize async loader instance
     * @return Instance of AsyncTaskLoaderCluster
     */
    @Override
    public Loader<ResponseModel> onCreateLoader(int id, Bundle args) {
        showProgress(getActivity(), true);
        // Must be set before the loader starts, since onStartLoading does nothing while this is
        // false.
        requestInProgress = true;
        String mClusterGuid = args.getString(CLUSTER_GUID_KEY);
        return new AsyncTaskLoaderCluster(getActivity(), getContext(), mClusterGuid);
    }

    /**
     * This method is called when network request is finished
     * @param loader AsyncTaskLoaderCluster loader
     * @param data ResponseModel object containing all data info and cluster data json string from server
     */
    @Override
    public void onLoadFinished(Loader<ResponseModel> loader, ResponseModel data) {
        requestInProgress = false;
        if (data != null) {
            // 401 means the session expired. The progress animation is still stopped by
            // deliverResult one second after delivery.
            if (data.getResponseStatusCode() == 401) {
                if (getActivity() != null) {
                    ((iMainActivityControl) getActivity()).processSessionExpired();
                }

            } else if (data.getResponseStatusCode() == 200) {
                // The server reports an unknown guid as this plain string inside a 200 response,
                // so it is checked before any JSON parsing.
                if (data.getResponseData().equals("no_cluter_guid")) {
                    handleWrongClusterGuidError();
                } else {
                    /* If response can't be read as Json at all the user is logged out, otherwise
                    * the server sent Json in an unexpected form and error dialog is shown */
                    boolean serverReadable = false;
                    try {
                        JSONObject jsonObject = new JSONObject(data.getResponseData());
                        Log.d(TAG, jsonObject.toString());
                        serverReadable = true;
                        ArrayList<MachineMarker> markers = JsonParserUtils.parseClusterMakersData(
                                getContext(), jsonObject);
                        // All four counts are required; any missing key throws JSONException and
                        // ends in the error dialog.
                        JSONObject statsJsonObject = jsonObject.getJSONObject("stats");
                        int errors = statsJsonObject.getInt("errors");
                        int warnings = statsJsonObject.getInt("warnings");
                        int outOfOrder = statsJsonObject.getInt("outOfOrder");
                        int running = statsJsonObject.getInt("running");
                        // Packed stats
                        Stats stats = new Stats(errors, warnings, outOfOrder, running);
                        processSuccessRequest(markers, stats);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        Log.e(TAG, "Error parsing cluster markers data received ", jsonException);
                        Log.i(TAG, "User will be logged out ", jsonException);

                        if (serverReadable) {
                            handleRequestServerError();
                        } else {
                            // User will be logged out
                            if (getActivity() != null) {
                                ((iMainActivityControl) getActivity()).processSessionExpired();
                            }
                        }
                    }
                }
                showProgress(getActivity(), false);
            } else {
                // Some kind of network or server error
                handleRequestServerError();
                showProgress(getActivity(), false);
            }
        } else {
            Log.i(TAG, "Response Model is null");
            showProgress(getActivity(), false);
            handleRequestServerError();
        }
    }

    /**
     * Creates, initializes and shows server error dialog if it isn't already showing.
     * It is shown when the cluster markers request fails or its response can't be processed
     */
    private void handleRequestServerError() {
        // Built once and reused. The isShowing check keeps repeated failures from stacking
        // dialogs.
        if (mServerErrorDialog == null) {
            String title = getResources().getString(R.string.server_error_title);
            String body = getResources().getString(R.string.server_error_body);
            String positiveBtnText = getResources().getString(R.string.ok_text_button);
            mServerErrorDialog = DialogUtils.createCustomAlertDialog(getContext(), title, body, positiveBtnText,
                    v -> mServerErrorDialog.dismiss(), null, null);
        }

        if (mServerErrorDialog != null && !mServerErrorDialog.isShowing()) {
            mServerErrorDialog.show();
        }
    }

    /**
     * This method will be called in situation when server responds that selected cluster guid
     * is unknown
     */
    private void handleWrongClusterGuidError() {
        if (mClusterGuidServerErrorDialog == null) {
            String title = getResources().getString(R.string.cluster_guid_error_title);
            String body = getResources().getString(R.string.cluster_guid_error_body);
            String positiveBtnText = getResources().getString(R.string.ok_text_button);
            mClusterGuidServerErrorDialog = DialogUtils.createCustomAlertDialog(getContext(),
                    title, body, positiveBtnText, v -> mClusterGuidServerErrorDialog.dismiss(),
                    null, null);
        }

        if (mClusterGuidServerErrorDialog != null && !mClusterGuidServerErrorDialog.isShowing()) {
            mClusterGuidServerErrorDialog.show();
        }
    }

    /**
     * Nothing needs to be released when the loader is reset
     * @param loader AsyncTaskLoaderCluster instance
     */
    @Override
    public void onLoaderReset(Loader<ResponseModel> loader) {
    }

    /**
     * This method will be called when cluster markers data was successfully fetched from server and
     * user will be transferred to main flow.
     * @param markers = ArrayList of MachineMarker objects
     * @param stats = Stats object containing how much machines are out of order, how much have errors etc.
     */
    private void processSuccessRequest(ArrayList<MachineMarker> markers, Stats stats) {
        // Markers go through SharedPreferences under "markers_data", not through the bundle; only
        // stats, guid, name and serial number are passed as arguments.
        SharedPrefsUtils.setStringValue(getContext(), "markers_data", new Gson().toJson(markers));

        BottomMenuFragment fragment = new BottomMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putString(STATS_KEY, new Gson().toJson(stats));
        bundle.putString(CLUSTER_GUID_KEY, mSelectedClusterGuid);
        bundle.putString(CLUSTER_NAME_KEY, mSelectedClusterName);
        // May be null when there was no push data or it was already used.
        bundle.putSerializable(MACHINE_SERIAL_NUMBER_KEY, mPushMachineSerialNumber);
        fragment.setArguments(bundle);

        // Retrieve Set<String> containing all cluster Guids with rights to cluster markers
        SharedPreferences clusterSharedPrefs = getActivity().getSharedPreferences(CLUSTER_GUID_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        Set<String> guidSet = clusterSharedPrefs.getStringSet(CLUSTER_GUID_LIST_KEY, null);
        List<String> guidList = new ArrayList<>(guidSet);
        // True only when the selected guid is in the stored set of guids with rights to cluster
        // markers.
        SharedPrefsUtils.setBooleanValue(getContext(), "rights_to_cluster_markers",
                guidList.contains(mSelectedClusterGuid));

        if (getActivity() != null) {
            // The four animations are enter, exit, pop enter and pop exit. The back stack entry
            // lets the back button return to this list.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.pull_in_right,
                            R.anim.push_out_left,
                            R.anim.pull_in_left,
                            R.anim.push_out_right)
                    .replace(R.id.main_screen_view_content, fragment)
                    .addToBackStack("BOTTOM_MENU_FRAGMENT")
                    .commit();
        }
    }

    /**
     * Determines what language user prefers and sends it inside parameters list to server.
     * @return language code string
     */
    private static String getDeviceLanguage() {
        // getDisplayLanguage names the language in the device's own language, for example
        // "Deutsch" on a German device, which maps to "deu". Matching is exact and case-sensitive,
        // and the codes mix two and three letters; they are sent as they are.
        String deviceLanguage = Locale.getDefault().getDisplayLanguage();
        String lang;
        switch (deviceLanguage) {
            case "Deutsch":
                lang = "deu";
                break;
            case "italiano":
                lang = "it";
                break;
            case "română":
                lang = "ro";
                break;
            case "français":
                lang = "fr";
                break;
            case "magyar":
                lang = "hu";
                break;
            case "\u05e2\u05d1\u05e8\u05d9\u05ea":
                lang = "heb";
                break;
            case "hrvatski":
                lang = "hr";
                break;
            case "Türkçe":
                lang = "tr";
                break;
            case "slovenščina":
                lang = "sl";
                break;
            case "português":
                lang = "pt";
                break;
            case "suomi":
                lang = "fin";
                break;
            case "Nederlands":
                lang = "nl";
                break;
            case "español":
                lang = "spa";
                break;
            case "svenska":
                lang = "sv";
                break;
            case "中文":
                lang = "zh";
                break;
            case "lietuvių":
                lang = "lt";
                break;
            case "ZZ":
                lang = "ZZ";
                break;
            case "polski":
                lang = "pl";
                break;
            default: // If language is some other then supported then english will be default language
                lang = "eng";
        }
        return lang;
    }

    /**
     * This class is responsible for making network request and supplying back relevant data
     * in onLoadFinished method
     */
    public static class AsyncTaskLoaderCluster extends AsyncTaskLoader<ResponseModel> {

        /**
         * Weak references keep a loader that outlives a rotated activity from holding on to it.
         */
        private WeakReference<Activity> mActivity;
        private WeakReference<Context> mContext;
        private ResponseModel mJsonClusterResponse = null;
        private String mClusterGuid;

        /**
         * Constructor for cluster async loader. User clicks one of the clusters in list which provides click
         * method with appropriate cluster guid which will be used for request
         * @param activity Activity from where loader was created
         * @param context Fragment context
         * @param clusterGuid Cluster guid used for server request
         */
        AsyncTaskLoaderCluster(Activity activity,
                               Context context,
                               String clusterGuid) {
            super(context);
            mActivity = new WeakReference<>(activity);
            mContext = new WeakReference<>(context);
            mClusterGuid = clusterGuid;
        }

        /**
         * While a request is in progress delivers cached response or starts network request in background
         */
        protected void onStartLoading() {
            // The cached response is redelivered when the loader restarts, avoiding a second
            // network call. Once onLoadFinished has cleared the flag, starting again delivers
            // nothing.
            if (requestInProgress){
                if (mJsonClusterResponse != null) {
                    deliverResult(mJsonClusterResponse);
                } else {
                    forceLoad();
                }
            }
        }

        /**
         * This method does all the work of making network request
         */
        @Override
        public ResponseModel loadInBackground() {

            if (mContext != null) {
                Context context = mContext.get();

                // getContext() below is the loader's own context; the weakly held one may already
                // be cleared and be null when passed to the request.
                String clusterGuid = mClusterGuid;
                String languageCode = getDeviceLanguage();

                Map<String, String> parameters = new HashMap<>();
                parameters.put("guid", clusterGuid);
                parameters.put("languageCode", languageCode);

                URL clusterRequestUrl = NetworkUtils.buildUrlByParameters(getContext(),"JsonService.ashx", parameters);
                try {
                    return NetworkUtils.getResponseFromHttpUrl(context, clusterRequestUrl, NetworkUtils.REQUEST_TYPE.GET, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error getting cluster json response ", e);
                    // A null result makes onLoadFinished show the server error dialog.
                    return null;
                }
            } else
                return null;
        }

        /**
         * This method is called when trying to send some data back to fragment
         * @param data ResponseModel object containing all data info and cluster data json string from server
         */
        public void deliverResult(ResponseModel data) {
            // Cached so onStartLoading can redeliver without a new request.
            mJsonClusterResponse = data;
            // Handler() binds to the looper of the thread calling deliverResult. The animation
            // stops one second after every delivery, whatever the result was.
            new Handler().postDelayed(() -> showProgress(mActivity.get(), false), 1000);
            super.deliverResult(data);
        }
    }
}
