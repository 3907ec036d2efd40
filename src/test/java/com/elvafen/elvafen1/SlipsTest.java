/*
 * Two checks: five() appends "5" to the built string, and a menu section with one row rejects row
 * index 1 because it equals the row count.
 */
package com.elvafen.elvafen1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SlipsTest {

    @Test
    public void fiveAppendsFive() {
        assertEquals("a5", new ObfuscatedString().a().five().toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aRowIndexEqualToTheCountIsOutOfRange() {
        new MenuSection(new String[]{"Quick Start"}, null, Constants.MenuSection.QUICK_INFO).enableMenuTableRow(1, true);
    }
}
