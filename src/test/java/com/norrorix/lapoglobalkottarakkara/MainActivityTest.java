/*
 * Checks the home screen's two ways into the app's sections: a grid of 15 icons and the options
 * menu. Each test builds MainActivity through Robolectric's full setup. It then fires a click on
 * every grid cell or menu item in turn and compares the class of the activity that was started
 * with the class at the same index. The order of each expected array must therefore match the
 * order in which the home screen lists its entries.
 */
package com.norrorix.lapoglobalkottarakkara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.norrorix.lapoglobalkottarakkara.Mission.Activity_MissionList;
import com.norrorix.lapoglobalkottarakkara.Vision.Vision_List;
import com.norrorix.lapoglobalkottarakkara.bloodbank.Activity_BloodGroups;
import com.norrorix.lapoglobalkottarakkara.bus.Activity_BusSearch;
import com.norrorix.lapoglobalkottarakkara.business.Business_Category;
import com.norrorix.lapoglobalkottarakkara.emegency.Emergency_Category;
import com.norrorix.lapoglobalkottarakkara.entertainment.Entertainment_Category;
import com.norrorix.lapoglobalkottarakkara.feedback.Feedback_UserList;
import com.norrorix.lapoglobalkottarakkara.health_tip.Activity_HealthtipList;
import com.norrorix.lapoglobalkottarakkara.history.Activity_HistoryList;
import com.norrorix.lapoglobalkottarakkara.hospital.Hospital_Details;
import com.norrorix.lapoglobalkottarakkara.jobs.Job_Category;
import com.norrorix.lapoglobalkottarakkara.kitchen.Kitchen_List;
import com.norrorix.lapoglobalkottarakkara.medical.Medical_Category;
import com.norrorix.lapoglobalkottarakkara.news.NewsList;
import com.norrorix.lapoglobalkottarakkara.shopping.Shopping_Category;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaList;
import com.norrorix.lapoglobalkottarakkara.train.Train_Search;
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

        // populateItems makes the shadow grid create its item views, so that performItemClick has
        // a view at each position.
        shadowOf(grid).populateItems();
        // Listed in grid order from position 0; positions 2, 7 and 11 lead to Empty_Class.
        Class<?>[] screens = {NewsList.class, Activity_HistoryList.class, Empty_Class.class, Activity_BloodGroups.class,
                Emergency_Category.class, Business_Category.class, Medical_Category.class, Empty_Class.class,
                Job_Category.class, MlaList.class, Vehicle_Category.class, Empty_Class.class,
                Activity_BusSearch.class, Train_Search.class, Feedback_UserList.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(grid).performItemClick(i);
            // getNextStartedActivity takes the intent off the shadow's queue, so each check sees
            // only the activity started by the cell just clicked.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theOptionsMenuOpensTheScreensThatHaveNoIcon() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // RoboMenu is an in-memory Menu that onCreateOptionsMenu fills; the test then calls
        // onOptionsItemSelected itself, as the framework would on a tap.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);

        // Each row pairs the title a menu item must show with the screen it must open, in menu
        // order; the size check makes an extra or missing item fail.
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
