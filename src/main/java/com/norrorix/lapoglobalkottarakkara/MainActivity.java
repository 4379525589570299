/*
 * Builds the home screen and sends each tap to another activity. onCreate sets the layout,
 * attaches Home_Grid_Adapter to the grid, and adds a click listener that uses the tapped position
 * as an index into screens. onCreateOptionsMenu adds one menu item per entry of menuTitles and
 * gives each item its array index as its id. onOptionsItemSelected turns that id back into an
 * index into menuScreens. Both routes therefore depend on parallel arrays that stay in step with
 * the grid's cell order and with each other.
 */
package com.norrorix.lapoglobalkottarakkara;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrorix.lapoglobalkottarakkara.Mission.Activity_MissionList;
import com.norrorix.lapoglobalkottarakkara.Vision.Vision_List;
import com.norrorix.lapoglobalkottarakkara.adapter.Home_Grid_Adapter;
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

/**
 * Home screen: a tap on an icon of Home_Grid_Adapter opens its section; the options menu lists the
 * sections that have no icon.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Assigned once in onCreate and used only there to attach the adapter and the click listener.
     */
    GridView gridView;

    // One screen per icon, in Home_Grid_Adapter's order; icons with no screen of their own open Empty_Class.
    Class<?>[] screens = {NewsList.class, Activity_HistoryList.class, Empty_Class.class,
            Activity_BloodGroups.class, Emergency_Category.class, Business_Category.class,
            Medical_Category.class, Empty_Class.class, Job_Category.class, MlaList.class,
            Vehicle_Category.class, Empty_Class.class, Activity_BusSearch.class, Train_Search.class,
            Feedback_UserList.class};

    /**
     * menuTitles and menuScreens are parallel: entry i of one names the screen opened by entry i
     * of the other. A new item needs its partner at the same index in both arrays, and the two
     * arrays must stay the same length.
     */
    String[] menuTitles = {"Shopping", "Hospitals", "Entertainment", "Health tips", "Vision", "Mission", "Kitchen"};
    Class<?>[] menuScreens = {Shopping_Category.class, Hospital_Details.class, Entertainment_Category.class,
            Activity_HealthtipList.class, Vision_List.class, Activity_MissionList.class, Kitchen_List.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gridView = (GridView) findViewById(R.id.gv_home);
        gridView.setAdapter(new Home_Grid_Adapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an array index, so screens needs one entry per grid
                // cell, 15 here. For example, tapping the third cell, position 2, opens
                // Empty_Class.
                startActivity(new Intent(MainActivity.this, screens[position]));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < menuTitles.length; i++) {
            // The loop index serves as both the item id and the display order, which lets
            // onOptionsItemSelected find the screen from the id alone. For example, "Vision" gets
            // id 4 and opens Vision_List.
            menu.add(Menu.NONE, i, i, menuTitles[i]);
        }
        // Returning true is what makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 0 to 6 come from onCreateOptionsMenu and map straight to menuScreens. Returning true
        // marks the selection as consumed without passing it to the superclass.
        startActivity(new Intent(this, menuScreens[item.getItemId()]));
        return true;
    }
}
