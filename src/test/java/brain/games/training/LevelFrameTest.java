/*
 * Each test starts level one through LevelPlay and clicks the shared controls: hint, skip,
 * collection, shop, menu and the success dialog's buttons. The outcome is judged by the preference
 * keys "hints", "level N", "recent" and "interstitial ads" and by the next activity the level
 * started. Dialogs are fetched with LevelPlay.shownDialog after each click that opens one.
 */
package brain.games.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import brain.games.training.activities.LevelFiftyEightActivity;
import brain.games.training.activities.LevelOneActivity;
import brain.games.training.activities.LevelTwoActivity;
import brain.games.training.activities.NavigateLevelActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** The frame every level shares (hint, skip, top bar, success), through level one. */
@RunWith(RobolectricTestRunner.class)
public class LevelFrameTest {

    private static String startedClass(LevelOneActivity level) {
        return shadowOf(level).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * 3 is the count read when none has been stored yet, and the tests' arithmetic starts from it.
     */
    private static int hints() {
        return LevelPlay.prefs().getInt("hints", 3);
    }

    @Test
    public void hintSpendsOneAndAtZeroTheVideoGivesOne() {
        LevelOneActivity level = LevelPlay.launch(LevelOneActivity.class);
        level.findViewById(R.id.btnHint).performClick();
        Dialog hint = LevelPlay.shownDialog();
        // Starting from 3, one hint leaves 2, and the button's label shows the same number.
        assertEquals(2, hints());
        assertEquals("2", ((TextView) level.findViewById(R.id.btnHint)).getText().toString());
        assertEquals(level.getString(R.string.hint_level_one),
                ((TextView) hint.findViewById(R.id.tvHint)).getText().toString());
        hint.findViewById(R.id.tvOk).performClick();

        // With zero hints stored, the same button opens the dialog with shop and video buttons
        // instead of a hint.
        LevelPlay.prefs().saveInt("hints", 0);
        level.findViewById(R.id.btnHint).performClick();
        Dialog getKey = LevelPlay.shownDialog();
        assertNotNull(getKey.findViewById(R.id.btnShop));
        getKey.findViewById(R.id.btnVideo).performClick();
        // Idling lets the video's reward arrive: 0 plus one gives 1.
        LevelPlay.idle();
        assertEquals(1, hints());
    }

    @Test
    public void skipCostsTwoHintsAndOpensTheNextLevel() {
        LevelOneActivity level = LevelPlay.launch(LevelOneActivity.class);
        level.findViewById(R.id.ivSkip).performClick();
        Dialog skip = LevelPlay.shownDialog();
        assertEquals(View.VISIBLE, skip.findViewById(R.id.btnShop).getVisibility());
        skip.findViewById(R.id.btnSkip).performClick();
        // A skip costs two hints, 3 - 2 = 1; it also unlocks level 2, records "2" as recent and
        // starts level two.
        assertEquals(1, hints());
        assertTrue(LevelPlay.prefs().getBoolean("level 2", false));
        assertEquals("2", LevelPlay.prefs().getString("recent"));
        assertEquals(LevelTwoActivity.class.getName(), startedClass(level));
    }

    @Test
    public void skipWithFewerThanTwoHintsOffersTheVideo() {
        // One hint is below the skip cost of two, so the dialog hides shop and skip and offers
        // only the video.
        LevelPlay.prefs().saveInt("hints", 1);
        LevelOneActivity level = LevelPlay.launch(LevelOneActivity.class);
        level.findViewById(R.id.ivSkip).performClick();
        Dialog skip = LevelPlay.shownDialog();
        assertEquals(View.VISIBLE, skip.findViewById(R.id.btnVideo).getVisibility());
        assertEquals(View.GONE, skip.findViewById(R.id.btnShop).getVisibility());
        assertEquals(View.GONE, skip.findViewById(R.id.btnSkip).getVisibility());
    }

    @Test
    public void topBarOpensGridShopAndMenu() {
        LevelOneActivity level = LevelPlay.launch(LevelOneActivity.class);
        level.findViewById(R.id.ivCollection).performClick();
        assertEquals(NavigateLevelActivity.class.getName(), startedClass(level));

        level.findViewById(R.id.ivShop).performClick();
        // Idle first so the snackbar is in the view tree before its text is read.
        LevelPlay.idle();
        TextView snackbar = level.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Coming soon", snackbar.getText().toString());

        level.findViewById(R.id.ivMenu).performClick();
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
    }

    @Test
    public void everyThirdCompletionShowsAnInterstitialBeforeTheNextLevel() {
        // Two completions are already counted, so this one is the third; the counter returns to 0
        // and an interstitial comes before level two.
        LevelPlay.prefs().saveInt("interstitial ads", 2);
        LevelOneActivity level = LevelPlay.launch(LevelOneActivity.class);
        level.findViewById(R.id.btnOptionCatTwo).performClick();
        LevelPlay.shownDialog().findViewById(R.id.btnNextLevel).performClick();
        // Right after the click nothing has started; level two opens only once the looper has run.
        assertEquals(null, shadowOf(level).peekNextStartedActivity());
        LevelPlay.idle();
        assertEquals(0, LevelPlay.prefs().getInt("interstitial ads", 0));
        assertEquals(LevelTwoActivity.class.getName(), startedClass(level));
    }

    @Test
    public void successVideoGivesOneHintAndOpensTheNextLevel() {
        LevelOneActivity level = LevelPlay.launch(LevelOneActivity.class);
        level.findViewById(R.id.btnOptionCatTwo).performClick();
        LevelPlay.assertVideoOpens(level, 2, LevelTwoActivity.class);
        // The 3 starting hints plus the one the success video gives make 4.
        assertEquals(4, hints());
    }

    @Test
    public void theEndScreenOpens() {
        LevelFiftyEightActivity end = LevelPlay.launch(LevelFiftyEightActivity.class);
        assertTrue(end.getWindow().getDecorView().isShown());
    }
}
