/*
 * Runs a drag-and-drop puzzle level. Tapping the refrigerator image three times within about a
 * second enlarges it and shrinks the elephant; after that, dropping the elephant close enough to
 * the refrigerator opens a success dialog that unlocks the next level. Both images are dragged
 * using one pair of shared touch-origin fields, and the resize step sets a flag that the
 * elephant's release handler checks before it tests the distance. The hint count, unlocked levels,
 * the most recent level and an interstitial-ad counter all live in SharedPreferenceUtils, reached
 * through its instance, which must already exist or the !! calls throw. Hints can be spent on a
 * text hint or, two at a time, on skipping the level, while rewarded and interstitial ads from the
 * Google Mobile Ads SDK add hints or sit between this level and LevelTwentyActivity.
 */
package brain.games.training.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.RewardedAdsManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_level_nineteen.*
import kotlin.math.abs

/**
 * Keeps all level state in its own fields and in preferences, and nothing is written to the
 * instance-state bundle, so the tap count and flag start from zero whenever the activity is
 * recreated.
 */
class LevelNineteenActivity : AppCompatActivity() {

    /**
     * Touch-down point in the touched view's own coordinates, shared by both drag listeners. Each
     * ACTION_DOWN overwrites it, so it always describes whichever image was touched last.
     */
    private var xDown = 0f
    private var yDown = 0f
    /**
     * Refrigerator taps in the current one-second window. Reaching 3 triggers the resize, and the
     * count keeps rising on further quick taps.
     */
    private var count: Int = 0

    /**
     * Time of the first tap in the current window, in milliseconds from System.currentTimeMillis.
     * It is set only when count is 0.
     */
    private var firstTime: Long = 0
    /**
     * Milliseconds from firstTime to the latest tap, used only for the comparison against 1000.
     */
    private var elapsedTime: Long = 0
    /**
     * Becomes 1 once the refrigerator has been enlarged and is never cleared here. The elephant's
     * release handler tests for a win only while it is 1.
     */
    private var flag = 0

