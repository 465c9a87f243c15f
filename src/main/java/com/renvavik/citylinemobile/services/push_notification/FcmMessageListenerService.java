/*
 * Turns incoming Firebase data messages into alerts and keeps the device token current.
 * onMessageReceived reads the mandatorID, message and pmID fields. When the app's process is in
 * the foreground, it starts MainActivity with those fields as extras. Otherwise it posts a system
 * notification, and a tap opens LoginActivity or MainActivity depending on whether a session
 * cookie is stored. Notification ids come from the "notification_id" counter in shared
 * preferences, which sendNotification advances after each post. onNewToken stores the refreshed
 * token and starts DeviceRegistrationService to fetch it again.
 */
package com.renvavik.citylinemobile.services.push_notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.LoginActivity;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmMessageListenerService extends FirebaseMessagingService {

    private static final String PACKAGE_NAME = "com.renvavik.citylinemobile";
    private static final String PM_ID = "pmID";
    private static final String MANDATOR_ID = "mandatorID";
    /**
     * Public extra keys carried by the notification's open intent; the activity that reads them
     * must use the same names.
     */
    public static final String MANDATOR_ID_KEY = "mandator_id";
    public static final String MACHINE_SERIAL_NUMBER_KEY = "serial_number";
    /**
     * Channel id shared by the channel created on Android 8 and later and by every notification
     * built here.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "CITYLINE_DEFAULT_NOTIFICATION_CHANNEL";
    private Intent openAppIntent;
    /**
     * Overwritten by every incoming message; only the data payload is read, so a message must
     * carry its text under the "message" key.
     */
    private Map<String, String> data;
    private static final String MESSAGE = "message";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        data = remoteMessage.getData();

        String serviceArea = data.get(MANDATOR_ID);
        String serviceHeader = data.get(MESSAGE);
        String pmId = data.get(PM_ID);

        // A message without text is dropped with a log entry, even if it carries ids.
        if(serviceHeader != null){
            Log.i("OnMessageReceived: ", serviceHeader);
            //if app is foreground show alert dialog
            //else create a notification
            if (this.isForeground(this, PACKAGE_NAME)) {
                sendDialogNotification(serviceArea, serviceHeader, pmId);
            } else {
                sendNotification(serviceArea, serviceHeader, pmId);
            }
        } else {
            Log.e("OnMessageReceived", "null error");
        }
    }

    /**
     * Stores the new token as "device_push_key" at once, then starts DeviceRegistrationService,
     * which Android 8 and later refuse while the app is in the background.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The flag is set before registration is attempted, so it stays set even when the service
        // start is refused.
        SharedPrefsUtils.setBooleanValue(this, "token_refresh_event", true);
        SharedPrefsUtils.setStringValue(this, "device_push_key", s);
        Intent deviceRegistration = new Intent(this, DeviceRegistrationService.class);
        try {
            startService(deviceRegistration);
        } catch (IllegalStateException e) {
            Log.e("onNewToken", "Registration not started in the background; the new token is stored", e);
        }
    }

    private void sendNotification(String mandatorId, String serviceHeader, String pmId) {

        String title = getString(R.string.app_name);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8 on; creating a channel again with an existing id does
        // not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "Default Notifications", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Status Change Notification");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(false);
                manager.createNotificationChannel(notificationChannel);
            }
        }

        // An empty stored cookie means no session, so the tap leads to the login screen; either
        // way the same extras are attached.
        if (SharedPrefsUtils.getStringValue(this, "authentication_cookie").equals("")) {
            openAppIntent = new Intent(this, LoginActivity.class);
        } else {
            openAppIntent = new Intent(this, MainActivity.class);
        }

        openAppIntent.putExtra(MANDATOR_ID_KEY, mandatorId);
        openAppIntent.putExtra(MACHINE_SERIAL_NUMBER_KEY, pmId);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntentWithParentStack(openAppIntent);
        // Read before posting and saved again only when a manager exists; for example, a stored 7
        // posts id 7 and saves 8.
        int NOTIFICATION_ID = SharedPrefsUtils.getIntValue(this, "notification_id");
        // The notification's id as request code gives each notification its own PendingIntent,
        // so a later message does not replace its extras.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);

        //push notification style (icon, header, body, etc)
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cityline)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_cityline))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(serviceHeader))
                .setContentTitle(title)
                .setContentText(serviceHeader)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        if (manager != null) {
            manager.notify(NOTIFICATION_ID, builder.build());
            // Wraps past the limit: id 100000 is still posted, then the counter becomes 100001,
            // exceeds 100000 and is saved as 0.
            if (++NOTIFICATION_ID > 100000) {
                NOTIFICATION_ID = 0;
            }
            SharedPrefsUtils.setIntValue(this, "notification_id", NOTIFICATION_ID);
        }
    }

    private void sendDialogNotification(String mandatorId, String serviceHeader, String pmId) {

        Intent intent = new Intent(this, MainActivity.class);
        // Needed because the activity is started from a service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (mandatorId != null) {
            intent.putExtra("ID", mandatorId);
        }
        if (serviceHeader != null) {
            intent.putExtra("MSG", serviceHeader);
        }
        if (pmId != null) {
            intent.putExtra("SERIAL", pmId);
        } else {
            // Without a machine serial the extra falls back to "customerNotification", so SERIAL
            // is always set; the keys ID, MSG and SERIAL differ from those sendNotification uses.
            intent.putExtra("SERIAL", "customerNotification");
        }
        getApplicationContext().startActivity(intent);
    }

    /**
     * True when the process named by the package is in the foreground. The running tasks can't
     * tell: Android lists only the app's own tasks, in front or not, and none when it has none.
     */
    public static boolean isForeground(Context context, String myPackageName) {
        // Only the entry whose process name equals the package decides: the first match returns
        // its importance check, and no match counts as background.
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.processName.equals(myPackageName)) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
