/*
 * Drives the activities for levels 31 to 45 under Robolectric through clicks, touch strokes,
 * simulated accelerometer readings and text input, checking each level's marks and that it opens
 * the next level. Each test launches its level with LevelPlay.launch and ends with
 * LevelPlay.assertNextLevelOpens, except the one that counts success dialogs. Touch strokes come
 * from the helpers at the end: drag sends a down at the view's centre, four equal moves and an up,
 * and dragOnto works out the travel that puts one view's top-left on another's. accelerate feeds
 * one reading to the sensor listeners. The level 32 test adds an accelerometer to the Robolectric
 * sensor manager before launching, so the level has one to read.
 */
package brain.games.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import brain.games.training.activities.LevelFortyActivity;
import brain.games.training.activities.LevelFortyFiveActivity;
import brain.games.training.activities.LevelFortyFourActivity;
import brain.games.training.activities.LevelFortyOneActivity;
import brain.games.training.activities.LevelFortySixActivity;
import brain.games.training.activities.LevelFortyThreeActivity;
import brain.games.training.activities.LevelFortyTwoActivity;
import brain.games.training.activities.LevelThirtyEightActivity;
import brain.games.training.activities.LevelThirtyFiveActivity;
import brain.games.training.activities.LevelThirtyFourActivity;
import brain.games.training.activities.LevelThirtyNineActivity;
import brain.games.training.activities.LevelThirtyOneActivity;
import brain.games.training.activities.LevelThirtySevenActivity;
import brain.games.training.activities.LevelThirtySixActivity;
import brain.games.training.activities.LevelThirtyThreeActivity;
import brain.games.training.activities.LevelThirtyTwoActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Plays levels 31 to 45: each is solved as a player would, after a wrong try where the level marks one. */
@RunWith(RobolectricTestRunner.class)
public class LevelsThirtyOneToFortyFiveTest {

