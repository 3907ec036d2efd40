/*
 * Groups a product id, title and icon path with that product's question categories, and gives the
 * categories and their names by position.
 */
package com.elvafen.elvafen1;

import java.util.ArrayList;
import java.util.List;

public class Upgrade {

    private String productID;
    private String upgradeTitle;
    private String iconPath;
    private List<QuestionCategory> categories;

    public Upgrade(String productID, String upgradeTitle, String iconPath, List<QuestionCategory> categories) {
        this.productID = productID;
        this.upgradeTitle = upgradeTitle;
        this.iconPath = iconPath;
        this.categories = categories;
    }

    public String getUpgradeTitle() {
        return upgradeTitle;
    }

    public String getIconPath() {
        return iconPath;
    }

    /**
     * Positions follow the categories list; an out-of-range index throws from List.get.
     */
    public QuestionCategory getQuestionCategory(int index) {
        return categories.get(index);
    }

    public String getQuestionCategoryTitle(int index) {
        return categories.get(index).getName();
    }

    public String[] getTitles() {
        // Names come out in category order, so title i matches getQuestionCategory(i).
        ArrayList<String> titles = new ArrayList<String>();
        for (QuestionCategory cat : categories) {
            titles.add(cat.getName());
        }
        return titles.toArray(new String[titles.size()]);
    }
}
