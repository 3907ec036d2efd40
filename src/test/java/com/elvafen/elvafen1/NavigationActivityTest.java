/*
 * Tests the menu screen from the user's side: each test starts the app, taps rows, picks popup
 * items and follows the activity that opens. It covers the seven rows and their icons, the rows
 * that are dimmed while their lists are empty, the favourites, samples and history lists, the
 * saved lists read again on a new start, the info and contact screens, and the store's check for a
 * network.
 */
package com.elvafen.elvafen1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NavigationActivityTest extends AppTest {

    @Test
    public void appStartsWithTheMenu() {
        NavigationActivity nav = startApp();
        List<MenuTableRow> rows = rows(nav);
        String[] titles = new String[rows.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = title(rows.get(i));
            assertNotNull(titles[i], ((ImageView) rows.get(i).getChildAt(0)).getDrawable());
        }
        assertArrayEquals(new String[]{"Quick Start", "Info Page", "Starred Questions", "Sample Questions",
                "Question History", "Get More Questions", "Contact Us"}, titles);
        MenuTable table = (MenuTable) rows.get(0).getParent();
        // The seven rows sit in four sections, and the section at index 1 carries the FAVORITES
        // tag.
        assertEquals(4, table.sections.length);
        assertEquals(Constants.MenuSection.FAVORITES, table.getMenuSectionByIndex(1).getMenuSectionTag());
        // On a fresh start the favourites and the history are empty, so both rows are disabled and
        // drawn at alpha 0.2.
        for (String dimmed : new String[]{"Starred Questions", "Question History"}) {
            assertFalse(row(nav, dimmed).isEnabled());
            assertEquals(0.2f, row(nav, dimmed).getAlpha(), 0.001);
        }
        assertTrue(row(nav, "Quick Start").isEnabled());
    }

    @Test
    public void starredQuestionsOpensTheFavourites() throws Exception {
        NavigationActivity nav = startApp();
        tapRow(nav, "Starred Questions");
        // Tapping a disabled row starts nothing.
        assertNull("disabled while empty", shadowOf(nav).getNextStartedActivity());

        // Quick Start item 2 is Friends; with Icebreakers at q1–q4 and Family at q5–q7, its first
        // question is q8, which the star then saves.
        QuestionActivity activity = openCategory(nav, "Quick Start", 2);
        QuestionActivityTest.press(activity, R.id.starButton);
        waitForFile(activity, Manager.FAVORITES_FILE_NAME, "q8");
        nav = backToMenu(activity);
        tapRow(nav, "Starred Questions");
        activity = started(nav, QuestionActivity.class);
        assertEquals("Starred Questions", activity.getSupportActionBar().getTitle());
        assertEquals("How did you meet your oldest friend?", shown(activity));
        assertFalse("one question: no arrows", activity.findViewById(R.id.rightButton).isEnabled());
        assertFalse(activity.findViewById(R.id.leftButton).isEnabled());
    }

    @Test
    public void samplesOpenTheMemoriesAndTheQuestionOfTheWeek() throws Exception {
        NavigationActivity nav = startApp();
        tapRow(nav, "Sample Questions");
        // The popup entry reads "BST Memories Sample", but the category, and so the action bar
        // title, is "Memories Sample".
        assertEquals(List.of("BST Memories Sample", "Question of the Week"), popupItems(nav));
        choose(nav, 0);
        QuestionActivity activity = started(nav, QuestionActivity.class);
        assertEquals("Memories Sample", activity.getSupportActionBar().getTitle());
        assertEquals("What is your earliest memory?", shown(activity));

        nav = backToMenu(activity);
        activity = openCategory(nav, "Sample Questions", 1);
        // The number of whole weeks since a fixed instant, at 604800000 ms per week, picks among
        // q23–q26 by week mod 4; for example, week 10 gives 10 % 4 = 2, so q25. The chosen id is
        // also written to q.txt.
        long week = (System.currentTimeMillis() - 1411257600000L) / 604800000;
        String id = "q" + (23 + week % 4);
        assertEquals("Question of the Week", activity.getSupportActionBar().getTitle());
        assertEquals(Manager.getQuestionForKey(id).getText(), shown(activity));
        waitForFile(activity, "q.txt", id);
    }

    @Test
    public void historyListsShownQuestionsNewestFirst() throws Exception {
        NavigationActivity nav = startApp();
        QuestionActivity activity = openCategory(nav, "Quick Start", 0);
        QuestionActivityTest.press(activity, R.id.rightButton);
        // The category opens at q1 and pressing right shows q2, so the history file lists the ids
        // newest first.
        waitForFile(activity, "h.txt", "q2,q1");
        nav = backToMenu(activity);
        tapRow(nav, "Question History");
        assertEquals(List.of(Manager.getQuestionForKey("q2").getText(), Manager.getQuestionForKey("q1").getText()), popupItems(nav));
        // The popup lists question texts in history order, so item 1 is q1.
        choose(nav, 1);
        activity = started(nav, QuestionActivity.class);
        assertEquals("Question History", activity.getSupportActionBar().getTitle());
        assertEquals(Manager.getQuestionForKey("q1").getText(), shown(activity));
        assertEquals("showing the history records nothing", List.of("q2", "q1"), QuestionActivityTest.ids(Manager.getHistory()));
    }

    @Test
    public void startingAgainReloadsTheSavedLists() throws Exception {
        NavigationActivity nav = startApp();
        QuestionActivity activity = openCategory(nav, "Quick Start", 0);
        QuestionActivityTest.press(activity, R.id.starButton);
        // Each save is awaited before the test moves on, so the second startApp reads complete
        // files.
        waitForFile(nav, Manager.FAVORITES_FILE_NAME, "q1");
        nav = backToMenu(activity);
        openCategory(nav, "Sample Questions", 1);
        String qow = Manager.getQuestionOfTheWeekHistory().getQuestions().get(0).getId();
        waitForFile(nav, "h.txt", qow + ",q1");
        waitForFile(nav, "q.txt", qow);

        // startApp pushes a fresh NavigationActivity whose start reloads the lists; assertSame
        // checks that the loaded entries resolve by id to the bank's own Question objects.
        startApp();
        assertEquals(List.of("q1"), QuestionActivityTest.ids(Manager.getFavorites()));
        assertSame("read from the file, not kept", Manager.getQuestionForKey("q1"), Manager.getFavorites().getQuestions().get(0));
        assertEquals(List.of(qow, "q1"), QuestionActivityTest.ids(Manager.getHistory()));
        assertSame(Manager.getQuestionForKey("q1"), Manager.getHistory().getQuestions().get(1));
        assertSame(Manager.getQuestionForKey(qow), Manager.getQuestionOfTheWeekHistory().getQuestions().get(0));
    }

    @Test
    public void infoPageShowsTheInfoText() {
        NavigationActivity nav = startApp();
        tapRow(nav, "Info Page");
        InfoActivity info = started(nav, InfoActivity.class);
        assertEquals(info.getString(R.string.info_text), ((TextView) info.findViewById(R.id.infoText)).getText().toString());
    }

    @Test
    public void contactUsMailsTheTypedMessage() {
        NavigationActivity nav = startApp();
        tapRow(nav, "Contact Us");
        FeedbackActivity feedback = started(nav, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.messageText)).setText("Love the questions");
        // performClick runs the button's listener, and the mail intent it starts is read back from
        // the shadow instead of opening an app.
        feedback.findViewById(R.id.sendButton).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Love the questions", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Conversation Questions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void getMoreWithoutANetworkAsksToConnect() {
        NavigationActivity nav = startApp();
        // With no active network, tapping the row shows a toast and starts no activity.
        shadowOf((ConnectivityManager) nav.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapRow(nav, "Get More Questions");
        assertEquals("Please Connect to the Internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(nav).getNextStartedActivity());
    }
}
