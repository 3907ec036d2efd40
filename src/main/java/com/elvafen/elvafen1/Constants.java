package com.elvafen.elvafen1;

/**
 * Values shared by the menu classes.
 */
public class Constants {

    /**
     * Tags of the menu's sections; NavigationActivity switches on them, not on section indices.
     */
    public enum MenuSection {
        QUICK_INFO, UPGRADES, FAVORITES, SAMPLES_HISTORY, GETMORE_CONTACT
    }
}