    /**
     * Wires every listener once. Apart from dpToPx, all level logic lives in these lambdas and
     * anonymous listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_nineteen)
        // Starts loading a rewarded ad early so one may be ready when a video button is pressed.
        // Each earned-reward callback calls this again to replace the ad it used.
        RewardedAdsManager.loadRewarded(this)

        // Opens the level list on top of this screen without finishing this activity.
        ivCollection.setOnClickListener {
            val intent = Intent(this, NavigateLevelActivity::class.java)
            startActivity(intent)
        }
        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }
        // Inflates and shows popup_menu. No item-click listener is attached, so picking an entry
        // only closes the menu.
        ivMenu.setOnClickListener {
            val menu = PopupMenu(this, it)
            menu.menuInflater.inflate(R.menu.popup_menu, menu.menu)
            menu.show()
        }

        // Skipping costs two hints. The dialog is not cancelable, so only its own buttons can
        // close it.
        ivSkip.setOnClickListener {
            var alertDialog = AlertDialog.Builder(this).create()
            var view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alertDialog.setView(view)
            alertDialog.setCancelable(false)
            alertDialog.show()

            // Checks for fewer than two hints, where the stored default is 3. For example, 1 hint
            // gives 1 - 2 = -1, so the video offer is shown and the shop button is hidden; 2 hints
            // give 0, so the skip button is made visible.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                alertDialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                    .show()

            }
            // Shows the rewarded ad only if the manager holds one that has finished loading.
            // Otherwise the dialog just closes.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                val rewardedAd = RewardedAdsManager.rewardedAd
                if (rewardedAd != null && rewardedAd.isLoaded) {
                    val adCallback = object : RewardedAdCallback() {
                        // Adds one hint, refreshes the counter on the hint button and requests a
                        // fresh ad, because a rewarded ad can be shown only once.
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            SharedPreferenceUtils.instance!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                            )
                            btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelNineteenActivity)
                        }
                    }
                    rewardedAd.show(this, adCallback)
                }
            }
            // Skipping records the same progress as winning: level 20 is unlocked, recent is set
            // to 20 and the interstitial counter goes up, but no interstitial is shown on this
            // path. Two hints are spent, so for example 4 becomes 2.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()
                SharedPreferenceUtils.instance!!.saveBoolean("level 20", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "20")
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
                )
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0)+ 1
                )

                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                // Calling finish removes this level from the back stack, so Back from level 20
                // does not return here.
                startActivity(Intent(this, LevelTwentyActivity::class.java))
                finish()
            }
        }

        // Shows the stored hint count, which is 3 when the key has never been written.
        btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

        btnHint.setOnClickListener {
            // With hints left, one is spent before the hint text appears, so opening the hint
            // again costs another one.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )
                // The dialog text comes from hint_level_nineteen, and the button's counter is
                // refreshed before the dialog shows.
                var alertDialog = AlertDialog.Builder(this).create()
                var view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                alertDialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_nineteen)
                alertDialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    alertDialog.dismiss()
                }
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                alertDialog.show()
            } else {
                // With no hints left, offers a video worth one hint, the shop, or cancel.
                var alertDialog = AlertDialog.Builder(this).create()
                var view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(view)
                alertDialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertDialog.dismiss()
                    val rewardedAd = RewardedAdsManager.rewardedAd
                    if (rewardedAd != null && rewardedAd.isLoaded) {
                        val adCallback = object : RewardedAdCallback() {
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                )
                                btnHint.text =
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelNineteenActivity)
                            }
                        }
                        rewardedAd.show(this, adCallback)
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alertDialog.dismiss()
                }
                // Grants one hint directly, with no ad, and then shows the Coming soon message.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertDialog.dismiss()
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    btnHint.text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    )
                        .show()
                }
                alertDialog.show()
            }
        }

        // Drags the refrigerator and counts quick taps on it. Enough quick taps unlock the win
        // condition checked by the elephant's listener.
        ivRefrigerator.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    // Records the grab point, then counts the tap within a one-second window
                    // measured from the first tap. Taps at 0, 400 and 800 ms give count 1, 2 and 3
                    // and trigger the resize.
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y

                        // Taps more than a second after the first one restart the count
                        if (count == 0) {
                            firstTime = System.currentTimeMillis()
                        } else {
                            elapsedTime = System.currentTimeMillis() - firstTime
                            // A tap 1500 ms after the first sets count to -1, so the increment
                            // below leaves 0. That tap itself is not counted, and the next tap
                            // opens a new window with a new firstTime.
                            if (elapsedTime > 1000) {
                                count = -1
                            }
                        }
                        count++

                        val animation = AnimationUtils.loadAnimation(this@LevelNineteenActivity, R.anim.shake)
                        ivRefrigerator.startAnimation(animation)

                        // Makes the refrigerator 110 dp square and the elephant 70 dp square,
                        // converted to pixels by dpToPx. Every tap from the third on reapplies the
                        // same sizes. requestLayout is needed because editing layoutParams fields
                        // in place does not by itself lay the views out again.
                        if (count >= 3) {
                            ivRefrigerator.layoutParams.height = dpToPx(110)
                            ivRefrigerator.layoutParams.width = dpToPx(110)
                            ivElephant.layoutParams.height = dpToPx(70)
                            ivElephant.layoutParams.width = dpToPx(70)
                            flag = 1
                            ivRefrigerator.requestLayout()
                            ivElephant.requestLayout()
                        }
                    }
                    // event.x and event.y are relative to the view, and the view moves with each
                    // step. Subtracting the down point therefore gives the finger's drift from the
                    // spot it grabbed, and adding that drift to the view's x and y keeps the same
                    // spot under the finger without the offset piling up.
                    MotionEvent.ACTION_MOVE -> {
                        val x = event.x
                        val y = event.y
                        val deltaX = x - xDown
                        val deltaY = y - yDown

                        ivRefrigerator.x = ivRefrigerator.x + deltaX
                        ivRefrigerator.y = ivRefrigerator.y + deltaY
                    }
                }
                // Returning true consumes every event, so this view keeps receiving MOVE events
                // for the gesture and the view's own click handling never runs.
                return true
            }
        })

        // Drags the elephant the same way as the refrigerator and, on release, checks whether it
        // was dropped onto the refrigerator.
        ivElephant.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val x = event.x
                        val y = event.y

                        val deltaX = x - xDown
                        val deltaY = y - yDown

                        ivElephant.x = ivElephant.x + deltaX
                        ivElephant.y = ivElephant.y + deltaY
                    }
                    MotionEvent.ACTION_UP -> {
                        // Nothing happens on release until the refrigerator has been enlarged, so
                        // an earlier drop onto it does not win.
                        if (flag == 1) {
                            // The nested posts defer the check to later turns of the main-thread
                            // message queue instead of running it inside the touch event.
                            ivRefrigerator.post {
                                ivElephant.post {
                                    val deltaX = ivRefrigerator.x - ivElephant.getX()
                                    val deltaY = ivRefrigerator.y - ivElephant.getY()

                                    // Compares the left and top positions in pixels, truncated
                                    // toward zero. For example, a refrigerator at x 300, y 500 and
                                    // an elephant at x 220, y 320 give 80 and 180, which is a win;
                                    // an elephant at y 300 gives 200 and fails. These limits are
                                    // raw pixels and do not scale with screen density.
                                    if (abs(deltaX.toInt()) <= 100 && abs(deltaY.toInt()) <= 190) {
                                        // The elephant is hidden rather than removed, and the
                                        // dialog cannot be cancelled, so the player must pick one
                                        // of its buttons to leave.
                                        ivElephant.visibility = View.INVISIBLE
                                        val alertDialog = AlertDialog.Builder(this@LevelNineteenActivity).create()
                                        val view = LayoutInflater.from(this@LevelNineteenActivity).inflate(R.layout.alert_success, null)
                                        alertDialog.setView(view)
                                        // Records progress before any ad, so the unlock holds even
                                        // if the ad never appears. The interstitial counter counts
                                        // completions, and an ad is attempted once the counter
                                        // reaches 3.
                                        view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                                            SharedPreferenceUtils.instance!!.saveBoolean("level 20", true)
                                            SharedPreferenceUtils.instance!!.saveString("recent", "20")
                                            SharedPreferenceUtils.instance!!.saveInt(
                                                "interstitial ads",
                                                SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0)+1
                                            )
                                            // For example, a counter of 2 before this press
                                            // becomes 3, so an interstitial is loaded and
                                            // navigation waits for the ad to fail or be closed. A
                                            // counter of 1 becomes 2, and the else branch moves on
                                            // at once.
                                            if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                                                var mInterstitialAd: InterstitialAd? =
                                                    InterstitialAd(this@LevelNineteenActivity)
                                                mInterstitialAd?.adUnitId =
                                                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                                                val adRequest = AdRequest.Builder().build()
                                                mInterstitialAd?.loadAd(adRequest)
                                                mInterstitialAd?.adListener =
                                                    object : AdListener() {
                                                        // A failed load still moves on to level 20, so the
                                                        // player is not left on this screen.
                                                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                                                            super.onAdFailedToLoad(adError)
                                                            Log.d("TAG", "onAdFailedToLoad: $adError")

                                                            startActivity(
                                                                Intent(
                                                                    this@LevelNineteenActivity,
                                                                    LevelTwentyActivity::class.java
                                                                )
                                                            )
                                                            finish()
                                                        }

                                                        override fun onAdOpened() {
                                                            super.onAdOpened()
                                                        }

                                                        override fun onAdLoaded() {
                                                            super.onAdLoaded()

                                                            // Re-reads the counter, then shows the ad and resets
                                                            // the counter to 0, so the next interstitial comes
                                                            // after three more completions.
                                                            if (SharedPreferenceUtils.instance!!.getInt(
                                                                    "interstitial ads",
                                                                    0
                                                                ) >= 3
                                                            ) {
                                                                mInterstitialAd?.show()

                                                                SharedPreferenceUtils.instance!!.saveInt(
                                                                    "interstitial ads",
                                                                    0
                                                                )

                                                            }

                                                        }

                                                        // Navigation waits until the ad is closed, so this
                                                        // activity stays underneath the ad until then.
                                                        override fun onAdClosed() {
                                                            super.onAdClosed()
                                                            startActivity(
                                                                Intent(
                                                                    this@LevelNineteenActivity,
                                                                    LevelTwentyActivity::class.java
                                                                )
                                                            )
                                                            finish()
                                                        }
                                                    }
                                            } else {
                                                startActivity(
                                                    Intent(
                                                        this@LevelNineteenActivity,
                                                        LevelTwentyActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }

                                            // Runs right after the branch above. In the ad path
                                            // navigation has not happened yet, so this screen
                                            // stays visible without the dialog while the ad loads.
                                            alertDialog.dismiss()

                                        }

                                        // A video choice also unlocks level 20 and bumps the
                                        // counter, then shows a rewarded ad that adds one hint and
                                        // leads on to level 20.
                                        view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                                            SharedPreferenceUtils.instance!!.saveBoolean("level 20", true)
                                            SharedPreferenceUtils.instance!!.saveString("recent", "20")
                                            SharedPreferenceUtils.instance!!.saveInt(
                                                "interstitial ads",
                                                SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0)+1
                                            )
                                            alertDialog.dismiss()
                                            val rewardedAd = RewardedAdsManager.rewardedAd
                                            // When no loaded ad is held, a new load is requested,
                                            // and the manager's ad is read again just below.
                                            if (rewardedAd == null || !rewardedAd.isLoaded) {
                                                RewardedAdsManager.loadRewarded(this@LevelNineteenActivity)
                                            }
                                            val rewardedAd1 = RewardedAdsManager.rewardedAd
                                            if (rewardedAd1 != null) {

                                                val adCallback = object : RewardedAdCallback() {
                                                    override fun onUserEarnedReward(
                                                        rewardItem: RewardItem
                                                    ) {
                                                        SharedPreferenceUtils.instance!!.saveInt(
                                                            "hints",
                                                            SharedPreferenceUtils.instance!!.getInt(
                                                                "hints",
                                                                3
                                                            ) + 1
                                                        )
                                                        // Looks the hint button up by its id, which gives
                                                        // the same view as btnHint.
                                                        findViewById<AppCompatButton>(R.id.btnHint).text =
                                                            SharedPreferenceUtils.instance!!.getInt(
                                                                "hints",
                                                                3
                                                            ).toString()
                                                        RewardedAdsManager.loadRewarded(this@LevelNineteenActivity)
                                                    }

                                                    // Both a failure to show and a close lead on to
                                                    // level 20. The extra hint is granted only through
                                                    // onUserEarnedReward.
                                                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                                                        super.onRewardedAdFailedToShow(adError)

                                                        startActivity(
                                                            Intent(
                                                                this@LevelNineteenActivity,
                                                                LevelTwentyActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    }

                                                    override fun onRewardedAdClosed() {
                                                        super.onRewardedAdClosed()

                                                        startActivity(
                                                            Intent(
                                                                this@LevelNineteenActivity,
                                                                LevelTwentyActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    }
                                                }
                                                rewardedAd1.show(
                                                    this@LevelNineteenActivity,
                                                    adCallback
                                                )
                                            }
                                        }
                                        alertDialog.setCancelable(false)
                                        alertDialog.show()
                                    }
                                }
                            }
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     * Converts density-independent pixels to whole pixels using the display density, with
     * Math.round rounding half up. For example, 110 dp at density 2.625 is 288.75, giving 289, and
     * 70 dp at density 2.0 is exactly 140.
     */
    fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return Math.round(dp.toFloat() * density)
    }
}
