/*
 * Drives the settings screen of the main activity: each test logs in, opens settings through the
 * navigation item and flips one switch, then checks what the server stored, the preferences, the
 * dialogs shown or the restarted activity. openSettings and confirmGpsPassword hold the shared
 * steps. The main looper is idled by hand so that posted UI work has run before the asserts. The
 * GPS tests rely on an order: turning the switch on opens a password dialog, and its confirm
 * button checks the field, sends the password and stores device_gps_request only on a correct
 * answer.
 */
package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Switch;

import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    private static MainActivity openSettings(MainActivity main) {
        view(main, R.id.settings_nav_tv).performClick();
        // The click's work may be posted to the main looper, and idling it here lets the settings
        // views exist before callers look them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void aPushSwitchReachesTheServerAndAboutShowsTheVersion() {
        MainActivity main = openSettings(loginToMain("anna", "harbour1").get());
        Switch warning = (Switch) view(main, R.id.warning_switch);
        // The warning switch starts on after login, so setting it false below is a real change.
        assertTrue(warning.isChecked());

        warning.setChecked(false);
        // The change is proven through a second login, whose answer must carry "Warning":0, so the
        // value is known to be stored on the server and not only on the screen.
        waitFor("the stored switch", () -> loginElsewhere("anna", "harbour1").contains("\"Warning\":0"));

        view(main, R.id.about_menu_tv).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("760"));
    }

    @Test
    public void theGpsRequestSwitchAsksForThePassword() {
        MainActivity main = openSettings(loginToMain("anna", "harbour1").get());
        ((Switch) view(main, R.id.gps_request_switch)).setChecked(true);
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        EditText password = passwordDialog.findViewById(R.id.alert_password_et);

        passwordDialog.findViewById(R.id.alert_button_confirm).performClick();
        // An empty field sets an error on the EditText instead of sending a request.
        assertEquals(string(R.string.gps_empty_password_field), password.getError().toString());

        password.setText("wrong");
        passwordDialog.findViewById(R.id.alert_button_confirm).performClick();
        // A wrong password brings up the failed-verification dialog and leaves the preference
        // false.
        assertEquals(string(R.string.gps_failed_verifyPass_title), waitForDialogTitle());
        assertFalse(SharedPrefsUtils.getBooleanValue(app, "device_gps_request"));

        password.setText("harbour1");
        passwordDialog.findViewById(R.id.alert_button_confirm).performClick();
        // The correct password is accepted asynchronously, so the stored flag is polled, and then
        // the dialog must be gone.
        waitFor("the GPS requests to be on", () -> SharedPrefsUtils.getBooleanValue(app, "device_gps_request"));
        assertFalse(passwordDialog.isShowing());
    }

    /**
     * Turns the switch on, fills the password dialog it opens and confirms it, returning the
     * dialog so that callers can check whether it closed.
     */
    private static Dialog confirmGpsPassword(Switch gps, String password) {
        gps.setChecked(true);
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        ((EditText) passwordDialog.findViewById(R.id.alert_password_et)).setText(password);
        passwordDialog.findViewById(R.id.alert_button_confirm).performClick();
        return passwordDialog;
    }

    @Test
    public void aServerErrorOnTheGpsPasswordTurnsTheSwitchOffAlsoAfterTheSettingsWereLeft() throws Exception {
        MainActivity main = openSettings(loginToMain("anna", "harbour1").get());
        Switch gps = (Switch) view(main, R.id.gps_request_switch);
        // A server that takes the request and drops it once the settings are left.
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Port 0 lets the system pick a free loopback port, and the server URL setting sends
            // the app's next request to it.
            SharedPrefsUtils.setStringValue(app, "manual_server_url", "http://127.0.0.1:" + dropping.getLocalPort() + "/MobileService/");
            confirmGpsPassword(gps, "harbour1");
            // The settings are left before any answer, and one second of idling gives the request
            // time to be sent. Closing the accepted connection then answers it with nothing.
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            dropping.accept().close();
        }
        // The switch of the screen that was left must still turn off when the failure arrives.
        waitFor("the failed answer", () -> !gps.isChecked());

        Switch again = (Switch) view(openSettings(main), R.id.gps_request_switch);
        Dialog passwordDialog = confirmGpsPassword(again, "harbour1");
        // The socket is closed by now, so the second try cannot connect and ends in the server
        // error dialog, with the switch, dialog and preference all back off.
        assertEquals(string(R.string.server_error_title), waitForDialogTitle());
        assertFalse(again.isChecked());
        assertFalse(passwordDialog.isShowing());
        assertFalse(SharedPrefsUtils.getBooleanValue(app, "device_gps_request"));
    }

    @Test
    public void theThemeSwitchRecreatesTheScreenDarkAlsoAfterTheChartsWereShown() {
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);
        selectTab(main, R.id.navigation_chart);
        // Showing the charts first makes the theme change recreate a screen that holds them.
        waitFor("the status pie", () -> main.findViewById(R.id.pie_chart) != null);

        ((Switch) view(openSettings(main), R.id.dark_theme_switch)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        // The theme switch starts a new MainActivity, and the test builds that activity from the
        // same intent.
        Intent restarted = shadowOf(main).getNextStartedActivity();
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, restarted).setup().get();
        TypedValue background = new TypedValue();
        // With references resolved, the window background's colour lands in data, which must equal
        // the dark background colour.
        dark.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(dark.getColor(R.color.darkBackgroundColor), background.data);
    }
}
