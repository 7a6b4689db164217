/*
 * Plays levels 16 to 30 through their activities under Robolectric, plus the skip path of levels
 * 28 and 30. Each test launches its level with LevelPlay.launch, usually checks a wrong move
 * through LevelPlay.assertShown and assertUnsolved, then solves it. It ends with
 * assertNextLevelOpens or assertSkipOpens for the next level's number and class. Gestures are
 * built from LevelPlay.touch: tap is a down and an up at one point, drag is one down, one move and
 * one up, and dragOnto works out the move that lays one view's top-left on another's. Where a
 * level times taps by the wall clock, the test sleeps for real instead of idling.
 */
package brain.games.training;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import brain.games.training.activities.LevelEighteenActivity;
import brain.games.training.activities.LevelNineteenActivity;
import brain.games.training.activities.LevelSeventeenActivity;
import brain.games.training.activities.LevelSixteenActivity;
import brain.games.training.activities.LevelThirtyActivity;
import brain.games.training.activities.LevelThirtyOneActivity;
import brain.games.training.activities.LevelTwentyActivity;
import brain.games.training.activities.LevelTwentyEightActivity;
import brain.games.training.activities.LevelTwentyFiveActivity;
import brain.games.training.activities.LevelTwentyFourActivity;
import brain.games.training.activities.LevelTwentyNineActivity;
import brain.games.training.activities.LevelTwentyOneActivity;
import brain.games.training.activities.LevelTwentySevenActivity;
import brain.games.training.activities.LevelTwentySixActivity;
import brain.games.training.activities.LevelTwentyThreeActivity;
import brain.games.training.activities.LevelTwentyTwoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays levels 16 to 30 as a player would, up to the opening of the next level. */
@RunWith(RobolectricTestRunner.class)
public class LevelsSixteenToThirtyTest {

    /** A finger put down on the view, moved once by (dx, dy) (the view follows it) and lifted. */
    private static void drag(View view, float dx, float dy) {
        // The finger goes down at (1, 1) in the view's frame and moves once to (1 + dx, 1 + dy), a
        // travel of exactly (dx, dy); the release is sent at the moved point, and idling after the
        // move and after the release lets the level react to each before the caller checks.
        LevelPlay.touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        LevelPlay.touch(view, MotionEvent.ACTION_MOVE, 1 + dx, 1 + dy);
        LevelPlay.idle();
        LevelPlay.touch(view, MotionEvent.ACTION_UP, 1 + dx, 1 + dy);
        LevelPlay.idle();
    }

    private static void dragOnto(View view, View target) {
        // getX and getY are in the parent's coordinates, so their difference is the travel needed
        // when both views share a parent: a view at (50, 400) dragged onto a target at (300, 100)
        // moves by (250, -300).
        drag(view, target.getX() - view.getX(), target.getY() - view.getY());
    }

    private static void tap(View view) {
        // Raw touches rather than performClick, as used for the strawberry, sun and fridge, which
        // the tests also drag.
        LevelPlay.touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        LevelPlay.touch(view, MotionEvent.ACTION_UP, 1, 1);
        LevelPlay.idle();
    }

    @Test
    public void level16BloomsOnceBothCloudsLeaveTheSun() {
        LevelSixteenActivity level = LevelPlay.launch(LevelSixteenActivity.class);
        level.findViewById(R.id.ivPlant).performClick();
        LevelPlay.assertShown(level, R.id.ivPlantWrong);
        drag(level.findViewById(R.id.ivPlantCloud), 100, 0); // sideways only: still over the sun
        // Moves the same cloud a further 100 px down, which the test counts as off the sun.
        drag(level.findViewById(R.id.ivPlantCloud), 0, 100);
        LevelPlay.assertUnsolved(); // one cloud off the sun
        // The second cloud moves 60 px right and 60 px down; with both clouds away the flower
        // shows.
        drag(level.findViewById(R.id.ivPlantCloud2), 60, 60);
        LevelPlay.assertShown(level, R.id.ivFlower);
        LevelPlay.assertNextLevelOpens(level, 17, LevelSeventeenActivity.class);
    }

