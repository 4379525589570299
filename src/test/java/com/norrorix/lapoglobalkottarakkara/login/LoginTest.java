/*
 * Builds the Login activity with Robolectric, types into its two fields and clicks the login
 * button. It then checks the stored users row, the login_details preferences, the toast and the
 * activity started next. It covers a fresh sign-in, a launch that skips the form because a flag is
 * already saved, refusal of empty fields, and an attempt made offline.
 */
package com.norrorix.lapoglobalkottarakkara.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.norrorix.lapoglobalkottarakkara.AppTest;
import com.norrorix.lapoglobalkottarakkara.MainActivity;
import com.norrorix.lapoglobalkottarakkara.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.LapoServer;

public class LoginTest extends AppTest {

    /**
     * Each call builds a new Login activity and returns it, so callers can inspect its fields,
     * errors and next intent.
     */
    private Login signIn(String name, String mobile) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(mobile);
        login.findViewById(R.id.btn_login_login).performClick();
        idle();
        return login;
    }

    @Test
    public void signInStoresTheUserAndOpensTheHomeScreen() {
        // The Malayalam name checks that non-ASCII text reaches both the users row and the
        // preferences unchanged.
        Login login = signIn("രമേശ് Pillai", "9447012345");

        Map<String, String> stored = lastRow("users");
        assertEquals("രമേശ് Pillai", stored.get("name"));
        assertEquals("9447012345", stored.get("mobile"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("Successfully registered", ShadowToast.getTextOfLatestToast());
        SharedPreferences shared = login.getSharedPreferences("login_details", Context.MODE_PRIVATE);
        assertEquals("രമേശ് Pillai", shared.getString("name", null));
        // Both the key and the value are "YES". This is the same key the next test saves to skip
        // the form.
        assertEquals("YES", shared.getString("YES", null));
    }

    @Test
    public void aSignedInLaunchGoesStraightToTheHomeScreen() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The flag is committed before the activity is built, so it is already present when setup
        // runs. No name is stored, so this key alone causes the redirect.
        context.getSharedPreferences("login_details", Context.MODE_PRIVATE).edit().putString("YES", "YES").commit();

        Login login = Robolectric.buildActivity(Login.class).setup().get();

        // No field is filled, so the redirect comes from setup alone.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmptyFieldIsRefusedWithItsError() {
        // The row count is taken before both attempts. An unchanged count afterwards shows neither
        // attempt reached the server.
        int users = LapoServer.rows("users").size();
        Login noName = signIn("", "9447012345");
        // Each refused field carries its own error text on its EditText.
        assertEquals("Enter your Name", ((EditText) noName.findViewById(R.id.et_login_username)).getError().toString());
        Login noNumber = signIn("Ravi", "");
        assertEquals("Enter your Mobile Number", ((EditText) noNumber.findViewById(R.id.et_login_password)).getError().toString());

        assertNull(shadowOf(noName).getNextStartedActivity());
        assertNull(shadowOf(noNumber).getNextStartedActivity());
        assertEquals(users, LapoServer.rows("users").size());
    }

    @Test
    public void offlineShowsTheNoConnectionDialog() {
        goOffline();
        Login login = signIn("Ravi", "9447012345");

        // getLatestAlertDialog returns the last AlertDialog shown, and its title identifies the
        // no-connection dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
