/*
 * Tests the question screen: which question shows after swipes, taps and arrow presses, the notice
 * after every question has been viewed, shuffling, starring, and the ways back to the menu. Each
 * test opens a category through the menu as a user does and reads the shown text from the
 * activity's current question view. swipe feeds touch events straight to the activity's
 * onTouchEvent, while press goes through the button views.
 */
package com.elvafen.elvafen1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class QuestionActivityTest extends AppTest {

    /**
     * The Icebreakers questions q1–q4 in bank order; Icebreakers is the first category under Quick
     * Start.
     */
    private static final String[] ICEBREAKERS = {"What made you smile today?", "What is your favourite way to spend a Sunday?",
            "Which song do you know every word of?", "What is the best gift you have ever been given?"};

    static void swipe(QuestionActivity activity, int fromX, int toX) {
        long now = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP share one timestamp at y 300, so swipes differ only in their
        // horizontal travel from fromX to toX.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 300, 0));
        idle();
    }

    static void press(QuestionActivity activity, int buttonId) {
        touch(activity.findViewById(buttonId));
    }

    static List<String> ids(QuestionCategory category) {
        List<String> ids = new ArrayList<>();
        for (Question q : category.getQuestions()) {
            ids.add(q.getId());
        }
        return ids;
    }

    @Test
    public void quickStartOpensTheChosenCategory() {
        NavigationActivity nav = startApp();
        tapRow(nav, "Quick Start");
        assertEquals(List.of(Manager.getQuickStartCategoryNames()), popupItems(nav));
        assertEquals(7, popupItems(nav).size());
        choose(nav, 1);
        QuestionActivity activity = started(nav, QuestionActivity.class);
        assertEquals("Family", activity.getSupportActionBar().getTitle());
        assertEquals("Who in your family are you most like?", shown(activity));
    }

    @Test
    public void swipesTapsAndArrowsChangeTheQuestion() {
        QuestionActivity activity = openCategory(startApp(), "Quick Start", 0);
        swipe(activity, 300, 100);
        assertEquals(ICEBREAKERS[1], shown(activity));
        swipe(activity, 100, 300);
        assertEquals(ICEBREAKERS[0], shown(activity));
        swipe(activity, 100, 300);
        assertEquals("wraps to the last", ICEBREAKERS[3], shown(activity));
        swipe(activity, 300, 100);
        assertEquals("wraps to the first", ICEBREAKERS[0], shown(activity));
        // A 200 px swipe changes the question and a 100 px swipe does not, so the swipe threshold
        // lies between the two.
        swipe(activity, 300, 200);
        assertEquals("a short swipe snaps back", ICEBREAKERS[0], shown(activity));

        TextView question = ReflectionHelpers.getField(activity, "currentQuestionTextView");
        Rect rect = new Rect();
        question.getHitRect(rect);
        // The hit rect is in the layout's coordinates, while the activity receives window
        // coordinates, so the status bar and action bar heights are added to land on the
        // question's centre.
        int top = activity.getStatusBarHeight() + activity.getSupportActionBar().getHeight();
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY() + top, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY() + top, 0));
        idle();
        assertEquals("a tap shows the next", ICEBREAKERS[1], shown(activity));

        press(activity, R.id.rightButton);
        assertEquals(ICEBREAKERS[2], shown(activity));
        press(activity, R.id.leftButton);
        assertEquals(ICEBREAKERS[1], shown(activity));
    }

    @Test
    public void viewingAllQuickStartQuestionsIsToldOnce() {
        QuestionActivity activity = openCategory(startApp(), "Quick Start", 0);
        String message = "you have viewed all of the questions in this category";
        // Three presses show q2–q4, so all four questions have been seen, yet no toast appears;
        // the fourth press, which wraps to q1, brings it. Four more presses, a full second round,
        // add no further toast.
        for (int i = 0; i < 3; i++) {
            press(activity, R.id.rightButton);
        }
        assertFalse(ShadowToast.showedToast(message));
        press(activity, R.id.rightButton);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 4; i++) {
            press(activity, R.id.rightButton);
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void shuffleReordersAndKeepsTheShownQuestion() {
        NavigationActivity nav = startApp();
        QuestionActivity activity = openCategory(nav, "Quick Start", 0);
        press(activity, R.id.rightButton);
        // The question shown before shuffling must be the same object afterwards, both in the
        // category and on screen.
        Question current = Manager.getCurrentCategory().getCurrentQuestion(false);
        press(activity, R.id.shuffleButton);
        assertEquals("questions reordered", ShadowToast.getTextOfLatestToast());
        assertSame(current, Manager.getCurrentCategory().getCurrentQuestion(false));
        assertEquals(current.getText(), shown(activity));

        nav = backToMenu(activity);
        activity = openCategory(nav, "Question History", 0);
        // At this point the history holds q2 and q1, and its screen opens with the shuffle button
        // disabled.
        assertFalse("the history can't be shuffled", activity.findViewById(R.id.shuffleButton).isEnabled());
    }

    @Test
    public void starTogglesTheFavouriteAndSavesIt() throws Exception {
        NavigationActivity nav = startApp();
        QuestionActivity activity = openCategory(nav, "Quick Start", 0);
        press(activity, R.id.starButton);
        assertEquals("question starred", ShadowToast.getTextOfLatestToast());
        // The star button's drawable is checked by the resource it was created from,
        // question_star_p.
        assertEquals(R.drawable.question_star_p, shadowOf(((ImageButton) activity.findViewById(R.id.starButton)).getDrawable()).getCreatedFromResId());
        waitForFile(activity, Manager.FAVORITES_FILE_NAME, "q1");

        nav = backToMenu(activity);
        assertTrue(row(nav, "Starred Questions").isEnabled());

        tapRow(nav, "Starred Questions");
        activity = started(nav, QuestionActivity.class);
        press(activity, R.id.starButton);
        assertEquals("question unstarred", ShadowToast.getTextOfLatestToast());
        // Unstarring inside the favourites only marks q1; once the user is back at the menu, the
        // list is empty and the row is disabled.
        assertEquals("only marked while inside", List.of("q1"), ids(Manager.getFavorites()));
        waitForFile(activity, Manager.FAVORITES_FILE_NAME, "");
        nav = backToMenu(activity);
        assertEquals(List.of(), ids(Manager.getFavorites()));
        assertFalse(row(nav, "Starred Questions").isEnabled());
    }

    @Test
    public void backAndLeftEdgeSwipeReturnToTheMenu() {
        QuestionActivity activity = openCategory(startApp(), "Quick Start", 0);
        // Back starts a NavigationActivity, which started takes off the queue, so the edge swipe's
        // own start is checked separately.
        activity.onBackPressed();
        started(activity, NavigationActivity.class);
        // A swipe that begins at x 10 also starts the menu, and the shown question stays the first
        // one.
        swipe(activity, 10, 100);
        started(activity, NavigationActivity.class);
        assertEquals(ICEBREAKERS[0], shown(activity));
    }
}