    @Test
    public void level17PersonDroppedWithin80PxOfTheHouse() {
        LevelSeventeenActivity level = LevelPlay.launch(LevelSeventeenActivity.class);
        level.findViewById(R.id.btn2).performClick();
        LevelPlay.assertShown(level, R.id.ivWrong2);
        View person = level.findViewById(R.id.ivPerson);
        View house = level.findViewById(R.id.ivHouse);
        // Puts the person level with the house but 90 px to its left, beyond the 80 px the test
        // name allows, so nothing happens.
        drag(person, house.getX() - person.getX() - 90, house.getY() - person.getY());
        LevelPlay.assertUnsolved();
        // 20 px further right leaves 70 px to the house, within 80, and the house's correct mark
        // shows.
        drag(person, 20, 0);
        LevelPlay.assertShown(level, R.id.ivHouseCorrect);
        LevelPlay.assertNextLevelOpens(level, 18, LevelEighteenActivity.class);
    }

    @Test
    public void level18AllMonthsHave28Days() {
        LevelEighteenActivity level = LevelPlay.launch(LevelEighteenActivity.class);
        level.findViewById(R.id.btnOptionOne).performClick();
        LevelPlay.assertShown(level, R.id.btnOptionOneWrong);
        LevelPlay.assertUnsolved();
        // Waits 600 ms after the wrong option before choosing the next one, as the level 20 test
        // does too.
        LevelPlay.idleFor(600);
        level.findViewById(R.id.btnOptionTwo).performClick();
        LevelPlay.assertShown(level, R.id.btnOptionTwoCorrect);
        LevelPlay.assertNextLevelOpens(level, 19, LevelNineteenActivity.class);
    }

    @Test
    public void level19ElephantFitsOnlyAfterThreeQuickTapsOnTheFridge() throws InterruptedException {
        LevelNineteenActivity level = LevelPlay.launch(LevelNineteenActivity.class);
        View fridge = level.findViewById(R.id.ivRefrigerator);
        View elephant = level.findViewById(R.id.ivElephant);
        dragOnto(elephant, fridge);
        LevelPlay.assertUnsolved(); // the fridge is still small
        tap(fridge);
        Thread.sleep(1100); // the level times the taps with System.currentTimeMillis
        tap(fridge); // more than a second later: the count starts again
        // The tap after the sleep and these two fall within one second of each other, making three
        // quick taps.
        tap(fridge);
        tap(fridge);
        // After the three quick taps the fridge is laid out 70 px wide; one tap more sets its
        // requested layout width to 110, a value getLayoutParams shows even before another layout
        // pass.
        assertEquals(70, fridge.getWidth());
        tap(fridge);
        assertEquals(110, fridge.getLayoutParams().width);
        // The elephant, dropped earlier on the small fridge, is dropped on it again and now turns
        // INVISIBLE.
        dragOnto(elephant, fridge);
        assertEquals(View.INVISIBLE, elephant.getVisibility());
        LevelPlay.assertNextLevelOpens(level, 20, LevelTwentyActivity.class);
    }

    @Test
    public void level20TheWordWrong() {
        LevelTwentyActivity level = LevelPlay.launch(LevelTwentyActivity.class);
        level.findViewById(R.id.btnOptionFour).performClick();
        LevelPlay.assertShown(level, R.id.btnOptionFourWrong);
        LevelPlay.assertUnsolved();
        LevelPlay.idleFor(600);
        level.findViewById(R.id.btnOptionTwo).performClick();
        LevelPlay.assertShown(level, R.id.btnOptionTwoCorrect);
        LevelPlay.assertNextLevelOpens(level, 21, LevelTwentyOneActivity.class);
    }

