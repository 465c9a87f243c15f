/*
 * Exercises the main screen after login: the cluster list, the machine list with status labels,
 * search and row expansion, map markers and their info dialog, the periodic refresh, locale
 * handling and the status job that detects an ended session. Tests change the server's data
 * through useData before login, or by rewriting the file path useData returns. They then advance
 * the main looper by the stored refresh interval and wait until no loader is running. Native
 * graphics mode lets drawables be decoded so marker and icon pixel colours can be compared.
 * Session expiry is produced by logging the same user in elsewhere, after which the next server
 * call must raise the session-expired dialog.
 */
package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.renvavik.citylinemobile.activities.LoginActivity;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.activities.login.LoginFragment;

import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvavik.citylinemobile.models.Cluster;
import com.renvavik.citylinemobile.services.jobs.UserStatusJobService;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mobileservice.MobileServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest {

    @Test
    public void theClusterListShowsTheUsersClustersAndATapOpensTheMachines() {
        MainActivity main = loginToMain("anna", "harbour1").get();

        // The first user owns two clusters; rows counts the recycler's rows.
        assertEquals(2, rows(main, R.id.clusters_rv));
        assertEquals("North Harbour", text(row(main, R.id.clusters_rv, 0), R.id.cluster_name_tv));
        assertEquals("SS", text(row(main, R.id.clusters_rv, 1), R.id.cluster_short_name_tv));

        openCluster(main, 0);
        // The opened cluster holds four machines, and the title bar takes the cluster's name.
        assertEquals(4, rows(main, R.id.expandable_list));
        assertEquals("North Harbour", text(main.getWindow().getDecorView(), R.id.main_activity_title));
    }

    @Test
    public void aSingleClusterOpensByItself() {
        // A user with a single cluster skips the cluster list; waitForTabs waits for the machine
        // view instead.
        MainActivity main = loginToMain("ben", "station2").get();

        waitForTabs(main);
        assertEquals("Central Station", text(row(main, R.id.expandable_list, 0), R.id.device_title_tv));
    }

    @Test
    public void anEndedSessionShowsTheSessionExpiredDialogThenLogsOut() {
        MainActivity main = loginToMain("anna", "harbour1").get();
        // Waits for the rows so the tap below has a row to hit.
        waitFor("the cluster list", () -> rows(main, R.id.clusters_rv) == 2);
        // Logging the same user in outside this activity ends the session it holds.
        loginElsewhere("anna", "harbour1");

        // The tap makes the next server request, which now meets the ended session.
        row(main, R.id.clusters_rv, 0).performClick();
        assertEquals(string(R.string.session_expired_title), waitForDialogTitle());
        clickDialogButton(R.id.alert_positive_button);
        // Confirming the dialog logs out to the login screen.
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
    }

    @Test
    public void aClusterThatIsNotTheUsersShowsTheWrongClusterDialog() {
        // Takes the main-screen intent of the one-cluster user before any activity runs.
        Intent mainIntent = waitForStartedActivity(loginScreen("ben", "station2").get());
        // Swaps in two clusters this user does not own, so the tap asks the server for a cluster
        // outside the session.
        mainIntent.putExtra(LoginFragment.CLUSTERS_LIST_KEY, new Gson().toJson(Arrays.asList(
                new Cluster("c-north", "North Harbour", "NH"), new Cluster("c-south", "South Station", "SS"))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        waitFor("the cluster list", () -> rows(main, R.id.clusters_rv) == 2);

        row(main, R.id.clusters_rv, 0).performClick();
        assertEquals(string(R.string.cluster_guid_error_title), waitForDialogTitle());
    }

    @Test
    public void machinesWithoutTheirFieldsShowTheServerErrorDialog() throws Exception {
        // Removing the first machine's flags field before login leaves the machine reply
        // incomplete, which must count as a server error.
        useData(data -> data.getAsJsonArray("machines").get(0).getAsJsonObject().remove("flags"));
        MainActivity main = loginToMain("anna", "harbour1").get();
        waitFor("the cluster list", () -> rows(main, R.id.clusters_rv) == 2);

        row(main, R.id.clusters_rv, 0).performClick();
        assertEquals(string(R.string.server_error_title), waitForDialogTitle());
    }

    @Test
    public void theListShowsEachMachinesStatusFiltersFromThreeCharactersAndExpandsATappedRow() {
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);

        // The third machine is in error; its label, label colour, flag text and icon all follow
        // from its flags.
        View ferry = row(main, R.id.expandable_list, 2);
        assertEquals("PM1003", text(ferry, R.id.device_serial_number_tv));
        assertEquals(string(R.string.error_label), text(ferry, R.id.status_label_tv));
        assertEquals(main.getColor(R.color.errorColor), ((TextView) ferry.findViewById(R.id.status_label_tv)).getCurrentTextColor());
        assertTrue(text(ferry, R.id.status_tv).contains("Card reader fault"));
        assertEquals(R.drawable.ic_error, shadowOf(((ImageView) ferry.findViewById(R.id.marker_status_icon)).getDrawable()).getCreatedFromResId());

        SearchView search = main.findViewById(R.id.search_bar);
        // Two characters do not filter, so all four rows remain.
        search.setQuery("Fe", false);
        assertEquals(4, rows(main, R.id.expandable_list));
        // From three characters on the list filters; "Fer" leaves one machine.
        search.setQuery("Fer", false);
        assertEquals(1, rows(main, R.id.expandable_list));
        search.setQuery("paper", false);
        assertEquals("PM1002", text(row(main, R.id.expandable_list, 0), R.id.device_serial_number_tv));
        // A submitted two-character query leaves the list as the last filter left it, one row.
        search.setQuery("Fe", true);
        assertEquals(1, rows(main, R.id.expandable_list));

        // Tapping expands the row; idling lets the layout change apply.
        row(main, R.id.expandable_list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(main, R.id.expandable_list, 0).findViewById(R.id.detail_layout).getVisibility());
        // With the query cleared all rows return, and the expanded state stays with the machine,
        // now in position 2, not with position 0.
        search.setQuery("", false);
        assertEquals(View.GONE, row(main, R.id.expandable_list, 0).findViewById(R.id.detail_layout).getVisibility());
        assertEquals(View.VISIBLE, row(main, R.id.expandable_list, 2).findViewById(R.id.detail_layout).getVisibility());
    }

    /** Gives the first machine an out-of-order flag in the server's data, as the operator's database changes. */
    private static void putFirstMachineOutOfOrder(Path data) throws Exception {
        // Starts from DEFAULT_DATA rather than the current file, so every call writes the same
        // result.
        JsonObject changed = new Gson().fromJson(Files.readString(Paths.get(MobileServiceStandIn.DEFAULT_DATA)), JsonObject.class);
        JsonObject flag = new JsonObject();
        flag.addProperty("ErrorLevel", 3);
        flag.addProperty("ErrorFlag", "O01");
        flag.addProperty("BitPosition", 1);
        flag.add("Translation", new Gson().fromJson("{\"eng\": \"Out of service\"}", JsonObject.class));
        changed.getAsJsonArray("machines").get(0).getAsJsonObject().getAsJsonArray("flags").add(flag);
        Files.writeString(data, changed.toString());
        // The modified time is set 5000 ms ahead of now, so it is newer than any time the file
        // carried before this write.
        Files.setLastModifiedTime(data, FileTime.fromMillis(System.currentTimeMillis() + 5000));
    }

    private void waitForTheNextRefresh(MainActivity main) {
        // idleFor moves the looper clock by the stored refresh interval, firing the refresh timer
        // with no real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SharedPrefsUtils.getLongValue(app, "refresh_interval_ms")));
        // The refresh runs through a loader; no running loader means its reply has been handled.
        waitFor("the refresh's reply", () -> !LoaderManager.getInstance(main).hasRunningLoaders());
    }

    @Test
    public void eachRefreshBringsTheServersChangesToListMapAndPie() throws Exception {
        // An empty edit still gives a data file of the test's own that later steps can rewrite.
        Path data = useData(json -> { });
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);
        // Before the change each of the four statuses counts one machine.
        waitFor("the status pie", () -> chartValues(main, R.id.pie_chart).equals(List.of(1f, 1f, 1f, 1f)));

        putFirstMachineOutOfOrder(data);
        waitForTheNextRefresh(main);
        assertEquals(string(R.string.out_of_order_label), text(row(main, R.id.expandable_list, 0), R.id.status_label_tv));
        // Running is left out at 0; out of order, the last slice, now counts 2.
        waitFor("the refreshed pie", () -> chartValues(main, R.id.pie_chart).equals(List.of(1f, 1f, 2f)));
        // The first marker now takes the out-of-order icon's colour.
        assertEquals(iconColour(main, R.drawable.ic_out_of_order), markerColour(main, 0));
    }

    @Test
    public void theRefreshGoesOnAfterARotationAndAServerError() throws Exception {
        Path data = useData(json -> { });
        ActivityController<MainActivity> controller = loginToMain("anna", "harbour1");
        openCluster(controller.get(), 0);
        // Changing to landscape through the controller recreates the activity; controller.get then
        // returns the new instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration());
        MainActivity main = controller.get();

        // "{" is not valid JSON, so the next refresh gets an error from the server.
        Files.writeString(data, "{");
        Files.setLastModifiedTime(data, FileTime.fromMillis(System.currentTimeMillis() + 5000));
        waitForTheNextRefresh(main);
        // The failed refresh must not leave FLAG_NOT_TOUCHABLE set on the window.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Valid data again; the refresh timer has kept running through the error.
        putFirstMachineOutOfOrder(data);
        waitForTheNextRefresh(main);
        assertEquals(string(R.string.out_of_order_label), text(row(main, R.id.expandable_list, 0), R.id.status_label_tv));
    }

    @Test
    public void aRefreshAfterTheSessionEndedExpiresIt() {
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);
        loginElsewhere("anna", "harbour1");

        // No tap this time: one refresh interval passes and the refresh itself meets the ended
        // session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SharedPrefsUtils.getLongValue(app, "refresh_interval_ms")));
        assertEquals(string(R.string.session_expired_title), waitForDialogTitle());
    }

    @Test
    public void aLocaleChangeRestartsTheMainScreenAndTheServerAnswersInTheDeviceLanguage() {
        Locale before = Locale.getDefault();
        // The German default is set before login, so the server returns flag texts in German.
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityController<MainActivity> controller = loginToMain("anna", "harbour1");
            MainActivity main = controller.get();
            openCluster(main, 0);
            assertTrue(text(row(main, R.id.expandable_list, 2), R.id.status_tv).contains("Kartenleser defekt"));

            // The locale broadcast makes the main screen finish and start itself again.
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            // Italian names itself in lower case; the first load and each refresh ask for it.
            Locale.setDefault(Locale.ITALY);
            // The new screen is built from the finished one's intent, as the restart would build
            // it.
            MainActivity italian = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
            openCluster(italian, 0);
            assertTrue(text(row(italian, R.id.expandable_list, 2), R.id.status_tv).contains("Lettore di carte guasto"));
            // The refresh keeps asking for Italian, so the text stays Italian.
            waitForTheNextRefresh(italian);
            assertTrue(text(row(italian, R.id.expandable_list, 2), R.id.status_tv).contains("Lettore di carte guasto"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * The centre pixel is the sample the tests use to tell the status icons apart.
     */
    private static int centreColour(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int iconColour(MainActivity main, int icon) {
        return centreColour(BitmapFactory.decodeResource(main.getResources(), icon));
    }

    /**
     * Markers are the MapView's ImageView children in machine order, so position i is the i-th
     * machine.
     */
    private static int markerColour(MainActivity main, int position) {
        MapView map = main.findViewById(R.id.map_view);
        return centreColour(((BitmapDrawable) ((ImageView) map.getChildAt(position)).getDrawable()).getBitmap());
    }

    private static String dialogSerialNumber() {
        TextView serial = ShadowDialog.getLatestDialog().findViewById(R.id.device_serial_number_tv);
        // An empty string while the latest dialog lacks the serial view lets waitFor poll until
        // the info dialog appears.
        return serial == null ? "" : serial.getText().toString();
    }

    @Test
    public void theMapShowsAMarkerPerMachineAndATapOpensItsInfo() throws Exception {
        // The last machine bears the same title as the tapped one.
        useData(data -> data.getAsJsonArray("machines").get(3).getAsJsonObject().addProperty("title", "Ferry Pier"));
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);
        selectTab(main, R.id.navigation_map);

        MapView map = main.findViewById(R.id.map_view);
        waitFor("the markers", () -> map.getChildCount() == 4);
        // Expected icons in machine order: running, warning, error, out of order.
        int[] icons = {R.drawable.ic_running, R.drawable.ic_warning, R.drawable.ic_error, R.drawable.ic_out_of_order};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(iconColour(main, icons[i]), markerColour(main, i));
        }

        // The tapped machine shares its title with the last one, so the dialog's serial proves the
        // right machine was chosen.
        map.getChildAt(2).performClick();
        waitFor("the info dialog", () -> "PM1003".equals(dialogSerialNumber()));
        assertEquals(string(R.string.error_label),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_status_tv)).getText().toString());
    }

    @Test
    public void switchingToTheMapWithARowExpandedOpensThatMachinesInfo() {
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);
        selectTab(main, R.id.navigation_map);
        waitFor("the markers", () -> ((MapView) main.findViewById(R.id.map_view)).getChildCount() == 4);
        selectTab(main, R.id.navigation_list);

        // Expanding the second row and then showing the map opens that machine's info.
        row(main, R.id.expandable_list, 1).performClick();
        selectTab(main, R.id.navigation_map);
        waitFor("the info dialog", () -> "PM1002".equals(dialogSerialNumber()));
    }

    /** Lets the job's window pass and runs the service the dispatcher started, as the host does. */
    private UserStatusJobService runScheduledJob() {
        // Cleared so getNextStartedService returns the job's service rather than an earlier start.
        shadowOf(app).clearStartedServices();
        // Idling for job_end_window seconds lets the scheduled job come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(app.getResources().getInteger(R.integer.job_end_window)));
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(UserStatusJobService.class.getName(), job.getComponent().getClassName());
        // The job service is created and started with flags 0 and start id 1.
        return Robolectric.buildService(UserStatusJobService.class, job).create().startCommand(0, 1).get();
    }

    @Test
    public void theStatusJobExpiresTheSessionOnlyOnceTheServerEndedIt() {
        MainActivity main = loginToMain("anna", "harbour1").get();
        waitFor("the cluster list", () -> rows(main, R.id.clusters_rv) == 2);

        UserStatusJobService job = runScheduledJob();
        // With a live session the job stops itself and shows no dialog.
        waitFor("the job to finish on the server's reply", () -> shadowOf(job).isStoppedBySelf());
        assertNull(ShadowDialog.getLatestDialog());

        loginElsewhere("anna", "harbour1");
        // After the session ends elsewhere, the next run raises the session-expired dialog.
        runScheduledJob();
        assertEquals(string(R.string.session_expired_title), waitForDialogTitle());
        clickDialogButton(R.id.alert_positive_button);
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
    }
}
