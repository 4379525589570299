/*
 * Tests the MLA section: the list of MLAs, the menu shown for a tapped one, and the screens that
 * menu opens, namely news, programmes, appointments, suggestions, development initiatives and the
 * photo and video gallery. Most screens are started through the local open helper with an mlaid
 * extra. The tests check what each screen lists for that id, and that the menu passes the id on to
 * every screen it starts. The appointment and suggestion forms are filled field by field and sent.
 * The stored row is then read back from the mlaappointments or mlasuggestions table; when a field
 * is bad, the test checks the EditText's error and that the row count is unchanged.
 */
package com.norrorix.lapoglobalkottarakkara;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.norrorix.lapoglobalkottarakkara.classes.VideoActivity;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaAppointment;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaDevelopmentInitiative;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaList;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaNews;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaNewsDescription;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaSuggestion;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaTodaysProgramList;
import com.norrorix.lapoglobalkottarakkara.smartmla.MlaTodaysProgramSingleview;
import com.norrorix.lapoglobalkottarakkara.smartmla.Mlagallery;
import com.norrorix.lapoglobalkottarakkara.smartmla.Tab_Photo;
import com.norrorix.lapoglobalkottarakkara.smartmla.Tab_Video;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.LapoServer;

/** The MLA section: the MLAs, each one's menu, and the screens it opens. */
public class MlaTest extends AppTest {

