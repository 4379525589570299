package com.norrorix.lapoglobalkottarakkara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void theGridShowsFifteenIconsAndATapOpensItsScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.gv_home);
        assertEquals(15, grid.getAdapter().getCount());

        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(2);
        assertEquals(Empty_Class.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
