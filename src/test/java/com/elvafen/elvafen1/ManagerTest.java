/*
 * Tests Manager's loading and saving directly, without activities. Before each test it loads data
 * as the app does: setup with the application context, then questions from assets, upgrades from
 * internal storage and the saved lists, in that order. The tests cover the bank's categories,
 * upgrade folders and their questions file, a bought product saving itself, the favourites file
 * with its marks and purge, and the cap on history. Saves run on worker threads, so file checks go
 * through waitForFile.
 */
package com.elvafen.elvafen1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ManagerTest extends AppTest {

    private Context context;

    @Before
    public void loadAsTheAppDoes() {
        context = RuntimeEnvironment.getApplication();
        Manager.setup(context);
        Manager.loadQuestionsFromAssets();
        Manager.loadUpgradesFromInternalStorage();
        Manager.loadListsFromInternalStorage();
    }

    @Test
    public void theBanksFirstNineCategoriesTakeTheirPlaces() {
        assertArrayEquals(new String[]{"Icebreakers", "Family", "Friends", "Travel", "Food", "Work and School", "Dreams"},
                Manager.getQuickStartCategoryNames());
        // Seven quick-start categories plus the memories sample and the question of the week make
        // the nine. Icebreakers holds four questions and each later category three, so the seven
        // cover q1–q22; the memories sample takes q27–q29, and the question of the week is one of
        // q23–q26.
        int[] sizes = {4, 3, 3, 3, 3, 3, 3};
        for (int i = 0; i < 7; i++) {
            QuestionCategory category = Manager.getQuickStartCategories().get(i);
            assertEquals(QuestionCategory.CategoryType.QUICK_START, category.getCategoryType());
            assertEquals(sizes[i], category.getNumberOfQuestions());
        }
        QuestionCategory memories = Manager.getBstMemoriesSample();
        assertEquals("Memories Sample", memories.getName());
        assertEquals(QuestionCategory.CategoryType.REGULAR, memories.getCategoryType());
        assertEquals(List.of("q27", "q28", "q29"), QuestionActivityTest.ids(memories));
        String qow = Manager.getQuestionOfTheWeekHistory().getQuestions().get(0).getId();
        assertTrue(qow, List.of("q23", "q24", "q25", "q26").contains(qow));
    }

    @Test
    public void upgradesComeFromThePurchasesFolder() throws Exception {
        File folder = new File(context.getFilesDir(), "InAppPurchases/u.pack");
        folder.mkdirs();
        Files.writeString(new File(folder, "title.txt").toPath(), "Pack\n");
        // The file holds id-tab-text lines, then a # line, then titled categories of ids with *
        // lines between them; "Not closed" has no * after its ids, so only "Closed" is listed.
        Files.writeString(new File(folder, "questions.txt").toPath(), "u1\tOne?\nu2\tTwo?\n#\n*\nClosed\nu1\n*\nNot closed\nu2\n");
        Manager.loadUpgradesFromInternalStorage();
        assertArrayEquals(new String[]{"Pack"}, Manager.getUpgradeTitles());
        Upgrade upgrade = Manager.getUpgradeByIndex(0);
        assertArrayEquals("a category counts once a * closes it", new String[]{"Closed"}, upgrade.getTitles());
        assertEquals("One?", upgrade.getQuestionCategory(0).getCurrentQuestion(false).getText());
        assertEquals("Two?", Manager.getQuestionForKey("u2").getText());

        new File(folder, "title.txt").delete();
        new File(folder, "questions.txt").delete();
        folder.delete();
        folder.getParentFile().delete();
        Manager.loadUpgradesFromInternalStorage();
        // Deleting the whole InAppPurchases folder leaves the loaded upgrades in place, while
        // reloading from an empty folder clears them to zero.
        assertArrayEquals("a missing folder keeps the list", new String[]{"Pack"}, Manager.getUpgradeTitles());
        folder.getParentFile().mkdir();
        Manager.loadUpgradesFromInternalStorage();
        assertEquals(0, Manager.getUpgradeTitles().length);
    }

    @Test
    public void aProductIsSavedOnlyOnceBothPartsAreIn() throws Exception {
        ProductItem item = new ProductItem();
        item.productID = "p.one";
        item.title = "One";
        // The bitmap alone returns false and leaves the item not loaded. The data then returns
        // true and the item counts as loaded; it is saved on another thread, so the test waits for
        // the upgrade to appear.
        assertFalse(item.setBitmapCheckComplete(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertFalse(item.isLoaded());
        assertTrue(item.setDataCheckComplete("p1\tOne?\n#\nOnes\np1\n*"));
        assertTrue(item.isLoaded());
        waitFor(() -> Manager.getUpgradeTitles().length == 1, "the saved product");
        assertEquals("One", Manager.getUpgradeTitles()[0]);
        assertEquals("Ones", Manager.getUpgradeByIndex(0).getQuestionCategoryTitle(0));
    }

    @Test
    public void savedListsRoundTrip() throws Exception {
        Question first = Manager.getQuestionForKey("q1"), second = Manager.getQuestionForKey("q2");
        first.flipFavoriteFromStarButton(false);
        second.flipFavoriteFromStarButton(false);
        // Favourites are written as comma-joined ids in the order they were added. Unstarring with
        // true only marks the question, so the file drops q2 at once, while the in-memory list
        // keeps it until loadFavorites reads the file back.
        waitForFile(context, Manager.FAVORITES_FILE_NAME, "q1,q2");
        second.flipFavoriteFromStarButton(true);
        waitForFile(context, Manager.FAVORITES_FILE_NAME, "q1");
        assertEquals("marked, still listed", List.of("q1", "q2"), QuestionActivityTest.ids(Manager.getFavorites()));
        Manager.loadFavorites();
        assertEquals(List.of("q1"), QuestionActivityTest.ids(Manager.getFavorites()));

        first.flipFavoriteFromStarButton(false);
        waitForFile(context, Manager.FAVORITES_FILE_NAME, "");
        Manager.loadFavorites();
        assertEquals(0, Manager.getFavorites().getNumberOfQuestions());

        Question third = Manager.getQuestionForKey("q3"), fourth = Manager.getQuestionForKey("q4");
        third.flipFavoriteFromStarButton(false);
        fourth.flipFavoriteFromStarButton(false);
        third.flipFavoriteFromStarButton(true);
        // With q3 marked and q4 current at index 1, the purge removes q3 and the current question
        // stays q4.
        Manager.getFavorites().beginAtIndex(1);
        Manager.getFavorites().purgeMarkedQuestionsFromFavorites();
        assertSame("the purge keeps the current question", fourth, Manager.getFavorites().getCurrentQuestion(false));
    }

    @Test
    public void historyKeepsTheNewestHundred() throws Exception {
        StringBuilder expected = new StringBuilder("h100");
        // 101 questions, h0 to h100, are added; the history keeps the newest 100, so h0 falls off
        // and the file reads h100,h99,…,h1.
        for (int i = 0; i <= 100; i++) {
            Question q = new Question("h" + i, "Question " + i);
            Manager.addToAllQuestions(q);
            Manager.addToHistory(q);
        }
        for (int i = 99; i >= 1; i--) {
            expected.append(",h").append(i);
        }
        assertEquals(100, Manager.getHistory().getNumberOfQuestions());
        assertEquals("h100", Manager.getHistory().getQuestions().get(0).getId());
        // The pause lets the earlier saves finish. Adding h100, which is already the newest,
        // leaves the expected content unchanged, so the final write decides what the file holds.
        Thread.sleep(500);
        Manager.addToHistory(Manager.getQuestionForKey("h100")); // one last write, after the others
        waitForFile(context, "h.txt", expected.toString());
        Manager.loadListsFromInternalStorage();
        assertEquals(List.of(expected.toString().split(",")), QuestionActivityTest.ids(Manager.getHistory()));
    }
}
