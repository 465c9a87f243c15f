/*
 * Checks three small parts on their own: the generated view binding for the charts layout, the
 * charts spinner adapter's drop-down row, and the order MarkerFlagComparator gives. Each test
 * builds its object straight from the application context without starting an activity.
 */
package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvavik.citylinemobile.activities.chart.ChartsSpinnerData;
import com.renvavik.citylinemobile.adapters.ChartsSpinnerAdapter;
import com.renvavik.citylinemobile.comparators.MarkerFlagComparator;
import com.renvavik.citylinemobile.databinding.FragmentChartsBinding;
import com.renvavik.citylinemobile.models.MarkerFlag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest extends AppTest {

    @Test
    public void theChartsBindingGivesTheLayoutsTypedViews() {
        FragmentChartsBinding binding = FragmentChartsBinding.inflate(LayoutInflater.from(app), new FrameLayout(app), false);

        // Binding fields are the same View instances findViewById returns, both after inflate and
        // after bind on a plainly inflated view.
        assertSame(binding.getRoot().findViewById(R.id.chart1), binding.chart1);
        View plain = LayoutInflater.from(app).inflate(R.layout.fragment_charts, null);
        assertSame(plain.findViewById(R.id.money_access_tv), FragmentChartsBinding.bind(plain).moneyAccessTv);
    }

    @Test
    public void theSpinnerRowShowsTheItemsNameAndImage() {
        ArrayList<ChartsSpinnerData> items = new ArrayList<>(Arrays.asList(
                new ChartsSpinnerData("Tickets", R.drawable.ic_warning), new ChartsSpinnerData("Money", R.drawable.ic_running)));
        // Position 1 with a null convertView makes the adapter inflate a fresh row for the second
        // item.
        View row = new ChartsSpinnerAdapter(app, items).getDropDownView(1, null, new FrameLayout(app));

        assertEquals("Money", text(row, R.id.spinner_item_name));
        assertEquals(R.drawable.ic_running, shadowOf(((ImageView) row.findViewById(R.id.spinner_item_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theComparatorSortsFlagsByLevel() {
        // Levels are 3, 1, 2 in list order; sorting by level gives W12 (1), E07 (2), O01 (3).
        List<MarkerFlag> flags = new ArrayList<>(Arrays.asList(new MarkerFlag(3, "O01", "Out", 1),
                new MarkerFlag(1, "W12", "Paper", 12), new MarkerFlag(2, "E07", "Card", 7)));
        flags.sort(new MarkerFlagComparator());

        assertEquals(Arrays.asList("W12", "E07", "O01"), Arrays.asList(flags.get(0).getErrorFlag(),
                flags.get(1).getErrorFlag(), flags.get(2).getErrorFlag()));
    }
}
