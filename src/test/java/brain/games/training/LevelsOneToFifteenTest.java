/*
 * Plays levels 1 to 15 of the game under Robolectric, one test per level and two for level 5,
 * driving each real activity through clicks, raw touch events and hand-built drag events. A test
 * launches its level with LevelPlay.launch, usually makes a wrong move first and checks it through
 * assertWrong, then makes the solving moves. It ends with LevelPlay.assertNextLevelOpens, given
 * the next level's number and activity class. The private helpers turn gestures into events:
 * tapOnScreen sends a tap through the window's decor view so the topmost view at a point receives
 * it, dragTo moves a view with one touch stroke, and dragAndDrop replays a drag-and-drop sequence.
 * Tests share no state; each works only on the activity it launched.
 */
package brain.games.training;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import brain.games.training.activities.LevelEightActivity;
import brain.games.training.activities.LevelElevenActivity;
import brain.games.training.activities.LevelFifteenActivity;
import brain.games.training.activities.LevelFiveActivity;
import brain.games.training.activities.LevelFourActivity;
import brain.games.training.activities.LevelFourteenActivity;
import brain.games.training.activities.LevelNineActivity;
import brain.games.training.activities.LevelOneActivity;
import brain.games.training.activities.LevelSevenActivity;
import brain.games.training.activities.LevelSixActivity;
import brain.games.training.activities.LevelSixteenActivity;
import brain.games.training.activities.LevelTenActivity;
import brain.games.training.activities.LevelThirteenActivity;
import brain.games.training.activities.LevelThreeActivity;
import brain.games.training.activities.LevelTwelveActivity;
import brain.games.training.activities.LevelTwoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

