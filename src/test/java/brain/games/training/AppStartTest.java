/*
 * Checks which level the launcher screen hands over to, on a fresh start and after a "recent"
 * level has been stored. startFromLauncher asks the package manager for the launch intent instead
 * of naming a class, sets that activity up, and advances the main looper's clock. It then builds
 * the activity the launcher started and returns that activity's class name for each test to
 * compare.
 */
package brain.games.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import brain.games.training.activities.LevelTwelveActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as Android does it: MyApp from the manifest, the manifest's launcher activity, and after
 * its 3 s the level it hands over to. The README's start command runs startsFromTheLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static String startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is whatever the manifest declares, so this follows the manifest if it
        // changes.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName());
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // after the wait still finds it.
        assertNull("the splash waits", shadowOf(splash).peekNextStartedActivity());
        LevelPlay.idleFor(3000);
        Intent level = shadowOf(splash).getNextStartedActivity();
        String name = level.getComponent().getClassName();
        // Building the started level with its own intent checks that the level can be created from
        // what it was handed.
        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), level).setup();
        System.out.println(launcher.getSimpleName() + " handed over to " + name.substring(name.lastIndexOf('.') + 1));
        return name;
    }

    @Test
    public void startsFromTheLauncher() throws Exception {
        assertEquals("brain.games.training.activities.LevelOneActivity", startFromLauncher());
    }

    @Test
    public void resumesAtTheRecentLevel() throws Exception {
        // Saved before the launcher runs, so the launcher reads "12" and hands over to level
        // twelve instead of level one.
        LevelPlay.prefs().saveString("recent", "12");
        assertEquals(LevelTwelveActivity.class.getName(), startFromLauncher());
    }
}
