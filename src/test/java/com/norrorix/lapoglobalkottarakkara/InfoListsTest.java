/*
 * Drives the History, Mission, Health tips, Vision and Kitchen screens under Robolectric. Each of
 * the first five tests launches a screen, checks the titles its list or grid shows, taps one
 * entry, and checks the screen that opens and the text its share button sends. The three list
 * screens are read with list and column. The two grid screens first pass through the local grid
 * helper, which lays out their RecyclerView so that titles can read each child's title view. The
 * last three tests loop over all five screen classes together: with the server down, with an app
 * id that has none of these lists, and offline.
 */
package com.norrorix.lapoglobalkottarakkara;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrorix.lapoglobalkottarakkara.Mission.Activity_MissionList;
import com.norrorix.lapoglobalkottarakkara.Vision.VisionDescription;
import com.norrorix.lapoglobalkottarakkara.Vision.Vision_List;
import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.health_tip.Activity_HealthtipList;
import com.norrorix.lapoglobalkottarakkara.history.Activity_HistoryList;
import com.norrorix.lapoglobalkottarakkara.kitchen.KitchenDescription;
import com.norrorix.lapoglobalkottarakkara.kitchen.Kitchen_List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** History, Mission, Health tips, Vision and Kitchen: each list, its single view and its share. */
public class InfoListsTest extends AppTest {

    /** The grid of a Vision or Kitchen host, laid out as the screen would. */
    private static RecyclerView grid(Activity host) {
        RecyclerView grid = (RecyclerView) host.findViewById(R.id.lvSingle);
        // The grid is measured and laid out in a fixed 480 by 2000 pixel box with EXACTLY specs,
        // so its children exist when titles and getChildAt read them, and their count does not
        // depend on any parent's size.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid;
    }

    /**
     * Collects the title text of each child the grid has laid out, in child order. It sees only
     * the children that fit in the box grid gives, so a grid with more entries than fit would
     * return a shorter list than it holds.
     */
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void historyOpensTheTappedEntryAndSharesIt() throws Exception {
        Activity history = launch(Activity_HistoryList.class);
        assertEquals(asList("കൊട്ടാരക്കര ഗണപതി ക്ഷേത്രം", "Elayidathu Swaroopam", "Birthplace of Kathakali"),
                column(list(history), R.id.tv_item_title));

        // Position 1 is the second entry, so the single view's title and its share must carry that
        // entry's title.
        tap(list(history), 1);
        Activity single = follow();
        assertEquals("Elayidathu Swaroopam", text(single, R.id.tv_tourism_title));
        // The shared text is the title, a newline, then the entry's detail text.
        assertEquals("Elayidathu Swaroopam\nKottarakkara was the seat of the Elayidathu Swaroopam, a branch of the Venad royal family.",
                sharedText(single, R.id.btn_tourism_share));
    }

    @Test
    public void missionOpensTheTappedEntryAndSharesIt() throws Exception {
        Activity mission = launch(Activity_MissionList.class);
        assertEquals(asList("Clean Kottarakkara", "ഹരിത കൊട്ടാരക്കര"), column(list(mission), R.id.tv_item_title));

        tap(list(mission), 1);
        Activity single = follow();
        assertEquals("ഹരിത കൊട്ടാരക്കര", text(single, R.id.tv_tourism_title));
        assertEquals("Planting trees along the MC Road.", text(single, R.id.tv_tourism_detail));
        assertEquals("ഹരിത കൊട്ടാരക്കര\nPlanting trees along the MC Road.", sharedText(single, R.id.btn_tourism_share));
    }

    @Test
    public void healthTipsOpenTheTappedTipAndShareIt() throws Exception {
        Activity tips = launch(Activity_HealthtipList.class);
        assertEquals(asList("Drink enough water", "ദിവസവും നടക്കുക"), column(list(tips), R.id.tv_item_title));

        // Position 0 is the first tip, so its title and detail must be the ones shared.
        tap(list(tips), 0);
        Activity single = follow();
        assertEquals("Drink enough water", text(single, R.id.tv_tourism_title));
        assertEquals("Drink enough water\nDrink at least eight glasses of water a day.", sharedText(single, R.id.btn_tourism_share));
    }

    @Test
    public void visionShowsItsGridAndOpensTheTappedItem() throws Exception {
        RecyclerView grid = grid(launch(Vision_List.class));
        assertEquals(asList("Smart town", "വിദ്യാഭ്യാസം", "Health for all"), titles(grid));

        // Index 2 is the third laid-out child, matching the third title in the list checked above.
        grid.getChildAt(2).performClick();
        Activity description = follow();
        // The class check makes sure the tap opened the description screen and not some other one.
        assertEquals(VisionDescription.class, description.getClass());
        assertEquals("Health for all", text(description, R.id.news_title));
        assertEquals("Health for all\nA family health centre in every panchayat.", sharedText(description, R.id.fab));
    }

    @Test
    public void kitchenShowsItsGridAndOpensTheTappedRecipe() throws Exception {
        RecyclerView grid = grid(launch(Kitchen_List.class));
        assertEquals(asList("ഉണ്ണിയപ്പം", "Kappa and fish curry", "Avial"), titles(grid));

        grid.getChildAt(0).performClick();
        Activity description = follow();
        assertEquals(KitchenDescription.class, description.getClass());
        assertEquals("Rice flour, jaggery, banana and ghee, fried in an appam pan.", text(description, R.id.news_desc));
        assertEquals("ഉണ്ണിയപ്പം\nRice flour, jaggery, banana and ghee, fried in an appam pan.", sharedText(description, R.id.fab));
    }

    /**
     * The five screen classes the last three tests loop over; adding a class here puts it under
     * all three checks.
     */
    private static final List<Class<? extends Activity>> LISTS = asList(Activity_HistoryList.class,
            Activity_MissionList.class, Activity_HealthtipList.class, Vision_List.class, Kitchen_List.class);

    @Test
    public void withTheServerDownEachListStaysOpen() {
        assertStayOpenWithTheServerDown(LISTS);
    }

    @Test
    public void anEmptyListOpensEmptyClass() {
        // APP_ID is a static field shared by every test in the run, so the old value is saved here
        // and restored in finally even when an assertion fails; otherwise later tests would run
        // against the changed app id.
        String appId = Constants.APP_ID;
        Constants.APP_ID = "2";  // an app of the service that has none of these lists
        try {
            for (Class<? extends Activity> type : LISTS) {
                Activity screen = launch(type);
                // The screen's simple name labels the failure, so the loop shows which of the five
                // classes did not finish.
                assertTrue(type.getSimpleName(), screen.isFinishing());
                // The started intent is read right after each launch, so it belongs to the screen
                // just launched.
                assertEquals(Empty_Class.class.getName(), nextStarted().getComponent().getClassName());
            }
        } finally {
            Constants.APP_ID = appId;
        }
    }

    @Test
    public void offlineEachListShowsTheDialog() {
        // Offline mode is set once before the loop and stays in force for all five launches.
        goOffline();
        for (Class<? extends Activity> type : LISTS) {
            launch(type);
            assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // The dialog is dismissed and the shadow's record reset so that the next launch's
            // dialog is the latest one; without the reset, a screen that showed no dialog would
            // still find the previous screen's dialog and pass.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            ShadowAlertDialog.reset();
        }
    }
}
