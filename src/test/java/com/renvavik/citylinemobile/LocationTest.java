/*
 * Tests locating a machine from the cluster view. Before each test the app's GPS preference is set
 * and both location providers are enabled. A test logs in, expands the second machine's row, taps
 * Localize, answers the permission request and feeds GPS fixes through the shadow location
 * manager. It then checks three outcomes: a precise fix leads to a confirm dialog whose acceptance
 * stores the position on the server, a run of poor fixes ends in the no-signal dialog, and a
 * denied permission shows a toast.
 */
package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTest {

    private LocationManager locationManager;

    @Before
    public void gpsOn() {
        // The preference is stored before any screen starts, so the screens built during the test
        // read it.
        SharedPrefsUtils.setBooleanValue(app, "device_gps_request", true);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Providers are enabled both in the shadow location manager and in the secure setting, so
        // either check finds location on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
    }

    /** Opens the cluster, expands the second machine (PM1002) and taps Localize. */
    private ActivityController<MainActivity> localizeSecondMachine() {
        ActivityController<MainActivity> controller = loginToMain("anna", "harbour1");
        MainActivity main = controller.get();
        openCluster(main, 0);
        // Tapping row 1 expands the second machine, so its Localize button exists in the laid-out
        // row.
        row(main, R.id.expandable_list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        localizeAgain(main);
        return controller;
    }

    private static void localizeAgain(MainActivity main) {
        // row lays the list out again first, so the expanded row's view holder at position 1
        // exists when its button is looked up.
        row(main, R.id.expandable_list, 1).findViewById(R.id.localize_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix from the GPS provider, a second after the one before. */
    private void fix(double latitude, double longitude, float accuracy) {
        // Moving the main-looper clock ahead one second before each fix gives successive fixes
        // increasing times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // The elapsed time comes from the clock that idleFor just moved forward.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's permission dialog pauses the screen until the user answers it. */
    private void answerPermission(ActivityController<MainActivity> controller, int answer) {
        // The pause before the answer and the resume after it match a system permission dialog
        // covering the screen. Code that runs on resume then sees the answer.
        controller.pause();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Only a grant changes the app's permission state. On a denial it stays ungranted, so
            // a later permission check still fails.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Reusing the activity's own request code and permissions lets the result match the
        // request the app made.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAccurateFixIsShownAndConfirmedToTheServer() {
        ActivityController<MainActivity> controller = localizeSecondMachine();
        answerPermission(controller, PackageManager.PERMISSION_GRANTED);
        // The search goes on while another tab shows.
        selectTab(controller.get(), R.id.navigation_chart);

        // A fix with 80 m accuracy must not end the search with a dialog; the 5 m fix that follows
        // must.
        fix(53.1, 9.1, 80f);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        fix(53.54321, 9.98765, 5f);
        assertEquals(string(R.string.localization_alert_success_title), waitForDialogTitle());
        String message = dialogText(R.id.alert_dialog_content);
        // The message must name the machine and show both coordinates as the fix gave them.
        assertTrue(message, message.contains("PM1002") && message.contains("53.54321") && message.contains("9.98765"));

        clickDialogButton(R.id.alert_positive_button);
        waitFor("the saved dialog", () -> string(R.string.change_position_success_title).equals(waitForDialogTitle()));
        // The test asks the server directly, with the app's own cookie, whether the c-north data
        // now holds the new position.
        assertTrue(jsonServiceAnswer("?guid=c-north", SharedPrefsUtils.getStringValue(app, "authentication_cookie")).contains("\"lat\":53.54321,\"lng\":9.98765"));
    }

    @Test
    public void onlyPoorFixesGiveUpWithTheNoSignalDialogAlsoAfterASearchThatSucceeded() {
        // Since the permission is already granted, Localize starts the search at once and no
        // request has to be answered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = localizeSecondMachine().get();
        fix(53.54321, 9.98765, 5f);
        assertEquals(string(R.string.localization_alert_success_title), waitForDialogTitle());
        // The negative button dismisses the success dialog without saving, and the next Localize
        // starts a new search.
        clickDialogButton(R.id.alert_negative_button);

        localizeAgain(main);
        // With a limit of N, the first N poor fixes keep the search going and fix N+1 gives up.
        // The dismissed success dialog is still the latest one, so not showing means no new dialog
        // appeared.
        for (int i = 0; i < app.getResources().getInteger(R.integer.max_location_updates); i++) {
            fix(53.1, 9.1, 100f);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        fix(53.1, 9.1, 100f);
        assertEquals(string(R.string.no_gps_signal_title), waitForDialogTitle());
    }

    @Test
    public void aDeniedPermissionIsShown() {
        answerPermission(localizeSecondMachine(), PackageManager.PERMISSION_DENIED);
        // A denial shows the location-denied title text as a toast, not as a dialog.
        assertEquals(string(R.string.location_denied_title), ShadowToast.getTextOfLatestToast());
    }
}
