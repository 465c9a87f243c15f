/*
 * Fetches the Firebase instance ID token on the IntentService worker thread and stores it under
 * "device_push_key" once the lookup succeeds; a failed lookup is only logged. Afterwards it keeps
 * the "notification_id" counter that FcmMessageListenerService advances within a bound.
 */
package com.renvavik.citylinemobile.services.push_notification;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.renvavik.citylinemobile.utils.SharedPrefsUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class DeviceRegistrationService extends IntentService {
    private final String TAG = DeviceRegistrationService.class.getSimpleName();

    public DeviceRegistrationService() {
        super("DeviceRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // The listeners run asynchronously, possibly after onHandleIntent returns. The catch
            // covers only failures thrown while starting the lookup.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String deviceToken = instanceIdResult.getToken();
                            // The token overwrites the value that onNewToken stored earlier under
                            // the same key.
                            SharedPrefsUtils.setStringValue(DeviceRegistrationService.this, "device_push_key", deviceToken);
                        }
                    })
                    .addOnFailureListener(e -> Log.e(TAG, "The device can`t be registered to the Push Notification service", e));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "The device can`t be registered to the Push Notification service");
        } finally {
            // Runs whether or not the lookup started, and before its result arrives; a counter
            // above 10000 restarts at 0, so 10001 becomes 0 while 10000 stays.
            if (SharedPrefsUtils.getIntValue(this, "notification_id") > 10000) {
                SharedPrefsUtils.setIntValue(this, "notification_id", 0);
            }
        }
    }
}