    @Test
    public void level21PineappleUnderTheStrawberry() {
        LevelTwentyOneActivity level = LevelPlay.launch(LevelTwentyOneActivity.class);
        // The strawberry is tapped with raw touches because it is also dragged later; a click on
        // the apple is a wrong answer too.
        tap(level.findViewById(R.id.ivStrawberry));
        LevelPlay.assertShown(level, R.id.ivStrawberryWrong);
        level.findViewById(R.id.ivApple).performClick();
        LevelPlay.assertShown(level, R.id.ivAppleWrong);
        LevelPlay.assertUnsolved();
        // Moving the strawberry 120 px right does not solve the level on its own; the pineapple
        // must then be clicked.
        drag(level.findViewById(R.id.ivStrawberry), 120, 0);
        LevelPlay.assertUnsolved();
        level.findViewById(R.id.ivPineApple).performClick();
        LevelPlay.assertNextLevelOpens(level, 22, LevelTwentyTwoActivity.class);
    }

    @Test
    public void level22SunDraggedToTheEdge() {
        LevelTwentyTwoActivity level = LevelPlay.launch(LevelTwentyTwoActivity.class);
        tap(level.findViewById(R.id.ivSun));
        LevelPlay.assertShown(level, R.id.ivSunWrong);
        level.findViewById(R.id.ivOwl).performClick();
        LevelPlay.assertShown(level, R.id.ivOwlWrong);
        LevelPlay.assertUnsolved();
        View sun = level.findViewById(R.id.ivSun);
        drag(sun, -20, 0); // sideways, but near no edge
        LevelPlay.assertUnsolved();
        // Dragging by minus the sun's x brings its left edge to x 0 of the parent: a sun at x 250
        // moves 250 px left. There it turns INVISIBLE and the level is solved.
        drag(sun, -sun.getX(), 0);
        assertEquals(View.INVISIBLE, sun.getVisibility());
        LevelPlay.assertNextLevelOpens(level, 23, LevelTwentyThreeActivity.class);
    }

    @Test
    public void level23CapThenBothPowdersThenBalloon() {
        LevelTwentyThreeActivity level = LevelPlay.launch(LevelTwentyThreeActivity.class);
        View water = level.findViewById(R.id.h20);
        View vinegar = level.findViewById(R.id.ch3cooh);
        View soda = level.findViewById(R.id.nahco3);
        dragOnto(vinegar, water);
        LevelPlay.assertShown(level, R.id.ch3cooh); // the cap is still closed
        // Clicking the cap changes the outcome of the next release of the vinegar.
        level.findViewById(R.id.cap).performClick();
        // A drag of (0, 0) releases the vinegar again where the first drag left it, on the water,
        // now after the cap click; it and the soda both end INVISIBLE.
        drag(vinegar, 0, 0);
        dragOnto(soda, water);
        assertEquals(View.INVISIBLE, vinegar.getVisibility());
        assertEquals(View.INVISIBLE, soda.getVisibility());
        View balloon = level.findViewById(R.id.balloon);
        // Releases the balloon 150 px right of and 150 px above the water's corner; after 4200 ms
        // the level is still unsolved.
        drag(balloon, water.getX() + 150 - balloon.getX(), water.getY() - 150 - balloon.getY());
        LevelPlay.idleFor(4200);
        LevelPlay.assertUnsolved(); // released far from the water
        dragOnto(balloon, water);
        // Once the balloon is dropped on the water, balloon2 shows, and another 4200 ms pass
        // before the next level is expected.
        LevelPlay.assertShown(level, R.id.balloon2);
        LevelPlay.idleFor(4200);
        LevelPlay.assertNextLevelOpens(level, 24, LevelTwentyFourActivity.class);
    }