    /**
     * The screens read their MLA from this intent: the id goes under the extra key mlaid as a
     * String, not an int.
     */
    private <T extends Activity> T open(Class<T> type, String mlaid) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("mlaid", mlaid));
    }

    /**
     * Returns the error an EditText shows as a String, or null when the field has none, so that
     * assertEquals can compare it directly with a message.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void withTheServerDownTheMlaListsStayOpen() {
        assertStayOpenWithTheServerDown(asList(MlaList.class, MlaTodaysProgramList.class, MlaDevelopmentInitiative.class));
    }

    @Test
    public void theTappedMlasMenuOpensEachOfItsScreens() throws Exception {
        Activity mlas = launch(MlaList.class);
        assertEquals(asList("കെ. എൻ. ബാലഗോപാൽ", "P. Aisha Potty"), column(list(mlas), R.id.tv_categoryname));

        tap(list(mlas), 1);
        Activity menu = follow();
        // Tapping the second MLA sets the id held by Constants to 2 by the time its menu screen is
        // shown.
        assertEquals("2", Constants.getMlaid());
        // The description is the MLA's name, a space, a newline, then the role line.
        assertEquals("P. Aisha Potty \nFormer Kottarakkara MLA (2006-2021).", text(menu, R.id.tv_mladescp));
        ListView items = (ListView) menu.findViewById(R.id.lv_mlalist);
        Class<?>[] screens = {MlaNews.class, MlaTodaysProgramList.class, MlaAppointment.class, MlaSuggestion.class,
                MlaDevelopmentInitiative.class, Mlagallery.class};
        // The menu must hold exactly these six entries, so a new or missing entry breaks the count
        // before the loop runs.
        assertEquals(screens.length, items.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            tap(items, i);
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Every screen the menu starts must carry the tapped MLA's id as its mlaid extra.
            assertEquals("2", next.getStringExtra("mlaid"));
        }
    }

    @Test
    public void newsOfTheMlaOpensItsDescription() throws Exception {
        Activity news = open(MlaNews.class, "1");
        ListView list = (ListView) news.findViewById(R.id.lv_newslist);
        assertEquals(asList("Budget allots funds for Kottarakkara bypass", "മണ്ഡലത്തിൽ പുതിയ സ്കൂൾ കെട്ടിടം"),
                column(list, R.id.news_list_heading));

        tap(list, 1);
        Activity description = follow();
        assertEquals(MlaNewsDescription.class, description.getClass());
        assertEquals("പുതിയ സ്കൂൾ കെട്ടിടം ഉദ്ഘാടനം ചെയ്തു.", text(description, R.id.news_desc));
        assertEquals("മണ്ഡലത്തിൽ പുതിയ സ്കൂൾ കെട്ടിടം\nപുതിയ സ്കൂൾ കെട്ടിടം ഉദ്ഘാടനം ചെയ്തു.", sharedText(description, R.id.fab));
    }

    @Test
    public void programmesOpenTheirSingleView() throws Exception {
        Activity programmes = open(MlaTodaysProgramList.class, "1");
        assertEquals(asList("Hospital block inauguration", "ജനസമ്പർക്ക പരിപാടി"), column(list(programmes), R.id.TV_Today_TITLE));
        assertEquals(asList("Taluk Hospital", "Town Hall"), column(list(programmes), R.id.TV_Today_PLACE));

        tap(list(programmes), 1);
        Activity single = follow();
        assertEquals(MlaTodaysProgramSingleview.class, single.getClass());
        assertEquals("2026-12-12", text(single, R.id.news_date));
        assertEquals("ജനസമ്പർക്ക പരിപാടി\nMeeting the public about local needs.", sharedText(single, R.id.fab));
    }

    @Test
    public void anAppointmentIsStoredForTheMla() {
        MlaAppointment form = open(MlaAppointment.class, "2");
        // The date field is already filled when the form opens, so only its being non-blank is
        // checked.
        assertFalse(text(form, R.id.TV_Appoinment_DATE).trim().isEmpty());
        type(form, R.id.ET_Appoinment_PLACE, "Valakom");
        type(form, R.id.ET_Appoinment_PURPOSE, "Roads");
        type(form, R.id.ET_Appoinment_NAME, "Ravi");
        type(form, R.id.ET_Appoinment_PHONE, "9447012345");
        form.findViewById(R.id.BT_Appoinment_SEND).performClick();
        // idle runs the pending send before the stored row and the toast are read.
        idle();

        Map<String, String> stored = lastRow("mlaappointments");
        assertEquals("2", stored.get("mlaid"));
        assertEquals("Valakom", stored.get("applace"));
        assertEquals("Roads", stored.get("appurpose"));
        assertEquals("Ravi", stored.get("apname"));
        assertEquals("9447012345", stored.get("apcontact"));
        assertEquals("Appointment submitted successfully..", ShadowToast.getTextOfLatestToast());
        // A successful send both shows the toast and finishes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void anAppointmentWithAnEmptyFieldOrABadNumberIsRefused() {
        // The row count taken before the form opens; neither refused send may change it.
        int stored = LapoServer.rows("mlaappointments").size();
        MlaAppointment form = open(MlaAppointment.class, "2");
        type(form, R.id.ET_Appoinment_PLACE, "Valakom");
        // With only the place filled, the purpose field must carry the empty-field error.
        form.findViewById(R.id.BT_Appoinment_SEND).performClick();
        assertEquals("Field is empty", error(form, R.id.ET_Appoinment_PURPOSE));

        type(form, R.id.ET_Appoinment_PURPOSE, "Roads");
        type(form, R.id.ET_Appoinment_NAME, "Ravi");
        // A five-digit number is refused with the phone error even though the other three fields
        // are now filled.
        type(form, R.id.ET_Appoinment_PHONE, "94470");
        form.findViewById(R.id.BT_Appoinment_SEND).performClick();
        idle();
        assertEquals("Invalid Phone Number", error(form, R.id.ET_Appoinment_PHONE));
        assertEquals(stored, LapoServer.rows("mlaappointments").size());
    }

    @Test
    public void aSuggestionIsStoredAndAnEmptySuggestionRefused() {
        MlaSuggestion form = open(MlaSuggestion.class, "1");
        type(form, R.id.et_suggestion_NAME, "Anu Mohan");
        type(form, R.id.et_suggestion_PHONE, "9447098765");
        type(form, R.id.et_suggestion_PLACE, "Pulamon");
        form.findViewById(R.id.bt_suggestion_SEND).performClick();
        idle();
        // This form's empty-field message is in capitals, unlike the appointment form's, and a
        // refused send leaves the form open.
        assertEquals("FIELD IS EMPTY", error(form, R.id.et_suggestion_SUGGESTION));
        assertFalse(form.isFinishing());

        // The same form is sent again once the missing field is filled, so a refused send must not
        // stop a later one from going through.
        type(form, R.id.et_suggestion_SUGGESTION, "ബസ് ഷെൽട്ടർ വേണം");
        form.findViewById(R.id.bt_suggestion_SEND).performClick();
        idle();
        Map<String, String> stored = lastRow("mlasuggestions");
        assertEquals("1", stored.get("mlaid"));
        assertEquals("Anu Mohan", stored.get("sname"));
        assertEquals("ബസ് ഷെൽട്ടർ വേണം", stored.get("sdesc"));
        assertEquals("Suggestion submitted successfully..", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void developmentInitiativesOfTheMla() {
        Activity development = open(MlaDevelopmentInitiative.class, "2");
        assertEquals(asList("Valakom library"), column(list(development), R.id.tv_development_title));
        assertEquals(asList("A public library and reading room."), column(list(development), R.id.tv_development_description));
    }

    @Test
    public void theGalleryShowsTheChosenMlasPhotosAndVideos() throws Exception {
        // The gallery is given MLA 2 both through Constants and through the intent extra before it
        // opens.
        new Constants().setMlaid("2");
        Mlagallery gallery = open(Mlagallery.class, "2");
        ListView photos = null;
        ListView videos = null;
        // The tabs are told apart by type, not by position, so the check does not depend on the
        // order in which the fragment manager keeps them; both tabs use the same list id lv_list.
        for (Fragment tab : gallery.getSupportFragmentManager().getFragments()) {
            ListView list = (ListView) tab.getView().findViewById(R.id.lv_list);
            if (tab instanceof Tab_Photo) {
                photos = list;
            } else if (tab instanceof Tab_Video) {
                videos = list;
            }
        }
        // If either tab were absent its list would stay null, and these lines would throw rather
        // than fail an assertion.
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals(2, videos.getAdapter().getCount());

        tap(videos, 1);
        Activity player = follow();
        assertEquals(VideoActivity.class, player.getClass());
        // The player's address must be Constants.URL followed by exactly the path and query given
        // here for the second video.
        assertEquals(Constants.URL + "img/video1.mp4?mla=2b",
                shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
    }
}
