/*
 * Shows one question from the category Manager reports as current, and lets the user move through
 * it by swipe, tap, arrow buttons, or a left-edge swipe back to NavigationActivity. Four TextViews
 * built in code share the screen: the current question, the previous and next questions that slide
 * in beside it while dragging, and an outgoing copy that fades or grows away. Touches flow from
 * onTouchEvent through swipeStart, swipeMove and swipeUp, and animation end actions finish the
 * move in the category and refresh the buttons. The isAnimating flag is set while a transition
 * runs, and it blocks new swipes and arrow moves until an end action clears it.
 */
package com.elvafen.elvafen1;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

// Shows the questions of the current category; the user changes questions by swiping,
// by the arrow buttons, and can shuffle the category or star a question
public class QuestionActivity extends AppCompatActivity  {
    static private final String TAG = "BST";
    /**
     * Set once from Manager in onCreate; canChangeQuestion and setShuffleStarAndArrows read
     * Manager.getCurrentCategory() again instead, so button state follows Manager's category while
     * moves act on this field.
     */
    private QuestionCategory currentCategory;
    /**
     * True from the start of a swipe slide, tap-expand or arrow fade until its end action runs;
     * while it is true, onTouchEvent ignores gestures and the arrow buttons do nothing.
     */
    private boolean isAnimating = false;
    /**
     * Raw x of the ACTION_DOWN that began the current swipe; every drag distance is measured from
     * it.
     */
    private int panStartX = 0;

    /**
     * One of GO_CURRENT, GO_NEXT or GO_BACK, chosen when the finger lifts and read by
     * animateSwipeCompletion after the slide animation ends.
     */
    private int swipeCode;

    /**
     * Set when a touch starts within 20 px of the left edge; such a gesture skips the question
     * swipe and may return to navigation instead.
     */
    private boolean isLeftEdgeSwiping = false;

    /**
     * Lets swipeMove reveal the neighbour questions only on the first move of a gesture; swipeUp
     * clears it.
     */
    private boolean questionsMoving = false;

    private TextView currentQuestionTextView;
    private TextView lastQuestionTextView;
    private TextView nextQuestionTextView;
    /**
     * Carries the old question while it fades or grows away, so the current view can show the new
     * text at once.
     */
    private TextView outgoingQuestionTextView;

    private ImageButton shuffleButton;
    private ImageButton starButton;
    private ImageButton leftButton;
    private ImageButton rightButton;

    private static final int FADE_IN_DURATION = 600;
    private static final int FADE_OUT_DURATION = 400;

    /**
     * Left and right margin in pixels for each question TextView.
     */
    private static final int QUESTION_MARGIN = 40;

    /**
     * A tap-expand grows the new question from this scale up to full size.
     */
    private static final float EXPAND_IN_SCALE_START = 0f;
    private static final int EXPAND_IN_DURATION = 600;
    private static final int EXPAND_OUT_DURATION = 560;

    /**
     * Codes returned by getButtonCode; BUTTON_ERROR marks a view that is none of the four buttons.
     */
    private static final int SHUFFLE_BUTTON = 0;
    private static final int STAR_BUTTON = 1;
    private static final int LEFT_BUTTON = 2;
    private static final int RIGHT_BUTTON = 3;
    private static final int BUTTON_ERROR = -1;

