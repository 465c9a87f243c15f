/*
 * Drives the charts tab end to end. Each test logs in through the login screen, opens a cluster by
 * list position and switches to the chart tab. It then waits for the server's data to fill each
 * chart and taps charts and buttons to open and close their detail panels. Cluster 0 shows all
 * three charts. In cluster 1 only the status pie has data, and the ticket and money panels show
 * access-denied views instead.
 */
package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvavik.citylinemobile.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest extends AppTest {

    /**
     * The cluster argument is a row position in the cluster list. Charts may still be loading when
     * this returns, so callers wait for their values.
     */
    private static MainActivity chartsOf(String user, String password, int cluster) {
        MainActivity main = loginToMain(user, password).get();
        openCluster(main, cluster);
        selectTab(main, R.id.navigation_chart);
        return main;
    }

    /** A finger's tap on the middle of the view, sent to the window as the screen sends it. */
    private static void tap(MainActivity main, int id) {
        // Touches go through the decor view instead of performClick, so the window's own hit
        // testing picks the view under the point and its touch handling runs.
        View view = main.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The point is window-relative: a view at (0, 300) that is 480 by 200 is tapped at (240,
        // 400).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart read as a tap, not a drag or a long
        // press.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFinancialAnalyserSeesStatusTicketsAndMoneyAndEachChartsDetails() {
        MainActivity main = chartsOf("anna", "harbour1", 0);

        // Four slices, each with the value 1.
        waitFor("the status pie", () -> chartValues(main, R.id.pie_chart).size() == 4);
        assertEquals(List.of(1f, 1f, 1f, 1f), chartValues(main, R.id.pie_chart));
        waitFor("the tickets bars", () -> chartValues(main, R.id.vertical_bar_chart).size() == 3);
        // containsAll checks the three bar values without fixing their order.
        assertTrue(chartValues(main, R.id.vertical_bar_chart).containsAll(List.of(290f, 241f, 273f)));
        // chartValues counts the points of all data sets together, so 6 covers every line.
        waitFor("the money lines", () -> chartValues(main, R.id.line_chart).size() == 6);
        assertTrue(chartValues(main, R.id.line_chart).containsAll(List.of(1204500f, 2190f)));
        assertEquals(View.GONE, main.findViewById(R.id.tickets_access_denied).getVisibility());

        tap(main, R.id.pie_chart);
        waitFor("the status details", () -> chartValues(main, R.id.pie_chart_details).size() == 4);
        tap(main, R.id.close_ic);
        // Closing hides the panel that holds the details chart, not the chart itself.
        assertEquals(View.GONE, ((View) main.findViewById(R.id.pie_chart_details).getParent()).getVisibility());

        tap(main, R.id.vertical_bar_chart);
        waitFor("the tickets of the last days", () -> chartValues(main, R.id.bar_chart_details).size() == 3);
        tap(main, R.id.last_week_tickets_button);
        // The week range replaces the 3 bars of the recent days with 7.
        waitFor("the tickets of the week", () -> chartValues(main, R.id.bar_chart_details).size() == 7);
        tap(main, R.id.last_week_tickets_button);
        // Tapping the selected range a second time leaves it selected; it does not toggle off.
        assertTrue(main.findViewById(R.id.last_week_tickets_button).isSelected());
        tap(main, R.id.close_ic_barChart);

        tap(main, R.id.line_chart);
        waitFor("the money of the last days", () -> chartValues(main, R.id.line_chart_details).size() == 6);
        tap(main, R.id.last_week_money_button);
        // The week view shows 14 points, summed over every data set.
        waitFor("the money of the week", () -> chartValues(main, R.id.line_chart_details).size() == 14);
        tap(main, R.id.close_ic_lineChart);
        assertEquals(View.GONE, ((View) main.findViewById(R.id.line_chart_details).getParent()).getVisibility());
    }

    @Test
    public void withoutTheRoleOnlyTheStatusPieShowsAndOpensDetails() {
        MainActivity main = chartsOf("anna", "harbour1", 1);

        // In this cluster the pie has a single slice.
        waitFor("the status pie", () -> chartValues(main, R.id.pie_chart).size() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tickets_access_denied).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.money_access_denied).getVisibility());

        tap(main, R.id.tickets_access_denied);
        tap(main, R.id.money_access_denied);
        // Tapping the access-denied views opens no child fragment, so its container stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.child_fragment_container).getVisibility());
        tap(main, R.id.pie_chart);
        waitFor("the status details", () -> chartValues(main, R.id.pie_chart_details).size() == 1);
    }
}
