/*
 * Tests the Shopping, Entertainment, Jobs and Hospitals sections, whose category screens lead
 * through one or more sub-levels to a leaf list of entries. The drill-down tests tap a row, follow
 * the started screen and check its rows, ending with the shared text of one entry; categories and
 * shareText come from CategorySectionsTest. The slide-show, popup-ad, task and server-down checks
 * call shared helpers that take a screen class, so each section is held to the same rules. A level
 * with neither sub-levels nor entries finishes and starts Empty_Class instead.
 */
package com.norrorix.lapoglobalkottarakkara;

import static com.norrorix.lapoglobalkottarakkara.CategorySectionsTest.categories;
import static com.norrorix.lapoglobalkottarakkara.CategorySectionsTest.shareText;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norrorix.lapoglobalkottarakkara.entertainment.Entertainment_Category;
import com.norrorix.lapoglobalkottarakkara.entertainment.Entertainment_CategorySub;
import com.norrorix.lapoglobalkottarakkara.hospital.Hospital_Details;
import com.norrorix.lapoglobalkottarakkara.jobs.Job_Category;
import com.norrorix.lapoglobalkottarakkara.jobs.Job_CategorySub;
import com.norrorix.lapoglobalkottarakkara.shopping.Shopping_Category;
import com.norrorix.lapoglobalkottarakkara.shopping.Shopping_CategorySub;
import com.norrorix.lapoglobalkottarakkara.shopping.Shopping_Details;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Shopping, Entertainment, Jobs and Hospitals. */
public class MoreCategorySectionsTest extends AppTest {

    @Test
    public void shoppingCategoriesDrillDownToTheirShops() throws Exception {
        Activity top = launch(Shopping_Category.class);
        assertEquals(asList("Supermarkets", "ബേക്കറി"), column(categories(top), R.id.tv_categoryname));

        tap(categories(top), 0);
        Activity level = follow();
        assertEquals(Shopping_CategorySub.class, level.getClass());
        assertEquals(asList("Hypermarkets", "Mini marts"), column(list(level), R.id.tv_categoryname));

        tap(list(level), 0);
        ListView shops = list(follow());
        assertEquals(asList("Margin Free Market", "Reliance Smart"), column(shops, R.id.tv_shopping_contactname));
        // The shared text is the level's name, then Name, Phone and Place lines, each label
        // followed by a space before the colon and none after it.
        assertEquals("Hypermarkets\nName :Reliance Smart\nPhone :0474-2454002\nPlace :Main Road", shareText(shops, 1));
    }

    @Test
    public void aLevelWhoseTaskStartsAtOnceListsItsOwnSubLevels() {
        // A sub-level screen whose loading task starts at once must still list its own two
        // sub-levels.
        assertEquals(asList("Hypermarkets", "Mini marts"), levelsWhenTheTaskStartsAtOnce(Shopping_CategorySub.class, "171"));
    }

    @Test
    public void closingACategoryScreenStopsItsSlideShow() throws Exception {
        // Both the slide-show test and the ad test loop over the same four top screens, and each
        // stops at the first screen that fails.
        for (Class<? extends Activity> type : asList(Shopping_Category.class, Entertainment_Category.class,
                Job_Category.class, Hospital_Details.class)) {
            assertClosingStopsTheSlideShow(type);
        }
    }

    @Test
    public void popupAdsThatAreNoPictureAreLeftOut() throws Exception {
        for (Class<? extends Activity> type : asList(Shopping_Category.class, Entertainment_Category.class,
                Job_Category.class, Hospital_Details.class)) {
            assertAdsThatAreNoPictureAreLeftOut(type);
        }
    }

    @Test
    public void aLeafLoadsItsEntriesInATaskOfItsOwn() {
        assertALeafLoadsItsEntriesApart(Shopping_CategorySub.class, "173");
        assertALeafLoadsItsEntriesApart(Job_CategorySub.class, "201");
    }

