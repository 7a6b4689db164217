package brain.games.training.callbacks

import android.content.Context
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Swipes [view] aside. A finger that travels at least 50 dp between down and up moves the view by
 * its own width (or height) in the swipe's main direction and shows [answerView], the answer that
 * lay hidden under it. A shorter travel is a tap and does nothing.
 */
open class OnSwipeTouchListener(
    context: Context,
    private val view: View,
    private val answerView: View
) : View.OnTouchListener {

    /**
     * 50 dp in pixels: at density 2.0 this is 100 px.
     */
    private val minDistance = 50 * context.resources.displayMetrics.density
    private var xDown = 0f
    private var yDown = 0f

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates stay the same however far earlier swipes have moved the
                // view.
                xDown = event.rawX
                yDown = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                val dX = event.rawX - xDown
                val dY = event.rawY - yDown
                // Equal travel counts as horizontal here, while the vertical branch needs strictly
                // more vertical travel.
                if (abs(dX) >= abs(dY) && abs(dX) >= minDistance) {
                    // The offset is added, so each later swipe moves the view one more width from
                    // where it already is.
                    view.translationX += if (dX > 0) view.width.toFloat() else -view.width.toFloat()
                    answerView.visibility = View.VISIBLE
                } else if (abs(dY) > abs(dX) && abs(dY) >= minDistance) {
                    view.translationY += if (dY > 0) view.height.toFloat() else -view.height.toFloat()
                    answerView.visibility = View.VISIBLE
                }
            }
        }
        return true
    }
}
