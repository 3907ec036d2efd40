/*
 * Base class for the Robolectric UI tests. It keeps its own back stack of activity controllers and
 * offers helpers to find menu rows, touch views, pick popup items and take the activity the app
 * started. show pauses and stops the front activity before setting up the next one, and back
 * reverses that, so lifecycle callbacks run in the order the system uses. Helpers that touch or
 * choose then idle the main looper, so posted work finishes before the assertions run. waitFor and
 * waitForFile poll for results from the app's worker threads, which idling the looper alone cannot
 * drive.
 */
package com.elvafen.elvafen1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as a user does: start it, touch menu rows, pick popup items, follow the
 * activities that are started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The back stack, front first; an activity is paused and stopped when another comes in front. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Before
    public void noActivityYet() {
        // The stack is static, so each test first drops any controllers left over from the
        // previous test.
        stack.clear();
    }

    /**
     * setup runs create, start and resume and makes the window visible, so the returned activity
     * is in front and laid out.
     */
    static <T extends Activity> T show(ActivityController<T> controller) {
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(controller.setup());
        return controller.get();
    }

    /** Presses Back on the front activity, which finishes, and brings back the one behind it. */
    static Activity back() {
        // Needs at least two controllers on the stack: the front one is removed, and the next one
        // must exist so it can be restarted.
        ActivityController<? extends Activity> front = stack.pop();
        front.get().onBackPressed();
        assertTrue(front.get().isFinishing());
        front.pause().stop().destroy();
        return stack.peek().restart().resume().get();
    }

    static NavigationActivity startApp() {
        return show(Robolectric.buildActivity(NavigationActivity.class));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static List<MenuTableRow> rows(Activity nav) {
        ViewGroup parentLayout = nav.findViewById(R.id.parentLayout);
        // The menu is laid out as parentLayout holding one scroll view, whose first child is the
        // table; table children that are not MenuTableRow are skipped by the instanceof test.
        assertEquals("one menu table on screen", 1, parentLayout.getChildCount());
        ViewGroup scrollView = (ViewGroup) parentLayout.getChildAt(0);
        ViewGroup table = (ViewGroup) scrollView.getChildAt(0);
        List<MenuTableRow> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof MenuTableRow) {
                rows.add((MenuTableRow) table.getChildAt(i));
            }
        }
        return rows;
    }

    static String title(MenuTableRow row) {
        // Child 0 of a row is its icon and child 1 is its title text.
        return ((TextView) row.getChildAt(1)).getText().toString();
    }

    static MenuTableRow row(Activity nav, String title) {
        for (MenuTableRow row : rows(nav)) {
            if (title(row).equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static void touch(View view, float x, float y, int... actions) {
        for (int action : actions) {
            // Each action becomes its own event at the same instant and position, so DOWN then UP
            // at (1,1) is a tap; idling afterwards lets the click and any delayed work run.
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        idle();
    }

    static void touch(View view) {
        touch(view, 1, 1, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    static void tapRow(Activity nav, String title) {
        touch(row(nav, title));
    }

    static ListView popup(NavigationActivity nav) {
        // The popup is reached through the activity's private popupWindow field, and its content
        // view is expected to be a ListView.
        PopupWindow window = ReflectionHelpers.getField(nav, "popupWindow");
        return (ListView) window.getContentView();
    }

    static List<String> popupItems(NavigationActivity nav) {
        ListView list = popup(nav);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    static void choose(NavigationActivity nav, int position) {
        ListView list = popup(nav);
        // The row view is built from the adapter, as a real list would build it, and position
        // serves as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The activity that `from` started last, created and shown as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, and the peek then checks that no second
        // start is queued; the new activity is built with the same intent so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertNull("started once", shadowOf(from).peekNextStartedActivity());
        return show(Robolectric.buildActivity(type, intent));
    }

    /** Back on a question starts the menu anew. */
    static NavigationActivity backToMenu(QuestionActivity activity) {
        activity.onBackPressed();
        return started(activity, NavigationActivity.class);
    }

    static QuestionActivity openCategory(NavigationActivity nav, String row, int item) {
        tapRow(nav, row);
        choose(nav, item);
        return started(nav, QuestionActivity.class);
    }

    static String shown(QuestionActivity activity) {
        TextView current = ReflectionHelpers.getField(activity, "currentQuestionTextView");
        return current.getText().toString();
    }

    /** Polls the condition, first running what the app's worker threads posted to the main thread. */
    static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        // At most 250 tries, 20 ms apart, so about five seconds before failing; the main looper is
        // idled on each try so that work posted from worker threads runs.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the app's worker thread is still at it
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static String read(File file) throws Exception {
        // A missing file reads as "", so waiting for "" is satisfied by either an absent file or
        // an empty one; trim also drops a trailing newline.
        return file.exists() ? new String(Files.readAllBytes(file.toPath())).trim() : "";
    }

    /** Waits until the app's worker thread has written the expected text to the file. */
    static void waitForFile(Context context, String name, String expected) throws Exception {
        File file = new File(context.getFilesDir(), name);
        waitFor(() -> read(file).equals(expected), name + " to hold " + expected);
    }
}
