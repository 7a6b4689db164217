package brain.games.training.callbacks

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import brain.games.training.activities.LevelFiftyTwoActivity
import kotlin.math.abs

/**
 * Level fifty-two's swipes: each swipe on the view is compared with the next direction of the list
 * ("left", "top", "bottom", "right"); LevelFiftyTwoActivity.count is the place reached. A right swipe
 * shows its arrow, a wrong one shows ivWrong and vibrates; the whole list calls successLevel().
 */
open class OnSwipeListener(
    private val context: Context,
    private val directions: List<String>,
    private val ivArrowLeft: ImageView,
    private val ivArrowRight: ImageView,
    private val ivArrowTop: ImageView,
    private val ivArrowBottom: ImageView,
    private val ivWrong: ImageView,
    private val vibrator: Vibrator
) : View.OnTouchListener {
    private var xDown = 0f
    private var yDown = 0f

    init {
        // count is kept in a companion object, so a new screen starts the list again
        LevelFiftyTwoActivity.count = 0
    }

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
                    // Equal travel goes to the vertical branch: dx = 120 and dy = 120 gives
                    // "bottom".
                    if (abs(dx) > abs(dy)) {
                        onSwipe(if (dx < 0) "left" else "right")
                    } else {
                        onSwipe(if (dy < 0) "top" else "bottom")
                    }
                }
            }
        }
        // Returning true takes the gesture at ACTION_DOWN so that ACTION_UP is delivered here.
        return true
    }

    private fun onSwipe(direction: String) {
        // Once the whole list is done, further swipes are ignored. This keeps the index inside
        // directions and runs successLevel() only once.
        if (LevelFiftyTwoActivity.count >= directions.size) return
        if (direction == directions[LevelFiftyTwoActivity.count]) {
            ivWrong.visibility = View.INVISIBLE
            when (direction) {
                "left" -> ivArrowLeft.visibility = View.VISIBLE
                "right" -> ivArrowRight.visibility = View.VISIBLE
                "top" -> ivArrowTop.visibility = View.VISIBLE
                "bottom" -> ivArrowBottom.visibility = View.VISIBLE
            }
            // count moves on only after a right swipe, so after a wrong one the same direction is
            // expected again.
            LevelFiftyTwoActivity.count += 1
            // With the guard above, count never passes directions.size, so == is reached exactly
            // once.
            if (LevelFiftyTwoActivity.count == directions.size) {
                (context as LevelFiftyTwoActivity).successLevel()
            }
        } else {
            ivWrong.visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }
    }

    companion object {
        const val SWIPE_DISTANCE = 100f
    }
}
