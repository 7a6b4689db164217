package brain.games.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import brain.games.training.database.SharedPreferenceUtils;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the level tests share: start a level, play gestures on it, and check where solving it leads. */
public final class LevelPlay {
    private LevelPlay() {
    }

    /** Starts a level screen as the app does: created, started, resumed and laid out. */
    public static <T extends Activity> T launch(Class<T> level) {
        // setup() creates, starts, resumes and shows the activity. idle() then runs what the
        // screen posted while starting.
        T activity = Robolectric.buildActivity(level).setup().get();
        idle();
        return activity;
    }

    public static SharedPreferenceUtils prefs() {
        // This is the same instance the app uses, so values saved here are what the screens read.
        return SharedPreferenceUtils.instance;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends one touch event to the view, at (x, y) in the view's own coordinates. */
    public static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal. A metaState of 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool; it must not be used after this.
        event.recycle();
        return handled;
    }

    /** A finger put down at (fromX, fromY), moved in a few steps to (toX, toY) and lifted, in the view's coordinates. */
    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Four moves of a quarter of the way each, e.g. x from 300 to 20 passes 230, 160, 90 and
        // 20.
        for (int step = 1; step <= 4; step++) {
            // 20 ms between moves gives the gesture a speed instead of no elapsed time.
            idleFor(20);
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    /** The dialog shown last, checked to be showing. */
    public static Dialog shownDialog() {
        // Runs posted work first, so a dialog shown by a click or a delay is already there.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        assertTrue("the dialog is showing", dialog.isShowing());
        return dialog;
    }

    /** The level is not solved: no success dialog is showing. */
    public static void assertUnsolved() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog at all, or one already closed, both count as unsolved.
        assertTrue("no success dialog", dialog == null || !dialog.isShowing());
    }

    /** The view (a mark, an answer) is showing. */
    public static void assertShown(Activity level, int id) {
        assertEquals(View.VISIBLE, level.findViewById(id).getVisibility());
    }

    /** Skipping the level for two hints unlocks level {@code next}, stores it as "recent" and opens {@code nextLevel}. */
    public static void assertSkipOpens(Activity level, int next, Class<? extends Activity> nextLevel) {
        level.findViewById(R.id.ivSkip).performClick();
        shownDialog().findViewById(R.id.btnSkip).performClick();
        assertOpened(level, next, nextLevel);
    }

    /** The success dialog's video button unlocks level {@code next}, stores it as "recent" and opens {@code nextLevel}. */
    public static void assertVideoOpens(Activity level, int next, Class<? extends Activity> nextLevel) {
        shownDialog().findViewById(R.id.btnVideo).performClick();
        assertOpened(level, next, nextLevel);
    }

    /**
     * The level is solved: its success dialog is showing, and its "next level" button unlocks level
     * {@code next}, stores it as "recent" and opens {@code nextLevel}.
     */
    public static void assertNextLevelOpens(Activity level, int next, Class<? extends Activity> nextLevel) {
        Dialog success = shownDialog();
        View nextButton = success.findViewById(R.id.btnNextLevel);
        // btnNextLevel exists only in the success dialog, so null here means another dialog is the
        // latest.
        assertNotNull("the success dialog is showing", nextButton);
        nextButton.performClick();
        assertOpened(level, next, nextLevel);
    }

    private static void assertOpened(Activity level, int next, Class<? extends Activity> nextLevel) {
        idle();
        assertTrue(prefs().getBoolean("level " + next, false));
        assertEquals(String.valueOf(next), prefs().getString("recent"));
        Intent started = shadowOf(level).getNextStartedActivity();
        assertNotNull("a level is started", started);
        assertEquals(nextLevel.getName(), started.getComponent().getClassName());
    }
}
