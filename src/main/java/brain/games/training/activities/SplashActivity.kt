/*
 * Shows the logo with a fade-in, then after a fixed delay opens the game level whose number is
 * stored under "recent" in shared preferences, or level one when no stored value matches. onCreate
 * starts the animation and posts the redirect to the handler field. onDestroy clears that
 * handler's queue, so the redirect runs only if the activity is still alive when the delay ends.
 */
package brain.games.training.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils

class SplashActivity : AppCompatActivity() {
    /**
     * Bound to the main looper, so the posted redirect runs on the UI thread, where startActivity
     * and finish must be called. The same instance must be used in onCreate and onDestroy, because
     * the cleanup only removes messages posted through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //splash animation
        val mImageView = findViewById<AppCompatImageView>(R.id.ivLogo)
        // The fade_in animation resource is loaded fresh on each onCreate and started at once on
        // the logo view.
        val mLoadAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        mImageView.startAnimation(mLoadAnimation)

        // The main-looper handler runs the redirect after 3000 ms, which leaves the fade-in on the
        // logo time to play before the splash screen is replaced. Leaving the splash removes it.
        handler.postDelayed({
            // The !! throws if getInstance returns null, so the preferences singleton must already
            // exist when the delayed redirect runs.
            val sharedPref = SharedPreferenceUtils.getInstance()!!
            val recent = sharedPref.getString("recent")
            // The stored value is matched as exact text: each string from "2" to "57" selects the
            // level with that number. Every other value, including null, "1", "58" or " 5", falls
            // through to LevelOneActivity; for example "12" opens LevelTwelveActivity.
            val targetActivity = when (recent) {
                "2" -> LevelTwoActivity::class.java
                "3" -> LevelThreeActivity::class.java
                "4" -> LevelFourActivity::class.java
                "5" -> LevelFiveActivity::class.java
                "6" -> LevelSixActivity::class.java
                "7" -> LevelSevenActivity::class.java
                "8" -> LevelEightActivity::class.java
                "9" -> LevelNineActivity::class.java
                "10" -> LevelTenActivity::class.java
                "11" -> LevelElevenActivity::class.java
                "12" -> LevelTwelveActivity::class.java
                "13" -> LevelThirteenActivity::class.java
                "14" -> LevelFourteenActivity::class.java
                "15" -> LevelFifteenActivity::class.java
                "16" -> LevelSixteenActivity::class.java
                "17" -> LevelSeventeenActivity::class.java
                "18" -> LevelEighteenActivity::class.java
                "19" -> LevelNineteenActivity::class.java
                "20" -> LevelTwentyActivity::class.java
                "21" -> LevelTwentyOneActivity::class.java
                "22" -> LevelTwentyTwoActivity::class.java
                "23" -> LevelTwentyThreeActivity::class.java
                "24" -> LevelTwentyFourActivity::class.java
                "25" -> LevelTwentyFiveActivity::class.java
                "26" -> LevelTwentySixActivity::class.java
                "27" -> LevelTwentySevenActivity::class.java
                "28" -> LevelTwentyEightActivity::class.java
                "29" -> LevelTwentyNineActivity::class.java
                "30" -> LevelThirtyActivity::class.java
                "31" -> LevelThirtyOneActivity::class.java
                "32" -> LevelThirtyTwoActivity::class.java
                "33" -> LevelThirtyThreeActivity::class.java
                "34" -> LevelThirtyFourActivity::class.java
                "35" -> LevelThirtyFiveActivity::class.java
                "36" -> LevelThirtySixActivity::class.java
                "37" -> LevelThirtySevenActivity::class.java
                "38" -> LevelThirtyEightActivity::class.java
                "39" -> LevelThirtyNineActivity::class.java
                "40" -> LevelFortyActivity::class.java
                "41" -> LevelFortyOneActivity::class.java
                "42" -> LevelFortyTwoActivity::class.java
                "43" -> LevelFortyThreeActivity::class.java
                "44" -> LevelFortyFourActivity::class.java
                "45" -> LevelFortyFiveActivity::class.java
                "46" -> LevelFortySixActivity::class.java
                "47" -> LevelFortySevenActivity::class.java
                "48" -> LevelFortyEightActivity::class.java
                "49" -> LevelFortyNineActivity::class.java
                "50" -> LevelFiftyActivity::class.java
                "51" -> LevelFiftyOneActivity::class.java
                "52" -> LevelFiftyTwoActivity::class.java
                "53" -> LevelFiftyThreeActivity::class.java
                "54" -> LevelFiftyFourActivity::class.java
                "55" -> LevelFiftyFiveActivity::class.java
                "56" -> LevelFiftySixActivity::class.java
                "57" -> LevelFiftySevenActivity::class.java
                else -> LevelOneActivity::class.java
            }
            // Inside this lambda, this is the activity itself, so the activity is the context for
            // the intent.
            val intent = Intent(this, targetActivity)
            startActivity(intent)
            finish()
        }, 3000)
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on the handler. If the splash
     * is destroyed before the 3000 ms pass, for example on rotation or Back, no level is launched
     * from the destroyed activity.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