/**
 * Robolectric runs the activities, layouts and event dispatch on the JVM, which lets these tests
 * click views and dispatch touch and drag events without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsOneToFifteenTest {

    /** A wrong answer: its mark shows and the level stays unsolved. */
    private static void assertWrong(View mark) {
        // LevelPlay.idle comes first so the checks see the level after it has reacted to the wrong
        // move; a mark that is INVISIBLE or GONE, or a level that counts as solved, fails the
        // test.
        LevelPlay.idle();
        assertEquals(View.VISIBLE, mark.getVisibility());
        LevelPlay.assertUnsolved();
    }

    /** A finger put down and lifted on the screen at the middle of target: it reaches whatever view lies on top there. */
    private static void tapOnScreen(Activity level, View target) {
        // getLocationInWindow gives the target's top-left corner in window coordinates, and half
        // the width and height are added to reach its centre: a target at (100, 200) that is 80 by
        // 60 px is tapped at (140, 230).
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        // The events go to the decor view rather than to target, so normal hit-testing picks the
        // receiver: if another view covers the centre, as the cloud does in level 7, that view
        // gets the tap and target does not.
        View window = level.getWindow().getDecorView();
        // A down and an up at the same point with no move between them make a tap; the idle
        // afterwards lets the level respond before the caller asserts anything.
        LevelPlay.touch(window, MotionEvent.ACTION_DOWN, x, y);
        LevelPlay.touch(window, MotionEvent.ACTION_UP, x, y);
        LevelPlay.idle();
    }

    /** Drags the view to (x, y) of its parent with one finger, kept at (10, 10) of the view. */
    private static void dragTo(View view, float x, float y) {
        // Coordinates passed to LevelPlay.touch are in the view's own frame; the finger goes down
        // 10 px in from the view's top-left corner.
        LevelPlay.touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // The move point is offset by how far the view must travel in its parent: a view at x 300
        // sent to x 200 gets a move at local x 10 + 200 - 300 = -90, a finger 100 px to the left,
        // and the view is expected to follow by that travel.
        LevelPlay.touch(view, MotionEvent.ACTION_MOVE, 10 + x - view.getX(), 10 + y - view.getY());
        LevelPlay.idle();
        // Once the view has followed the finger, the finger again sits at (10, 10) of it, so the
        // release is sent there.
        LevelPlay.touch(view, MotionEvent.ACTION_UP, 10, 10);
        LevelPlay.idle();
    }

    /** A drag and drop as the platform delivers it: started (touch down on the source), dropped on target (or nowhere), ended. */
    private static void dragAndDrop(View source, View target, View... listening) {
        // The source gets a down touch first, as a drag started from a touch would; the drag
        // events below are then built with Robolectric's DragEventBuilder and dispatched by hand,
        // in the order started, drop, ended.
        LevelPlay.touch(source, MotionEvent.ACTION_DOWN, 10, 10);
        for (View view : listening) {
            // Every listening view sees DRAG_STARTED before any drop is sent, in the order the
            // platform uses.
            view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
        }
        // A null target stands for a release over no view, so no DROP is sent at all; otherwise
        // the drop carries the source as local state, which a listener can read with getLocalState
        // to tell which view was dropped.
        if (target != null) {
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(source).build());
        }
        for (View view : listening) {
            // ENDED carries a true result only when a DROP was sent; in level 12 the blue circle
            // dropped on nothing gets false here and must come back with its wrong mark.
            view.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(target != null).build());
        }
        LevelPlay.idle();
    }

    @Test
    public void levelOneTheCat() {
        LevelOneActivity level = LevelPlay.launch(LevelOneActivity.class);
        level.findViewById(R.id.btnOptionCatOne).performClick();
        assertWrong(level.findViewById(R.id.btnOptionCatOneWrong));
        // Waits 600 ms before giving the right answer, as the tests for levels 6 and 10 also do
        // after a wrong button.
        LevelPlay.idleFor(600);
        level.findViewById(R.id.btnOptionCatTwo).performClick();
        // Passes the number and the activity class of the level expected to follow, here level 2.
        LevelPlay.assertNextLevelOpens(level, 2, LevelTwoActivity.class);
    }

    @Test
    public void levelTwoTheAppleFallsOutOfTheBucket() {
        LevelTwoActivity level = LevelPlay.launch(LevelTwoActivity.class);
        level.findViewById(R.id.ivShampoo).performClick();
        assertWrong(level.findViewById(R.id.ivShampooWrong));
        View apple = level.findViewById(R.id.ivApple);
        // The apple starts INVISIBLE; the test clicks it only once it has become VISIBLE, 500 ms
        // after the bucket is clicked.
        assertEquals(View.INVISIBLE, apple.getVisibility());
        level.findViewById(R.id.ivBucket).performClick();
        LevelPlay.idleFor(500);
        assertEquals(View.VISIBLE, apple.getVisibility());
        apple.performClick();
        LevelPlay.assertNextLevelOpens(level, 3, LevelThreeActivity.class);
    }

    @Test
    public void levelThreeTheWatermelonOnceTheBalloonIsGone() {
        LevelThreeActivity level = LevelPlay.launch(LevelThreeActivity.class);
        level.findViewById(R.id.ivGuava).performClick();
        assertWrong(level.findViewById(R.id.ivGuavaWrong));
        // with the balloon still tied to it, the watermelon is a wrong answer too
        level.findViewById(R.id.ivWatermelon).performClick();
        // The mark checked here is ivWatermelonCorrect: it must show even though the level stays
        // unsolved.
        assertWrong(level.findViewById(R.id.ivWatermelonCorrect));
        level.findViewById(R.id.ivBalloon).performClick();
        // After the balloon is clicked, 1000 ms pass before the watermelon is clicked again, and
        // this time the click solves the level.
        LevelPlay.idleFor(1000);
        level.findViewById(R.id.ivWatermelon).performClick();
        LevelPlay.assertNextLevelOpens(level, 4, LevelFourActivity.class);
    }

    @Test
    public void levelFourTheGoldenAppleUnderAnother() {
        LevelFourActivity level = LevelPlay.launch(LevelFourActivity.class);
        View apple1 = level.findViewById(R.id.apple1);
        // The apples are handled through raw touches, not performClick: a down and an up at the
        // same point count as a tap and show apple1's wrong mark.
        LevelPlay.touch(apple1, MotionEvent.ACTION_DOWN, 10, 10);
        LevelPlay.touch(apple1, MotionEvent.ACTION_UP, 10, 10);
        assertWrong(level.findViewById(R.id.apple1Wrong));
        // a drag is no tap: no mark
        View apple6 = level.findViewById(R.id.apple6);
        // Moves apple6 100 px left and 120 px down from where it lies.
        dragTo(apple6, apple6.getX() - 100, apple6.getY() + 120);
        assertEquals(View.INVISIBLE, level.findViewById(R.id.apple6Wrong).getVisibility());
        LevelPlay.assertUnsolved();
        // Tapping through the decor view at the golden apple's centre reaches it only if nothing
        // lies on top there, which the test expects once apple6 has been dragged aside.
        tapOnScreen(level, level.findViewById(R.id.apple));
        LevelPlay.assertNextLevelOpens(level, 5, LevelFiveActivity.class);
    }

    @Test
    public void levelFiveTheOneThatIsNoAnimal() {
        LevelFiveActivity level = LevelPlay.launch(LevelFiveActivity.class);
        level.findViewById(R.id.ivCat).performClick();
        assertWrong(level.findViewById(R.id.ivCatWrong));
        level.findViewById(R.id.ivSun).performClick();
        LevelPlay.assertNextLevelOpens(level, 6, LevelSixActivity.class);
    }

    @Test
    public void levelFiveTheSuccessVideoOpensLevelSix() {
        LevelFiveActivity level = LevelPlay.launch(LevelFiveActivity.class);
        // Solves at once, with no wrong try, and follows the success path through the video
        // instead, expecting it to lead to level 6 as well.
        level.findViewById(R.id.ivSun).performClick();
        LevelPlay.assertVideoOpens(level, 6, LevelSixActivity.class);
    }

    @Test
    public void levelSixTheWordThatReadsTheSameBackwards() {
        LevelSixActivity level = LevelPlay.launch(LevelSixActivity.class);
        level.findViewById(R.id.btnWordThree).performClick();
        assertWrong(level.findViewById(R.id.btnWordThreeWrong));
        LevelPlay.idleFor(600);
        level.findViewById(R.id.btnWordTwo).performClick();
        LevelPlay.assertNextLevelOpens(level, 7, LevelSevenActivity.class);
    }

    @Test
    public void levelSevenTheBalloonBehindTheCloud() {
        LevelSevenActivity level = LevelPlay.launch(LevelSevenActivity.class);
        level.findViewById(R.id.ivBalloon1).performClick();
        assertWrong(level.findViewById(R.id.ivBalloon1Wrong));
        View hidden = level.findViewById(R.id.ivBalloonDiff);
        // The hidden balloon is tapped through the screen while the cloud still covers it, so the
        // tap lands on the cloud and nothing is solved.
        tapOnScreen(level, hidden);
        LevelPlay.assertUnsolved();
        View cloud = level.findViewById(R.id.ivCloud);
        // Keeps the cloud's x and moves it 120 px down, off the balloon, after which the same tap
        // reaches the balloon.
        dragTo(cloud, cloud.getX(), cloud.getY() + 120);
        tapOnScreen(level, hidden);
        LevelPlay.assertNextLevelOpens(level, 8, LevelEightActivity.class);
    }

    @Test
    public void levelEightTurnTheBoardByHand() {
        LevelEightActivity level = LevelPlay.launch(LevelEightActivity.class);
        level.findViewById(R.id.btnSpin).performClick();
        // The spin button is a wrong answer; its mark is checked after 1000 ms.
        LevelPlay.idleFor(1000);
        assertWrong(level.findViewById(R.id.ivWrong));
        View board = level.findViewById(R.id.ivDartboard);
        // The board's size sets the gesture points: (w / 2, 10) is twelve o'clock and (w - 10, h /
        // 2) three o'clock, each kept 10 px inside the edge so the touch stays on the board.
        float w = board.getWidth();
        float h = board.getHeight();
        // let go at three o'clock (90 degrees): not solved
        LevelPlay.touch(board, MotionEvent.ACTION_DOWN, w / 2, 10);
        LevelPlay.touch(board, MotionEvent.ACTION_MOVE, w - 10, h / 2);
        LevelPlay.touch(board, MotionEvent.ACTION_UP, w - 10, h / 2);
        LevelPlay.assertUnsolved();
        // on to about five o'clock (158 degrees)
        LevelPlay.touch(board, MotionEvent.ACTION_DOWN, w / 2, 10);
        LevelPlay.touch(board, MotionEvent.ACTION_MOVE, w - 10, h / 2);
        LevelPlay.touch(board, MotionEvent.ACTION_MOVE, w / 2 + 40, h - 10);
        LevelPlay.touch(board, MotionEvent.ACTION_UP, w / 2 + 40, h - 10);
        LevelPlay.assertNextLevelOpens(level, 9, LevelNineActivity.class);
    }

    @Test
    public void levelNineTheFrenchFlagIntoTheFrame() {
        LevelNineActivity level = LevelPlay.launch(LevelNineActivity.class);
        View frame = level.findViewById(R.id.view2);
        View germany = level.findViewById(R.id.ivGermany);
        // The frame is both the drop target and the only view that hears the drag.
        dragAndDrop(germany, frame, frame);
        assertWrong(level.findViewById(R.id.ivWrong));
        // A wrong flag stays VISIBLE where it was.
        assertEquals(View.VISIBLE, germany.getVisibility());
        dragAndDrop(level.findViewById(R.id.ivFrance), frame, frame);
        // The right flag leaves its place and turns INVISIBLE, while ivFranceResult becomes
        // VISIBLE.
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivFranceResult).getVisibility());
        assertEquals(View.INVISIBLE, level.findViewById(R.id.ivFrance).getVisibility());
        LevelPlay.assertNextLevelOpens(level, 10, LevelTenActivity.class);
    }

    @Test
    public void levelTenTheWordThatIsNoColour() {
        LevelTenActivity level = LevelPlay.launch(LevelTenActivity.class);
        level.findViewById(R.id.btnWordFour).performClick();
        assertWrong(level.findViewById(R.id.btnWordFourWrong));
        LevelPlay.idleFor(600);
        level.findViewById(R.id.btnWordTwo).performClick();
        LevelPlay.assertNextLevelOpens(level, 11, LevelElevenActivity.class);
    }

    @Test
    public void levelElevenFourQuickTapsThenCopy() throws InterruptedException {
        LevelElevenActivity level = LevelPlay.launch(LevelElevenActivity.class);
        View cat = level.findViewById(R.id.ivCat1);
        View copy = level.findViewById(R.id.btnCopy);
        // four taps spread over 1.2 s: the fourth comes too late, no copy button (the level reads the wall clock)
        for (int tap = 0; tap < 4; tap++) {
            // No sleep comes before the first tap, so the four taps fall at 0, 0.4, 0.8 and 1.2 s
            // of real time.
            if (tap > 0) {
                Thread.sleep(400);
            }
            cat.performClick();
        }
        assertEquals(View.GONE, copy.getVisibility());
        // These four taps are separated by LevelPlay.idleFor(100) with no real sleep, so they fall
        // close together on the wall clock and the copy button appears.
        for (int tap = 0; tap < 4; tap++) {
            cat.performClick();
            LevelPlay.idleFor(100);
        }
        assertEquals(View.VISIBLE, copy.getVisibility());
        copy.performClick();
        // Clicking copy shows a second cat, ivCat2, within 500 ms, and that solves the level.
        LevelPlay.idleFor(500);
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivCat2).getVisibility());
        LevelPlay.assertNextLevelOpens(level, 12, LevelTwelveActivity.class);
    }

    @Test
    public void levelTwelveBlueAndYellowMakeGreen() {
        LevelTwelveActivity level = LevelPlay.launch(LevelTwelveActivity.class);
        View blue = level.findViewById(R.id.blueCircle);
        View yellow = level.findViewById(R.id.yellowCircle);
        // violet onto yellow, and blue dropped on no circle: both come back with their wrong mark
        dragAndDrop(level.findViewById(R.id.violetCircle), yellow, yellow, blue);
        assertWrong(level.findViewById(R.id.violetCircleWrong));
        dragAndDrop(blue, null, yellow, blue);
        assertWrong(level.findViewById(R.id.blueCircleWrong));
        assertEquals(View.VISIBLE, blue.getVisibility());
        // Blue onto yellow shows greenCircle1; tapping it through the screen, then 500 ms, leads
        // on to level 13.
        dragAndDrop(blue, yellow, yellow, blue);
        View green = level.findViewById(R.id.greenCircle1);
        assertEquals(View.VISIBLE, green.getVisibility());
        tapOnScreen(level, green);
        LevelPlay.idleFor(500);
        LevelPlay.assertNextLevelOpens(level, 13, LevelThirteenActivity.class);

        // the other order: yellow onto blue
        level = LevelPlay.launch(LevelTwelveActivity.class);
        // A fresh activity is launched for the second order and every view is looked up again from
        // it, because the earlier views belong to the first activity.
        dragAndDrop(level.findViewById(R.id.yellowCircle), level.findViewById(R.id.blueCircle),
                level.findViewById(R.id.yellowCircle), level.findViewById(R.id.blueCircle));
        // Yellow onto blue shows greenCircle2 rather than greenCircle1.
        green = level.findViewById(R.id.greenCircle2);
        assertEquals(View.VISIBLE, green.getVisibility());
        tapOnScreen(level, green);
        LevelPlay.idleFor(500);
        LevelPlay.assertNextLevelOpens(level, 13, LevelThirteenActivity.class);
    }

    @Test
    public void levelThirteenSwipeTheDiamondAway() {
        LevelThirteenActivity level = LevelPlay.launch(LevelThirteenActivity.class);
        level.findViewById(R.id.tv7).performClick();
        assertWrong(level.findViewById(R.id.iv7Wrong));
        View diamond = level.findViewById(R.id.ivDiamond);
        View thirteen = level.findViewById(R.id.tv13);
        // a short stroke is no swipe
        LevelPlay.swipe(diamond, 40, 40, 60, 45);
        assertEquals(View.INVISIBLE, thirteen.getVisibility());
        // The longer stroke reveals tv13 and slides the diamond left by exactly its own width, so
        // translationX equals minus the width within 0.5 px.
        LevelPlay.swipe(diamond, 80, 40, 10, 50);
        assertEquals(View.VISIBLE, thirteen.getVisibility());
        assertEquals(-diamond.getWidth(), diamond.getTranslationX(), 0.5f);
        // tv13 is tapped through the screen, so the tap must reach it past the moved diamond.
        tapOnScreen(level, thirteen);
        LevelPlay.assertNextLevelOpens(level, 14, LevelFourteenActivity.class);
    }

    @Test
    public void levelFourteenTheBagCollectsEveryNote() {
        LevelFourteenActivity level = LevelPlay.launch(LevelFourteenActivity.class);
        // Clicking a note is the wrong move; the notes are collected by dragging the bag over
        // them.
        level.findViewById(R.id.ivMoney).performClick();
        assertWrong(level.findViewById(R.id.ivMoneyWrong));
        View bag = level.findViewById(R.id.ivBag);
        // Six notes, the first being the one clicked wrongly above.
        int[] notes = {R.id.ivMoney, R.id.ivMoney1, R.id.ivMoney2, R.id.ivMoney3, R.id.ivMoney4, R.id.ivMoney5};
        for (int i = 0; i < notes.length; i++) {
            // The bag is sent to the note's own position, so dragTo lays the bag's top-left corner
            // on the note's, both read in their parent's coordinates.
            View note = level.findViewById(notes[i]);
            // one drag per note: the bag is let go on it
            dragTo(bag, note.getX(), note.getY());
            // Each note turns INVISIBLE right after the bag lands on it, and the level stays
            // unsolved for i from 0 to 4, counting as solved only after the sixth note.
            assertEquals(View.INVISIBLE, note.getVisibility());
            if (i < notes.length - 1) {
                LevelPlay.assertUnsolved();
            }
        }
        LevelPlay.assertNextLevelOpens(level, 15, LevelFifteenActivity.class);
    }

    @Test
    public void levelFifteenTheOddCat() {
        LevelFifteenActivity level = LevelPlay.launch(LevelFifteenActivity.class);
        level.findViewById(R.id.ivSlideCat2).performClick();
        assertWrong(level.findViewById(R.id.ivSlideCat2Wrong));
        level.findViewById(R.id.ivSlideCat4).performClick();
        LevelPlay.assertNextLevelOpens(level, 16, LevelSixteenActivity.class);
    }
}
