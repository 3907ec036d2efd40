/*
 * Describes one menu section: its row titles, an optional product id per row and an enum tag. It
 * also keeps the row views that MenuTable creates and stores back here, so rows can later be
 * enabled or dimmed by index.
 */
package com.elvafen.elvafen1;

public class MenuSection {

    private Constants.MenuSection menuSectionTag;
    /**
     * productIDs, when non-null, is read by row index, so it needs an entry for each title.
     */
    private String[] rowTitles, productIDs;
    private MenuTableRow[] menuTableRows;
    private static final String TAG = "BST";


    /**
     * The row array is sized to the titles and stays empty until MenuTable fills it.
     */
    public MenuSection(String[] rowTitles, String[] productIDs, Constants.MenuSection sectionTag) {
        this.rowTitles = rowTitles;
        this.productIDs = productIDs;
        this.menuSectionTag = sectionTag;
        menuTableRows = new MenuTableRow[this.rowTitles.length];
    }

    public boolean hasProductIDs() {
        return productIDs != null;
    }

    public void setMenuTableRow(int index, MenuTableRow row) {
        menuTableRows[index] = row;
    }

    /**
     * An index at or past the row count throws IllegalArgumentException; a negative one throws
     * from the array access.
     */
    private MenuTableRow getMenuTableRow(int index) {
        if (index >= menuTableRows.length) {
            throw new IllegalArgumentException("row index out of range");
        }
        return menuTableRows[index];
    }

    public void enableMenuTableRow(int index, boolean enabled) {
        MenuTableRow row = getMenuTableRow(index);
        row.setEnabled(enabled);
        // Disabled rows are drawn at 20% opacity.
        row.setAlpha(enabled ? 1 : 0.2f);
    }

    public String[] getRowTitles() {
        return rowTitles;
    }

    public String[] getProductIDs() {
        return productIDs;
    }

    public Constants.MenuSection getMenuSectionTag() {
        return menuSectionTag;
    }

    public int getRowCount() {
        return rowTitles.length;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // E.g. tag X with rows A and B and no ids gives MenuSection tag:X<A><B>[NULL].
        builder.append("MenuSection tag:" + getMenuSectionTag().toString());
        for (String str : getRowTitles()) {
            builder.append("<" + str + ">");
        }
        if (getProductIDs() == null) {
            builder.append("[NULL]");
        } else {
            for (String str : getProductIDs()) {
                builder.append("[" + str + "]");
            }
        }
        return builder.toString();
    }
}
