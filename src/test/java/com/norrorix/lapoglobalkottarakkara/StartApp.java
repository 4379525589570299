/*
 * Resolves the app's launch intent, opens that activity under Robolectric and prints a text
 * outline of each screen it reaches. If a screen finishes itself during setup, the outline follows
 * the activity it started. When both the name and mobile system properties are set, it fills the
 * two login fields, clicks the login button, then prints the resulting screen, the latest toast
 * and whatever activity the click started. Printing walks each window's view tree recursively,
 * listing visible texts, adapter rows and any dialog still showing. The run idles after every step
 * before it reads the screen.
 */
package com.norrorix.lapoglobalkottarakkara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): launches the manifest's LAUNCHER activity against the stand-in server
 * and prints what the screen shows; with -Dname=... -Dmobile=... it signs in through the form and prints
 * the screen it lands on.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage picks the activity declared with the LAUNCHER category, and
        // open loads the class named by its component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        String name = System.getProperty("name");
        String mobile = System.getProperty("mobile");
        // Both properties must be given. With either one missing, the run stops after printing the
        // launch screens.
        if (name != null && mobile != null) {
            System.out.println("Signing in as " + name + ", " + mobile);
            ((EditText) screen.findViewById(R.id.et_login_username)).setText(name);
            ((EditText) screen.findViewById(R.id.et_login_password)).setText(mobile);
            // performClick runs the button's listener at once, and idling afterwards lets any
            // posted work finish before the screen is read.
            screen.findViewById(R.id.btn_login_login).performClick();
            idle();
            print(screen);
            // getTextOfLatestToast gives null when no toast was shown, which then prints as
            // "null".
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity takes the next intent the login screen started. A null result
            // means the click did not navigate anywhere.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The class is loaded by name from the intent's component, and the unchecked cast is why
        // the method carries @SuppressWarnings.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume and makes the window visible, so the layout is
        // in place before it is printed.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        print(activity);
        // Only a screen that finished itself is followed, and the call recurses until it reaches
        // an unfinished screen. For example, a login screen that skips to the home screen is
        // printed first, then the home screen is printed and returned.
        Intent next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        return next == null ? activity : open(next);
    }

    private static void print(Activity activity) {
        // Prints a header line such as "== Login: title", with " (finishing)" appended when the
        // activity is finishing.
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle()
                + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        // getLatestDialog is the most recent dialog shown during the whole run. It is printed
        // under the current activity only while it is still showing.
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // AdapterView is checked before ViewGroup because lists and spinners are ViewGroups too.
        // Their children are only recycled row views, so the rows are rebuilt from the adapter
        // instead.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            System.out.println(indent + view.getClass().getSimpleName() + " (" + count + " rows)");
            for (int i = 0; i < count; i++) {
                StringBuilder row = new StringBuilder();
                // Calling getView with a null convertView inflates a fresh row for each position.
                // A count of 2 prints lines "1. ..." and "2. ...".
                describe(list.getAdapter().getView(i, null, (ViewGroup) view), row);
                System.out.println(indent + "  " + (i + 1) + ". " + row.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint. An empty field with a hint shows as "[hint]", and one with
            // neither prints nothing. Buttons and edit fields are TextViews, so they are printed
            // here too.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
    }

    /** A list row as one line: its texts, and the names of the pictures set from resources. */
    private static void describe(View view, StringBuilder row) {
        // Unlike print, describe ignores visibility, so hidden views inside a row still
        // contribute.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), row);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text adds " text |". Texts "A" and "B" give " A | B |", which the
            // caller trims to "A | B |".
            row.append(' ').append(((TextView) view).getText()).append(" |");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Robolectric's drawable shadow records the resource id the drawable was loaded from.
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // Ids of -1 and 0 are skipped because getResourceEntryName throws for an id that is
            // not a resource.
            if (id != -1 && id != 0) {
                row.append(" [").append(view.getResources().getResourceEntryName(id)).append("]");
            }
        }
    }
}