    @Test
    public void level24CrowCheeseHoleRatHouse() {
        LevelTwentyFourActivity level = LevelPlay.launch(LevelTwentyFourActivity.class);
        level.findViewById(R.id.hole).performClick();
        LevelPlay.assertShown(level, R.id.ivHoleWrong);
        LevelPlay.assertUnsolved();
        level.findViewById(R.id.ivCrow).performClick();
        // Clicking the crow and waiting 1000 ms comes before the chain of drags: cheese onto the
        // hole shows the rat, and the rat onto the house shows the cat.
        LevelPlay.idleFor(1000);
        dragOnto(level.findViewById(R.id.ivCheese), level.findViewById(R.id.hole));
        LevelPlay.assertShown(level, R.id.ivRat);
        dragOnto(level.findViewById(R.id.ivRat), level.findViewById(R.id.ivHouse));
        LevelPlay.assertShown(level, R.id.ivCat);
        LevelPlay.assertNextLevelOpens(level, 25, LevelTwentyFiveActivity.class);
    }

    @Test
    public void level25AllButFourLeavesFour() {
        LevelTwentyFiveActivity level = LevelPlay.launch(LevelTwentyFiveActivity.class);
        EditText input = level.findViewById(R.id.etInput);
        input.setText("13");
        // The OK button is checked as shown once the field holds text; 13 is a wrong answer and 4
        // the right one.
        LevelPlay.assertShown(level, R.id.btnOk);
        level.findViewById(R.id.btnOk).performClick();
        LevelPlay.assertShown(level, R.id.ivWrong);
        LevelPlay.assertUnsolved();
        input.setText("4");
        level.findViewById(R.id.btnOk).performClick();
        LevelPlay.assertNextLevelOpens(level, 26, LevelTwentySixActivity.class);
    }

    @Test
    public void level26FishIntoTheBucket() {
        LevelTwentySixActivity level = LevelPlay.launch(LevelTwentySixActivity.class);
        level.findViewById(R.id.ivFish2).performClick();
        LevelPlay.assertShown(level, R.id.ivFish2Wrong);
        LevelPlay.assertUnsolved();
        // Dragging ivFish onto the bucket, not clicking a fish, solves the level.
        dragOnto(level.findViewById(R.id.ivFish), level.findViewById(R.id.ivBucket));
        LevelPlay.assertShown(level, R.id.ivBucketCorrect);
        LevelPlay.assertNextLevelOpens(level, 27, LevelTwentySevenActivity.class);
    }

    @Test
    public void level27EightAnimalsTheWormAfterTheRain() {
        LevelTwentySevenActivity level = LevelPlay.launch(LevelTwentySevenActivity.class);
        tap(level.findViewById(R.id.ivCrow));
        tap(level.findViewById(R.id.ivCrow)); // found already: counts once
        int[] others = {R.id.ivEagle, R.id.ivBoy, R.id.ivSquirrel, R.id.ivKangaroo, R.id.ivRatView,
                R.id.ivSnakeView};
        // Six more animals after the crow make seven distinct finds, the crow counting once
        // despite its two taps.
        for (int id : others) {
            tap(level.findViewById(id));
        }
        LevelPlay.assertShown(level, R.id.ivSnakeViewCorrect);
        LevelPlay.assertUnsolved(); // seven of eight
        // The eighth animal, the worm, appears once the cloud is dragged onto the sun and ivCloud2
        // shows; tapping it solves the level.
        dragOnto(level.findViewById(R.id.ivCloud), level.findViewById(R.id.ivSun));
        LevelPlay.assertShown(level, R.id.ivCloud2);
        LevelPlay.assertShown(level, R.id.ivWorm);
        tap(level.findViewById(R.id.ivWorm));
        LevelPlay.assertNextLevelOpens(level, 28, LevelTwentyEightActivity.class);
    }

