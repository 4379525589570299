/*
 * Tests the four category sections, which share one shape: a top screen lists categories, and a
 * tapped category opens either its sub-levels or, for a leaf, the entries of that leaf. Each entry
 * row offers share and call buttons. The tests walk those paths against the test server, and also
 * check the popup and sliding ads, the row colours of premium entries and the leaf's second
 * loading task. They also check how screens behave when the server is down or the phone is
 * offline. Helpers here read the top screens' list; the level and entry screens use AppTest's
 * list.
 */
package com.norrorix.lapoglobalkottarakkara;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norrorix.lapoglobalkottarakkara.business.Business_Category;
import com.norrorix.lapoglobalkottarakkara.business.Business_CategorySub;
import com.norrorix.lapoglobalkottarakkara.emegency.Emergency_Category;
import com.norrorix.lapoglobalkottarakkara.emegency.Emergency_CategorySub;
import com.norrorix.lapoglobalkottarakkara.emegency.Emergency_Details;
import com.norrorix.lapoglobalkottarakkara.medical.Medical_Category;
import com.norrorix.lapoglobalkottarakkara.medical.Medical_CategorySub;
import com.norrorix.lapoglobalkottarakkara.medical.Medical_Details;
import com.norrorix.lapoglobalkottarakkara.vehicle.Vehicle_Category;
import com.norrorix.lapoglobalkottarakkara.vehicle.Vehicle_CategorySub;
import com.norrorix.lapoglobalkottarakkara.vehicle.Vehicle_Details;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Business, Emergency, Medical and Vehicle: categories, their levels, and the entries of a leaf. */
public class CategorySectionsTest extends AppTest {

    /**
     * Top category screens keep their rows in lv_categorylist, not in the lv_list that list()
     * reads.
     */
    static ListView categories(Activity screen) {
        return (ListView) screen.findViewById(R.id.lv_categorylist);
    }

