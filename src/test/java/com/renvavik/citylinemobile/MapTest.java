package com.renvavik.citylinemobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvavik.citylinemobile.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTest {

    private static void selectTab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int centreColour(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String dialogSerialNumber() {
        TextView serial = ShadowDialog.getLatestDialog().findViewById(R.id.device_serial_number_tv);
        return serial == null ? "" : serial.getText().toString();
    }

    @Test
    public void theMapShowsAMarkerPerMachineAndATapOpensItsInfo() {
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);
        selectTab(main, R.id.navigation_map);

        MapView map = main.findViewById(R.id.map_view);
        waitFor("the markers", () -> map.getChildCount() == 4);
        int[] icons = {R.drawable.ic_running, R.drawable.ic_warning, R.drawable.ic_error, R.drawable.ic_out_of_order};
        for (int i = 0; i < icons.length; i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) map.getChildAt(i)).getDrawable()).getBitmap();
            assertEquals(centreColour(BitmapFactory.decodeResource(main.getResources(), icons[i])), centreColour(shown));
        }

        map.getChildAt(2).performClick();
        waitFor("the info dialog", () -> "PM1003".equals(dialogSerialNumber()));
        assertEquals(string(R.string.error_label),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_status_tv)).getText().toString());
    }

    @Test
    public void switchingToTheMapWithARowExpandedOpensThatMachinesInfo() {
        MainActivity main = loginToMain("anna", "harbour1").get();
        openCluster(main, 0);
        selectTab(main, R.id.navigation_map);
        waitFor("the markers", () -> ((MapView) main.findViewById(R.id.map_view)).getChildCount() == 4);
        selectTab(main, R.id.navigation_list);

        row(main, R.id.expandable_list, 1).performClick();
        selectTab(main, R.id.navigation_map);
        waitFor("the info dialog", () -> "PM1002".equals(dialogSerialNumber()));
    }
}