    @Test
    public void level28EachBugHeldFor1500Ms() {
        LevelTwentyEightActivity level = LevelPlay.launch(LevelTwentyEightActivity.class);
        View bug = level.findViewById(R.id.ivBug1);
        // The first hold lasts 1000 ms before the finger lifts.
        LevelPlay.touch(bug, MotionEvent.ACTION_DOWN, 1, 1);
        LevelPlay.idleFor(1000);
        LevelPlay.touch(bug, MotionEvent.ACTION_UP, 1, 1);
        // The further 1000 ms after release take the time since the down to 2000 ms, past 1500,
        // yet the mark stays GONE, so time after lifting does not count toward the hold.
        LevelPlay.idleFor(1000);
        assertEquals(View.GONE, level.findViewById(R.id.ivBug1Correct).getVisibility());
        // Each of the three bugs, the first one included again, is now held 1500 ms, and after the
        // third the level is solved.
        for (int id : new int[] {R.id.ivBug1, R.id.ivBug2, R.id.ivBug3}) {
            LevelPlay.touch(level.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
            LevelPlay.idleFor(1500);
            LevelPlay.touch(level.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
        }
        LevelPlay.assertShown(level, R.id.ivBug3Correct);
        LevelPlay.assertNextLevelOpens(level, 29, LevelTwentyNineActivity.class);
    }

    @Test
    public void level28SkipOpensLevel29AndCountsTowardTheInterstitial() {
        LevelTwentyEightActivity level = LevelPlay.launch(LevelTwentyEightActivity.class);
        LevelPlay.assertSkipOpens(level, 29, LevelTwentyNineActivity.class);
        // One skip should leave the counter stored under the key interstitial ads at 1; 0 is only
        // the default for a missing key.
        assertEquals(1, LevelPlay.prefs().getInt("interstitial ads", 0));
    }

    @Test
    public void level29ShipSailsOnceBothCloudsLeaveTheSun() {
        LevelTwentyNineActivity level = LevelPlay.launch(LevelTwentyNineActivity.class);
        View sun = level.findViewById(R.id.ivSun);
        View cloud = level.findViewById(R.id.ivCloud);
        // off the sun sideways (160 px), though within the vertical band (80 px)
        drag(cloud, sun.getX() + 160 - cloud.getX(), sun.getY() + 80 - cloud.getY());
        level.findViewById(R.id.ivPirateShip).performClick();
        LevelPlay.idleFor(1100);
        LevelPlay.assertShown(level, R.id.ivWrong); // one cloud still on the sun
        LevelPlay.assertUnsolved();
        // Moving the second cloud 100 px right frees the sun; the ship click then shows
        // ivTreeWrong after 2100 ms and the level is solved.
        drag(level.findViewById(R.id.ivCloud2), 100, 0);
        level.findViewById(R.id.ivPirateShip).performClick();
        LevelPlay.idleFor(2100);
        LevelPlay.assertShown(level, R.id.ivTreeWrong);
        LevelPlay.assertNextLevelOpens(level, 30, LevelThirtyActivity.class);
    }

    @Test
    public void level30HeadAndTailInTheSameFlip() {
        LevelThirtyActivity level = LevelPlay.launch(LevelThirtyActivity.class);
        level.findViewById(R.id.btnHead).performClick();
        LevelPlay.assertShown(level, R.id.animation_view);
        LevelPlay.idleFor(2500);
        LevelPlay.assertShown(level, R.id.iv2); // Tail was missed
        LevelPlay.assertUnsolved();
        LevelPlay.idleFor(500);
        // Head and Tail clicked one after the other, within the same flip, solve the level once
        // 2500 ms have passed.
        level.findViewById(R.id.btnHead).performClick();
        level.findViewById(R.id.btnTail).performClick();
        LevelPlay.idleFor(2500);
        LevelPlay.assertNextLevelOpens(level, 31, LevelThirtyOneActivity.class);
    }

    @Test
    public void level30SkipOpensLevel31() {
        LevelThirtyActivity level = LevelPlay.launch(LevelThirtyActivity.class);
        LevelPlay.assertSkipOpens(level, 31, LevelThirtyOneActivity.class);
    }
}
