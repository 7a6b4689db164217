/*
 * Keeps the touch-down point in two fields between events, so each ACTION_DOWN must come before
 * its ACTION_UP. At ACTION_UP the offsets from that point, in the view's own coordinates, are
 * first sorted into tap or swipe, and then each swipe into left or not.
 */
package brain.games.training.callbacks

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import brain.games.training.activities.LevelFiftyFiveActivity
import kotlin.math.abs

/**
 * Level fifty-five's swipe: a swipe to the left shows the arrow and ivCorrect and calls
 * successLevel(); a swipe in any other direction shows ivWrong and vibrates.
 */
open class OnSwipeLeftListener(
    private val context: Context,
    private val arrow: ImageView,
    private val ivWrong: ImageView,
    private val ivCorrect: ImageView,
    private val vibrator: Vibrator
) : View.OnTouchListener {
    private var xDown = 0f
    private var yDown = 0f

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                xDown = event.x
                yDown = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - xDown
                val dy = event.y - yDown
                // A finger moved less than SWIPE_DISTANCE is a tap, not a swipe
                if (abs(dx) >= SWIPE_DISTANCE || abs(dy) >= SWIPE_DISTANCE) {
                    // A swipe counts as left only when its horizontal travel is larger. With dx =
                    // -150 and dy = 40 it passes. With dx = -80 and dy = 120 it clears the
                    // distance check but fails here, so it counts as wrong.
                    if (dx < 0 && abs(dx) > abs(dy)) {
                        ivWrong.visibility = View.INVISIBLE
                        arrow.visibility = View.VISIBLE
                        ivCorrect.visibility = View.VISIBLE
                        (context as LevelFiftyFiveActivity).successLevel()
                    } else {
                        ivWrong.visibility = View.VISIBLE
                        // VibrationEffect exists from API 26. Older devices use the deprecated
                        // duration-only call, and both vibrate for 500 ms.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            vibrator.vibrate(500)
                        }
                    }
                }
            }
        }
        // Returning true claims the gesture, which is needed for the later ACTION_UP to arrive.
        return true
    }

    companion object {
        const val SWIPE_DISTANCE = 100f
    }
}
