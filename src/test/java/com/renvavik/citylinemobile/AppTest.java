package com.renvavik.citylinemobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvavik.citylinemobile.activities.LoginActivity;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.activities.SplashScreenActivity;
import com.renvavik.citylinemobile.activities.bottom_menu_fragment.BottomMenuFragment;
import com.renvavik.citylinemobile.activities.clusters.ClusterFragment;
import com.renvavik.citylinemobile.activities.login.LoginFragment;
import com.renvavik.citylinemobile.activities.markers_list.MarkerListFragment;
import com.renvavik.citylinemobile.adapters.MarkerAdapterRv;
import com.renvavik.citylinemobile.services.volley.VolleySingleton;
import com.renvavik.citylinemobile.utils.ClustersGuidAllowLocalize;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import mobileservice.MobileServiceStandIn;

/**
 * Host side of the tests: the mobile service stand-in on a loopback port, the app pointed at it
 * through its server URL setting, and the process state a fresh app start would have.
 */
public abstract class AppTest {

    protected MobileServiceStandIn server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application but keeps the app's static fields.
        for (Class<?> type : new Class<?>[]{LoginFragment.class, ClusterFragment.class, BottomMenuFragment.class,
                MainActivity.class, SplashScreenActivity.class, MarkerListFragment.class, MarkerAdapterRv.class,
                ClustersGuidAllowLocalize.class, VolleySingleton.class, LocalBroadcastManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    if (t == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (t == int.class || t == long.class) {
                        field.setInt(null, 0);
                    } else {
                        field.set(null, null);
                    }
                }
            }
        }
        staticField(NetworkUtils.class, "mCookieManager").set(null, new CookieManager());
        ((Map<?, ?>) staticField(FirebaseJobDispatcher.class, "sScheduled").get(null)).clear();

        server = new MobileServiceStandIn(0, Paths.get(MobileServiceStandIn.DEFAULT_DATA));
        SharedPrefsUtils.setStringValue(app, "manual_server_url", server.getBaseUrl());
    }

    @After
    public void stopHost() throws Exception {
        server.stop();
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds; network replies arrive from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The title of the newest dialog that the app's DialogUtils built, once it shows. */
    protected static String waitForDialogTitle() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_title) != null);
        return dialogText(R.id.alert_dialog_title);
    }

    protected static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    protected static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected static Intent waitForStartedActivity(Activity from) {
        Intent[] started = new Intent[1];
        waitFor("a started activity", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the login screen, types the credentials and taps login. */
    protected static ActivityController<LoginActivity> loginScreen(String user, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.username_text_field, user);
        type(login.get(), R.id.password_text_field, password);
        login.get().findViewById(R.id.login_button).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the main screen with the intent the login started. */
    protected static ActivityController<MainActivity> loginToMain(String user, String password) {
        Intent main = waitForStartedActivity(loginScreen(user, password).get());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Restarts the server on a copy of its data, changed as given; the copy's path is returned. */
    protected Path useData(Consumer<JsonObject> change) throws IOException {
        JsonObject data = new Gson().fromJson(Files.readString(Paths.get(MobileServiceStandIn.DEFAULT_DATA)), JsonObject.class);
        change.accept(data);
        Path file = Files.createTempFile("mobile-service-data", ".json");
        Files.writeString(file, data.toString());
        server.stop();
        server = new MobileServiceStandIn(0, file);
        SharedPrefsUtils.setStringValue(app, "manual_server_url", server.getBaseUrl());
        return file;
    }

    /** Logs the user in from another device with this device's push token, which ends the app's session. */
    protected String loginElsewhere(String user, String password) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl()
                    + "MobileAuthentication.ashx?terminatePreviosSessions=true&user=" + user + "&pwd=" + password
                    + "&token=" + SharedPrefsUtils.getStringValue(app, "device_push_key")).openConnection();
            connection.setRequestMethod("POST");
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What JsonService.ashx with the query answers a client that sends the cookie: the status, a space, the body. */
    protected String jsonServiceAnswer(String query, String cookie) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "JsonService.ashx" + query).openConnection();
            connection.setRequestProperty("Cookie", cookie);
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the cluster row at the position and waits for the tabs of that cluster. */
    protected static BottomMenuFragment openCluster(MainActivity main, int position) {
        waitFor("the cluster list", () -> rows(main, R.id.clusters_rv) > position);
        RecyclerView clusters = main.findViewById(R.id.clusters_rv);
        clusters.findViewHolderForAdapterPosition(position).itemView.performClick();
        return waitForTabs(main);
    }

    protected static BottomMenuFragment waitForTabs(MainActivity main) {
        waitFor("the cluster tabs", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.main_screen_view_content) instanceof BottomMenuFragment
                && rows(main, R.id.expandable_list) > 0);
        return (BottomMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_screen_view_content);
    }

    /** The number of rows a list shows, laid out as on screen. */
    protected static int rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        if (list == null || list.getAdapter() == null) {
            return 0;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getAdapter().getItemCount();
    }

    /** The row of a list at the position, bound and laid out. */
    protected static View row(Activity activity, int listId, int position) {
        rows(activity, listId);
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the bottom tab; the pager scrolls to it as the screen draws its frames. */
    protected static void selectTab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawWindow(main);
    }

    /** Draws the screen's window into a bitmap, as the screen draws a frame. */
    protected static Bitmap drawWindow(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The y values of every data set a chart shows, or none before it has data. */
    protected static List<Float> chartValues(Activity activity, int chartId) {
        List<Float> values = new ArrayList<>();
        Chart<?> chart = activity.findViewById(chartId);
        if (chart != null && chart.getData() != null && chart.getVisibility() == View.VISIBLE) {
            for (DataSet<?> set : chart.getData().getDataSets()) {
                for (Entry entry : set.getEntries()) {
                    values.add(entry.getY());
                }
            }
        }
        return values;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static View view(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
