/*
 * Unit tests for QuestionCategory's wrapping navigation, its id-based adding and removing, and its
 * shuffle. Each test builds a HISTORY category through the history helper.
 */
package com.elvafen.elvafen1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class QuestionCategoryTest {

    /**
     * Each id becomes a question whose text is "text " + id, so a peeked text maps straight back
     * to its id. Ids may repeat.
     */
    static QuestionCategory history(String... ids) {
        ArrayList<Question> questions = new ArrayList<>();
        for (String id : ids) {
            questions.add(new Question(id, "text " + id));
        }
        return new QuestionCategory("History", questions, QuestionCategory.CategoryType.HISTORY);
    }

    static String current(QuestionCategory category) {
        return category.getCurrentQuestion(false).getId();
    }

    @Test
    public void movingAndPeekingWrapAtBothEnds() {
        QuestionCategory category = history("a", "b", "c");
        // Peeking backward from a new category gives the last text, so the start wraps to the end.
        // Moving back then lands on c, which shows the peek did not move.
        assertEquals("text c", category.peekAtQuestionText(false));
        category.moveQuestionWithinCategory(null, false);
        assertEquals("c", current(category));
        // From the last question, forward wraps to the first: c, then a.
        assertEquals("text a", category.peekAtQuestionText(true));
        category.moveQuestionWithinCategory(null, true);
        assertEquals("a", current(category));

        QuestionCategory single = history("s");
        // With one question both directions stay on it. With none, peeking gives an empty string
        // and moving must not throw.
        single.moveQuestionWithinCategory(null, true);
        assertEquals("s", current(single));
        QuestionCategory empty = history();
        assertEquals("", empty.peekAtQuestionText(true));
        empty.moveQuestionWithinCategory(null, true);
    }

    @Test
    public void addingAndRemovingMatchById() {
        QuestionCategory category = history("a", "b", "a");
        // Removal matches by id alone and ignores text. Every copy goes, so a, b, a leaves only b.
        assertTrue(category.removeIfPresent(new Question("a", "other text")));
        assertEquals(List.of("b"), QuestionActivityTest.ids(category));
        assertFalse(category.removeIfPresent(new Question("x", "")));

        category = history("a", "b", "c");
        // An id that is already present is moved, not duplicated: c goes to the front for
        // histories, then to the end for favorites. Both calls still return true.
        assertTrue(category.addReplaceAtStartForHistories(new Question("c", "")));
        assertEquals(List.of("c", "a", "b"), QuestionActivityTest.ids(category));
        assertTrue(category.addReplaceAtEndForFavorites(new Question("c", "")));
        assertEquals(List.of("a", "b", "c"), QuestionActivityTest.ids(category));
    }

    @Test
    public void scrambleKeepsTheCurrentQuestion() {
        QuestionCategory category = history("a", "b", "c", "d", "e", "f");
        // Position 4 of a to f is e. assertSame requires the very same object to stay current
        // after each shuffle, and the set check shows no id was lost.
        category.beginAtIndex(4);
        Question current = category.getCurrentQuestion(false);
        for (int i = 0; i < 5; i++) {
            category.scramble();
            assertSame(current, category.getCurrentQuestion(false));
        }
        assertEquals(new HashSet<>(List.of("a", "b", "c", "d", "e", "f")), new HashSet<>(QuestionActivityTest.ids(category)));
    }
}
