/*
 * Checks three pieces outside the levels themselves. The first is the level-grid adapter's binding
 * and how it routes taps. The second is the app-open ad cycle across a process stop and start, and
 * the third is the rewarded-ad loader's shared field. Each test builds what it needs directly
 * under Robolectric and drains the main looper before reading any result.
 */
package brain.games.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import brain.games.training.adapters.LevelAdapters;
import brain.games.training.models.Game;
import brain.games.training.utils.RewardedAdsManager;
import com.google.android.gms.ads.appopen.AppOpenAd;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void levelAdapterBindsLockAndHandsTapToOnClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Game open = new Game("1", true, new Intent());
        Game locked = new Game("2", false, new Intent());
        List<Game> clicked = new ArrayList<>();
        // The callback records each tapped Game, so the test can see which item a tap reached.
        LevelAdapters adapter = new LevelAdapters(activity, Arrays.asList(open, locked), clicked::add);
        FrameLayout parent = new FrameLayout(activity);

        // createViewHolder and bindViewHolder are RecyclerView.Adapter's public entry points, so
        // cells are made and bound with no RecyclerView around them.
        LevelAdapters.ViewHolder openCell = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(openCell, 0);
        LevelAdapters.ViewHolder lockedCell = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(lockedCell, 1);

        assertEquals("1", ((TextView) openCell.itemView.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals(View.GONE, openCell.itemView.findViewById(R.id.ivLock).getVisibility());
        assertEquals("2", ((TextView) lockedCell.itemView.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals(View.VISIBLE, lockedCell.itemView.findViewById(R.id.ivLock).getVisibility());
        // The locked cell's tap still reaches the callback with its own Game; the adapter itself
        // only shows the lock.
        lockedCell.itemView.performClick();
        assertEquals(Arrays.asList(locked), clicked);
    }

    @Test
    public void appOpenAdIsShownWhenTheProcessComesBack() {
        // Runs the initializer that lets ProcessLifecycleOwner follow activities, so the app-open
        // manager receives process ON_START.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd loaded = app.appOpenManager.getAppOpenAd();
        assertNotNull("the first start loads an ad", loaded);

        // With its only activity stopped, the process gets ON_STOP after a short delay; the
        // one-second wait covers it, so the following start counts as a return.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        AppOpenAd next = app.appOpenManager.getAppOpenAd();
        assertNotNull("the shown ad is replaced by a new one", next);
        // A different instance shows that the first ad was used and a new one was loaded.
        assertNotSame(loaded, next);
    }

    @Test
    public void loadRewardedLeavesALoadedAd() {
        RewardedAdsManager.Companion.loadRewarded(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RewardedAdsManager.Companion.getRewardedAd().isLoaded());
        // The ad can be reached both as a static field and through the companion getter;
        // assertSame checks that both name one object.
        assertSame(RewardedAdsManager.rewardedAd, RewardedAdsManager.Companion.getRewardedAd());
    }
}