    /**
     * Builds row i afresh through the adapter, taps its share icon and answers the text sent; here
     * the send intent is started directly, with no chooser around it.
     */
    static String shareText(ListView entries, int i) {
        row(entries, i).findViewById(R.id.iv_shopping_share).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void businessLevelsLeadToTheBusinessesOfALeaf() throws Exception {
        Activity top = launch(Business_Category.class);
        assertEquals(asList("Textiles", "ജ്വല്ലറി", "Hardware"), column(categories(top), R.id.tv_categoryname));

        // Category 0 has sub-levels, so the tap opens a level screen; tapping one of its rows then
        // opens the leaf's entries.
        tap(categories(top), 0);
        Activity textiles = follow();
        assertEquals(asList("Sarees", "Readymade"), column(list(textiles), R.id.tv_categoryname));
        tap(list(textiles), 0);
        ListView sarees = list(follow());
        assertEquals(asList("Kerala Silks", "ശ്രീ ലക്ഷ്മി ടെക്സ്റ്റൈൽസ്"), column(sarees, R.id.tv_shopping_contactname));
        assertEquals(asList("Pulamon Junction", "Market Road"), column(sarees, R.id.tv_shopping_contactplace));
        // The share text is the level's name followed by the entry's name, phone and place, each
        // on its own line after a label.
        assertEquals("Sarees\nName :Kerala Silks\nPhone :0474-2450011\nPlace :Pulamon Junction", shareText(sarees, 0));

        // A leaf on the first level: its name reaches the share text too.
        tap(categories(top), 1);
        ListView jewellery = list(follow());
        assertEquals("ജ്വല്ലറി\nName :Ganapathy Gold\nPhone :0474-2450022\nPlace :Temple Road", shareText(jewellery, 1));
    }

    @Test
    public void aLevelWhoseTaskStartsAtOnceListsItsOwnSubLevels() {
        // With the executor running each task inline, the task runs inside onCreate, and the rows
        // must still be those of level 121 that the intent names.
        assertEquals(asList("Sarees", "Readymade"), levelsWhenTheTaskStartsAtOnce(Business_CategorySub.class, "121"));
    }

    @Test
    public void aLeafWithNoEntriesOpensEmptyClass() throws Exception {
        Activity top = launch(Business_Category.class);
        // Category 2 is a leaf with no entries: its screen finishes itself and opens Empty_Class.
        tap(categories(top), 2);
        Activity hardware = follow();

        assertTrue(hardware.isFinishing());
        assertEquals(Empty_Class.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void businessAdsShowAPopupAndSlideTheRest() throws Exception {
        Business_Category top = launch(Business_Category.class);
        List<Fragment> fragments = top.getSupportFragmentManager().getFragments();
        // Exactly one fragment, the popup, is added, and its image view holds the decoded ad
        // picture.
        assertEquals(1, fragments.size());
        ImageView popup = (ImageView) ((Popup_image) fragments.get(0)).getView();
        assertTrue(popup.getDrawable() != null);

        ViewPager slider = (ViewPager) top.findViewById(R.id.iv_category_advt);
        waitFor(() -> slider.getAdapter() != null);  // the slide show's first tick, 800 ms after the ads
        // The slider pages through two ads.
        assertEquals(2, slider.getAdapter().getCount());
    }

    @Test
    public void emergencyCategoriesListTheirNumbers() throws Exception {
        Emergency_Category top = launch(Emergency_Category.class);
        assertEquals(asList("പോലീസ്", "ഫയർ ഫോഴ്സ്", "Ambulance"), column(categories(top), R.id.tv_categoryname));
        assertEquals(0, top.getSupportFragmentManager().getFragments().size());  // its one popup ad is not found

        tap(categories(top), 2);
        ListView ambulances = list(follow());
        assertEquals(asList("Taluk Hospital Ambulance", "108 Ambulance"), column(ambulances, R.id.tv_shopping_contactname));
        // The share text carries the name of the tapped top category, since that category is
        // itself a leaf.
        assertEquals("Ambulance\nName :108 Ambulance\nPhone :108\nPlace :Kollam", shareText(ambulances, 1));
    }

    @Test
    public void medicalLevelsLeadToTheirEntries() throws Exception {
        Activity top = launch(Medical_Category.class);
        assertEquals(asList("Pharmacies", "Clinics"), column(categories(top), R.id.tv_categoryname));

        tap(categories(top), 1);
        Activity clinics = follow();
        assertEquals(asList("Dental clinics", "Eye clinics"), column(list(clinics), R.id.tv_categoryname));
        tap(list(clinics), 1);
        ListView eye = list(follow());
        assertEquals(asList("Vision Eye Care"), column(eye, R.id.tv_shopping_contactname));
        assertEquals("Eye clinics\nName :Vision Eye Care\nPhone :0474-2453201\nPlace :Main Road", shareText(eye, 0));
    }

    @Test
    public void vehicleLevelsLeadToDriversWhomTheCallButtonDials() throws Exception {
        Activity top = launch(Vehicle_Category.class);
        assertEquals(asList("ടാക്സി", "ഓട്ടോറിക്ഷ", "Goods carriers"), column(categories(top), R.id.tv_categoryname));

        tap(categories(top), 2);
        Activity goods = follow();
        // Row 1 of the goods carriers is the Tipper level, whose name starts the share text below.
        tap(list(goods), 1);
        ListView tippers = list(follow());
        assertEquals(asList("Anil"), column(tippers, R.id.tv_shopping_contactname));
        assertEquals("Tipper\nName :Anil\nPhone :9447100005\nPlace :Valakom", shareText(tippers, 0));

        // Without the phone permission a tap on call does nothing; with it, it dials the driver.
        row(tippers, 0).findViewById(R.id.iv_shopping_call).performClick();
        assertNull(nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(tippers, 0).findViewById(R.id.iv_shopping_call).performClick();
        Intent call = nextStarted();
        // The call intent dials the driver's number directly, as a tel: uri, rather than opening
        // the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9447100005", call.getDataString());
    }

    @Test
    public void premiumRowsAreMarkedAndARecycledRowIsCleared() throws Exception {
        Activity top = launch(Vehicle_Category.class);
        tap(categories(top), 0);
        ListView taxis = list(follow());
        ListAdapter adapter = taxis.getAdapter();

        // Row 1 is a premium entry, drawn with a yellow background.
        View premium = adapter.getView(1, null, taxis);
        assertEquals(Color.YELLOW, background(premium));
        // Reusing that premium view for ordinary row 0 must reset the background to transparent,
        // or the yellow would carry over to the wrong row.
        View recycled = adapter.getView(0, premium, taxis);
        assertEquals(Color.TRANSPARENT, background(recycled));
    }

    private static int background(View row) {
        // Reads the colour of the row's layout background; the cast needs that background to be a
        // plain ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.ll_userlistadaptr).getBackground()).getColor();
    }

    @Test
    public void detailScreensStartedWithTheirExtrasListTheEntries() {
        Class<?>[] screens = {Emergency_Details.class, Medical_Details.class, Vehicle_Details.class};
        String[] ids = {"112", "151", "102"};
        String[] first = {"Fire and Rescue Station", "Neethi Medical Store", "Manoj"};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) screens[i];
            // The detail screens are opened with both extras a level screen would pass: the level
            // id and the level name.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("subcategory", ids[i]).putExtra("subcategoryname", "Level");
            ListView entries = list(launch(type, intent));
            assertEquals(first[i], column(entries, R.id.tv_shopping_contactname).get(0));
            // The share text starts with the name from the extra, so these screens take the level
            // name from their intent.
            assertTrue(shareText(entries, 0).startsWith("Level\nName :" + first[i]));
        }
    }

    @Test
    public void closingACategoryScreenStopsItsSlideShow() throws Exception {
        // Each top screen runs a slide show timer, so each is checked on its own.
        for (Class<? extends Activity> type : asList(Business_Category.class, Emergency_Category.class,
                Medical_Category.class, Vehicle_Category.class)) {
            assertClosingStopsTheSlideShow(type);
        }
    }

    @Test
    public void popupAdsThatAreNoPictureAreLeftOut() throws Exception {
        for (Class<? extends Activity> type : asList(Business_Category.class, Emergency_Category.class,
                Medical_Category.class, Vehicle_Category.class)) {
            // The helper reads each screen's bm_images list, which must hold no null left by an ad
            // that failed to decode.
            assertAdsThatAreNoPictureAreLeftOut(type);
        }
    }

    @Test
    public void aLeafLoadsItsEntriesInATaskOfItsOwn() {
        // Each id names a leaf of its section, so the sub-level task finds none and starts the
        // entries' task.
        assertALeafLoadsItsEntriesApart(Business_CategorySub.class, "141");
        assertALeafLoadsItsEntriesApart(Emergency_CategorySub.class, "111");
        assertALeafLoadsItsEntriesApart(Medical_CategorySub.class, "151");
        assertALeafLoadsItsEntriesApart(Vehicle_CategorySub.class, "101");
    }

    @Test
    public void withTheServerDownTheScreensStayOpen() {
        // Each screen is launched with subcategory "1" while the web service url points at an
        // unreachable port; none may finish or start another screen.
        assertStayOpenWithTheServerDown(asList(Business_Category.class, Business_CategorySub.class,
                Emergency_Category.class, Emergency_CategorySub.class, Emergency_Details.class,
                Medical_Category.class, Medical_CategorySub.class, Medical_Details.class,
                Vehicle_CategorySub.class, Vehicle_Details.class));
    }

    @Test
    public void offlineTheCategoryScreenShowsTheDialog() {
        // Clearing the active network makes the screen see no connection before it loads anything.
        goOffline();
        Activity top = launch(Medical_Category.class);

        assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The category list never gets an adapter, so nothing was loaded.
        assertNull(categories(top).getAdapter());
    }
}