    @Test
    public void levelThirtyOneIsSolvedByCountingSix() {
        LevelThirtyOneActivity level = LevelPlay.launch(LevelThirtyOneActivity.class);
        View standing = level.findViewById(R.id.ivStanding);
        View sleeping = level.findViewById(R.id.ivSleeping);
        float standingY = standing.getY();
        float sleepingY = sleeping.getY();
        // view3 and view4 are each dragged 150 px down, and the standing and sleeping figures
        // follow by the same 150 px, within 0.5.
        drag(level.findViewById(R.id.view3), 0, 150);
        drag(level.findViewById(R.id.view4), 0, 150);
        assertEquals(standingY + 150, standing.getY(), 0.5f);
        assertEquals(sleepingY + 150, sleeping.getY(), 0.5f);

        TextView count = level.findViewById(R.id.tvCount);
        // Minus at the start leaves the count at 0, so here it does not go below zero.
        level.findViewById(R.id.ivMinus).performClick();
        assertEquals("0", count.getText().toString());
        // Five adds bring the count to 5, and selecting that shows ivCorrect yet leaves the level
        // unsolved; a sixth add makes 6, which solves it.
        for (int i = 0; i < 5; i++) {
            level.findViewById(R.id.ivAdd).performClick();
        }
        level.findViewById(R.id.btnSelect).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivCorrect).getVisibility());
        LevelPlay.assertUnsolved();

        level.findViewById(R.id.ivAdd).performClick();
        level.findViewById(R.id.btnSelect).performClick();
        LevelPlay.assertNextLevelOpens(level, 32, LevelThirtyTwoActivity.class);
    }

    @Test
    public void levelThirtyTwoIsSolvedByShakingFourTimes() {
        // The accelerometer is registered with the shadow sensor manager before launch, so it
        // already exists whenever the level starts.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        LevelThirtyTwoActivity level = LevelPlay.launch(LevelThirtyTwoActivity.class);

        level.findViewById(R.id.iv_bottle).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivCorrect).getVisibility());
        LevelPlay.assertUnsolved();

        View cap = level.findViewById(R.id.iv_bottle_cap);
        // Every reading keeps z at 9.8, about standard gravity, and varies only x and y; this
        // first one is a baseline.
        accelerate(sensors, accelerometer, 0, 0, 9.8f);
        accelerate(sensors, accelerometer, 15, 0, 9.8f); // one axis only: no shake
        // The first 15 on x changes one axis only and is no shake; each later reading swaps 15
        // between x and y, changing both, so three shakes still leave the cap INVISIBLE and the
        // fourth, below, shows it.
        accelerate(sensors, accelerometer, 0, 15, 9.8f);
        accelerate(sensors, accelerometer, 15, 0, 9.8f);
        accelerate(sensors, accelerometer, 0, 15, 9.8f);
        assertEquals(View.INVISIBLE, cap.getVisibility());
        accelerate(sensors, accelerometer, 15, 0, 9.8f);
        assertEquals(View.VISIBLE, cap.getVisibility());
        // 1000 ms are allowed after the cap shows before the next level is expected.
        LevelPlay.idleFor(1000);
        LevelPlay.assertNextLevelOpens(level, 33, LevelThirtyThreeActivity.class);
    }

    @Test
    public void levelThirtyThreeIsSolvedByTappingTheDiamondInTheDark() {
        LevelThirtyThreeActivity level = LevelPlay.launch(LevelThirtyThreeActivity.class);
        View diamond = level.findViewById(R.id.ivDiamond);
        View bulb = level.findViewById(R.id.ivBulb);

        // Clicking the diamond while the light is on shows ivCorrect but does not solve the level.
        diamond.performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivCorrect).getVisibility());
        LevelPlay.assertUnsolved();
        drag(bulb, 60, 0); // straight sideways: the light stays on
        diamond.performClick();
        LevelPlay.assertUnsolved();

        // The bulb moves again from where it now lies, this time 60 px down as well as across;
        // after that the diamond click hides it (GONE) and solves the level.
        drag(bulb, 60, 60);
        diamond.performClick();
        assertEquals(View.GONE, diamond.getVisibility());
        LevelPlay.assertNextLevelOpens(level, 34, LevelThirtyFourActivity.class);
    }

    @Test
    public void levelThirtyFourIsSolvedByHoldingBothCircles() {
        LevelThirtyFourActivity level = LevelPlay.launch(LevelThirtyFourActivity.class);
        View circle = level.findViewById(R.id.ivCircle);
        View circle2 = level.findViewById(R.id.ivCircle2);

        // A single circle pressed and released shows ivCorrect after 500 ms without solving the
        // level.
        LevelPlay.touch(circle, MotionEvent.ACTION_DOWN, 10, 10);
        LevelPlay.touch(circle, MotionEvent.ACTION_UP, 10, 10);
        LevelPlay.idleFor(500);
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivCorrect).getVisibility());
        LevelPlay.assertUnsolved();

        // Both circles go down and neither is released, so both are held at once when the 500 ms
        // pass.
        LevelPlay.touch(circle, MotionEvent.ACTION_DOWN, 10, 10);
        LevelPlay.touch(circle2, MotionEvent.ACTION_DOWN, 10, 10);
        LevelPlay.idleFor(500);
        LevelPlay.assertNextLevelOpens(level, 35, LevelThirtyFiveActivity.class);
    }

    @Test
    public void levelThirtyFourTwoChecksPendingOpenOneSuccessDialog() {
        LevelThirtyFourActivity level = LevelPlay.launch(LevelThirtyFourActivity.class);
        View circle = level.findViewById(R.id.ivCircle);
        // The first tap leaves a check pending while circle2 goes down 200 ms later, so two checks
        // are due together; after 1000 ms the test expects exactly one dialog among those
        // Robolectric has recorded as shown.
        LevelPlay.touch(circle, MotionEvent.ACTION_DOWN, 10, 10);
        LevelPlay.touch(circle, MotionEvent.ACTION_UP, 10, 10);
        LevelPlay.idleFor(200);
        LevelPlay.touch(level.findViewById(R.id.ivCircle2), MotionEvent.ACTION_DOWN, 10, 10);
        LevelPlay.idleFor(1000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void levelThirtyFiveIsSolvedByTappingTheSun() {
        LevelThirtyFiveActivity level = LevelPlay.launch(LevelThirtyFiveActivity.class);
        level.findViewById(R.id.ivCandle).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivCorrect2).getVisibility());
        LevelPlay.assertUnsolved();

        // view8, not the candle, is the right answer; it shows ivCorrect, while the candle showed
        // ivCorrect2.
        level.findViewById(R.id.view8).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivCorrect).getVisibility());
        LevelPlay.assertNextLevelOpens(level, 36, LevelThirtySixActivity.class);
    }

    @Test
    public void levelThirtySixIsSolvedByTappingSaturn() {
        LevelThirtySixActivity level = LevelPlay.launch(LevelThirtySixActivity.class);
        level.findViewById(R.id.ivJupiter).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivJupiterWrong).getVisibility());
        // Only the tapped planet's mark shows, so ivMarWrong must not be VISIBLE.
        assertNotEquals(View.VISIBLE, level.findViewById(R.id.ivMarWrong).getVisibility());
        LevelPlay.assertUnsolved();

        level.findViewById(R.id.ivSaturn).performClick();
        LevelPlay.assertNextLevelOpens(level, 37, LevelThirtySevenActivity.class);
    }

    @Test
    public void levelThirtySevenIsSolvedByPaintingWithBlack() {
        LevelThirtySevenActivity level = LevelPlay.launch(LevelThirtySevenActivity.class);
        View red = level.findViewById(R.id.ivRedPaint);
        View yellow = level.findViewById(R.id.ivYellowPaint);
        View blue = level.findViewById(R.id.ivBluePaint);
        View brush = level.findViewById(R.id.ivBrush);
        View canvas = level.findViewById(R.id.paintView);

        dragOnto(brush, red);
        // The canvas background is read as a ColorDrawable; the brush dragged onto the red pot
        // paints it v_red and shows ivWrong.
        assertEquals(ContextCompat.getColor(level, R.color.v_red), ((ColorDrawable) canvas.getBackground()).getColor());
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivWrong).getVisibility());
        LevelPlay.assertUnsolved();

        dragOnto(red, blue); // two primaries make a secondary
        assertEquals(View.INVISIBLE, red.getVisibility());
        // The result of a mix is kept in the target's tag: the red pot turns INVISIBLE and blue's
        // tag becomes violet.
        assertEquals("violet", blue.getTag());
        dragOnto(yellow, blue); // a mixed colour with another makes black
        assertEquals("black", blue.getTag());

        // The brush dragged onto the now black pot paints the canvas v_black, and after 500 ms the
        // next level opens.
        dragOnto(brush, blue);
        assertEquals(ContextCompat.getColor(level, R.color.v_black), ((ColorDrawable) canvas.getBackground()).getColor());
        LevelPlay.idleFor(500);
        LevelPlay.assertNextLevelOpens(level, 38, LevelThirtyEightActivity.class);
    }

    @Test
    public void levelThirtyEightIsSolvedByAnsweringAll() {
        LevelThirtyEightActivity level = LevelPlay.launch(LevelThirtyEightActivity.class);
        level.findViewById(R.id.btnOptionOne).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivOptionOneWrong).getVisibility());
        LevelPlay.assertUnsolved();
        // Waits 600 ms after the wrong option before choosing the right one, as the level 39 test
        // does too.
        LevelPlay.idleFor(600);

        level.findViewById(R.id.btnOptionTwo).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivOptionTwoCorrect).getVisibility());
        LevelPlay.assertNextLevelOpens(level, 39, LevelThirtyNineActivity.class);
    }

    @Test
    public void levelThirtyNineIsSolvedByAnsweringTowel() {
        LevelThirtyNineActivity level = LevelPlay.launch(LevelThirtyNineActivity.class);
        level.findViewById(R.id.btnOptionFour).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivOptionFourWrong).getVisibility());
        LevelPlay.assertUnsolved();
        LevelPlay.idleFor(600);

        level.findViewById(R.id.btnOptionTwo).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivOptionTwoCorrect).getVisibility());
        LevelPlay.assertNextLevelOpens(level, 40, LevelFortyActivity.class);
    }

    @Test
    public void levelFortyIsSolvedBySelectingOne() {
        LevelFortyActivity level = LevelPlay.launch(LevelFortyActivity.class);
        TextView hour = level.findViewById(R.id.tvHour);
        level.findViewById(R.id.ivMinus).performClick();
        assertEquals("0", hour.getText().toString());
        // From 0, two pluses give 2, which is wrong; one minus then gives 1, which is right.
        level.findViewById(R.id.ivPlus).performClick();
        level.findViewById(R.id.ivPlus).performClick();
        level.findViewById(R.id.btnSelect).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivWrong).getVisibility());
        LevelPlay.assertUnsolved();

        level.findViewById(R.id.ivMinus).performClick();
        assertEquals("1", hour.getText().toString());
        level.findViewById(R.id.btnSelect).performClick();
        LevelPlay.assertNextLevelOpens(level, 41, LevelFortyOneActivity.class);
    }

    @Test
    public void levelFortyOneIsSolvedByPuttingAllStarsInTheSky() {
        LevelFortyOneActivity level = LevelPlay.launch(LevelFortyOneActivity.class);
        View sky = level.findViewById(R.id.textView2);
        int[] stars = {R.id.ivStar1, R.id.ivStar2, R.id.ivStar3, R.id.ivStar4, R.id.ivStar5};
        View first = level.findViewById(stars[0]);
        float homeY = first.getY();

        // A star dropped on the hole disappears (GONE), then after 1000 ms shows again at its
        // starting y, within 0.5 px.
        dragOnto(first, level.findViewById(R.id.ivHole));
        assertEquals(View.GONE, first.getVisibility());
        LevelPlay.idleFor(1000);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(homeY, first.getY(), 0.5f);
        LevelPlay.assertUnsolved();

        // All five stars, the first included, are dragged straight up or down to the sky's y; the
        // level stays unsolved before each drag and opens level 42 only after the fifth.
        for (int star : stars) {
            LevelPlay.assertUnsolved();
            View view = level.findViewById(star);
            drag(view, 0, sky.getY() - view.getY());
        }
        LevelPlay.assertNextLevelOpens(level, 42, LevelFortyTwoActivity.class);
    }

    @Test
    public void levelFortyTwoIsSolvedByTypingTwentyOne() {
        LevelFortyTwoActivity level = LevelPlay.launch(LevelFortyTwoActivity.class);
        View start = level.findViewById(R.id.btnStart);
        // The field is held as a TextView, which is enough for setText.
        TextView input = level.findViewById(R.id.etInput);
        View ok = level.findViewById(R.id.btnOk);

        start.performClick();
        input.setText("20");
        ok.performClick();
        // 800 ms after OK the wrong mark shows, and 850 ms later, 1650 ms in all, the start button
        // is VISIBLE again for another try.
        LevelPlay.idleFor(800);
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivWrong).getVisibility());
        LevelPlay.idleFor(850);
        assertEquals(View.VISIBLE, start.getVisibility());
        LevelPlay.assertUnsolved();

        // A new round begins with the start button before 21 is entered.
        start.performClick();
        input.setText("21");
        ok.performClick();
        LevelPlay.idleFor(1000);
        LevelPlay.assertNextLevelOpens(level, 43, LevelFortyThreeActivity.class);
    }

    @Test
    public void levelFortyThreeIsSolvedBySevenSevenAndTwo() {
        LevelFortyThreeActivity level = LevelPlay.launch(LevelFortyThreeActivity.class);
        View seven = level.findViewById(R.id.tvSeven);
        // Two sevens show tvSevenSecond; a nine after them is wrong and hides tvSevenFirst.
        seven.performClick();
        seven.performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.tvSevenSecond).getVisibility());
        level.findViewById(R.id.tvNine).performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivNineWrong).getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.tvSevenFirst).getVisibility());
        LevelPlay.assertUnsolved();

        // After the wrong nine, seven, two, seven solves the level, and at that point ivSevenWrong
        // is VISIBLE.
        seven.performClick();
        level.findViewById(R.id.tvTwo).performClick();
        seven.performClick();
        assertEquals(View.VISIBLE, level.findViewById(R.id.ivSevenWrong).getVisibility());
        LevelPlay.assertNextLevelOpens(level, 44, LevelFortyFourActivity.class);
    }

    @Test
    public void levelFortyFourIsSolvedByPuttingEverythingInTheBox() {
        LevelFortyFourActivity level = LevelPlay.launch(LevelFortyFourActivity.class);
        View box = level.findViewById(R.id.ivBox);
        View nut = level.findViewById(R.id.ivNut);

        drag(nut, 0, 60); // dropped short of the box
        assertEquals(View.VISIBLE, nut.getVisibility());
        // Nut, hammer and candle are dropped on the box; the nut ends GONE and the level still
        // waits.
        dragOnto(nut, box);
        dragOnto(level.findViewById(R.id.ivHammer), box);
        dragOnto(level.findViewById(R.id.ivCandle), box);
        assertEquals(View.GONE, nut.getVisibility());
        LevelPlay.assertUnsolved();

        View question = level.findViewById(R.id.textView2);
        // The question text, textView2, is dragged straight down to the box's y; it turns
        // INVISIBLE and the level is solved.
        drag(question, 0, box.getY() - question.getY());
        assertEquals(View.INVISIBLE, question.getVisibility());
        LevelPlay.assertNextLevelOpens(level, 45, LevelFortyFiveActivity.class);
    }

    @Test
    public void levelFortyFiveIsSolvedByDraggingAMoleOntoTheHammer() {
        LevelFortyFiveActivity level = LevelPlay.launch(LevelFortyFiveActivity.class);
        View mole1 = level.findViewById(R.id.ivMole1);
        View mole2 = level.findViewById(R.id.ivMole2);
        View mole3 = level.findViewById(R.id.ivMole3);
        View hammer = level.findViewById(R.id.ivHammer);
        LevelPlay.idleFor(1000);
        assertEquals(View.VISIBLE, mole1.getVisibility());

        LevelPlay.touch(mole1, MotionEvent.ACTION_DOWN, 10, 10); // a tap sends the mole on
        LevelPlay.touch(mole1, MotionEvent.ACTION_UP, 10, 10);
        LevelPlay.idle();
        assertEquals(View.INVISIBLE, mole1.getVisibility());
        assertEquals(View.VISIBLE, mole2.getVisibility());
        dragOnto(hammer, mole2); // so does a hit with the hammer
        assertEquals(View.INVISIBLE, mole2.getVisibility());
        assertEquals(View.VISIBLE, mole3.getVisibility());
        LevelPlay.assertUnsolved();

        // The opposite move, mole3 dragged onto the hammer, is what solves the level.
        dragOnto(mole3, hammer);
        LevelPlay.assertNextLevelOpens(level, 46, LevelFortySixActivity.class);
    }

    /** A finger put down in the middle of the view and moved by (dx, dy) in four steps, the view following it. */
    private static void drag(View view, float dx, float dy) {
        // The finger goes down at the view's centre: a 100 by 80 view is touched at (50, 40).
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        LevelPlay.touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Each move is sent at the same point of the view's own frame, a quarter of (dx, dy) from
        // the down point; as the view follows between events, each repeat is another quarter step
        // in the parent, so dx 200 gives four 50 px steps.
        for (int step = 0; step < 4; step++) {
            LevelPlay.touch(view, MotionEvent.ACTION_MOVE, x + dx / 4, y + dy / 4);
        }
        // By now the view has followed the finger, so the release is sent at the view's centre
        // again.
        LevelPlay.touch(view, MotionEvent.ACTION_UP, x, y);
        LevelPlay.idle();
    }

    /** Drags the view until its top-left corner lies on the target's (both in the same parent). */
    private static void dragOnto(View view, View target) {
        // getX and getY are parent coordinates, so the difference is the full travel: a view at
        // (40, 500) onto a target at (240, 100) is dragged by (200, -400).
        drag(view, target.getX() - view.getX(), target.getY() - view.getY());
    }

    /**
     * Sends one accelerometer reading of (x, y, z) to the level's sensor listeners.
     */
    private static void accelerate(SensorManager sensors, Sensor sensor, float x, float y, float z) {
        // The reading reaches the listeners registered with the shadow sensor manager, and idling
        // afterwards lets the level act on it before the next reading is sent.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build());
        LevelPlay.idle();
    }
}
