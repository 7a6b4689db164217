/*
 * Plays levels 46 to 57. For each, the test first makes one wrong move and checks that it shows a
 * wrong mark or leaves the level unsolved. It then performs the solving gesture and checks that
 * the success dialog leads to the next level. Gestures use LevelPlay's touch and swipe, plus drag
 * and tap defined here. Where a level answers after a delay, the looper's clock is advanced before
 * the dialog is requested.
 */
package brain.games.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import brain.games.training.activities.LevelFiftyActivity;
import brain.games.training.activities.LevelFiftyEightActivity;
import brain.games.training.activities.LevelFiftyFiveActivity;
import brain.games.training.activities.LevelFiftyFourActivity;
import brain.games.training.activities.LevelFiftyOneActivity;
import brain.games.training.activities.LevelFiftySevenActivity;
import brain.games.training.activities.LevelFiftySixActivity;
import brain.games.training.activities.LevelFiftyThreeActivity;
import brain.games.training.activities.LevelFiftyTwoActivity;
import brain.games.training.activities.LevelFortyEightActivity;
import brain.games.training.activities.LevelFortyNineActivity;
import brain.games.training.activities.LevelFortySevenActivity;
import brain.games.training.activities.LevelFortySixActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelsFortySixToFiftySevenTest {

    /** The view is held at (5, 5) of itself, moved by (dx, dy) and let go. */
    private static void drag(View view, float dx, float dy) {
        LevelPlay.touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        LevelPlay.touch(view, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy);
        // Only the move carries the offset; the up event is sent back at the starting point.
        LevelPlay.touch(view, MotionEvent.ACTION_UP, 5, 5);
        LevelPlay.idle();
    }

    private static void tap(Activity level, int id, int times) {
        for (int i = 0; i < times; i++) {
            level.findViewById(id).performClick();
        }
        // One idle after all the taps, so work posted by every tap runs before the checks.
        LevelPlay.idle();
    }

    private static boolean vibrating(Activity level) {
        return shadowOf((Vibrator) level.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void level46MoonDroppedAtTheLeftOrRightEdgeWakesTheGirl() {
        // Each edge gets a fresh launch: -95 px drags toward the left edge, 80 px toward the
        // right.
        for (float toEdge : new float[] {-95f, 80f}) {
            LevelFortySixActivity level = LevelPlay.launch(LevelFortySixActivity.class);
            View moon = level.findViewById(R.id.ivMoon);
            float restX = moon.getX();
            drag(moon, 20, 0);
            // A 20 px drag ends short of either edge, so the moon must be back at restX, within
            // 0.01.
            assertEquals("a drop in the middle snaps back", restX, moon.getX(), 0.01f);
            LevelPlay.assertUnsolved();
            drag(moon, toEdge, 0);
            LevelPlay.assertShown(level, R.id.ivSun);
            // The success dialog follows a delay; 700 ms of looper time covers it.
            LevelPlay.idleFor(700);
            LevelPlay.assertNextLevelOpens(level, 47, LevelFortySevenActivity.class);
        }
    }

    @Test
    public void level47MatchesAreLitFromTheRightmostUnlitOne() {
        LevelFortySevenActivity level = LevelPlay.launch(LevelFortySevenActivity.class);
        int[] sticks = {R.id.ivMatchStick, R.id.ivMatchStick2, R.id.ivMatchStick3, R.id.ivMatchStick4};
        tap(level, sticks[0], 1);
        LevelPlay.assertShown(level, R.id.ivMatchStickWrong);
        // The wrong tap left stick 0 unlit.
        assertFalse(level.getArrayList().get(0).isBurn());
        LevelPlay.assertUnsolved();
        // Each pass lights the rightmost stick not yet burning: 3, then 2, 1 and 0. The while loop
        // finds it from the level's own list.
        for (int lit = 0; lit < 4; lit++) {
            int rightmost = 3;
            while (level.getArrayList().get(rightmost).isBurn()) {
                rightmost--;
            }
            tap(level, sticks[rightmost], 1);
        }
        LevelPlay.assertNextLevelOpens(level, 48, LevelFortyEightActivity.class);
    }

    @Test
    public void level48GreenSquareThenOk() {
        LevelFortyEightActivity level = LevelPlay.launch(LevelFortyEightActivity.class);
        tap(level, R.id.view9, 1);
        LevelPlay.assertShown(level, R.id.ivWrong2);
        LevelPlay.assertUnsolved();
        tap(level, R.id.view7, 1);
        LevelPlay.assertShown(level, R.id.textView12);
        tap(level, R.id.btnOk, 1);
        LevelPlay.assertNextLevelOpens(level, 49, LevelFortyNineActivity.class);
    }

    @Test
    public void level49CountsTwelveTyres() {
        LevelFortyNineActivity level = LevelPlay.launch(LevelFortyNineActivity.class);
        // Eleven presses are one short, so Select is rejected; after the twelfth press it is
        // accepted.
        tap(level, R.id.ivPlus, 11);
        tap(level, R.id.btnSelect, 1);
        LevelPlay.assertShown(level, R.id.ivWrong);
        LevelPlay.assertUnsolved();
        tap(level, R.id.ivPlus, 1);
        tap(level, R.id.btnSelect, 1);
        LevelPlay.assertNextLevelOpens(level, 50, LevelFiftyActivity.class);
    }

    @Test
    public void level50CatIsTappedOnceTheRoadIsScrolledToItsEnd() {
        LevelFiftyActivity level = LevelPlay.launch(LevelFiftyActivity.class);
        tap(level, R.id.ivCat, 1);
        LevelPlay.assertShown(level, R.id.ivWrong);
        LevelPlay.assertUnsolved();
        HorizontalScrollView road = level.findViewById(R.id.horizontalScrollView);
        // Each swipe drags 280 px right to left; three of them reach the end of the road, which
        // canScrollHorizontally(1) returning false confirms.
        for (int i = 0; i < 3; i++) {
            LevelPlay.swipe(road, 300, 60, 20, 60);
        }
        assertFalse(road.canScrollHorizontally(1));
        tap(level, R.id.ivCat, 1);
        // 1400 ms covers the cat's delayed reaction before the dialog.
        LevelPlay.idleFor(1400);
        LevelPlay.assertShown(level, R.id.ivCat5);
        LevelPlay.assertNextLevelOpens(level, 51, LevelFiftyOneActivity.class);
    }

    @Test
    public void level50LeftBeforeItsSuccessDialogShowsNone() {
        LevelFiftyActivity level = LevelPlay.launch(LevelFiftyActivity.class);
        HorizontalScrollView road = level.findViewById(R.id.horizontalScrollView);
        for (int i = 0; i < 3; i++) {
            LevelPlay.swipe(road, 300, 60, 20, 60);
        }
        level.findViewById(R.id.ivCat).performClick();
        // Leaving within the 1400 ms must stop the success dialog: after the clock passes that
        // time, none is showing.
        level.onBackPressed();
        LevelPlay.idleFor(1400);
        LevelPlay.assertUnsolved();
    }

    @Test
    public void level51StandIsTheAnswer() {
        LevelFiftyOneActivity level = LevelPlay.launch(LevelFiftyOneActivity.class);
        tap(level, R.id.view10, 1);
        LevelPlay.assertShown(level, R.id.ivWrong1);
        LevelPlay.assertUnsolved();
        tap(level, R.id.btnStand, 1);
        LevelPlay.assertNextLevelOpens(level, 52, LevelFiftyTwoActivity.class);
    }

    @Test
    public void level52SwipesLeftTopBottomRightBottom() {
        LevelFiftyTwoActivity level = LevelPlay.launch(LevelFiftyTwoActivity.class);
        View root = level.findViewById(R.id.root);
        LevelPlay.swipe(root, 60, 260, 260, 260);
        LevelPlay.assertShown(level, R.id.ivWrong);
        assertTrue(vibrating(level));
        // The count is read from the companion; after a wrong first swipe it is still 0.
        assertEquals(0, LevelFiftyTwoActivity.Companion.getCount());
        LevelPlay.assertUnsolved();
        // In order: right to left, bottom to top, top to bottom, left to right, which is left,
        // top, bottom, right; after these four the level is still unsolved.
        LevelPlay.swipe(root, 260, 260, 60, 260);
        LevelPlay.swipe(root, 160, 380, 160, 180);
        LevelPlay.swipe(root, 160, 180, 160, 380);
        LevelPlay.swipe(root, 60, 260, 260, 260);
        LevelPlay.assertUnsolved();
        // The fifth swipe, another bottom one, completes the order, and all four arrows show.
        LevelPlay.swipe(root, 160, 180, 160, 380);
        for (int arrow : new int[] {R.id.ivArrowLeft, R.id.ivArrowTop, R.id.ivArrowRight, R.id.ivArrowBottom}) {
            LevelPlay.assertShown(level, arrow);
        }
        LevelPlay.assertNextLevelOpens(level, 53, LevelFiftyThreeActivity.class);
    }

    @Test
    public void level53SoapRubbedOnTheVirusCleansIt() {
        LevelFiftyThreeActivity level = LevelPlay.launch(LevelFiftyThreeActivity.class);
        // A drag of zero with the hammer is enough to bring up its wrong mark.
        drag(level.findViewById(R.id.ivHammer), 0, 0);
        LevelPlay.assertShown(level, R.id.ivWrong4);
        LevelPlay.assertUnsolved();
        View soap = level.findViewById(R.id.ivSoap);
        LevelPlay.touch(soap, MotionEvent.ACTION_DOWN, 5, 5);
        // The first move carries the soap 150 px across; then 30 moves alternate between 15 and
        // -5, rubbing back and forth.
        LevelPlay.touch(soap, MotionEvent.ACTION_MOVE, 155, 5);
        for (int rub = 0; rub < 30; rub++) {
            LevelPlay.touch(soap, MotionEvent.ACTION_MOVE, rub % 2 == 0 ? 15 : -5, 5);
        }
        LevelPlay.touch(soap, MotionEvent.ACTION_UP, 5, 5);
        // After the rubbing the virus is half faded: alpha 128 of 255.
        assertEquals(128, ((ImageView) level.findViewById(R.id.ivVirus)).getImageAlpha());
        // 500 ms lets the cleaning finish before the success dialog is expected.
        LevelPlay.idleFor(500);
        LevelPlay.assertNextLevelOpens(level, 54, LevelFiftyFourActivity.class);
    }

    @Test
    public void level54AllEightBirdsAreTappedOnceTheCloudsAreMoved() {
        LevelFiftyFourActivity level = LevelPlay.launch(LevelFiftyFourActivity.class);
        // Both clouds are moved 100 px down before any bird is tapped.
        drag(level.findViewById(R.id.ivCloud), 0, 100);
        drag(level.findViewById(R.id.ivCloud1), 0, 100);
        int[] birds = {R.id.ivBird, R.id.ivBird1, R.id.ivBird2, R.id.ivBird3, R.id.ivBird4, R.id.ivBird5,
            R.id.ivBird6, R.id.ivBird7};
        // Seven of the eight birds leave the level unsolved with the wrong mark showing; the
        // eighth solves it.
        for (int i = 0; i < 7; i++) {
            tap(level, birds[i], 1);
        }
        LevelPlay.assertShown(level, R.id.ivWrong6);
        LevelPlay.assertUnsolved();
        tap(level, birds[7], 1);
        LevelPlay.assertNextLevelOpens(level, 55, LevelFiftyFiveActivity.class);
    }

    @Test
    public void level55OnlyALeftSwipeSolvesIt() {
        LevelFiftyFiveActivity level = LevelPlay.launch(LevelFiftyFiveActivity.class);
        View area = level.findViewById(R.id.view12);
        // A right swipe (60 to 260) and an upward one (250 to 50) are both rejected, with a wrong
        // mark and vibration; only right to left (260 to 60) solves.
        LevelPlay.swipe(area, 60, 150, 260, 150);
        LevelPlay.swipe(area, 160, 250, 160, 50);
        LevelPlay.assertShown(level, R.id.ivWrong);
        assertTrue(vibrating(level));
        LevelPlay.assertUnsolved();
        LevelPlay.swipe(area, 260, 150, 60, 150);
        LevelPlay.assertShown(level, R.id.ivArrow);
        LevelPlay.assertShown(level, R.id.ivCorrect);
        LevelPlay.assertNextLevelOpens(level, 56, LevelFiftySixActivity.class);
    }

    @Test
    public void level56TwelveMonthsHaveTwentyEightDays() {
        LevelFiftySixActivity level = LevelPlay.launch(LevelFiftySixActivity.class);
        // Thirteen presses overshoot by one; a single minus makes 13 - 1 = 12, the accepted count.
        tap(level, R.id.ivPlus, 13);
        tap(level, R.id.btnSelect, 1);
        LevelPlay.assertShown(level, R.id.ivWrong);
        LevelPlay.assertUnsolved();
        tap(level, R.id.ivMinus, 1);
        tap(level, R.id.btnSelect, 1);
        LevelPlay.assertNextLevelOpens(level, 57, LevelFiftySevenActivity.class);
    }

    @Test
    public void level57AnswerNoAnyInAnyCase() {
        LevelFiftySevenActivity level = LevelPlay.launch(LevelFiftySevenActivity.class);
        EditText answer = level.findViewById(R.id.etAnswer);
        // "none" is rejected, while "No Any" in mixed case is accepted, so the check ignores case.
        answer.setText("none");
        tap(level, R.id.btnSelect, 1);
        LevelPlay.assertShown(level, R.id.ivWrong);
        LevelPlay.assertUnsolved();
        answer.setText("No Any");
        tap(level, R.id.btnSelect, 1);
        LevelPlay.assertNextLevelOpens(level, 58, LevelFiftyEightActivity.class);
    }
}
