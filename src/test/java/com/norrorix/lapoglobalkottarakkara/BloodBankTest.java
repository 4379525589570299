/*
 * Tests the blood bank screens end to end against the test server: the group buttons lead to that
 * group's donors, and the registration form stores a donor who then appears in their group's list.
 * It also checks how empty fields and empty groups are handled, and that the screens survive the
 * server being down. Each test launches screens through AppTest, so their background tasks run
 * only when idle is called.
 */
package com.norrorix.lapoglobalkottarakkara;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norrorix.lapoglobalkottarakkara.bloodbank.Activity_BloodGroups;
import com.norrorix.lapoglobalkottarakkara.bloodbank.Activity_DonorList;
import com.norrorix.lapoglobalkottarakkara.bloodbank.Activity_DonorRegistration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.LapoServer;

public class BloodBankTest extends AppTest {

    /**
     * Opens the donor list for one group, passed as the "bloodgroup" extra, the way a group button
     * would.
     */
    private Activity donorsOf(String group) {
        return launch(Activity_DonorList.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_DonorList.class).putExtra("bloodgroup", group));
    }

    @Test
    public void aGroupButtonListsTheDonorsOfThatGroupOnly() throws Exception {
        Activity groups = launch(Activity_BloodGroups.class);
        assertEquals(" \"The gift of blood is the gift of life.\" ", ((TextView) groups.findViewById(R.id.tv_quotes)).getText().toString());
        ViewPager slider = (ViewPager) groups.findViewById(R.id.blood_advt);
        // The slider gets its adapter only on the slide show's first tick, so the test waits for
        // it before counting the two ads.
        waitFor(() -> slider.getAdapter() != null);
        assertEquals(2, slider.getAdapter().getCount());

        Button aPositive = (Button) groups.findViewById(R.id.BT_BG_Apos);
        aPositive.performClick();
        // The tapped button is recoloured, and the groups screen finishes before the list opens.
        assertEquals(Color.parseColor("#ad1c1c"), ((ColorDrawable) aPositive.getBackground()).getColor());
        assertTrue(groups.isFinishing());
        Activity list = follow();
        assertEquals(asList("Rahul R", "സുമ എസ്"), column(list(list), R.id.tv_donor_name));
        assertEquals(asList("A+", "A+"), column(list(list), R.id.tv_donor_group));

        // Back from the list reopens the groups screen rather than just closing.
        list.onBackPressed();
        assertEquals(Activity_BloodGroups.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRegisteredDonorIsStoredAndListedInTheirGroup() throws Exception {
        launch(Activity_BloodGroups.class).findViewById(R.id.bt_donate).performClick();
        Activity form = follow();
        assertEquals(Activity_DonorRegistration.class, form.getClass());
        type(form, R.id.et_donor_name, "Meera K");
        type(form, R.id.et_donor_phone, "9447400099");
        type(form, R.id.et_donor_place, "Kottarakkara");
        ((Spinner) form.findViewById(R.id.sp_donor_group)).setSelection(4);
        form.findViewById(R.id.bt_donor_register).performClick();
        // Lets the upload task run so the row reaches the server.
        idle();

        Map<String, String> stored = lastRow("donors");
        assertEquals("Meera K", stored.get("dname"));
        assertEquals("AB+", stored.get("bgroup"));
        assertEquals("Registered as a donor. Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertEquals(Activity_BloodGroups.class.getName(), nextStarted().getComponent().getClassName());

        // The new donor is listed after the donor already on the server for that group.
        assertEquals(asList("Vinod V", "Meera K"), column(list(donorsOf("AB+")), R.id.tv_donor_name));
    }

    @Test
    public void anEmptyRegistrationFieldIsRefused() {
        // Counted first so the test can prove the refused form added no row.
        int stored = LapoServer.rows("donors").size();
        Activity form = launch(Activity_DonorRegistration.class);
        type(form, R.id.et_donor_name, "Meera K");
        type(form, R.id.et_donor_place, "Kottarakkara");
        form.findViewById(R.id.bt_donor_register).performClick();
        idle();

        // The phone field, left blank, carries the error, and no screen opens.
        assertEquals("Field is empty", ((EditText) form.findViewById(R.id.et_donor_phone)).getError().toString());
        assertNull(nextStarted());
        assertEquals(stored, LapoServer.rows("donors").size());
    }

    @Test
    public void closingTheBloodGroupsStopsItsSlideShow() throws Exception {
        assertClosingStopsTheSlideShow(Activity_BloodGroups.class);
    }

    @Test
    public void withTheServerDownTheDonorListStaysOpen() {
        withServerDown(() -> {
            assertFalse(donorsOf("A+").isFinishing());
            assertNull(nextStarted());
        });
    }

    @Test
    public void aGroupWithNoDonorOpensEmptyClass() {
        // A group with no donors finishes its list and opens Empty_Class instead.
        Activity list = donorsOf("AB-");

        assertTrue(list.isFinishing());
        assertEquals(Empty_Class.class.getName(), nextStarted().getComponent().getClassName());
    }
}
