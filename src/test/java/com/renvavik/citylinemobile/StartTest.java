/*
 * Checks where the launcher screen sends the user and what it starts on the way. On a fresh
 * install it starts device registration and opens login. With a stored user, clusters and auto
 * login it opens the main screen, and the status job runs once its window opens. The session check
 * routes a live session to the main screen and an ended one to login, clearing the stored cookie.
 * Routing happens after a delay on the main looper, so each test idles that looper by hand.
 */
package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renvavik.citylinemobile.activities.LoginActivity;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.activities.SplashScreenActivity;
import com.renvavik.citylinemobile.services.jobs.UserStatusJobService;
import com.renvavik.citylinemobile.services.push_notification.DeviceRegistrationService;
import com.renvavik.citylinemobile.services.volley.CheckCurrentSessionService;
import com.renvavik.citylinemobile.utils.NetworkUtils;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    private Activity startSplash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /**
     * The route is posted with a delay, and idling one second of looper time runs it before the
     * started activity is read from the splash's shadow.
     */
    private static String routeAfterOneSecond(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallRegistersTheDeviceAndOpensLogin() {
        Activity splash = startSplash();

        // Device registration is the first service started on a fresh install, before the route to
        // login.
        assertEquals(DeviceRegistrationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), routeAfterOneSecond(splash));
    }

    @Test
    public void storedUserAndClustersWithAutoLoginOpenTheMainScreenAndTheStatusJobRuns() {
        // These three values together, a user guid, a non-empty cluster set and the auto-login
        // flag, make the splash choose the main screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("guid", "u-anna").commit();
        app.getSharedPreferences("clusterSharedPrefs", Context.MODE_PRIVATE).edit()
                .putStringSet("clusterGuidList", Collections.singleton("c-north")).commit();
        SharedPrefsUtils.setBooleanValue(app, "auto_login_flag", true);

        assertEquals(MainActivity.class.getName(), routeAfterOneSecond(startSplash()));

        // Clearing the started services ensures the next one can only come from the job, whose
        // first run is posted job_start_window seconds after it is scheduled.
        shadowOf(app).clearStartedServices();
        int windowStart = app.getResources().getInteger(R.integer.job_start_window);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(windowStart));
        assertEquals(UserStatusJobService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void sessionCheckReportsALiveSessionAsSuccessAndAnEndedOneAsFailure() {
        // A completed login comes first, so the check below has a live session to report.
        waitForStartedActivity(loginScreen("anna", "harbour1").get());
        SplashScreenActivity splash = (SplashScreenActivity) startSplash();
        String url = NetworkUtils.buildUrlByParameters(splash, "JsonService.ashx", new HashMap<>()).toString();

        // The splash is both the context and the receiver of the result, which is what routes it.
        new CheckCurrentSessionService(splash, splash).checkUserStatus(url);
        Intent next = waitForStartedActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        SplashScreenActivity second = (SplashScreenActivity) startSplash();
        // Replacing the cookie with an ended session makes the same check fail, and the failure
        // route empties the cookie.
        SharedPrefsUtils.setStringValue(app, "authentication_cookie", "ASP.NET_SessionId=ended");
        new CheckCurrentSessionService(second, second).checkUserStatus(url);
        next = waitForStartedActivity(second);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharedPrefsUtils.getStringValue(app, "authentication_cookie"));
    }
}
