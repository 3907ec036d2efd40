package com.elvafen.elvafen1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;
import productserver.ProductServer;

/**
 * Native graphics make Bitmap work real, so the saved icon.png holds bytes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest extends AppTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = ProductServer.start(ProductServer.settingPort());
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port for the next test's server.
        server.stop(0);
    }

    static GetMoreActivity openStore(NavigationActivity nav) throws Exception {
        tapRow(nav, "Get More Questions");
        GetMoreActivity store = started(nav, GetMoreActivity.class);
        // The list fills after the server answers, so waiting for an adapter keeps tests from
        // reading it too early.
        waitFor(() -> products(store).getAdapter() != null, "the product list");
        return store;
    }

    static ListView products(GetMoreActivity store) {
        // The list is taken as the first child of the content frame, and a different layout would
        // break this cast.
        return (ListView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String item(GetMoreActivity store, int position) {
        return (String) products(store).getAdapter().getItem(position);
    }

    static void buy(GetMoreActivity store, int position) {
        ListView list = products(store);
        // The position doubles as the row id, and idle runs the work that the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void storeListsTheServersProducts() throws Exception {
        GetMoreActivity store = openStore(startApp());
        assertEquals(2, products(store).getAdapter().getCount());
        assertEquals("Travel Pack\nQuestions about trips, places and getting lost.\n$0.99", item(store, 0));
        assertEquals("Games Pack\nQuestions about games, sport and play.\n$1.99", item(store, 1));
    }

    @Test
    public void anUnpaidPurchaseSavesNothing() throws Exception {
        GetMoreActivity store = openStore(startApp());
        buy(store, 1);
        // Billing answers unpaid for any id not marked, so a toast is expected and nothing is
        // stored. The pause lets the attempt finish before idle.
        Thread.sleep(500);
        idle();
        assertEquals("Games Pack was not bought", ShadowToast.getTextOfLatestToast());
        assertFalse(Manager.containsPurchasedItem("pack.games"));
        assertEquals(0, Manager.getUpgradesCount());
    }

    @Test
    public void aPaidPurchaseIsSavedAndOpensFromTheMenu() throws Exception {
        NavigationActivity nav = startApp();
        GetMoreActivity store = openStore(nav);
        // The id is marked paid in its underscore form, while the saved folder uses pack.travel.
        Billing.markPaid("pack_travel");
        buy(store, 0);
        File saved = new File(nav.getFilesDir(), "InAppPurchases/pack.travel");
        // Both the row label and Manager must update before the files are checked.
        waitFor(() -> item(store, 0).endsWith("Already bought") && Manager.getUpgradeTitles().length == 1, "the purchase");
        assertTrue(new File(saved, "icon.png").length() > 0);
        assertEquals("Travel Pack", read(new File(saved, "title.txt")));
        assertTrue(read(new File(saved, "questions.txt")).startsWith("t1\tWhat is the longest journey"));

        assertEquals(nav, back());
        MenuTableRow upgradeRow = row(nav, "Travel Pack");
        // The upgrade's row sits in the table whose second section is tagged UPGRADES. Choosing
        // the second popup entry opens Surprises at its first question.
        assertEquals(Constants.MenuSection.UPGRADES, ((MenuTable) upgradeRow.getParent()).getMenuSectionByIndex(1).getMenuSectionTag());
        assertNotNull(((ImageView) upgradeRow.getChildAt(0)).getDrawable());
        tapRow(nav, "Travel Pack");
        assertEquals(List.of("Journeys", "Surprises"), popupItems(nav));
        choose(nav, 1);
        QuestionActivity activity = started(nav, QuestionActivity.class);
        assertEquals("Surprises", activity.getSupportActionBar().getTitle());
        assertEquals("Which place surprised you the most?", shown(activity));
    }

    @Test
    public void aBoughtUpgradeIsListedAfterAStartAnew() throws Exception {
        NavigationActivity nav = startApp();
        Manager.savePurchasedItemData("pack.games", "Games Pack", "g1\tA game?\n#\nGames\ng1\n*", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        waitFor(() -> Manager.getUpgradeTitles().length == 1, "the saved upgrade");
        Upgrade before = Manager.getUpgradeByIndex(0);

        nav = startApp();
        // A new instance shows that the upgrade was reloaded from storage, not carried over.
        assertNotSame("loaded again from storage", before, Manager.getUpgradeByIndex(0));
        assertEquals("Games", Manager.getUpgradeByIndex(0).getQuestionCategoryTitle(0));
        assertEquals(Constants.MenuSection.UPGRADES, ((MenuTable) row(nav, "Games Pack").getParent()).getMenuSectionByIndex(1).getMenuSectionTag());
    }
}
