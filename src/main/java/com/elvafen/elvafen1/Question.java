/*
 * Holds a question's ID and text, a viewed flag, and a mark that hides it from favorites without
 * removing it from the list.
 */
package com.elvafen.elvafen1;

public class Question {
    /* fields */
    // debug
    private final static String TAG = "BST";

    private boolean viewed = false;
    private boolean markedForDeletionFromFavorites = false;

    private String id;
    private String text;

    /* constructors */
    public Question(String questionID, String questionText) {
        id = questionID;
        text = questionText;
    }

    /* methods */
    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean isViewed() {
        return viewed;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean questionAppearsAsFavorite() {
        return (Manager.favoritesListContainsQuestion(this) && !markedForDeletionFromFavorites);
    }

    public void flipFavoriteFromStarButton(boolean currentCategoryIsFavorites) {
        boolean onFavoritesList = Manager.favoritesListContainsQuestion(this);
        // Outside the favorites category the star adds or removes the question at once; inside it,
        // only the mark is toggled, so the list stays unchanged while shown, and
        // questionAppearsAsFavorite reads the mark. Favorites are saved in either case.
        if (!currentCategoryIsFavorites)
            Manager.favoritesAddRemoveFromList(this, !onFavoritesList);
        else
            markedForDeletionFromFavorites = !markedForDeletionFromFavorites;

        Manager.saveFavorites();
    }

    public boolean markedDeleteFromFavorites() {
        return markedForDeletionFromFavorites;
    }


    @Override
    public String toString() {
        return id + ":" + text;
    }
}
