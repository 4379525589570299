package com.norrorix.lapoglobalkottarakkara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.norrorix.lapoglobalkottarakkara.business.Business_Category;
import com.norrorix.lapoglobalkottarakkara.emegency.Emergency_Category;
import com.norrorix.lapoglobalkottarakkara.medical.Medical_Category;
import com.norrorix.lapoglobalkottarakkara.vehicle.Vehicle_Category;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void theGridShowsFifteenIconsAndATapOpensItsScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.gv_home);
        assertEquals(15, grid.getAdapter().getCount());

        shadowOf(grid).populateItems();
        Object[][] taps = {{2, Empty_Class.class}, {4, Emergency_Category.class}, {5, Business_Category.class},
                {6, Medical_Category.class}, {7, Empty_Class.class}, {10, Vehicle_Category.class}, {11, Empty_Class.class}};
        for (Object[] tap : taps) {
            shadowOf(grid).performItemClick((Integer) tap[0]);
            assertEquals(((Class<?>) tap[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
