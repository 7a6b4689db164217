/*
 * Runs one puzzle level in which the player taps eight hidden targets and drags a cloud onto a
 * sun, which brings out one of those targets. Each target tap raises a shared counter and disables
 * that target, and after every tap checkCompletion tests whether all eight are found before
 * showing the success dialog. Hints, the unlocked level, the most recent level and an interstitial
 * pacing counter are all kept in SharedPreferenceUtils under string keys. Skip, hint,
 * rewarded-video and success flows read and rewrite those keys and then open
 * LevelTwentyEightActivity and finish this screen.
 */
package brain.games.training.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.PopupMenu
import android.widget.TextView
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.RewardedAdsManager

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

import kotlin.math.abs

/**
 * Screen for level twenty-seven. All game state lives in the three fields below, so it is lost if
 * the activity is recreated.
 */
class LevelTwentySevenActivity : AppCompatActivity() {
    /**
     * Number of distinct targets found so far. Each target's listener disables its own view after
     * the first tap, so a target can raise this only once and the value climbs to exactly 8.
     */
    private var count = 0
    /**
     * Touch position inside the dragged view at the last ACTION_DOWN. Both cloud listeners share
     * this field and the one below, which works because only one cloud is dragged at a time.
     */
    private var xDown = 0f
    private var yDown = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_twenty_seven)

        // Requests a rewarded ad up front so that one may already be loaded when a video button is
        // pressed later.
        RewardedAdsManager.loadRewarded(this)
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }
        // Skip costs two hints. With fewer than two, the dialog offers a rewarded video instead of
        // the skip button.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this)
                .create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()

            // Example: with 1 hint, 1 - 2 = -1 < 0, so the video button shows and the shop button
            // is hidden. With 2 hints, 2 - 2 = 0, so the skip button shows.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }

            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                // The ad is shown only when one is already loaded. Otherwise the dialog just
                // closes and nothing is granted.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            // A completed video is worth one hint. The stored value is read again
                            // so the label matches what was saved.
                            SharedPreferenceUtils.getInstance()!!
                                .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                            findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            // A rewarded ad is shown once, so the next one is requested straight
                            // after the reward.
                            RewardedAdsManager.loadRewarded(this@LevelTwentySevenActivity)
                        }
                    })
                }
            }
            // Unlocks level 28 and sets it as recent, the same way the success dialog does. It
            // charges two hints and counts toward interstitial pacing, but then opens the next
            // level directly without showing an interstitial.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 28", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "28")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                startActivity(Intent(this, LevelTwentyEightActivity::class.java))
                finish()
            }
        }
        // The hint button's label is the current hint count. Every flow that changes the count
        // rewrites this label.
        findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // A hint is charged before its dialog opens, so closing the dialog does not refund it.
            if(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)>0) {
                SharedPreferenceUtils.getInstance()!!
                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
                val hintDialog = AlertDialog.Builder(this)
                    .create()
                val hintView = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                hintDialog.setView(hintView)
                hintView.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_twenty_seven)
                hintDialog.setCancelable(false)
                hintView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    hintDialog.dismiss()
                }
                // Refreshes the label to the decremented count, for example from 3 to 2.
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                hintDialog.show()
            }
            else{
                // With no hints left, a dialog offers a rewarded video or the shop.
                val getKeyDialog = AlertDialog.Builder(this).create()
                val getKeyView = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key,null)
                getKeyDialog.setView(getKeyView)
                getKeyDialog.setCancelable(false)
                getKeyView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    getKeyDialog.dismiss()
                    // As in the skip dialog, an ad is shown only if loaded, and one earned reward
                    // adds one hint.
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!
                                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelTwentySevenActivity)
                            }
                        })
                    }
                }
                getKeyView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    getKeyDialog.dismiss()
                }
                // The shop choice adds one hint straight away and also shows the "Coming soon"
                // message.
                getKeyView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    getKeyDialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!
                        .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)+1)
                    findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                getKeyDialog.show()
            }
        }
        // All eight target handlers follow the same steps: count the find, disable the view
        // against repeat taps, reveal its "correct" marker with a zoom-in, zoom it out half a
        // second later, then test for completion.
        findViewById<AppCompatImageView>(R.id.ivCrow).setOnClickListener {
            count++
            it.isEnabled = false
            findViewById<AppCompatImageView>(R.id.ivCrowCorrect).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivCrowCorrect).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            // Posted on the main looper so the zoom-out runs on the UI thread 500 ms after the
            // zoom-in starts.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivCrowCorrect).startAnimation(
                    AnimationUtils.loadAnimation(this,
                        R.anim.zoom_out)
                )
            },500)
            // Called after the increment, so the eighth find sees count == 8.
            checkCompletion()
        }
        findViewById<AppCompatImageView>(R.id.ivBoy).setOnClickListener {
            count++
            it.isEnabled = false
            findViewById<AppCompatImageView>(R.id.ivBoyCorrect).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivBoyCorrect).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivBoyCorrect).startAnimation(
                AnimationUtils.loadAnimation(this,
                    R.anim.zoom_out)
                )
            },500)
            checkCompletion()
        }
        // The rat and snake targets are looked up as plain Views, since only the click and the
        // enable flag are used on them. Their markers are still image views.
        findViewById<View>(R.id.ivRatView).setOnClickListener {
            count++
            it.isEnabled = false
            findViewById<AppCompatImageView>(R.id.ivRatViewCorrect).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivRatViewCorrect).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivRatViewCorrect).startAnimation(
                    AnimationUtils.loadAnimation(this,
                        R.anim.zoom_out)
                )
            },500)
            checkCompletion()
        }
        findViewById<View>(R.id.ivSnakeView).setOnClickListener {
            count++
            it.isEnabled = false
            findViewById<AppCompatImageView>(R.id.ivSnakeViewCorrect).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivSnakeViewCorrect).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSnakeViewCorrect).startAnimation(
                    AnimationUtils.loadAnimation(this,
                        R.anim.zoom_out)
                )
            },500)
            checkCompletion()
        }
        // In this code, only the rain branch of the cloud drop makes the worm visible. Finding it
        // therefore usually needs the cloud puzzle solved first.
        findViewById<AppCompatImageView>(R.id.ivWorm).setOnClickListener {
            count++
            it.isEnabled = false
            findViewById<AppCompatImageView>(R.id.ivWormCorrect).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWormCorrect).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivWormCorrect).startAnimation(
                    AnimationUtils.loadAnimation(this,
                        R.anim.zoom_out)
                )
            },500)
            checkCompletion()
        }
        findViewById<AppCompatImageView>(R.id.ivSquirrel).setOnClickListener {
            count++
            it.isEnabled = false
            findViewById<AppCompatImageView>(R.id.ivSquirrelCorrect).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivSquirrelCorrect).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSquirrelCorrect).startAnimation(
                    AnimationUtils.loadAnimation(this,
                        R.anim.zoom_out)
                )
            },500)
            checkCompletion()
        }
        findViewById<AppCompatImageView>(R.id.ivKangaroo).setOnClickListener {
            count++
            it.isEnabled = false
            findViewById<AppCompatImageView>(R.id.ivKangarooCorrect).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivKangarooCorrect).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivKangarooCorrect).startAnimation(
                    AnimationUtils.loadAnimation(this,
                        R.anim.zoom_out)
                )
            },500)
            checkCompletion()
        }
        findViewById<AppCompatImageView>(R.id.ivEagle).setOnClickListener {
            count++
            it.isEnabled = false
            findViewById<AppCompatImageView>(R.id.ivEagleCorrect).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivEagleCorrect).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivEagleCorrect).startAnimation(
                    AnimationUtils.loadAnimation(this,
                        R.anim.zoom_out)
                )
            },500)
            checkCompletion()
        }
        // Dragging moves the cloud by how far the finger has shifted inside it. Releasing near the
        // sun starts the rain.
        findViewById<AppCompatImageView>(R.id.ivCloud).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                when (motionEvent?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // motionEvent.x and y are relative to the cloud view, so this records
                        // where inside the cloud the finger landed.
                        xDown = motionEvent.x
                        yDown = motionEvent.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX: Float = motionEvent.x
                        val movedY: Float = motionEvent.y

                        // Example: down at x = 40 inside the view and a move to x = 55 gives a
                        // delta of 15, so the view shifts 15 px right. The finger then sits at 40
                        // inside it again, which keeps later deltas small.
                        val distanceX: Float = movedX - xDown
                        val distanceY: Float = movedY - yDown

                        // Changes the view's x and y properties, which include translation, so the
                        // layout's own position is left alone.
                        findViewById<AppCompatImageView>(R.id.ivCloud).x =
                            findViewById<AppCompatImageView>(R.id.ivCloud).x + distanceX
                        findViewById<AppCompatImageView>(R.id.ivCloud).y =
                            findViewById<AppCompatImageView>(R.id.ivCloud).y + distanceY
                    }
                    // The drop test compares the top-left corners of sun and cloud. Example: sun
                    // at (300, 200) and cloud at (360, 150) give differences of 60 and 50, both
                    // within 90 px, so it rains.
                    MotionEvent.ACTION_UP -> {
                        val xDiff =
                            abs(findViewById<AppCompatImageView>(R.id.ivSun).x - findViewById<AppCompatImageView>(R.id.ivCloud).x).toInt()
                        val yDiff =
                            abs(findViewById<AppCompatImageView>(R.id.ivSun).y - findViewById<AppCompatImageView>(R.id.ivCloud).y).toInt()
                        // Cloud dropped onto the sun: it starts to rain and the worm comes out
                        if (xDiff <= 90 && yDiff <= 90) {

                            // The first cloud is hidden and a second cloud takes its place with
                            // the seven drops. Because the first cloud is hidden, this branch
                            // cannot be reached again by dragging it.
                            findViewById<AppCompatImageView>(R.id.ivCloud).visibility = View.INVISIBLE
                            findViewById<AppCompatImageView>(R.id.ivCloud2).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.drop1).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.drop2).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.drop3).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.drop4).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.drop5).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.drop6).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.drop7).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.ivWorm).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.ivWorm).startAnimation(
                                AnimationUtils.loadAnimation(
                                    this@LevelTwentySevenActivity, R.anim.fade_in
                                )
                            )
                        }
                    }
                }
                // Returning true consumes the gesture, which is needed to keep getting MOVE and UP
                // events after DOWN.
                return true
            }
        })
        // The rain cloud can be dragged the same way but has no drop test, so moving it changes
        // nothing else.
        findViewById<AppCompatImageView>(R.id.ivCloud2).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {

                when (motionEvent?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = motionEvent.x
                        yDown = motionEvent.y
                    }

                    MotionEvent.ACTION_MOVE -> {

                        val movedX: Float = motionEvent.x
                        val movedY: Float = motionEvent.y

                        val distanceX: Float = movedX - xDown
                        val distanceY: Float = movedY - yDown

                        findViewById<AppCompatImageView>(R.id.ivCloud2).x =
                            findViewById<AppCompatImageView>(R.id.ivCloud2).x + distanceX
                        findViewById<AppCompatImageView>(R.id.ivCloud2).y =
                            findViewById<AppCompatImageView>(R.id.ivCloud2).y + distanceY

                    }
                }
                return true
            }
        })
    }

    /**
     * Shows the success dialog once all eight targets are found, and does nothing on earlier
     * calls.
     */
    private fun checkCompletion(){
        // An exact match, so the dialog opens on the eighth find only.
        if (count == 8) {
            val successDialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
            successDialog.setView(view)
            view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                // Unlocks the next level and counts one more completion toward the interstitial
                // cadence before deciding whether to show an ad.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 28", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "28")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                // Interstitials appear every third counted completion or skip. Example: with the
                // counter at 2, this press raises it to 3 and an ad is requested. At 1, it becomes
                // 2 and navigation is immediate.
                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                    var interstitialAd: InterstitialAd? =
                        InterstitialAd(this)
                    interstitialAd?.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                    val request = AdRequest.Builder().build()
                    interstitialAd?.loadAd(request)
                    // Navigation waits for the ad. Load failure or closing the ad opens the next
                    // level. A successful load shows the ad first.
                    interstitialAd?.adListener = object : AdListener() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(
                                Intent(
                                    this@LevelTwentySevenActivity,
                                    LevelTwentyEightActivity::class.java
                                )
                            )
                            finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // The counter is checked again when the ad arrives and reset to 0 once
                            // it is shown, which starts the count toward the next interstitial.
                            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                interstitialAd?.show()
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                            }
                        }

                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelTwentySevenActivity,
                                    LevelTwentyEightActivity::class.java
                                )
                            )
                            finish()
                        }
                    }

                } else {
                    startActivity(Intent(this, LevelTwentyEightActivity::class.java))
                    finish()
                }
                // Dismisses the dialog on both branches. On the ad branch, the next level opens
                // later from a listener callback.
                successDialog.dismiss()
            }
            // The video choice also unlocks level 28 and raises the interstitial counter, but it
            // tries a rewarded ad instead of an interstitial.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 28", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "28")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )

                successDialog.dismiss()

                // If an ad object exists but is not loaded yet, a new load is requested before the
                // show attempt below.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == false)
                    RewardedAdsManager.loadRewarded(this)

                // When no rewarded ad object exists, the dialog closes and no navigation happens
                // here.
                if (RewardedAdsManager.getRewardedAd() != null)
                    RewardedAdsManager.getRewardedAd()?.show(this,
                        object : RewardedAdCallback() {
                            // The reward adds one hint and requests the next ad, as in the other
                            // video flows.
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!
                                    .saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                    )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelTwentySevenActivity)
                            }

                            // Closing the ad and failing to show it both move on to level
                            // twenty-eight, so the player reaches the next level whether or not
                            // the reward was earned.
                            override fun onRewardedAdClosed() {
                                super.onRewardedAdClosed()

                                startActivity(
                                    Intent(
                                        this@LevelTwentySevenActivity,
                                        LevelTwentyEightActivity::class.java
                                    )
                                )
                                finish()
                            }

                            override fun onRewardedAdFailedToShow(error: AdError) {
                                super.onRewardedAdFailedToShow(error)

                                startActivity(
                                    Intent(
                                        this@LevelTwentySevenActivity,
                                        LevelTwentyEightActivity::class.java
                                    )
                                )
                                finish()
                            }
                        })
            }
            // The dialog cannot be dismissed by back or outside taps, so the player must choose
            // one of its buttons.
            successDialog.setCancelable(false)
            successDialog.show()
        }
    }
}
