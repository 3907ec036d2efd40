package com.elvafen.elvafen1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import java.util.List;

import org.junit.Test;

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
        assertEquals(4, table.sections.length);
        assertEquals(Constants.MenuSection.FAVORITES, table.getMenuSectionByIndex(1).getMenuSectionTag());
        for (String dimmed : new String[]{"Starred Questions", "Question History"}) {
            assertFalse(row(nav, dimmed).isEnabled());
            assertEquals(0.2f, row(nav, dimmed).getAlpha(), 0.001);
        }
        assertTrue(row(nav, "Quick Start").isEnabled());
    }
}
