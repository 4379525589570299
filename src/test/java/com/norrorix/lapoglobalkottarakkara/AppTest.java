package com.norrorix.lapoglobalkottarakkara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.lapoglobalkottarakkara.classes.Constants;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import server.LapoServer;

/**
 * Shared set-up: the stand-in server runs, and the app's AsyncTasks run one at a time, in the order
 * they are started, each time the test lets the app idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * It is static because idle and runNextTask are static. It is FIFO, so tasks run in the order
     * the app started them.
     */
    private static final Queue<Runnable> background = new ArrayDeque<>();
    private final List<Activity> launched = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        LapoServer.start();
        // Tasks still queued from the previous test would otherwise run in this one.
        background.clear();
        // Started AsyncTasks are only queued, so each test decides when every task runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Data that is no picture decodes to null, as on a phone.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Login asks for storage access until it has it; here the user has granted it before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The share buttons write their picture into the camera folder that a phone has.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
    }

    /** Stops the slide-show timers the screens leave running, and Picasso's singleton. */
    @After
    public void stopTimers() throws Exception {
        // Every Timer field must be set by now; a null one makes cancel throw a
        // NullPointerException.
        for (Activity activity : launched) {
            for (Field field : activity.getClass().getDeclaredFields()) {
                if (field.getType() == Timer.class) {
                    field.setAccessible(true);
                    ((Timer) field.get(activity)).cancel();
                }
            }
        }
        // Clearing the field lets the next test build its own instance instead of reusing this
        // test's.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main looper and the started background tasks until both are done. */
    protected static void idle() {
        // One round idles the looper and then runs one task. Looper callbacks can start tasks, and
        // a finished task posts its result back to the looper, so the loop repeats until a round
        // finds no task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (runNextTask());
    }

    /** Runs the next started background task, and nothing on the main looper. */
    protected static boolean runNextTask() {
        Runnable task = background.poll();
        if (task != null) {
            // Only doInBackground runs here; the result stays posted on the main looper until it
            // is idled.
            task.run();
        }
        return task != null;
    }

    /** Lets the app run (its timers and Picasso's threads included) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 100 rounds of 50 ms, about 5 seconds, before the assert fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // The real sleep lets timers and Picasso's own threads progress; idle alone only
            // drains the main looper and the queue.
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() creates, starts, resumes and shows the screen, and idle then runs the tasks that
        // onCreate started.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Recording the screen lets stopTimers cancel its slide show after the test.
        launched.add(activity);
        idle();
        return activity;
    }

    /** The next intent that the app started (from an activity or the application context). */
    protected static Intent nextStarted() {
        // Each call consumes one intent; it returns null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected Activity follow() throws Exception {
        Intent intent = nextStarted();
        // If nothing was started, intent is null and this line throws. The new screen receives the
        // same extras.
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Taps row i of a list. */
    protected static void tap(ListView list, int i) {
        // The rows must be populated before a click can reach row i.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(i);
    }

    /** The text that each row of a list shows in the view with the given id. */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Each row is built fresh from the adapter, so rows that are off screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The list of a screen whose layout is activity_list. */
    protected static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.lv_list);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a screen's share button and answers what it sends, through a chooser or not. */
    protected static Intent shared(Activity screen, int button) {
        screen.findViewById(button).performClick();
        Intent share = nextStarted();
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) {
            share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    /** Taps a screen's share button and answers the text it sends. */
    protected static String sharedText(Activity screen, int button) {
        return shared(screen, button).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The row that a table of the stand-in server got last. */
    protected static Map<String, String> lastRow(String table) {
        List<Map<String, String>> rows = LapoServer.rows(table);
        // This throws if the table has no rows yet.
        return rows.get(rows.size() - 1);
    }

    protected static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a new row instead of recycling one.
        return list.getAdapter().getView(i, null, list);
    }

    /** Runs the body while the web service cannot be reached. */
    protected static void withServerDown(Runnable body) {
        String url = Constants.URL;
        // Constants.URL is static and shared by every screen and test. The finally block restores
        // it even when an assertion in body fails.
        Constants.URL = "http://localhost:1/";
        try {
            body.run();
        } finally {
            Constants.URL = url;
        }
    }

    /** Opens each screen, with a level's extra, while the web service cannot be reached: it stays open. */
    protected void assertStayOpenWithTheServerDown(List<Class<? extends Activity>> types) {
        withServerDown(() -> {
            for (Class<? extends Activity> type : types) {
                Activity screen = launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("subcategory", "1"));
                assertFalse(type.getSimpleName(), screen.isFinishing());
                // Null means the screen started no other screen.
                assertNull(nextStarted());
            }
        });
    }

    /**
     * Opens a level without sub-levels, whose entries then load in a second task: that task's
     * dialog stays up, and the rows on screen stay as they are, until the entries are in.
     */
    protected static void assertALeafLoadsItsEntriesApart(Class<? extends Activity> type, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("subcategory", id);
        // The screen is built without launch, because launch's idle would run both tasks and hide
        // the state in between.
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        runNextTask();  // no sub-levels: the entries' task starts
        shadowOf(Looper.getMainLooper()).idle();  // and the first task ends
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(type.getSimpleName(), loading.isShowing());
        int shown = list(screen).getAdapter().getCount();
        runNextTask();  // the entries load
        // The count stays the same until the main looper delivers the task's result.
        assertEquals(type.getSimpleName(), shown, list(screen).getAdapter().getCount());
        idle();
        assertFalse(loading.isShowing());
        assertTrue(list(screen).getAdapter().getCount() > 0);
    }

    /**
     * Opens a level whose task starts its thread at once, before onCreate returns, as it can on a
     * phone, and answers the sub-levels it lists: those of the level it was opened with.
     */
    protected List<String> levelsWhenTheTaskStartsAtOnce(Class<? extends Activity> type, String id) {
        // Runnable::run executes a task inside execute(), on the calling thread. This override
        // lasts until the next test's startServer replaces it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("subcategory", id);
        return column(list(launch(type, intent)), R.id.tv_categoryname);
    }

    /** A screen's slide show timer. */
    protected static Timer timer(Activity screen) throws Exception {
        // The field must be named "timer" and declared on the screen's own class, because
        // getDeclaredField does not look in superclasses.
        Field field = screen.getClass().getDeclaredField("timer");
        field.setAccessible(true);
        return (Timer) field.get(screen);
    }

    /** Whether a timer was cancelled: a cancelled timer refuses new tasks. */
    protected static boolean stopped(Timer timer) {
        try {
            // The 60 s delay keeps the probe from running during the test.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
        } catch (IllegalStateException cancelled) {
            return true;
        }
        // This cancels the whole timer, so asking about a running timer also stops it.
        timer.cancel();
        return false;
    }

    /** Opens a screen, lets its ads and slide show start, closes it and checks that the slide show stopped. */
    protected static void assertClosingStopsTheSlideShow(Class<? extends Activity> type) throws Exception {
        // Built directly, this screen is not in launched, so stopTimers never cancels its timer.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
        idle();
        screen.destroy();
        assertTrue(type.getSimpleName(), stopped(timer(screen.get())));
    }

    /** Opens a screen whose ads include one that is no picture: only the ads that decoded are kept for its popup. */
    protected void assertAdsThatAreNoPictureAreLeftOut(Class<? extends Activity> type) throws Exception {
        Activity screen = launch(type);
        // The list must be declared on the type itself.
        Field popups = type.getDeclaredField("bm_images");
        popups.setAccessible(true);
        // A null entry would be an ad that did not decode; startServer makes invalid picture data
        // decode to null.
        assertFalse(type.getSimpleName(), ((List<?>) popups.get(screen)).contains(null));
    }

    protected static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the app sees no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
