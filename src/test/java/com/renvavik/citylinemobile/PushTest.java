/*
 * Exercises push handling by starting FcmMessageListenerService with the intents the messaging
 * library delivers, while the ActivityManager shadow decides whether the app looks in front. In
 * front, the service starts an activity whose intent the test passes to the running main screen
 * with newIntent, and the message dialog appears there. In the background it posts notifications
 * whose pending intents lead to login or to the main screen with the machine. The last test covers
 * storing the device token, sending it at login and registering again when a new token arrives.
 */
package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.renvavik.citylinemobile.activities.LoginActivity;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.services.push_notification.DeviceRegistrationService;
import com.renvavik.citylinemobile.services.push_notification.FcmMessageListenerService;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /** The host tells whether the app's process is in front; it lists the app's own task either way, as Android does. */
    private void inFront(boolean front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), MainActivity.class.getName());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // Only the importance differs between the two cases; the task list is the same.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // Both lists are replaced on every call, so a later call fully overrides an earlier one.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** The host delivers a push message to the app's messaging service. */
    private void deliver(String message, String mandator, String machine) {
        // MESSAGING_EVENT is the action the messaging service handles; the text rides in the
        // message extra.
        Intent push = new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("message", message);
        // With no mandator the push is a customer message and carries no machine.
        if (mandator != null) {
            push.putExtra("mandatorID", mandator).putExtra("pmID", machine);
        }
        // startCommand hands the intent to the service; idling runs the main-thread work it
        // posted.
        Robolectric.buildService(FcmMessageListenerService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMachineMessageInFrontShowsTheDialogWhoseViewOpensTheMachine() {
        ActivityController<MainActivity> main = loginToMain("anna", "harbour1");
        waitFor("the cluster list", () -> rows(main.get(), R.id.clusters_rv) == 2);
        inFront(true);

        deliver("Fish Market needs paper", "c-north", "PM1002");
        // The service starts an activity to come forward; passing it to newIntent lets the open
        // main screen show the dialog.
        Intent toFront = shadowOf(app).getNextStartedActivity();
        main.newIntent(toFront);
        assertEquals("Fish Market needs paper", dialogText(R.id.message_notification_tv));

        ShadowDialog.getLatestDialog().findViewById(R.id.view_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(app).getNextStartedActivity();
        // Other activity starts may come first; this skips ahead to the MainActivity start.
        while (!MainActivity.class.getName().equals(view.getComponent().getClassName())) {
            view = shadowOf(app).getNextStartedActivity();
        }
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        waitForTabs(opened);
        // A screen opened for one machine lists only that machine.
        waitFor("the machine", () -> rows(opened, R.id.expandable_list) == 1);
        assertEquals("PM1002", text(row(opened, R.id.expandable_list, 0), R.id.device_serial_number_tv));
    }

    @Test
    public void aCustomerMessageInFrontShowsItsOwnDialog() {
        ActivityController<MainActivity> main = loginToMain("anna", "harbour1");
        inFront(true);

        deliver("Service on Monday", null, null);
        main.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("Service on Monday", dialogText(R.id.message_customer_notification_tv));

        // The user leaves the app and comes back; the next message shows its dialog again.
        main.pause().stop().restart().resume();
        deliver("Service on Tuesday", null, null);
        main.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("Service on Tuesday", dialogText(R.id.message_customer_notification_tv));
    }

    @Test
    public void inTheBackgroundANotificationOpensLoginOrMainWithTheMachine() {
        // Background state: messages become notifications instead of dialogs.
        inFront(false);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        deliver("Ferry Pier card reader", "c-north", "PM1003");
        // A second message from another cluster; each one gets its own notification.
        deliver("Boat Ramp coin jam", "c-quay", "PQ-105");
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(2, posted.size());
        // getSavedIntent returns the intent the pending intent wraps: the login screen, with the
        // cluster id in mandator_id.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("c-north", open.getStringExtra("mandator_id"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        type(login, R.id.username_text_field, "anna");
        type(login, R.id.password_text_field, "harbour1");
        login.findViewById(R.id.login_button).performClick();
        // After login the started activity carries the machine's serial number.
        assertEquals("PM1003", waitForStartedActivity(login).getStringExtra("serial_number"));

        // With a session cookie stored, the next notification goes straight to the main screen.
        SharedPrefsUtils.setStringValue(app, "authentication_cookie", "ASP.NET_SessionId=live");
        deliver("Ferry Pier card reader", "c-north", "PM1003");
        Notification third = shadowOf(notifications).getAllNotifications().get(2);
        // The pending intent holds a stack of intents; the last one is the activity shown on top.
        Intent[] intents = shadowOf(third.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), intents[intents.length - 1].getComponent().getClassName());
    }

    @Test
    public void theDeviceTokenIsStoredSentAtLoginAndRegisteredAgainWhenNew() {
        // Starting the registration service fetches the token and stores it under device_push_key.
        Robolectric.buildService(DeviceRegistrationService.class, new Intent(app, DeviceRegistrationService.class))
                .create().startCommand(0, 1);
        waitFor("the stored token", () -> !SharedPrefsUtils.getStringValue(app, "device_push_key").isEmpty());
        String token = SharedPrefsUtils.getStringValue(app, "device_push_key");

        loginToMain("anna", "harbour1");
        // Login copies the stored token into device_token.
        assertEquals(token, SharedPrefsUtils.getStringValue(app, "device_token"));

        // NEW_TOKEN_EVENT delivers a new token; the service stores it and starts
        // DeviceRegistrationService again.
        Robolectric.buildService(FcmMessageListenerService.class,
                new Intent(FirebaseMessagingService.NEW_TOKEN_EVENT).putExtra("token", "new")).create().startCommand(0, 1);
        assertEquals("new", SharedPrefsUtils.getStringValue(app, "device_push_key"));
        assertEquals(DeviceRegistrationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
