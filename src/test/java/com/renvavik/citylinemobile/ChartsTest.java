package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvavik.citylinemobile.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest extends AppTest {

    private static MainActivity chartsOf(String user, String password, int cluster) {
        MainActivity main = loginToMain(user, password).get();
        openCluster(main, cluster);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_chart);
        // The pager scrolls to the tab as the screen draws its frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = main.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        return main;
    }

    /** The y values of every data set a chart shows, or none before it has data. */
    private static List<Float> values(MainActivity main, int chartId) {
        List<Float> values = new ArrayList<>();
        Chart<?> chart = main.findViewById(chartId);
        if (chart != null && chart.getData() != null && chart.getVisibility() == View.VISIBLE) {
            for (DataSet<?> set : chart.getData().getDataSets()) {
                for (Entry entry : set.getEntries()) {
                    values.add(entry.getY());
                }
            }
        }
        return values;
    }

    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of the view, sent to the window as the screen sends it. */
    private static void touchMiddle(MainActivity main, int id) {
        View view = main.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFinancialAnalyserSeesStatusTicketsAndMoneyAndEachChartsDetails() {
        MainActivity main = chartsOf("anna", "harbour1", 0);

        waitFor("the status pie", () -> values(main, R.id.pie_chart).size() == 4);
        assertEquals(List.of(1f, 1f, 1f, 1f), values(main, R.id.pie_chart));
        waitFor("the tickets bars", () -> values(main, R.id.vertical_bar_chart).size() == 3);
        assertTrue(values(main, R.id.vertical_bar_chart).containsAll(List.of(290f, 241f, 273f)));
        waitFor("the money lines", () -> values(main, R.id.line_chart).size() == 6);
        assertTrue(values(main, R.id.line_chart).containsAll(List.of(1204500f, 2190f)));
        assertEquals(View.GONE, main.findViewById(R.id.tickets_access_denied).getVisibility());

        touchMiddle(main, R.id.pie_chart);
        waitFor("the status details", () -> values(main, R.id.pie_chart_details).size() == 4);
        tap(main, R.id.close_ic);
        assertEquals(View.GONE, ((View) main.findViewById(R.id.pie_chart_details).getParent()).getVisibility());

        touchMiddle(main, R.id.vertical_bar_chart);
        waitFor("the tickets of the last days", () -> values(main, R.id.bar_chart_details).size() == 3);
        tap(main, R.id.last_week_tickets_button);
        waitFor("the tickets of the week", () -> values(main, R.id.bar_chart_details).size() == 7);
        tap(main, R.id.close_ic_barChart);

        touchMiddle(main, R.id.line_chart);
        waitFor("the money of the last days", () -> values(main, R.id.line_chart_details).size() == 6);
        tap(main, R.id.last_week_money_button);
        waitFor("the money of the week", () -> values(main, R.id.line_chart_details).size() == 14);
        tap(main, R.id.close_ic_lineChart);
        assertEquals(View.GONE, ((View) main.findViewById(R.id.line_chart_details).getParent()).getVisibility());
    }

    @Test
    public void withoutTheRoleOnlyTheStatusPieShowsAndOpensDetails() {
        MainActivity main = chartsOf("anna", "harbour1", 1);

        waitFor("the status pie", () -> values(main, R.id.pie_chart).size() == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tickets_access_denied).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.money_access_denied).getVisibility());

        tap(main, R.id.layout_chart2);
        tap(main, R.id.layout_chart3);
        assertEquals(View.GONE, main.findViewById(R.id.child_fragment_container).getVisibility());
        tap(main, R.id.layout_chart1);
        waitFor("the status details", () -> values(main, R.id.pie_chart_details).size() == 1);
    }
}