    @Test
    public void withTheServerDownTheScreensStayOpen() {
        assertStayOpenWithTheServerDown(asList(Shopping_Category.class, Shopping_CategorySub.class, Shopping_Details.class,
                Entertainment_Category.class, Entertainment_CategorySub.class, Job_Category.class, Job_CategorySub.class,
                Hospital_Details.class));
    }

    @Test
    public void entertainmentDrillsDownTwoLevels() throws Exception {
        Entertainment_Category top = launch(Entertainment_Category.class);
        assertEquals(asList("സിനിമ", "Parks"), column(categories(top), R.id.tv_categoryname));
        // No fragment is added when the only popup ad cannot be found, so the count here is 0,
        // while the hospitals screen below has 1.
        assertEquals(0, top.getSupportFragmentManager().getFragments().size());  // its one popup ad is not found

        tap(categories(top), 0);
        Activity cinema = follow();
        assertEquals(asList("Theatres", "Film clubs"), column(list(cinema), R.id.tv_categoryname));
        tap(list(cinema), 0);
        Activity theatres = follow();
        assertEquals(asList("Multiplex", "Single screen"), column(list(theatres), R.id.tv_categoryname));
        tap(list(theatres), 0);
        Activity multiplex = follow();
        // A third level with nothing under it finishes at once and starts Empty_Class rather than
        // showing an empty list.
        assertTrue(multiplex.isFinishing());
        assertEquals(Empty_Class.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void jobCategoriesLeadToTheirJobs() throws Exception {
        Activity top = launch(Job_Category.class);
        assertEquals(asList("Government jobs", "Private jobs"), column(categories(top), R.id.tv_categoryname));

        tap(categories(top), 0);
        ListView government = list(follow());
        assertEquals(asList("Village Office Assistant", "LD Clerk (KPSC)"), column(government, R.id.tv_shopping_contactname));
        assertEquals("Government jobs\nName :LD Clerk (KPSC)\nPhone :0474-2455002\nPlace :Kollam", shareText(government, 1));

        // The top screen is tapped again after the first follow; its second row has sub-levels
        // rather than jobs, so it opens another level screen.
        tap(categories(top), 1);
        Activity privateJobs = follow();
        assertEquals(asList("IT", "Sales"), column(list(privateJobs), R.id.tv_categoryname));
        tap(list(privateJobs), 0);
        ListView it = list(follow());
        assertEquals("IT\nName :Android Developer\nPhone :9447200001\nPlace :Technopark", shareText(it, 0));
    }

    @Test
    public void aJobCategoryWithNeitherLevelsNorJobsOpensEmptyClass() {
        // The sub screen reads its level from the subcategory extra; the id given here has neither
        // sub-levels nor jobs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Job_CategorySub.class).putExtra("subcategory", "999");
        Activity none = launch(Job_CategorySub.class, intent);

        assertTrue(none.isFinishing());
        assertEquals(Empty_Class.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void hospitalsSlideTheirImageAdsAndListTheHospitals() throws Exception {
        Hospital_Details hospitals = launch(Hospital_Details.class);
        ListView list = categories(hospitals);
        assertEquals(asList("Taluk Headquarters Hospital", "Vijaya Hospital", "ഹോളി ക്രോസ് ഹോസ്പിറ്റൽ"),
                column(list, R.id.tv_shopping_contactname));
        assertEquals("Hospital\nName :Vijaya Hospital\nPhone :0474-2452666\nPlace :Pulamon", shareText(list, 1));
        // Exactly one fragment is attached to the hospitals screen, against none on the
        // Entertainment screen.
        assertEquals(1, hospitals.getSupportFragmentManager().getFragments().size());

        // waitFor polls until the activity's currentimageindex field reaches 1, so the test
        // depends on that field staying readable from this package.
        waitFor(() -> hospitals.currentimageindex == 1);  // the slide show's first tick, a second after the ads
    }
}
