/*
 * Builds a table layout of menu rows from MenuSection objects, placing spacer and grey separator
 * rows between them, and gives callers access to the sections by index or tag. Each row view is
 * also handed back to its section so the section can enable or dim it later.
 */
package com.elvafen.elvafen1;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

public class MenuTable extends TableLayout {

    public MenuSection[] sections; // the menu's sections, in display order
    private static final String TAG = "BST";

    public MenuTable(Context context) {
        super(context);
    }

    public MenuTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Row order for two sections of two and one rows: spacer, row, bar, row, bar, spacer, bar,
     * row, bar, spacer. Only this constructor sets sections; the other two leave it null.
     */
    public MenuTable(Context context, MenuSection[] sections) {
        super(context);
        this.sections = sections;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
        setShrinkAllColumns(true);
        addSectionDivider(context);
        int sectionIndex = 0;
        for (MenuSection section : sections) {
            if (sectionIndex > 0) {
                addSeparatorBar(context);
            }
            int rowIndex = 0;
            for (String rowName : section.getRowTitles()) {
                // The tag is built from the section and row positions.
                String rowTag = MenuTableRow.getTag(sectionIndex, rowIndex);
                String buyItem = null;
                if (section.hasProductIDs()) {
                    // Product ids are matched to rows by position.
                    buyItem = section.getProductIDs()[rowIndex];
                }
                MenuTableRow menuTableRow = new MenuTableRow(context, rowName, buyItem, rowTag);
                addView(menuTableRow);
                addSeparatorBar(context);
                // also set row in menusection here for later reference:
                section.setMenuTableRow(rowIndex, menuTableRow);
                rowIndex++;
            }
            addSectionDivider(context);
            sectionIndex++;
        }
    }

    /**
     * Returns the first section with that tag, or null if none has it.
     */
    private MenuSection getMenuSectionByTag(Constants.MenuSection tag) {
        for (MenuSection section : sections) {
            if (section.getMenuSectionTag() == tag) {
                return section;
            }
        }
        return null;
    }

    /**
     * Zero when the menu has no UPGRADES section.
     */
    public int numberOfUpgradesInMenu() {
        MenuSection section = getMenuSectionByTag(Constants.MenuSection.UPGRADES);
        return section == null ? 0 : section.getRowCount();
    }

    public MenuSection getMenuSectionByIndex(int index) {
        return sections[index];
    }

    private void addSectionDivider(Context context) {
        // blank row for formatting
        RelativeLayout separatorLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Layout heights here are in pixels.
        layoutParams.height = 20;
        separatorLayout.setLayoutParams(layoutParams);
        addView(separatorLayout);
    }

    private void addSeparatorBar(Context context) {
        // 2px high grey bar
        RelativeLayout separatorLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.height = 2;
        separatorLayout.setLayoutParams(layoutParams);
        separatorLayout.setBackgroundColor(Color.parseColor("#AAAAAA"));
        addView(separatorLayout);
    }
}
