/*
 * Drives the login screen through Robolectric against the `server` field, covering typed,
 * automatic and fingerprint login, field validation, the wrong-credentials, open-session and
 * server-error dialogs, offline settings and logout. Each test starts a LoginActivity through
 * inherited helpers. It then idles the main looper or polls with waitFor until the app's
 * background call has answered, and checks the next started activity, a dialog title or values
 * kept in shared preferences. Process-wide state that a test replaces, such as the default
 * ProxySelector, is restored in a finally block. Logout goes through logOut, which also confirms
 * the server saw the session end.
 */
package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Switch;

import com.renvavik.citylinemobile.activities.LoginActivity;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.activities.login.LoginFragment;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.renvavik.citylinemobile.utils.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import keystore.standin.AndroidKeyStoreProvider;
import mobileservice.MobileServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void typedCredentialsOpenTheMainScreenWithTheUsersClusters() {
        // The addresses the app connects to, as the machine's proxy selection sees them.
        List<URI> addresses = Collections.synchronizedList(new ArrayList<>());
        // Kept so the finally block can put it back; the default ProxySelector is JVM-wide and
        // would go on recording in later tests otherwise.
        ProxySelector before = ProxySelector.getDefault();
        // HTTP clients that consult the default selector call select with each request URI, query
        // string included, so the list ends up holding every URL the login used.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // The list is synchronized because select can run on the app's network threads
                // while the test thread reads it.
                addresses.add(uri);
                // NO_PROXY keeps connections direct, so the local server still answers.
                return List.of(Proxy.NO_PROXY);
            }

            // Nothing to record here; a failed connection already shows in the login outcome.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // waitForStartedActivity returns the intent the login screen starts; the intent alone
            // is enough to check the target and its extras.
            Intent main = waitForStartedActivity(loginScreen("anna", "harbour1").get());

            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // The clusters travel as one string extra, so contains checks avoid depending on its
            // layout or order.
            String clusters = main.getStringExtra(LoginFragment.CLUSTERS_LIST_KEY);
            assertTrue(clusters, clusters.contains("North Harbour") && clusters.contains("South Station"));
            assertEquals("u-anna", SharedPrefsUtils.getStringValue(app, "guid"));
            // Only URLs pass through the selector, so this proves the authentication endpoint was
            // called and the password never appeared in any URL; request bodies are not seen here.
            assertTrue(addresses.toString(), addresses.toString().contains("MobileAuthentication.ashx")
                    && !addresses.toString().contains("harbour1"));
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void anEmptyFieldShowsTheFieldErrorAndSendsNothing() {
        LoginActivity login = loginScreen("anna", "").get();
        // Idling runs the work the login click posted, so the field error is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(string(R.string.error_field_required),
                ((EditText) login.findViewById(R.id.password_text_field)).getError().toString());
        // Null means no activity was started, so the empty field stopped the login.
        assertNull(shadowOf(login).getNextStartedActivity());
        // The stored user name stays empty, so a rejected form saves nothing.
        assertEquals("", SharedPrefsUtils.getStringValue(app, "username_data"));
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsTheWrongCredentialsDialog() {
        // A known user with a wrong password and an unknown user both end in the same dialog.
        loginScreen("anna", "wrong");
        assertEquals(string(R.string.wrong_credentials_title), waitForDialogTitle());

        loginScreen("nobody", "harbour1");
        assertEquals(string(R.string.wrong_credentials_title), waitForDialogTitle());
    }

    @Test
    public void aSecondLoginWhileASessionIsOpenEndsTheEarlierOneOnTryAgain() {
        // The first login finishes and leaves a session open at the server.
        waitForStartedActivity(loginScreen("anna", "harbour1").get());
        // A second login for the same user while that session is still live.
        LoginActivity second = loginScreen("anna", "harbour1").get();

        assertEquals(string(R.string.session_opened_title), waitForDialogTitle());
        // The positive button is the try-again answer; the second screen then reaching the main
        // screen shows the earlier session was ended.
        clickDialogButton(R.id.alert_positive_button);
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(second).getComponent().getClassName());
    }

    @Test
    public void anUnreachableServerShowsTheServerErrorDialog() throws Exception {
        // With the server stopped the login request cannot connect.
        server.stop();

        loginScreen("anna", "harbour1");
        assertEquals(string(R.string.server_error_title), waitForDialogTitle());
    }

    @Test
    public void offlineSettingsStoreTheServerUrlShowTheVersionAndSwitchTheTheme() {
        // Cleared first, so the later equality can only hold if the settings screen saved the URL.
        SharedPrefsUtils.setStringValue(app, "manual_server_url", "");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        view(login.get(), R.id.settings_nav_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view(login.get(), R.id.about_menu_tv).performClick();
        // The about entry shows a toast whose text must contain 760.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("760"));

        type(login.get(), R.id.server_url_edit_text, server.getBaseUrl());
        view(login.get(), R.id.set_server_url_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.getBaseUrl(), SharedPrefsUtils.getStringValue(app, "manual_server_url"));
        // Saving the URL puts the login fragment back into the container.
        assertTrue(login.get().getSupportFragmentManager()
                .findFragmentById(R.id.login_fragment_container) instanceof LoginFragment);

        view(login.get(), R.id.settings_nav_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Switch) view(login.get(), R.id.dark_theme_switch)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is kept as 1 under THEME_KEY in the default preferences, and ThemeUtils
        // reports the dark theme.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(ThemeUtils.THEME_KEY, 0));
        assertEquals(ThemeUtils.DARK_THEME, ThemeUtils.getTheme());
    }

    @Test
    public void autoLoginSendsTheSavedPasswordHash() {
        // Preferences are set as an earlier login with auto-login left them: the flag, the user
        // name and the hash MobileServiceStandIn.passwordHash derives from the password.
        SharedPrefsUtils.setBooleanValue(app, "auto_login_flag", true);
        SharedPrefsUtils.setStringValue(app, "username_data", "anna");
        SharedPrefsUtils.setStringValue(app, "hash_password_data", MobileServiceStandIn.passwordHash("harbour1"));

        // Nothing is typed; setup alone must log in using the saved hash.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), waitForStartedActivity(login).getComponent().getClassName());
    }

    @Test
    public void fingerprintLoginAfterEnablingItAndLoggingOut() {
        // These steps make the device fingerprint-ready: a key store provider, the permission, the
        // system feature, detected hardware with one enrolled fingerprint, and a secure lock
        // screen.
        Security.addProvider(new AndroidKeyStoreProvider());
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        // After a typed login on such a device the app offers fingerprint login.
        loginScreen("anna", "harbour1");
        assertEquals(string(R.string.ask_fingerprint_auth_title), waitForDialogTitle());
        clickDialogButton(R.id.alert_positive_button);
        // Accepting the offer stores the enabled flag.
        assertTrue(SharedPrefsUtils.getBooleanValue(app, "fingerprint_auth_enabled"));

        // logOut returns the intent that opens the login screen.
        Intent loginIntent = logOut(Robolectric.buildActivity(MainActivity.class).setup().get());

        // The login screen is built from that intent, as the app itself would start it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The shadow reports a matching finger; the app's callback then logs in with no typing.
        fingerprints.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), waitForStartedActivity(login).getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheServerSessionAndOpensTheLoginScreen() {
        // loginToMain returns the main screen's controller once login has finished.
        Intent next = logOut(loginToMain("anna", "harbour1").get());

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Settings, then Logout on the main screen; waits until the old session cookie gets 401. */
    private Intent logOut(MainActivity main) {
        // Read before logging out so the same cookie can be checked at the server afterwards.
        String cookie = SharedPrefsUtils.getStringValue(app, "authentication_cookie");
        // A 200 first proves the cookie is live, so the 401 later shows the logout changed it.
        assertTrue(jsonServiceAnswer("", cookie).startsWith("200"));
        view(main, R.id.settings_nav_tv).performClick();
        // Idling lets the settings menu appear before the logout entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        view(main, R.id.logout_menu_tv).performClick();
        Intent next = waitForStartedActivity(main);
        // The next activity can start before the server has ended the session, so this polls for
        // the 401 instead of checking once.
        waitFor("the session to end at the server", () -> jsonServiceAnswer("", cookie).startsWith("401"));
        return next;
    }
}
