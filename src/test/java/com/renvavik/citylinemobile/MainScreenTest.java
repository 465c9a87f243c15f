package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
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

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.gms.maps.MapView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvavik.citylinemobile.models.Cluster;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    @Test
    public void theClusterListShowsTheUsersClustersAndATapOpensTheMachines() {
        MainActivity main = loginToMain("anna", "harbour1").get();

        assertEquals(2, rows(main, R.id.clusters_rv));
        assertEquals("North Harbour", text(row(main, R.id.clusters_rv, 0), R.id.cluster_name_tv));
        assertEquals("SS", text(row(main, R.id.clusters_rv, 1), R.id.cluster_short_name_tv));

        openCluster(main, 0);
        assertEquals(4, rows(main, R.id.expandable_list));
        assertEquals("North Harbour", text(main.getWindow().getDecorView(), R.id.main_activity_title));
    }

    @Test
    public void aSingleClusterOpensByItself() {
        MainActivity main = loginToMain("ben", "station2").get();

        waitForTabs(main);
        assertEquals("Central Station", text(row(main, R.id.expandable_list, 0), R.id.device_title_tv));
    }

    @Test
    public void anEndedSessionShowsTheSessionExpiredDialogThenLogsOut() throws Exception {
        MainActivity main = loginToMain("anna", "harbour1").get();
        waitFor("the cluster list", () -> rows(main, R.id.clusters_rv) == 2);
        loginElsewhere("anna", "harbour1");

        row(main, R.id.clusters_rv, 0).performClick();
        assertEquals(string(R.string.session_expired_title), waitForDialogTitle());
        clickDialogButton(R.id.alert_positive_button);
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
    }

    @Test
    public void aClusterThatIsNotTheUsersShowsTheWrongClusterDialog() {
        Intent mainIntent = waitForStartedActivity(loginScreen("ben", "station2").get());
        mainIntent.putExtra(LoginFragment.CLUSTERS_LIST_KEY, new Gson().toJson(Arrays.asList(
                new Cluster("c-north", "North Harbour", "NH"), new Cluster("c-south", "South Station", "SS"))));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        waitFor("the cluster list", () -> rows(main, R.id.clusters_rv) == 2);

        row(main, R.id.clusters_rv, 0).performClick();
        assertEquals(string(R.string.cluster_guid_error_title), waitForDialogTitle());
    }

    @Test
    public void machinesWithoutTheirFieldsShowTheServerErrorDialog() throws Exception {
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

        View ferry = row(main, R.id.expandable_list, 2);
        assertEquals("PM1003", text(ferry, R.id.device_serial_number_tv));
        assertEquals(string(R.string.error_label), text(ferry, R.id.status_label_tv));
        assertEquals(main.getColor(R.color.errorColor), ((TextView) ferry.findViewById(R.id.status_label_tv)).getCurrentTextColor());
        assertTrue(text(ferry, R.id.status_tv).contains("Card reader fault"));
        assertEquals(R.drawable.ic_error, shadowOf(((ImageView) ferry.findViewById(R.id.marker_status_icon)).getDrawable()).getCreatedFromResId());

        SearchView search = main.findViewById(R.id.search_bar);
        search.setQuery("Fe", false);
        assertEquals(4, rows(main, R.id.expandable_list));
        search.setQuery("Fer", false);
        assertEquals(1, rows(main, R.id.expandable_list));
        search.setQuery("paper", false);
        assertEquals("PM1002", text(row(main, R.id.expandable_list, 0), R.id.device_serial_number_tv));
        search.setQuery("Fe", true);
        assertEquals(1, rows(main, R.id.expandable_list));

        row(main, R.id.expandable_list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(main, R.id.expandable_list, 0).findViewById(R.id.detail_layout).getVisibility());
    }

    @Test
    public void aPushedSerialNumberArrivesPreFiltered() {
        Intent loginIntent = new Intent(app, LoginActivity.class)
                .putExtra("mandator_id", "c-north").putExtra("serial_number", "PM1002");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(login, R.id.username_text_field, "anna");
        type(login, R.id.password_text_field, "harbour1");
        login.findViewById(R.id.login_button).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, waitForStartedActivity(login)).setup().get();

        waitForTabs(main);
        waitFor("the filtered list", () -> rows(main, R.id.expandable_list) == 1);
        assertEquals("PM1002", text(row(main, R.id.expandable_list, 0), R.id.device_serial_number_tv));
    }

    /** Gives the first machine an out-of-order flag in the server's data, as the operator's database changes. */
    private static void putFirstMachineOutOfOrder(Path data) throws Exception {
        JsonObject changed = new Gson().fromJson(Files.readString(data), JsonObject.class);
        JsonObject flag = new JsonObject();
        flag.addProperty("ErrorLevel", 3);
        flag.addProperty("ErrorFlag", "O01");
        flag.addProperty("BitPosition", 1);
        flag.add("Translation", new Gson().fromJson("{\"eng\": \"Out of service\"}", JsonObject.class));
        changed.getAsJsonArray("machines").get(0).getAsJsonObject().getAsJsonArray("flags").add(flag);
        Files.writeString(data, changed.toString());
        Files.setLastModifiedTime(data, FileTime.fromMillis(System.currentTimeMillis() + 5000));
    }

    private void waitForTheNextRefresh(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SharedPrefsUtils.getLongValue(app, "refresh_interval_ms")));
        waitFor("the refresh's reply", () -> !LoaderManager.getInstance(main).hasRunningLoaders());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachRefreshBringsTheServersChangesToListMapAndPie() throws Exception {
        Path data = useData(json -> { });
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);
        waitFor("the status pie", () -> pieSlice(main, R.string.out_of_order_state) == 1f);

        putFirstMachineOutOfOrder(data);
        waitForTheNextRefresh(main);
        assertEquals(string(R.string.out_of_order_label), text(row(main, R.id.expandable_list, 0), R.id.status_label_tv));
        waitFor("the refreshed pie", () -> pieSlice(main, R.string.out_of_order_state) == 2f);
        Bitmap marker = ((BitmapDrawable) ((ImageView) ((MapView) main.findViewById(R.id.map_view)).getChildAt(0)).getDrawable()).getBitmap();
        Bitmap outOfOrder = BitmapFactory.decodeResource(main.getResources(), R.drawable.ic_out_of_order);
        assertEquals(outOfOrder.getPixel(24, 24), marker.getPixel(30, 30));
    }

    @Test
    public void theRefreshGoesOnAfterARotation() throws Exception {
        Path data = useData(json -> { });
        ActivityController<MainActivity> controller = loginToMain("anna", "harbour1");
        openCluster(controller.get(), 0);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration());
        MainActivity main = controller.get();
        putFirstMachineOutOfOrder(data);
        waitForTheNextRefresh(main);
        assertEquals(string(R.string.out_of_order_label), text(row(main, R.id.expandable_list, 0), R.id.status_label_tv));
    }

    @Test
    public void aServerErrorOnARefreshLeavesTheScreenTouchable() throws Exception {
        Path data = useData(json -> { });
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);

        Files.writeString(data, "{");
        Files.setLastModifiedTime(data, FileTime.fromMillis(System.currentTimeMillis() + 5000));
        waitForTheNextRefresh(main);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void aRefreshAfterTheSessionEndedExpiresIt() throws Exception {
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);
        loginElsewhere("anna", "harbour1");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SharedPrefsUtils.getLongValue(app, "refresh_interval_ms")));
        assertEquals(string(R.string.session_expired_title), waitForDialogTitle());
    }

    @Test
    public void aLocaleChangeRestartsTheMainScreenAndTheServerAnswersInTheDeviceLanguage() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityController<MainActivity> controller = loginToMain("anna", "harbour1");
            MainActivity main = controller.get();
            openCluster(main, 0);
            assertTrue(text(row(main, R.id.expandable_list, 2), R.id.status_tv).contains("Kartenleser defekt"));

            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The value of the status pie's slice with the given label, or 0 when it has none. */
    private static float pieSlice(MainActivity main, int label) {
        PieChart pie = main.findViewById(R.id.pie_chart);
        if (pie == null || pie.getData() == null) {
            return 0f;
        }
        for (PieEntry entry : pie.getData().getDataSets().get(0).getEntries()) {
            if (entry.getLabel().equals(main.getString(label))) {
                return entry.getValue();
            }
        }
        return 0f;
    }
}