    /**
     * Drag distance in pixels beyond which a released swipe changes question; shorter drags spring
     * back.
     */
    private static final int SWIPE_THRESHOLD = 150;
    /**
     * These values double as the sign that multiplies the screen width in swipeUp: GO_NEXT slides
     * everything one width left, GO_BACK one width right, and GO_CURRENT not at all.
     */
    private static final int GO_CURRENT = 0;
    private static final int GO_NEXT = -1;
    private static final int GO_BACK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question);

        // white background for the whole screen
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        parentLayout.setBackgroundColor(Color.WHITE);

        // name of the question category goes into the action bar
        currentCategory = Manager.getCurrentCategory();
        String title = currentCategory.getName();
        getSupportActionBar().setTitle(title);

        // listening for when the user presses and lets go of one of the buttons
        View.OnTouchListener buttonListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonDown(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonUp(v);
                        break;

                    default:
                        break;
                }
                // Returning true consumes every event, so the buttons' own click handling is not
                // used; down and up events drive all button behaviour.
                return true;
            }
        };

        shuffleButton = (ImageButton) findViewById(R.id.shuffleButton);
        starButton = (ImageButton) findViewById(R.id.starButton);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        rightButton = (ImageButton) findViewById(R.id.rightButton);

        shuffleButton.setOnTouchListener(buttonListener);
        starButton.setOnTouchListener(buttonListener);
        leftButton.setOnTouchListener(buttonListener);
        rightButton.setOnTouchListener(buttonListener);

        // the question TextViews are built programmatically, one each for
        // the current, last, next and outgoing question
        currentQuestionTextView = buildQuestionTextView();
        lastQuestionTextView    = buildQuestionTextView();
        nextQuestionTextView    = buildQuestionTextView();
        outgoingQuestionTextView = buildQuestionTextView();

        // adding the question TextViews to the parent layout
        parentLayout.addView(lastQuestionTextView);
        parentLayout.addView(nextQuestionTextView);
        // The current and outgoing views are added last so they draw above the neighbour views.
        parentLayout.addView(currentQuestionTextView);
        parentLayout.addView(outgoingQuestionTextView);

        // The neighbour views start transparent and appear only while a swipe drags.
        setLastNextVisibility(false);

        // Passing true hands this first question to Manager.addToHistory unless the category is
        // the history itself.
        currentQuestionTextView.setText(currentCategory.getCurrentQuestion(true).getText());

        setShuffleStarAndArrows();
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // --------------------------------------------------------------------------------------------
    private int getButtonCode(View v) {
        // Matches by view id; any other view gets BUTTON_ERROR and falls through the switch
        // statements untouched.
        return (v.getId() == shuffleButton.getId() ? SHUFFLE_BUTTON :
                    (v.getId() == starButton.getId() ? STAR_BUTTON :
                        (v.getId() == leftButton.getId() ? LEFT_BUTTON :
                            (v.getId() == rightButton.getId() ? RIGHT_BUTTON :
                                    BUTTON_ERROR))));
    }

    // ------------------------------------------------------------------------------------------
    private void buttonDown(View v) {
        // Shows the pressed image of the touched button; buttonUp swaps it back, except for the
        // star, whose image setShuffleStarAndArrows resets from the favourite state.
        int code = getButtonCode(v);

        switch (code) {
            case SHUFFLE_BUTTON:
                ((ImageButton) findViewById(R.id.shuffleButton)).setImageResource(R.drawable.question_shuffle_b);
                break;

            case STAR_BUTTON:
                ((ImageButton) findViewById(R.id.starButton)).setImageResource(R.drawable.question_star_b);
                break;

            case LEFT_BUTTON:
                ((ImageButton) findViewById(R.id.leftButton)).setImageResource(R.drawable.question_left_b);
                break;

            case RIGHT_BUTTON:
                ((ImageButton) findViewById(R.id.rightButton)).setImageResource(R.drawable.question_right_b);
                break;

            default:
                break;
        }
    }


    // ------------------------------------------------------------------------------------------
    private boolean canChangeQuestion() {
        // Moving needs at least two questions; with one, the arrows are disabled and swipes
        // neither slide nor change question.
        return (Manager.getCurrentCategory().getNumberOfQuestions()> 1);
    }

    // ------------------------------------------------------------------------------------------
    private void setShuffleStarAndArrows() {
        // Shuffle is enabled only for more than two questions and never for the HISTORY category,
        // and disabled controls are dimmed to alpha 0.3. Passing false to getCurrentQuestion reads
        // the question without adding it to history.
        QuestionCategory cat = Manager.getCurrentCategory();
        int catSize = cat.getNumberOfQuestions();
        Question q = currentCategory.getCurrentQuestion(false);

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.shuffleButton);
        shuffleButton.setEnabled(catSize > 2 && cat.getCategoryType() != QuestionCategory.CategoryType.HISTORY);
        shuffleButton.setAlpha(shuffleButton.isEnabled() ? 1f : 0.3f);

        ImageButton starButton = (ImageButton) findViewById(R.id.starButton);
        starButton.setImageResource(q.questionAppearsAsFavorite() ? R.drawable.question_star_p : R.drawable.question_star);

        ImageButton leftArrow = (ImageButton) findViewById(R.id.leftButton);
        ImageButton rightArrow = (ImageButton) findViewById(R.id.rightButton);

        leftArrow.setEnabled(canChangeQuestion());
        rightArrow.setEnabled(canChangeQuestion());

        leftArrow.setAlpha(canChangeQuestion() ? 1f : 0.3f);
        rightArrow.setAlpha(canChangeQuestion() ? 1f : 0.3f);
    }


    // ------------------------------------------------------------------------------------------
    private void shuffleCategory() {
        // scramble keeps the same question current, so the shown text needs no update.
        Toast.makeText(this, "questions reordered", Toast.LENGTH_SHORT).show();
        currentCategory.scramble();
    }

    // ------------------------------------------------------------------------------------------
    private void toggleStarState() {
        Question q = currentCategory.getCurrentQuestion(false);
        // Passes whether this is the FAVORITES category to flipFavoriteFromStarButton; the buttons
        // are refreshed before the toast, so the star image already shows the new state.
        q.flipFavoriteFromStarButton(currentCategory.getCategoryType() == QuestionCategory.CategoryType.FAVORITES);
        setShuffleStarAndArrows();
        Toast.makeText(this, "question " + (q.questionAppearsAsFavorite() ? "starred" : "unstarred"), Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------------------------------
    // button up from any of the buttons
    private void buttonUp(View v) {
        int code = getButtonCode(v);

        switch (code) {
            case SHUFFLE_BUTTON:
                shuffleCategory();
                ((ImageButton) findViewById(R.id.shuffleButton)).setImageResource(R.drawable.question_shuffle);
                break;

            case STAR_BUTTON:
                toggleStarState();
                break;

            case LEFT_BUTTON:
                ((ImageButton) findViewById(R.id.leftButton)).setImageResource(R.drawable.question_left);
                // The isAnimating check drops arrow presses while a transition runs; the button
                // image is restored either way.
                if (canChangeQuestion() && ! isAnimating) goQuestionArrow(false);
                break;

            case RIGHT_BUTTON:
                ((ImageButton) findViewById(R.id.rightButton)).setImageResource(R.drawable.question_right);
                if (canChangeQuestion() && ! isAnimating) goQuestionArrow(true);
                break;

            default:
                break;
        }

    }


    // ------------------------------------------------------------------------------------------
   @Override
    public boolean onTouchEvent(MotionEvent event) {

       // While animating, gestures go to the superclass without being tracked, so a swipe begun
       // mid-animation is ignored.
       if (isAnimating) return super.onTouchEvent(event);

       int x = (int) event.getRawX();
       // Raw y minus the status bar and action bar heights approximates a position in the content
       // layout, for comparison with the question view's hit rectangle in swipeUp.
       int y = (int) event.getRawY() - (getStatusBarHeight() + getSupportActionBar().getHeight());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // a touch very close to the left edge starts an edge swipe instead of a question swipe
                if (x < 20) {
                    isLeftEdgeSwiping = true;
                }
                else {
                    swipeStart(x);
                }
                break;

            case MotionEvent.ACTION_UP:
                // A swipe starting from close to the edge will navigate back to NavigationActivity
                if (isLeftEdgeSwiping) {
                    isLeftEdgeSwiping = false;
                    // only go back if the swipe went far enough
                    if (x > 80)  returnToNavigation();
                }
                else {
                    swipeUp(x, y);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (! isLeftEdgeSwiping) {
                    swipeMove(x);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    // ------------------------------------------------------------------------------------------
    private void swipeStart(int x) {
        panStartX = x;
        // Loads the neighbour texts at touch-down so they are ready before swipeMove shows them;
        // peekAtQuestionText wraps, so the last question's next neighbour is the first.
        nextQuestionTextView.setText(currentCategory.peekAtQuestionText(true));
        lastQuestionTextView.setText(currentCategory.peekAtQuestionText(false));
    }

    // ------------------------------------------------------------------------------------------
    private void swipeMove(int x) {
        if (! questionsMoving) {
            questionsMoving = true;
            setLastNextVisibility(true);
        }

        // A positive dx means a drag to the right, toward the previous question.
        int dx = x - panStartX;

        if (canChangeQuestion()){
            positionQuestionsDuringSwipe(dx);
        }
    }

    // status bar height from the system dimension resource
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if there is no such resource the id is 0 and
        // the height counts as 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    // ------------------------------------------------------------------------------------------
    private void swipeUp(int x, int y) {
        questionsMoving = false;
        if (canChangeQuestion()) {

            int dx = x - panStartX;

            // a tap on questionTextView expands in the next question
            if (dx == 0 && canChangeQuestion()) {
                Rect hitRect = new Rect();
                currentQuestionTextView.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    doExpandTransition();
                }
            } else {
                swipeCode = GO_CURRENT;
                // A dx of -200 gives GO_NEXT, +200 gives GO_BACK, and anything from -150 to 150
                // keeps GO_CURRENT.
                if (dx < -SWIPE_THRESHOLD) {
                    swipeCode = GO_NEXT;
                }
                if (dx > SWIPE_THRESHOLD) {
                    swipeCode = GO_BACK;
                }
                Runnable endAction = new Runnable() {
                    public void run() {
                        animateSwipeCompletion();
                    }
                };
                int screenWidth = getScreenWidth();
                // On a 1080 px screen, GO_NEXT gives a dxEnd of -1080 and a slide of 1080/8+100 =
                // 235 ms; GO_CURRENT gives a dxEnd of 0 and a 100 ms spring back to the centred
                // positions.
                int dxEnd = swipeCode * screenWidth;
                int swipeDuration = Math.abs(dxEnd) / 8 + 100;

                // All three views move to their start x plus dxEnd, keeping one screen width
                // between neighbours; only the current view's animation carries the end action
                // that finishes the move.
                currentQuestionTextView.animate().x(getQuestionStartX(currentQuestionTextView) + dxEnd).setDuration(swipeDuration).withEndAction(endAction);
                lastQuestionTextView.animate().x(getQuestionStartX(lastQuestionTextView) - screenWidth + dxEnd).setDuration(swipeDuration);
                nextQuestionTextView.animate().x(getQuestionStartX(nextQuestionTextView) + screenWidth + dxEnd).setDuration(swipeDuration);

                // animateSwipeCompletion clears this once the slide ends.
                isAnimating = true;
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    private void doExpandTransition() {
        // The model moves forward first; the texts from before and after the move feed the
        // outgoing and current views.
        String oldQuestion = currentCategory.getCurrentQuestion(true).getText();
        currentCategory.moveQuestionWithinCategory(this, true);
        String newQuestion = currentCategory.getCurrentQuestion(true).getText();

        float scaleOld = 4f;
        outgoingQuestionTextView.setText(oldQuestion);
        outgoingQuestionTextView.setAlpha(1f);
        // The old question fades while it grows to four times its size over 560 ms.
        outgoingQuestionTextView.animate().alpha(0f).scaleX(scaleOld).scaleY(scaleOld).setDuration(EXPAND_OUT_DURATION);

        fadeNewQuestionIn(newQuestion);
        isAnimating = true;

        Runnable endAction = new Runnable() {
            public void run() {
                // Returns the outgoing view to its normal position and scale so the next arrow
                // fade-out does not show it four times as large.
                outgoingQuestionTextView.setTranslationX(0);
                outgoingQuestionTextView.setTranslationY(0);
                outgoingQuestionTextView.setScaleX(1f);
                outgoingQuestionTextView.setScaleY(1f);
                isAnimating = false;
            }
        };

        currentQuestionTextView.setText(newQuestion);
        currentQuestionTextView.setAlpha(0f);
        currentQuestionTextView.setScaleX(EXPAND_IN_SCALE_START);
        currentQuestionTextView.setScaleY(EXPAND_IN_SCALE_START);
        currentQuestionTextView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(EXPAND_IN_DURATION).withEndAction(endAction);

        // Refreshes the star for the new question.
        setShuffleStarAndArrows();
    }

    // ------------------------------------------------------------------------------------------
    private void fadeNewQuestionIn(String text) {
        // Stays true until the 600 ms fade-in finishes.
        isAnimating = true;
        Runnable endAction = new Runnable() {
            public void run() {
                isAnimating = false;
            }
        };

        currentQuestionTextView.setText(text);
        currentQuestionTextView.setAlpha(0f);
        currentQuestionTextView.animate().alpha(1f).setDuration(FADE_IN_DURATION).withEndAction(endAction);
    }

    // ------------------------------------------------------------------------------------------
    private void fadeOldQuestionOut(String text) {
        // Puts the old text above the current view at full opacity; it fades out over 400 ms while
        // the new question fades in over 600 ms, and it is left transparent rather than removed.
        outgoingQuestionTextView.setText(text);
        outgoingQuestionTextView.setAlpha(1f);
        outgoingQuestionTextView.animate().alpha(0f).setDuration(FADE_OUT_DURATION);
    }

    // ------------------------------------------------------------------------------------------
    private void animateSwipeCompletion() {
        // On a change the category moves (forward for GO_NEXT, back for GO_BACK), and the current
        // view gets the neighbour's text and snaps back to centre. Once the neighbours are hidden
        // below, the swap from the neighbour that slid to centre is not visible.
        if (swipeCode != GO_CURRENT) {
            currentCategory.moveQuestionWithinCategory(this, swipeCode == GO_NEXT);
            currentQuestionTextView.setText(currentCategory.getCurrentQuestion(true).getText());
            int startX = getQuestionStartX(currentQuestionTextView);
            currentQuestionTextView.setX(startX);
        }

        setLastNextVisibility(false);
        isAnimating = false;
        setShuffleStarAndArrows();
    }

    // ------------------------------------------------------------------------------------------
    private void positionQuestionsDuringSwipe(int dx) {
        int screenWidth = getScreenWidth();
        // Uses translation, so each view keeps its centred layout position and is offset by the
        // drag, with the neighbours one screen width to either side; for example, dx 100 on a 1080
        // px screen puts the previous view at -980 and the next at 1180.
        currentQuestionTextView.setTranslationX(dx);
        lastQuestionTextView.setTranslationX(dx - screenWidth);
        nextQuestionTextView.setTranslationX(dx + screenWidth);
    }

    // ------------------------------------------------------------------------------------------
    private void goQuestionArrow(boolean forward) {
        // Unlike a swipe, the model moves first, and the change is shown as a cross-fade between
        // the outgoing and current views.
        String oldQuestion = currentCategory.getCurrentQuestion(true).getText();
        currentCategory.moveQuestionWithinCategory(this, forward);
        String newQuestion = currentCategory.getCurrentQuestion(true).getText();
        fadeOldQuestionOut(oldQuestion);
        fadeNewQuestionIn(newQuestion);
        setShuffleStarAndArrows();
    }

    // ------------------------------------------------------------------------------------------
    private TextView buildQuestionTextView() {
        // Each view wraps its text, is centred in the parent with 40 px side margins, and uses 1.4
        // times Manager's global font size in sp.
        TextView textView = new TextView(this);

        RelativeLayout.LayoutParams textParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.rightMargin = QUESTION_MARGIN;
        textParams.leftMargin = QUESTION_MARGIN;
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);

        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(textParams);

        float multiplier = 1.4f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Manager.globalFontSize() * multiplier);

        textView.setTextColor(Color.BLACK);

        return textView;
 
    }

    // ------------------------------------------------------------------------------------------
    private int getQuestionStartX(TextView question) {
        int screenWidth = getScreenWidth();
        int tvWidth = question.getWidth();
        // Left edge that centres the view: a 1080 px screen and a 600 px view give 240.
        return (screenWidth - tvWidth) / 2;

    }

    // ------------------------------------------------------------------------------------------
    private void setLastNextVisibility(boolean visible) {
        // Hides or shows the neighbour views through alpha only; they stay in the layout either
        // way.
        int i = visible ? 1 : 0;
        lastQuestionTextView.setAlpha(i);
        nextQuestionTextView.setAlpha(i);
    }


    // ------------------------------------------------------------------------------------------
    private int getScreenWidth() {
        // Full display width in pixels, from the default display's metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    // ------------------------------------------------------------------------------------------
   public static void sendViewToBack(final View child) {
        // Re-adds the view at child index 0 of its parent so it draws beneath its siblings; a view
        // without a parent is left alone.
        final ViewGroup parent = (ViewGroup)child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

    // ------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back starts NavigationActivity with a fade transition instead of running the default
        // back handling.
        returnToNavigation();
    }

    // ------------------------------------------------------------------------------------------
    private void returnToNavigation() {
        Intent i = new Intent(this, NavigationActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // ------------------------------------------------------------------------------------------
   public static void fixBackgroundRepeat(View view) {
        // Only a BitmapDrawable background is changed, to tile in both directions; any other
        // background, or none, is left as it is.
        Drawable bg = view.getBackground();
        if ( bg != null ) {
            if (bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }
}
