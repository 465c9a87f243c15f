package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvavik.citylinemobile.activities.LoginActivity;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.services.jobs.UserStatusJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest extends AppTest {

    /** Lets the job's window pass and runs the service the dispatcher started, as the host does. */
    private void runScheduledJob() {
        shadowOf(app).clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(app.getResources().getInteger(R.integer.job_end_window)));
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(UserStatusJobService.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(UserStatusJobService.class, job).create().startCommand(0, 1);
    }

    @Test
    public void theStatusJobExpiresTheSessionOnlyOnceTheServerEndedIt() throws Exception {
        MainActivity main = loginToMain("anna", "harbour1").get();
        waitFor("the cluster list", () -> rows(main, R.id.clusters_rv) == 2);

        runScheduledJob();
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(ShadowDialog.getLatestDialog());

        loginElsewhere("anna", "harbour1");
        runScheduledJob();
        assertEquals(string(R.string.session_expired_title), waitForDialogTitle());
        clickDialogButton(R.id.alert_positive_button);
        assertEquals(LoginActivity.class.getName(), waitForStartedActivity(main).getComponent().getClassName());
    }
}
