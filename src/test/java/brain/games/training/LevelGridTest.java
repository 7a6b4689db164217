/*
 * Opens the level grid and checks three things: it lists 57 cells, a tap on a locked cell shows
 * "Locked" and starts nothing, and a tap on the first cell starts level one.
 */
package brain.games.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import brain.games.training.activities.LevelOneActivity;
import brain.games.training.activities.NavigateLevelActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelGridTest {

    @Test
    public void lockedCellShowsLockedAndOpenCellStartsItsLevel() {
        NavigateLevelActivity grid = LevelPlay.launch(NavigateLevelActivity.class);
        RecyclerView levels = grid.findViewById(R.id.rvLevels);
        assertEquals(57, levels.getAdapter().getItemCount());

        // Position 1 is locked here, so the tap only shows a snackbar; getNextStartedActivity
        // returning null proves no screen was started.
        levels.findViewHolderForAdapterPosition(1).itemView.performClick();
        LevelPlay.idle();
        View snackbar = grid.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Locked", ((TextView) snackbar).getText().toString());
        assertNull(shadowOf(grid).getNextStartedActivity());

        // Position 0 is open and starts level one directly.
        levels.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(LevelOneActivity.class.getName(),
                shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }
}
