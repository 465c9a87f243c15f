package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;

import com.renvavik.citylinemobile.activities.LoginActivity;
import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.activities.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
