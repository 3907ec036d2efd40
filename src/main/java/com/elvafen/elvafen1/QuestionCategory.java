/*
 * Holds a named, typed list of questions and a cursor index into it that wraps at both ends.
 * Moving and reading the current question pass the question to Manager's history, and quick-start
 * categories track viewed questions so they can announce once when all have been seen. Favourites
 * and histories reorder the list by removing a question by id and re-adding it at the end or the
 * start. Scramble and purging keep the cursor on the same question where they can. The list passed
 * to the constructor is kept as is, but removals and purges replace it with a new list.
 */
package com.elvafen.elvafen1;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionCategory  {
    static private final String TAG = "BST";

    private String name;
    private CategoryType categoryType;
    private ArrayList<Question> questions;
    /**
     * Position of the current question in questions; beginAtIndex sets it without any range check.
     */
    private int index;
    /**
     * Keeps the quick-start "viewed all" toast from showing more than once per category object.
     */
    private boolean viewedMessageShown;


    public enum CategoryType {
        REGULAR, QUICK_START, FAVORITES, HISTORY, QOW_HISTORY
    }

    // ------------------------------------------------------------------------------------------
    public QuestionCategory(String name, ArrayList<Question> questions, CategoryType categoryType) {
        this.questions = questions;
        this.name = name;
        this.categoryType = categoryType;
        index = 0;
        viewedMessageShown = false;
    }

    /**
     * Returns the live list, not a copy; once removeIfPresent or a purge replaces the list, a
     * reference returned earlier no longer reflects this category.
     */
    public List<Question> getQuestions() { return questions;}

    public void setCategoryType(CategoryType type) {
        categoryType = type;
    }

    public void beginAtIndex(int index) {this.index = index;}

    // ------------------------------------------------------------------------------------------
    public CategoryType getCategoryType() { return categoryType; }

    // ------------------------------------------------------------------------------------------
    public String getName() {return name;}

    // ------------------------------------------------------------------------------------------
    public int getNumberOfQuestions() {return questions.size();}

    // ------------------------------------------------------------------------------------------
    @Override
    public String toString() {
        StringBuilder questions = new StringBuilder();
        for (Question q : this.questions) {
            questions.append(
                    "<" + (q == null? "NULL": (q.getId() + ":" + q.getText())) + ">"
            );
        }
        return "[" + name + ":" + categoryType + ":" + this.questions.size() + questions.toString() + "]";
    }


    // ------------------------------------------------------------------------------------------
    public Question getCurrentQuestion(boolean addToHistory) {
        // On an empty list this get throws IndexOutOfBoundsException, and a null entry is rejected
        // with IllegalArgumentException.
        Question question = questions.get(index);
        if (question == null) throw new IllegalArgumentException("null question");

        // add it to the history, unless this is the history category itself
        if (addToHistory && this.categoryType != CategoryType.HISTORY){
            Manager.addToHistory(question);
        }
        return question;
    }

    // ------------------------------------------------------------------------------------------
    public boolean canMoveQuestion(boolean forward) {
        // True for any non-empty list in either direction, since moves wrap around.
        return questions.size() > 0;
    }

    // ------------------------------------------------------------------------------------------
    private int getNextIndex(boolean forward) {
        // With 5 questions, index 4 forward gives 0 and index 0 backward gives 4; an empty list
        // gives -1.
        return ! canMoveQuestion(forward) ? -1 :
                (forward ? (index < questions.size() - 1 ? index + 1 : 0) :
                        (index > 0 ? index - 1 : questions.size() - 1));
    }

    // ------------------------------------------------------------------------------------------
    public String peekAtQuestionText(boolean forward) {
        // Returns the neighbour's text without moving the cursor, or an empty string for an empty
        // list.
        return ! canMoveQuestion(forward) ? "" : questions.get(getNextIndex(forward)).getText();
    }

    // ---------------------------------------------------------------------------------------------
    // Move from current question to either the last or next question in the list.
    public void moveQuestionWithinCategory(Context context, boolean forward) {
        if (! canMoveQuestion(forward)) return;

        if (forward) {
            // Uses the same wrap rule as getNextIndex.
            index = index < questions.size() - 1 ? index + 1 : 0;
        }
        else {
            index = index > 0 ? index - 1 : questions.size() - 1;
        }
        questions.get(index).getText();

        // add this to the history
        Question q = getCurrentQuestion(true);

        // Marks the new question as viewed for quick-start categories.
        testQuestionViewedForQuickStart(context, q);
    }

    // ------------------------------------------------------------------------------------------
    // puts the question at the start, removing an earlier entry; returns whether it was present
    public boolean addReplaceAtStartForHistories(Question q) {
        // Removing first means a question already in the history moves to the front instead of
        // appearing twice.
        boolean exists = removeIfPresent(q);
        questions.add(0, q);
        return exists;
    }

    // ------------------------------------------------------------------------------------------
    // puts the question at the end, removing an earlier entry; returns whether it was present
    public boolean addReplaceAtEndForFavorites(Question q) {
        boolean exists = removeIfPresent(q);
        questions.add(q);
        return exists;
    }

    // ------------------------------------------------------------------------------------------
    // Removes every question with the same id from this category; returns whether one was found
    public boolean removeIfPresent(Question questionToRemove) {
        // Compares by id rather than identity, so separate Question objects with the same id are
        // all dropped; the kept ones go into a fresh list.
        boolean exists = false;
        ArrayList<Question> newList = new ArrayList<>();
        for (Question q: questions) {
            if (q.getId().equals(questionToRemove.getId())) {
                exists = true;
            }
            else {
                newList.add(q);
            }
        }
        questions = newList;
        return exists;
    }


    // ------------------------------------------------------------------------------------------
    public void purgeMarkedQuestionsFromFavorites() {
        if (categoryType == CategoryType.FAVORITES) {
            // index follows the current question, or the next one kept when it goes, wrapping
            Question current = index >= 0 && index < questions.size() ? questions.get(index) : null;
            ArrayList<Question> newQuestions = new ArrayList<Question>();
            for (Question q : questions) {
                // Example: [A,B,C,D] at index 2 with A and C marked keeps [B,D]. When the loop
                // reaches C, one question has been kept, so index becomes 1 and points at D. If
                // the current question was last and removed, index equals the size and wraps to 0.
                if (q == current) index = newQuestions.size();
                if (! q.markedDeleteFromFavorites()){
                    newQuestions.add(q);
                }
            }
            questions = newQuestions;
            if (index >= questions.size()) index = 0;
            // The purged list is saved through Manager, and only for the favourites category.
            Manager.saveFavorites();
        }
    }

    // ------------------------------------------------------------------------------------------
    public void scramble() {
        // remember the current question so the index can follow it after shuffling
        Question current = index >= 0 && index < questions.size() ? questions.get(index) : null;
        // The search is by identity; if index was out of range, current is null and index stays
        // unchanged.
        Collections.shuffle(questions);
        for (int i = 0; i < questions.size(); i++) {
            if (current != null && questions.get(i) == current) {
                index = i;
                break;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    public void testQuestionViewedForQuickStart(Context context, Question currentQuestion) {
        // Only QUICK_START categories track viewing. The loop returns at the first unviewed
        // question, so the toast shows only when every question has been viewed.
        if (categoryType == CategoryType.QUICK_START && ! viewedMessageShown) {
            currentQuestion.setViewed(true);
            for (Question q : questions) {
                if (! q.isViewed()) return;
            }
            Toast.makeText(context, "you have viewed all of the questions in this category", Toast.LENGTH_SHORT).show();
            this.viewedMessageShown = true;
        }
    }
}
