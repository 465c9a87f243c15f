package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renvavik.citylinemobile.activities.MainActivity;
import com.renvavik.citylinemobile.activities.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void typedCredentialsOpenTheMainScreenWithTheUsersClusters() {
        Intent main = waitForStartedActivity(loginScreen("anna", "harbour1").get());

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String clusters = main.getStringExtra(LoginFragment.CLUSTERS_LIST_KEY);
        assertTrue(clusters, clusters.contains("North Harbour") && clusters.contains("South Station"));
    }
}
