package com.renvavik.citylinemobile.activities.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.activities.SplashScreenActivity;
import com.renvavik.citylinemobile.activities.bottom_menu_fragment.BottomMenuFragment;
import com.renvavik.citylinemobile.activities.iLoadingAnimationControl;
import com.renvavik.citylinemobile.models.Cluster;
import com.renvavik.citylinemobile.models.ResponseModel;
import com.renvavik.citylinemobile.utils.DialogUtils;
import com.renvavik.citylinemobile.utils.FingerprintHandler;
import com.renvavik.citylinemobile.utils.JsonParserUtils;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements LoaderManager.LoaderCallbacks<ResponseModel>,
        iLoginFragmentCallback {

    //Application Mode, the same as the App Name
    private static final String APP_MODE = "Cityline";
    //Version Code of the App
    private static final int APP_VERSION = 760;

    //Textfields for Username & Password
    private EditText usernameEditText;
    private EditText passwordEditText;
    //Machine serial number passed in the fragment arguments
    private String mMachineSerialNumber;
    //Cluster selected before the login
    private String mSelectedClusterGuid;

    //Dialog that informs the user that another session is already running
    private AlertDialog mOpenSessionDialog;
    private static final String TERMINATE_SESSION_KEY = "terminatePreviousSessions";
    private static boolean terminateSession = false;

    //Dialog for wrong credentials
    private AlertDialog mWrongCredentialsDialog;
    //Dialog for server error
    private AlertDialog mServerErrorDialog;

    public static final String CLUSTERS_LIST_KEY = "clusters_list";
    public static final String CLUSTER_GUID_LIST_KEY = "clusterGuidList";
    public static final String CLUSTER_GUID_SHARED_PREFS_KEY = "clusterSharedPrefs";

    //Whether a login request is currently running
    private static boolean loginInProgress = false;
    private static boolean loaderInitiated = false;

    //Key for username in bundle
    private static final String USERNAME_KEY = "username";
    //Key for password in bundle
    private static final String PASSWORD_KEY = "password";

    //KEY used for generating fingerprint key in keystore
    private static final String FINGERPRINT_KEY_NAME = "FINGERPRINT_PETROLINE_KEY";
    private KeyStore keyStore;
    private Cipher cipher;
    //Dialog used to ask to enable/disable fingerprint authorization after login
    private AlertDialog askFingerprintAuthDialog;
    //Dialog used to  inform user that there is no fingerprint registered
    private AlertDialog noRegFingerprintAuthDialog;
    //Object used to check fingerprint authentication
    private FingerprintHandler fingerprintHandler;
    //Compatibility class used to check fingerprint support on all android platforms
    private FingerprintManagerCompat fingerprintManager;
    //Dialog that informs the user that fingerprint auth is available
    private AlertDialog fingerprintNotifierDialog;
    //Boolean to know if this login is for a new user or for one that was previously used
    private boolean isNewUser;
    //TAG for Debug purpose
    private static final String TAG = LoginFragment.class.getSimpleName();

    //Loader id
    private static final int LOGIN_LOADER_ID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeFingerprintAuthentication();

        if (savedInstanceState == null) {
            displayFingerprintNotifier();
            isNewUser = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        SharedPrefsUtils.removeValueByKey(getContext(), "authentication_cookie");

        //Retrieve the textfields for Username & Password
        usernameEditText = rootView.findViewById(R.id.username_text_field);
        passwordEditText = rootView.findViewById(R.id.password_text_field);

        //Initialize the button for login
        final Button signInButton = rootView.findViewById(R.id.login_button);
        signInButton.setOnClickListener(v -> {
            closeKeyboard();
            attemptLogin();
        });

        Bundle arguments = getArguments();
        if (arguments != null) {
            mSelectedClusterGuid = arguments.getString("mandator_id");
            mMachineSerialNumber = arguments.getString("serial_number");

            if (mSelectedClusterGuid != null && mMachineSerialNumber != null)
                MainActivity.userPreviouslyLoggedIn = false;
        }

        if (savedInstanceState != null) {

            //Set the username and Password from Bundle
            usernameEditText.setText(savedInstanceState.getString(USERNAME_KEY));
            passwordEditText.setText(savedInstanceState.getString(PASSWORD_KEY));

            if (loginInProgress && getActivity() != null) {

                //Show progress animation
                showProgress(getActivity(), true);

                Bundle loaderBundle = new Bundle();
                loaderBundle.putString(USERNAME_KEY, savedInstanceState.getString(USERNAME_KEY));
                loaderBundle.putString(PASSWORD_KEY, savedInstanceState.getString(PASSWORD_KEY));
                loaderBundle.putBoolean(TERMINATE_SESSION_KEY, terminateSession);

                //Reconnect to the login loader that is already running
                getActivity().getSupportLoaderManager().initLoader(LOGIN_LOADER_ID, loaderBundle, this);
            }
        } else {

            //If auto login flag is set in shared preferences and username & password has been previously entered, auto login with them
            if (SharedPrefsUtils.getBooleanValue(getContext(), "auto_login_flag") &&
                    !SharedPrefsUtils.getStringValue(getContext(), "username_data").isEmpty() &&
                    !SharedPrefsUtils.getStringValue(getContext(), "hash_password_data").isEmpty()) {

                //Show saved credentials
                usernameEditText.setText(SharedPrefsUtils.getStringValue(getContext(), "username_data"));
                passwordEditText.setText(SharedPrefsUtils.getStringValue(getContext(), "hash_password_data"));

                //Check if application has just been opened and auto login user
                if (!MainActivity.userPreviouslyLoggedIn) {
                    attemptLogin();
                }

            } else {
                //Initially, empty both the usernameEditText and passwordEditText fields
                usernameEditText.setText("");
                passwordEditText.setText("");
            }
        }

        return rootView;
    }

    private void displayFingerprintNotifier() {

        if (checkFingerprintAvailability() && !isAutoLoginSet()) {

            boolean fingerprintAuthChecked = SharedPrefsUtils.getBooleanValue(getContext(), "fingerprint_authorization_checked");
            boolean fingerprintEnabled = SharedPrefsUtils.getBooleanValue(getContext(), "fingerprint_auth_enabled");

            //Inform the user that fingerprint authentication is enabled
            if (fingerprintAuthChecked && fingerprintEnabled) {

                fingerprintNotifierDialog = DialogUtils.createCustomAlertDialog(getActivity(),
                        getResources().getString(R.string.fingerprint_notifier_title),
                        getResources().getString(R.string.fingerprint_notifier_message),
                        getResources().getString(R.string.ok_text_button),
                        v -> fingerprintNotifierDialog.dismiss(),
                        null,
                        null);

                fingerprintNotifierDialog.show();
            }
        }
    }


    private void initializeFingerprintAuthentication() {

        boolean fingerprintAvailability = checkFingerprintAvailability();
        if (fingerprintAvailability) {
            try {
                generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (fingerprintAvailability) {
            if (initCipher()) {
                initFingerprintHandler();
            }
        }
    }

    private boolean checkFingerprintAvailability() {
        boolean isFingerprintAuthAvailable = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
            fingerprintManager = FingerprintManagerCompat.from(getActivity());

            isFingerprintAuthAvailable = fingerprintManager.isHardwareDetected()
                    && fingerprintManager.hasEnrolledFingerprints()
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED;
        }

        return isFingerprintAuthAvailable;
    }

    private void initFingerprintHandler() {
        //Initialize Fingerprint Authentication HANDLER only if the device has fingerprint
        //available and it's already checked in Settings (shared preferences)
        boolean fingerprintAuthChecked = SharedPrefsUtils.getBooleanValue(getContext(), "fingerprint_authorization_checked");
        boolean fingerprintEnabled = SharedPrefsUtils.getBooleanValue(getContext(), "fingerprint_auth_enabled");

        if (fingerprintAuthChecked && fingerprintEnabled) {

            final FingerprintManagerCompat.CryptoObject cryptoObject =
                    new FingerprintManagerCompat.CryptoObject(cipher);

            // onCreate and onStart both get here; the listener started first is stopped.
            if (fingerprintHandler != null) {
                fingerprintHandler.stopListeningAuthentication();
            }
            fingerprintHandler = new FingerprintHandler(getContext(), this);
            fingerprintHandler.startAuth(fingerprintManager, cryptoObject);
        }
    }

    private void generateKey() {
        try {

            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            keyStore.load(null);

            KeyGenParameterSpec keyGenParameterSpec =
                    new KeyGenParameterSpec.Builder(FINGERPRINT_KEY_NAME,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build();

            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();

        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException |
                InvalidAlgorithmParameterException | CertificateException | IOException e) {
            e.printStackTrace();
        }

    }

    public boolean initCipher() {

        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            keyStore.load(null);

            // Returns the stored key with this alias, or null
            SecretKey key = (SecretKey) keyStore.getKey(FINGERPRINT_KEY_NAME, null);

            //Initialize the cipher with the key created by keyGenerator
            cipher.init(Cipher.ENCRYPT_MODE, key);

            //Return true if all steps implemented above are executed successfully
            return true;

        } catch (NoSuchPaddingException | NoSuchAlgorithmException |
                InvalidKeyException | KeyStoreException | CertificateException | UnrecoverableKeyException | IOException e) {

            return false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        //Reset the cluster selection flag
        BottomMenuFragment.clusterAlreadySelected = false;

        //If auto login flag is set in shared preferences and username & password has been previously entered, show them
        if (SharedPrefsUtils.getBooleanValue(getContext(), "auto_login_flag") &&
                !SharedPrefsUtils.getStringValue(getContext(), "username_data").isEmpty() &&
                !SharedPrefsUtils.getStringValue(getContext(), "hash_password_data").isEmpty()) {

            //Show saved credentials
            usernameEditText.setText(SharedPrefsUtils.getStringValue(getContext(), "username_data"));
            passwordEditText.setText(SharedPrefsUtils.getStringValue(getContext(), "hash_password_data"));

        }

        //Reset the preselected machine and cluster after a logout
        if (MainActivity.userPreviouslyLoggedOut) {
            mMachineSerialNumber = null;
            mSelectedClusterGuid = null;
            MainActivity.userPreviouslyLoggedOut = false;
        }

        if (SplashScreenActivity.userPreviouslyLoggedOut) {
            mMachineSerialNumber = null;
            mSelectedClusterGuid = null;

            SplashScreenActivity.userPreviouslyLoggedOut = false;
        }

        //Initialize Fingerprint Authentication HANDLER only if the device has fingerprint
        //available and it's already checked in Settings (shared preferences)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isAutoLoginSet()) {
            initFingerprintHandler();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        //Empty both the usernameEditText and passwordEditText fields
        if (usernameEditText != null) {
            usernameEditText.setText("");
        }
        if (passwordEditText != null) {
            passwordEditText.setText("");
        }

        if (fingerprintHandler != null) {
            fingerprintHandler.stopListeningAuthentication();
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        //Reset errors
        usernameEditText.setError(null);
        passwordEditText.setError(null);

        //Retrieve the username and password values
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        View focusView = null;
        boolean cancel = false;

        //Check for a valid password
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.error_field_required));
            focusView = passwordEditText;
            cancel = true;
        }

        //Check for a valid username
        if (TextUtils.isEmpty(username)) {
            usernameEditText.setError(getString(R.string.error_field_required));
            focusView = usernameEditText;
            cancel = true;
        }

        if (cancel) {
            //There was an error; don't attempt login and focus the first
            //form field with an error.
            focusView.requestFocus();
        } else {

            //Show progress animation
            showProgress(getActivity(), true);

            Bundle loaderBundle = new Bundle();
            loaderBundle.putString(USERNAME_KEY, username);
            loaderBundle.putString(PASSWORD_KEY, password);
            loaderBundle.putBoolean(TERMINATE_SESSION_KEY, false);

            terminateSession = false;

            if (getActivity() != null) {

                if (!loaderInitiated) {

                    //Create a new loader for the given loader ID to perform the login process, passing in a loader callback and loader bundle
                    getActivity().getSupportLoaderManager().initLoader(LOGIN_LOADER_ID, loaderBundle, this);
                    loaderInitiated = true;

                } else {
                    //Restart the loader for every further login attempt
                    getActivity().getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, loaderBundle, this);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(USERNAME_KEY, usernameEditText.getText().toString());
        outState.putString(PASSWORD_KEY, passwordEditText.getText().toString());
        outState.putBoolean(TERMINATE_SESSION_KEY, terminateSession);
    }

    private void closeKeyboard() {

        if (getActivity() != null) {

            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    private void askFingerprintAuthentication(ArrayList<Cluster> clusterArrayList, boolean forceAsk) {

        //Prevent Fingerprint enabling if auto login flag is set
        if (isAutoLoginSet()) {
            handleSuccessfulLogin(clusterArrayList);
            return;
        }

        if (checkFingerprintAvailability()) {

            //Ask only if the user has not answered yet, or when forced
            boolean fingerprintAuthChecked = SharedPrefsUtils.getBooleanValue(getContext(), "fingerprint_authorization_checked");

            if (!fingerprintAuthChecked || forceAsk) {

                if (forceAsk) { //For isNewUser = true

                    SharedPrefsUtils.removeValueByKey(getContext(), "fingerprint_authorization_checked");
                    SharedPrefsUtils.removeValueByKey(getContext(), "fingerprint_auth_enabled");
                }

                askFingerprintAuthDialog = DialogUtils.createCustomAlertDialog(getActivity(),
                        getResources().getString(R.string.ask_fingerprint_auth_title),
                        getResources().getString(R.string.ask_fingerprint_auth_message),
                        getResources().getString(R.string.yes_text),
                        v -> {
                            askFingerprintAuthDialog.dismiss();
                            processFingerprintEnabling(clusterArrayList);
                        },
                        getResources().getString(R.string.no_text),
                        v -> {
                            askFingerprintAuthDialog.dismiss();
                            SharedPrefsUtils.setBooleanValue(getContext(), "fingerprint_auth_enabled", false);
                            SharedPrefsUtils.setBooleanValue(getContext(), "fingerprint_authorization_checked", true);

                           handleSuccessfulLogin(clusterArrayList);
                        });

                askFingerprintAuthDialog.show();

            } else {
                //Launch ready activity
                handleSuccessfulLogin(clusterArrayList);
            }

        } else {
            //Launch ready activity
            handleSuccessfulLogin(clusterArrayList);
        }
    }

    private void processFingerprintEnabling(ArrayList<Cluster> clusterArrayList) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (fingerprintManager != null && getActivity() != null) {

                KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);

                if (!fingerprintManager.hasEnrolledFingerprints() ||
                        (keyguardManager != null && !keyguardManager.isKeyguardSecure())) {

                    noRegFingerprintAuthDialog =
                            DialogUtils.createCustomAlertDialog(getActivity(),
                                    getResources().getString(R.string.no_registered_fingerprint_title),
                                    getResources().getString(R.string.no_registered_fingerprint_message),
                                    getResources().getString(R.string.action_settings),
                                    v -> {
                                        noRegFingerprintAuthDialog.dismiss();
                                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                                    },
                                    getResources().getString(R.string.cancel_text),
                                    v -> {
                                        noRegFingerprintAuthDialog.dismiss();
                                        //Launch ready activity
                                        handleSuccessfulLogin(clusterArrayList);
                                    });


                    noRegFingerprintAuthDialog.show();

                } else {

                    //Launch ready activity
                    handleSuccessfulLogin(clusterArrayList);
                    SharedPrefsUtils.setBooleanValue(getContext(), "fingerprint_auth_enabled", true);
                    SharedPrefsUtils.setBooleanValue(getContext(), "fingerprint_authorization_checked", true);
                }
            }
        }
    }

    public void handleSuccessfulLogin(ArrayList<Cluster> clusterArrayList) {

        //Dismiss all dialogs on successful login
        dismissDialogs();

        SharedPrefsUtils.setBooleanValue(getContext(), "auto_login_flag", true);

        Intent i = new Intent(getActivity(), MainActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("serial_number", mMachineSerialNumber); //put serial number into bundle
        bundle.putString("mandator_id", mSelectedClusterGuid); //put Cluster Guid into bundle
        bundle.putString(LoginFragment.CLUSTERS_LIST_KEY, new Gson().toJson(clusterArrayList));
        i.putExtras(bundle);

        startActivity(i); //start the next activity
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    public void handleFailLogin() {

        if (mWrongCredentialsDialog == null) {

            mWrongCredentialsDialog = DialogUtils.createCustomAlertDialog(getContext(),
                    getResources().getString(R.string.wrong_credentials_title),
                    getResources().getString(R.string.wrong_credentials_body),
                    getResources().getString(R.string.ok_text_button),
                    v -> mWrongCredentialsDialog.dismiss(),
                    null,
                    null);
        }

        if (mWrongCredentialsDialog != null && !mWrongCredentialsDialog.isShowing()) {
            mWrongCredentialsDialog.show();
        }

        //Clear all saved credentials in order to prevent auto login with wrong credentials
        SharedPrefsUtils.removeValueByKey(getContext(), "username_data");
        SharedPrefsUtils.removeValueByKey(getContext(), "hash_password_data");
        SharedPrefsUtils.removeValueByKey(getContext(), "fingerprint_password_key");
        SharedPrefsUtils.removeValueByKey(getContext(), "fingerprint_username_key");
    }

    public void handleServerError() {

        if (mServerErrorDialog == null) {

            mServerErrorDialog = DialogUtils.createCustomAlertDialog(getContext(),
                    getResources().getString(R.string.server_error_title),
                    getResources().getString(R.string.server_error_body),
                    getResources().getString(R.string.ok_text_button),
                    v -> mServerErrorDialog.dismiss(),
                    null,
                    null);
        }

        if (mServerErrorDialog != null && !mServerErrorDialog.isShowing()) {
            mServerErrorDialog.show();
        }
    }

    /**
     * Starts or stops the loading animation of the activity.
     */
    private static void showProgress(final Activity activity, final boolean show) {

        if (activity != null) {
            if (show) {
                ((iLoadingAnimationControl) activity).startAnim();
            } else {
                ((iLoadingAnimationControl) activity).stopAnim();
            }
        }
    }

    /*
    * Loader Callbacks
    * */

    @Override
    public Loader<ResponseModel> onCreateLoader(int i, final Bundle bundle) {

        //Start the animation
        showProgress(getActivity(), true);
        loginInProgress = true;

        //Retrieve the username and password values
        final String username = bundle.getString(USERNAME_KEY);
        final String password = bundle.getString(PASSWORD_KEY);
        final boolean terminatePrevSession = bundle.getBoolean(TERMINATE_SESSION_KEY);

        return new AsyncTaskLoaderLogin(getActivity(), getContext(), username, password, terminatePrevSession);
    }

    @Override
    public void onLoadFinished(Loader<ResponseModel> loader, ResponseModel data) {

        loginInProgress = false;

        //No response received
        if (data == null) {

            Log.i(TAG, "Response Model is null");

            //Hide the loading indicator
            showProgress(getActivity(), false);

            //Notify user that there was an error when performing login
            handleServerError();

            return;
        }

        //If response is valid
        if (data.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {

            //Handle the server's login result
            switch (data.getResponseData()) {

                case "authentication_failed":
                    //Hide the loading indicator
                    showProgress(getActivity(), false);
                    //if wrong credential.
                    handleFailLogin();
                    break;
                case "authentication_no_user":
                    //Hide the loading indicator
                    showProgress(getActivity(), false);
                    //if unknown user
                    handleFailLogin();
                    break;
                case "sessionAlreadyRunningException":
                    //if session is open
                    if (getContext() != null) {

                        if (mOpenSessionDialog == null) {

                            mOpenSessionDialog = DialogUtils.createCustomAlertDialog(getContext(),
                                    getResources().getString(R.string.session_opened_title),
                                    getResources().getString(R.string.session_opened_body),
                                    getResources().getString(R.string.session_opened_try_again),
                                    v -> {
                                        mOpenSessionDialog.dismiss();

                                        Bundle loaderBundle = new Bundle();
                                        loaderBundle.putString(USERNAME_KEY, usernameEditText.getText().toString());
                                        loaderBundle.putString(PASSWORD_KEY, passwordEditText.getText().toString());
                                        loaderBundle.putBoolean(TERMINATE_SESSION_KEY, true);

                                        terminateSession = true;

                                        if (getActivity() != null) {
                                            getActivity().getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, loaderBundle, this);
                                        }
                                    },
                                    getResources().getString(R.string.session_opened_cancel),
                                    v -> mOpenSessionDialog.dismiss());
                        }

                        if (mOpenSessionDialog != null && !mOpenSessionDialog.isShowing()) {
                            mOpenSessionDialog.show();
                        }
                    }
                    //Hide the loading indicator
                    showProgress(getActivity(), false);
                    break;
                default:

                    //If the authentication attempt was successful
                    try {
                        //Load the response into a JSON Object
                        JSONObject jsonResponse = new JSONObject(data.getResponseData());

                        if (getContext() != null) {

                            //Save First Name, Last Name, Email, Guid and Refresh Interval in Shared Preferences
                            SharedPrefsUtils.setStringValue(getContext(), "first_name", jsonResponse.getString("FirstName"));
                            SharedPrefsUtils.setStringValue(getContext(), "last_name", jsonResponse.getString("LastName"));
                            SharedPrefsUtils.setStringValue(getContext(), "email", jsonResponse.getString("Email"));
                            SharedPrefsUtils.setStringValue(getContext(), "guid", jsonResponse.getString("Guid"));//save in shared prefs
                            setDefaultsSharedPref("guid", jsonResponse.getString("Guid"), getContext());//save in default shared prefs
                            SharedPrefsUtils.setLongValue(getContext(), "refresh_interval_ms", jsonResponse.getLong("RefreshIntervallMS"));

                            //Parse clusters and derivations
                            ArrayList<Cluster> clusterArrayList = JsonParserUtils.parseClustersData(
                                    jsonResponse.getJSONArray("Clusters"));

                            //Store the cluster list as JSON
                            SharedPrefsUtils.setStringValue(getContext(),
                                    "clusters", new Gson().toJson(clusterArrayList));

                            //Parsing hierarchy of roles
                            List<String> locationGpsRoleList = createGpsRoleList(jsonResponse.getJSONArray("locationGpsRole"));

                            //Parse the cluster guids by role
                            JsonParserUtils.parseClustersGuidByRole(
                                    jsonResponse.getJSONArray("Derivations"),
                                    locationGpsRoleList);

                            //Parsing a list of clusters
                            ArrayList<String> clusterGuidList = new ArrayList<>();
                            JSONArray derivationJsonArray = jsonResponse.getJSONArray("Derivations");
                            for (int i = 0, count = derivationJsonArray.length(); i < count; i++) {
                                clusterGuidList.add(derivationJsonArray.getJSONObject(i).getString("ClusterGuid"));
                            }

                            SharedPreferences sharedPreferences =
                                    getActivity().getSharedPreferences(CLUSTER_GUID_SHARED_PREFS_KEY, Context.MODE_PRIVATE);

                            //Save the cluster guids of all derivations
                            SharedPreferences.Editor sharedPEditor = sharedPreferences.edit();
                            Set<String> set = new HashSet<>();
                            set.addAll(clusterGuidList);
                            sharedPEditor.putStringSet(CLUSTER_GUID_LIST_KEY, set);
                            sharedPEditor.commit();

                            //Parsing device node
                            if (jsonResponse.has("Device")) {

                                JSONObject deviceJSONObject = jsonResponse.getJSONObject("Device");
                                SharedPrefsUtils.setStringValue(getContext(), "device_guid", deviceJSONObject.getString("Guid"));
                                SharedPrefsUtils.setStringValue(getContext(), "device_email", deviceJSONObject.getString("Email"));
                                SharedPrefsUtils.setStringValue(getContext(), "device_token", deviceJSONObject.getString("Token"));
                                SharedPrefsUtils.setStringValue(getContext(), "device_os", deviceJSONObject.getString("OS"));
                                SharedPrefsUtils.setBooleanValue(getContext(), "device_warning_setting", !deviceJSONObject.isNull("Warning")&& deviceJSONObject.getInt("Warning") == 1);
                                SharedPrefsUtils.setBooleanValue(getContext(), "device_out_of_order_setting", !deviceJSONObject.isNull("OutOfOrder")&& deviceJSONObject.getInt("OutOfOrder") == 1);
                                SharedPrefsUtils.setBooleanValue(getContext(), "device_error_setting", !deviceJSONObject.isNull("Error")&& deviceJSONObject.getInt("Error") == 1);
                                SharedPrefsUtils.setBooleanValue(getContext(), "device_running_setting", !deviceJSONObject.isNull("Running")&& deviceJSONObject.getInt("Running") == 1);

                            }

                            String currentUserName = SharedPrefsUtils.getStringValue(getContext(), "username_data");
                            String fingerprintUserName = SharedPrefsUtils.getStringValue(getContext(), "fingerprint_username_key");
                            String fingerprintPassword = SharedPrefsUtils.getStringValue(getContext(), "fingerprint_password_key");
                            String passwordHash = jsonResponse.getString("PasswordHash");

                            /*Ask again about fingerprint authentication only if stored fingerprint
                             * credentials exist and differ from the current login credentials */
                            if (fingerprintUserName.equals("") || fingerprintPassword.equals("")
                                    || fingerprintUserName.equals(currentUserName) && fingerprintPassword.equals(passwordHash)) {
                                isNewUser = false;
                            } else {
                                isNewUser = true;
                            }

                            //Save only the user name and the password hashed ==> are mandatory for fingerprint authentication
                            SharedPrefsUtils.setStringValue(getContext(), "fingerprint_username_key", currentUserName);
                            SharedPrefsUtils.setStringValue(getContext(), "fingerprint_password_key", passwordHash);


                            //Save current password hashed
                            if (isAutoLoginSet()) {

                                //Save the password hash for auto login
                                SharedPrefsUtils.setStringValue(getContext(), "hash_password_data", jsonResponse.getString("PasswordHash"));

                            } else {
                                //Remove the credentials of a user that has not enabled Auto login
                                SharedPrefsUtils.removeValueByKey(getContext(), "username_data");
                                SharedPrefsUtils.removeValueByKey(getContext(), "hash_password_data");

                            }

                            //Notify the user to enable fingerprint android authentication if is available
                            askFingerprintAuthentication(clusterArrayList, isNewUser);
                        }

                    } catch (JSONException e) {
                        //Print error to log
                        e.printStackTrace();
                        Log.e(TAG, "Error parsing json data received at login ", e);

                        //Notify user that the server's answer could not be read; the credentials stay
                        handleServerError();
                    }
                    //Hide the loading indicator
                    showProgress(getActivity(), false);
                    break;
            }

            //If response is not valid
        } else {

            //Notify user that there was an error when performing login
            handleServerError();

            //Hide the loading indicator
            showProgress(getActivity(), false);
        }
    }

    @Override
    public void onLoaderReset(Loader<ResponseModel> loader) {
    }

    //////////////////////////////////////////////////////////////
    // INTERFACE METHODS
    //////////////////////////////////////////////////////////////

    @Override
    public boolean isFragmentAdded() {

        return isAdded();
    }

    @Override
    public void handleFingerprintLogin() {

        String fingerprintUsername = SharedPrefsUtils.getStringValue(getContext(), "fingerprint_username_key");
        String fingerprintPassword = SharedPrefsUtils.getStringValue(getContext(), "fingerprint_password_key");

        if (usernameEditText != null) {
            usernameEditText.setText(fingerprintUsername);
        }
        if (passwordEditText != null) {
            passwordEditText.setText(fingerprintPassword);
        }

        attemptLogin();
    }

    public List<String> createGpsRoleList(JSONArray locationGpsRoleJSONArray) {

        List<String> locationGpsRoleList = new ArrayList<>();

        for (int i = 0; i < locationGpsRoleJSONArray.length(); i++) {
            try {
                locationGpsRoleList.add(locationGpsRoleJSONArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return locationGpsRoleList;
    }

    private boolean isAutoLoginSet() {

        return SharedPrefsUtils.getBooleanValue(getContext(), "auto_login_flag");
    }

    private void dismissDialogs() {

        if (getActivity() != null && !getActivity().isDestroyed()) {

            if (mOpenSessionDialog != null && mOpenSessionDialog.isShowing()) {
                mOpenSessionDialog.dismiss();
            }
            if (mWrongCredentialsDialog != null && mWrongCredentialsDialog.isShowing()) {
                mWrongCredentialsDialog.dismiss();
            }
            if (mServerErrorDialog != null && mServerErrorDialog.isShowing()) {
                mServerErrorDialog.dismiss();
            }
            if (fingerprintNotifierDialog != null && fingerprintNotifierDialog.isShowing()) {
                fingerprintNotifierDialog.dismiss();
            }
            if (askFingerprintAuthDialog != null && askFingerprintAuthDialog.isShowing()) {
                askFingerprintAuthDialog.dismiss();
            }
            if (noRegFingerprintAuthDialog != null && noRegFingerprintAuthDialog.isShowing()) {
                noRegFingerprintAuthDialog.dismiss();
            }
        }
    }

    //Saves a string value in the default shared preferences
    public static void setDefaultsSharedPref(String key, String value, Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPEditor = sharedPreferences.edit();
        sharedPEditor.putString(key, value);
        sharedPEditor.commit();
    }

    public static class AsyncTaskLoaderLogin extends AsyncTaskLoader<ResponseModel> {

        private ResponseModel mJsonObjectResponse = null;
        private WeakReference<Activity> mActivity;
        private WeakReference<Context> mContext;
        private String mUsername;
        private String mPassword;
        private boolean mTerminatePrevSession;

        AsyncTaskLoaderLogin(Activity activity, Context context, String username, String password, boolean terminatePrevSession) {

            super(context);
            mActivity = new WeakReference<>(activity);
            mContext = new WeakReference<>(context);
            mUsername = username;
            mPassword = password;
            mTerminatePrevSession = terminatePrevSession;
        }

        @Override
        protected void onStartLoading() {

            if (mJsonObjectResponse != null && loginInProgress) {
                deliverResult(mJsonObjectResponse);
            } else if (loginInProgress) {
                forceLoad();
            }
        }

        @Nullable
        @Override
        public ResponseModel loadInBackground() {

                if (mContext.get() != null) {

                Context loginContext = mContext.get();

                ResponseModel jsonResponse;

                //Manual server url set by the user in Settings
                String manualServerUrlField = SharedPrefsUtils.getStringValue(getContext(), "manual_server_url");

                //Discover the server url if no manual server url is set
                if (manualServerUrlField.equals("")) {

                    //Build url
                    Map<String,String> additionalParameters = new HashMap<>();
                    additionalParameters.put("mode", APP_MODE);
                    additionalParameters.put("appVersion", String.valueOf(APP_VERSION));

                    URL discoverUrl = NetworkUtils.buildUrlByParameters(getContext(), "discover_url_type", additionalParameters);

                    try {
                        //Retrieve the response from the Discover Service
                        jsonResponse = NetworkUtils.getDiscoverUrlFromHttpUrl(getContext(), discoverUrl);

                        //No server available or invalid response
                        if (jsonResponse == null
                                || jsonResponse.getResponseData().equals("NO_SERVER_AVAIABLE")
                                || jsonResponse.getResponseStatusCode() != HttpURLConnection.HTTP_OK) {
                            return null;
                        }

                        //Save the discovered server url in shared prefs
                        SharedPrefsUtils.setStringValue(getContext(), "discovered_server_url", jsonResponse.getResponseData());

                    } catch (IOException e) {
                        //Print error to log
                        e.printStackTrace();
                        Log.e(TAG, "Error when discovering server url ", e);

                        return null;
                    }

                }

                //Save entered user name in shared preferences
                SharedPrefsUtils.setStringValue(getContext(), "username_data", mUsername);

                //Build URL using parameters
                Map<String, String> additionalParameters = new HashMap<>();
                additionalParameters.put("user", mUsername);

                //A stored password hash is sent as pwdSha, a typed password as pwd
                if (!SharedPrefsUtils.getStringValue(getContext(), "hash_password_data").equals(mPassword)
                        && !SharedPrefsUtils.getStringValue(getContext(), "fingerprint_password_key").equals(mPassword)) {
                    additionalParameters.put("pwd", mPassword);
                } else {
                    try {
                        additionalParameters.put("pwdSha", URLEncoder.encode(mPassword, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error when encoding the hashed password to UTF-8 ", e);
                    }
                }

                additionalParameters.put("terminatePreviosSessions", String.valueOf(mTerminatePrevSession));
                additionalParameters.put("os", loginContext.getString(R.string.device_os));
                additionalParameters.put("token", getDeviceTokenId());

                //Build URL using parameters
                URL loginRequestUrl = NetworkUtils.buildUrlByParameters(
                        getContext(), "MobileAuthentication.ashx", additionalParameters);

                //Check url type
                if (loginRequestUrl == null) {
                    return null;
                }

                //Perform the login request and get the response back
                try {

                    return NetworkUtils.getResponseFromHttpUrl(loginContext, loginRequestUrl, NetworkUtils.REQUEST_TYPE.POST, false);

                } catch (IOException e) {
                    //Print error to log
                    e.printStackTrace();
                    Log.e(TAG, "Error getting json response ", e);
                    return null;
                }
            } else {
                return null;
            }
        }

        private String getDeviceTokenId() {

            return SharedPrefsUtils.getStringValue(getContext(), "device_push_key");
        }

        @Override
        public void deliverResult(ResponseModel data) {
            mJsonObjectResponse = data;

            new Handler().postDelayed(()->showProgress(mActivity.get(), false),1000);

            super.deliverResult(data);
        }
    }

}
