package com.norrorix.lapoglobalkottarakkara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.norrorix.lapoglobalkottarakkara.Mission.Activity_MissionList;
import com.norrorix.lapoglobalkottarakkara.Vision.Vision_List;
import com.norrorix.lapoglobalkottarakkara.bloodbank.Activity_BloodGroups;
import com.norrorix.lapoglobalkottarakkara.business.Business_Category;
import com.norrorix.lapoglobalkottarakkara.emegency.Emergency_Category;
import com.norrorix.lapoglobalkottarakkara.entertainment.Entertainment_Category;
import com.norrorix.lapoglobalkottarakkara.health_tip.Activity_HealthtipList;
import com.norrorix.lapoglobalkottarakkara.history.Activity_HistoryList;
import com.norrorix.lapoglobalkottarakkara.hospital.Hospital_Details;
import com.norrorix.lapoglobalkottarakkara.jobs.Job_Category;
import com.norrorix.lapoglobalkottarakkara.kitchen.Kitchen_List;
import com.norrorix.lapoglobalkottarakkara.medical.Medical_Category;
import com.norrorix.lapoglobalkottarakkara.news.NewsList;
import com.norrorix.lapoglobalkottarakkara.shopping.Shopping_Category;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaList;
import com.norrorix.lapoglobalkottarakkara.vehicle.Vehicle_Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class MainActivityTest extends AppTest {

    @Test
    public void theGridShowsFifteenIconsAndATapOpensItsScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.gv_home);
        assertEquals(15, grid.getAdapter().getCount());

        shadowOf(grid).populateItems();
        Object[][] taps = {{0, NewsList.class}, {1, Activity_HistoryList.class}, {2, Empty_Class.class}, {3, Activity_BloodGroups.class}, {4, Emergency_Category.class}, {5, Business_Category.class},
                {6, Medical_Category.class}, {7, Empty_Class.class}, {8, Job_Category.class}, {9, MlaList.class}, {10, Vehicle_Category.class}, {11, Empty_Class.class}};
        for (Object[] tap : taps) {
            shadowOf(grid).performItemClick((Integer) tap[0]);
            assertEquals(((Class<?>) tap[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theOptionsMenuOpensTheScreensThatHaveNoIcon() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);

        Object[][] items = {{"Shopping", Shopping_Category.class}, {"Hospitals", Hospital_Details.class},
                {"Entertainment", Entertainment_Category.class}, {"Health tips", Activity_HealthtipList.class},
                {"Vision", Vision_List.class}, {"Mission", Activity_MissionList.class}, {"Kitchen", Kitchen_List.class}};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i][0], menu.getItem(i).getTitle().toString());
            home.onOptionsItemSelected(menu.getItem(i));
            assertEquals(((Class<?>) items[i][1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
