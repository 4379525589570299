/*
 * Drives the bus search, train search and feedback screens through their widgets and checks the
 * rows and messages each one shows. Every spinner choice and click is followed by idling, so
 * listeners and posted work have run before the lists are read. One check runs a single task
 * instead, to see the list between a click and its result. The feedback tests open the comment
 * popup through the floating button. They check the stored data as well as the screen, comparing
 * the server's feedbacks row count or reading the reloaded list.
 */
package com.norrorix.lapoglobalkottarakkara;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norrorix.lapoglobalkottarakkara.adapter.Feedback_Adapter;
import com.norrorix.lapoglobalkottarakkara.bus.Activity_BusSearch;
import com.norrorix.lapoglobalkottarakkara.feedback.Feedback_UserList;
import com.norrorix.lapoglobalkottarakkara.train.Train_Search;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.LapoServer;

/** Bus times, train times and feedback. */
public class TransportAndFeedbackTest extends AppTest {

    /** Picks a place in a spinner; the spinner tells the screen when the looper runs. */
    private static void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * Reads every adapter entry through toString, so the order matches what the spinner offers
     * from top to bottom.
     */
    private static List<String> spinnerItems(Activity screen, int spinner) {
        Spinner view = (Spinner) screen.findViewById(spinner);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            items.add(view.getAdapter().getItem(i).toString());
        }
        return items;
    }

    @Test
    public void busSearchListsTheBusesOfTheChosenPairOnly() {
        Activity search = launch(Activity_BusSearch.class);
        // The order matters because choose takes indices. Indices 0 and 0 mean Kottarakkara to
        // Kollam.
        assertEquals(asList("Kottarakkara", "Pulamon", "Valakom"), spinnerItems(search, R.id.SP_BusFROM));
        assertEquals(asList("Kollam", "Punalur", "Thiruvananthapuram"), spinnerItems(search, R.id.SP_BusTO));
        choose(search, R.id.SP_BusFROM, 0);
        choose(search, R.id.SP_BusTO, 0);
        search.findViewById(R.id.BT_BusSEARCH).performClick();
        idle();

        ListView buses = (ListView) search.findViewById(R.id.LV_BusLIST);
        // Name and time columns line up row by row: Fast Passenger at 06:30 Am, then Ordinary at
        // 07:15 Am.
        assertEquals(asList("Fast Passenger", "Ordinary"), column(buses, R.id.TV_Bus_NAME));
        assertEquals(asList("06:30 Am", "07:15 Am"), column(buses, R.id.TV_Busarrival_TIME));

        // A second search leaves the rows on screen alone until its own rows are ready.
        choose(search, R.id.SP_BusTO, 1);
        search.findViewById(R.id.BT_BusSEARCH).performClick();
        // Only one queued task runs here, so the adapter must still hold the previous 2 rows. The
        // idle that follows lets the rest run, and the list then holds only Limited Stop.
        runNextTask();
        assertEquals(2, buses.getAdapter().getCount());
        idle();
        assertEquals(asList("Limited Stop"), column(buses, R.id.TV_Bus_NAME));

        // A pair that no bus runs between empties the list, with the code's message.
        choose(search, R.id.SP_BusFROM, 1);
        search.findViewById(R.id.BT_BusSEARCH).performClick();
        idle();
        assertEquals(0, buses.getAdapter().getCount());
        assertEquals("Nothing to display", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trainSearchListsTheTrainsOfTheChosenPairOnly() {
        Activity search = launch(Train_Search.class);
        assertEquals(asList("Kottarakkara", "Kollam Jn"), spinnerItems(search, R.id.sp_trainfrom));
        assertEquals(asList("Punalur", "Chennai Egmore", "Thiruvananthapuram Central"), spinnerItems(search, R.id.sp_trainto));
        choose(search, R.id.sp_trainfrom, 0);
        choose(search, R.id.sp_trainto, 0);
        search.findViewById(R.id.btn_search).performClick();
        idle();

        ListView trains = (ListView) search.findViewById(R.id.lv_trainlist);
        assertEquals(asList("Kollam - Punalur Passenger", "Guruvayur - Punalur Express"), column(trains, R.id.train_name));
        assertEquals(asList("56333", "16327"), column(trains, R.id.train_no));
        // Departure times follow the same row order as the names and numbers above.
        assertEquals(asList("07:40", "16:45"), column(trains, R.id.from_time));

        // No train runs from Kollam Jn to Punalur: the list is emptied and the empty view shows.
        choose(search, R.id.sp_trainfrom, 1);
        search.findViewById(R.id.btn_search).performClick();
        idle();
        assertEquals(0, trains.getAdapter().getCount());
        // The list's empty view, android.R.id.empty, is checked instead of a toast.
        assertEquals(View.VISIBLE, search.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void withTheServerDownTheScreensStayOpenAndATrainSearchFindsNoPlaces() {
        assertStayOpenWithTheServerDown(asList(Activity_BusSearch.class, Feedback_UserList.class, Train_Search.class));
        withServerDown(() -> {
            Activity train = launch(Train_Search.class);
            train.findViewById(R.id.btn_search).performClick();
            // No idle runs between the click and this check, so the toast must have been shown
            // during the click itself.
            assertEquals("No places to display", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        });
    }

    @Test
    public void theFeedbackAdapterShowsEachRowsTextAndDate() {
        // The adapter reads a list of maps keyed by the feedback column names. The name comes back
        // capitalised word by word, "anu mathew" becoming "Anu Mathew", while the text and date
        // pass through unchanged.
        HashMap<String, String> row = new HashMap<>();
        row.put("feedback_username", "anu mathew");
        row.put("feedback_content", "Very useful app!");
        row.put("feedback_date", "2026-12-01");
        View view = new Feedback_Adapter(RuntimeEnvironment.getApplication(), new ArrayList<>(asList(row)))
                .getView(0, null, null);
        assertEquals("Anu Mathew", ((TextView) view.findViewById(R.id.TV_Username)).getText().toString());
        assertEquals("Very useful app!", ((TextView) view.findViewById(R.id.TV_Feedback)).getText().toString());
        assertEquals("2026-12-01", ((TextView) view.findViewById(R.id.TV_Date)).getText().toString());
    }

    private static DialogFragment openPopup(Activity list) {
        list.findViewById(R.id.fab).performClick();
        idle();
        // The popup is taken as the first fragment of the support fragment manager. This needs the
        // list screen to be a FragmentActivity with no other fragment added before the popup.
        return (DialogFragment) ((FragmentActivity) list).getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void aNewFeedbackRoundTripsToTheListWithItsTextIntact() throws Exception {
        // The feedback's author name is read from the login_details preferences. They are written
        // with commit, which writes synchronously before the screen launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_details", Context.MODE_PRIVATE)
                .edit().putString("name", "അനു Mathew").commit();
        Activity list = launch(Feedback_UserList.class);
        ListView feedback = (ListView) list.findViewById(R.id.feedback_list);
        assertEquals(asList("Very useful app!", "ബസ് സമയം ഉപകാരപ്രദം"), column(feedback, R.id.TV_Feedback));

        DialogFragment popup = openPopup(list);
        // The text mixes "&", "+" and Malayalam, characters that change under URL or form
        // encoding. An exact match after the round trip shows none of them were altered.
        String text = "Please add KSRTC times & a 24x7 helpline: ഉടനെ വേണം +1";
        ((EditText) popup.getView().findViewById(R.id.comment_edittext)).setText(text);
        popup.getView().findViewById(R.id.btn_comment).performClick();
        idle();
        assertEquals("Feedback submitted successfully..", ShadowToast.getTextOfLatestToast());
        // A successful submit finishes the list screen, and the reloaded list is read from the
        // screen it started.
        assertTrue(list.isFinishing());

        Activity reloaded = follow();
        ListView rows = (ListView) reloaded.findViewById(R.id.feedback_list);
        int last = rows.getAdapter().getCount() - 1;
        // The new feedback is expected as the last row, with both its text and its non-ASCII
        // author name intact.
        assertEquals(text, column(rows, R.id.TV_Feedback).get(last));
        assertEquals("അനു Mathew", column(rows, R.id.TV_Username).get(last));
    }

    @Test
    public void anEmptyFeedbackIsRefused() {
        // The server's feedback count is taken before anything runs. An unchanged size afterwards
        // shows the empty submit stored nothing.
        List<Map<String, String>> before = LapoServer.rows("feedbacks");
        Activity list = launch(Feedback_UserList.class);
        DialogFragment popup = openPopup(list);
        // The comment field is left untouched, so the click submits an empty text.
        popup.getView().findViewById(R.id.btn_comment).performClick();
        idle();

        assertEquals("Type Something", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals(before.size(), LapoServer.rows("feedbacks").size());
    }
}
