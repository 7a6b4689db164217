/*
 * Runs one puzzle level in which tapping the diamond only counts once the scene has been darkened
 * by dragging the bulb. Dragging moves the bulb opposite to the finger, and any move that changes
 * both x and y greys the bulb, swaps the root background and recolours the lamp; both helpers set
 * the shared isDark flag. The diamond's click handler reads isDark: when true it shows a success
 * dialog that unlocks level 34 in SharedPreferenceUtils and moves on, sometimes through an
 * interstitial or rewarded ad; when false it vibrates and animates ivCorrect. Hints, skips and
 * rewarded videos all read and write the "hints" count (default 3), and the hint button's text is
 * rewritten after each change. The "interstitial ads" count grows on each completion or skip, and
 * the success path shows an interstitial once it reaches 3.
 */
package brain.games.training.activities

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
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
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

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

/**
 * All wiring happens in onCreate; the three fields below carry state between the touch, drag and
 * diamond callbacks.
 */
class LevelThirtyThreeActivity : AppCompatActivity() {

    /**
     * Touch position from the latest ACTION_DOWN, in the bulb view's own coordinates; each
     * ACTION_MOVE measures its offset from this point.
     */
    private var xDown = 0f
    private var yDown = 0f
    /**
     * Only ever set to true, by setNotToGlow or setLightInDark, so after one qualifying drag the
     * diamond stays winnable for the rest of this activity's life.
     */
    private var isDark = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_thirty_three)

        // Starts a rewarded ad loading at once so a video button tapped later can find it ready.
        RewardedAdsManager.loadRewarded(this@LevelThirtyThreeActivity)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this@LevelThirtyThreeActivity, NavigateLevelActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }

        // The popup is only inflated and shown; no item click listener is attached in this class.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this@LevelThirtyThreeActivity, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }

        // The skip dialog offers to jump to level 34 at a cost of two hints.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this@LevelThirtyThreeActivity).create()
            val inflater = LayoutInflater.from(this@LevelThirtyThreeActivity)
            val view = inflater.inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()

            // A skip needs at least 2 hints: with 1, 1 - 2 = -1 < 0, so the video button replaces
            // the shop button; with 3, 3 - 2 = 1, so the skip button is shown instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }

            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }

            // The ad is shown only if it is already loaded; otherwise this tap just closes the
            // dialog. Earning the reward adds one hint, refreshes the label and starts loading the
            // next ad.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()?.show(this,object : RewardedAdCallback() {
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!
                                .saveInt("hints", (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1))
                            findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelThirtyThreeActivity)
                        }
                    })
                }
            }

            // Unlocks level 34, records it as the recent level, spends two hints and raises the
            // interstitial counter (no interstitial is shown on this path), then replaces this
            // screen with level 34.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 34", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "34")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2))
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1))
                startActivity(Intent(this@LevelThirtyThreeActivity, LevelThirtyFourActivity::class.java))
                finish()
            }
        }

        // Sets the initial label from the stored count, with 3 when the key has never been
        // written.
        findViewById<AppCompatButton>(R.id.btnHint).text = (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)).toString()

        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // The hint is spent before its dialog opens, so closing the dialog does not refund it.
            // With 0 hints the get-new-key dialog opens instead, e.g. 1 → 0 shows the hint text,
            // and the next tap shows the key dialog.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1))

                val dialog = AlertDialog.Builder(this@LevelThirtyThreeActivity).create()
                val inflater = LayoutInflater.from(this@LevelThirtyThreeActivity)
                val view = inflater.inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_thirty_three)
                dialog.setCancelable(false)

                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }

                // Refreshes the label after the decrement above, while the dialog is still not
                // shown.
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                dialog.show()
            } else {
                val dialog = AlertDialog.Builder(this@LevelThirtyThreeActivity).create()
                val inflater = LayoutInflater.from(this@LevelThirtyThreeActivity)
                val view = inflater.inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)

                // Same rule as the skip dialog's video button: no ad is shown unless it is already
                // loaded, and the reward adds one hint and preloads another ad.
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()?.show(this,object : RewardedAdCallback() {
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!
                                    .saveInt("hints", (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1))
                                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelThirtyThreeActivity)
                            }
                        })
                    }
                }

                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }

                // Adds one hint and updates the label before showing the "Coming soon" message.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!
                        .saveInt("hints", (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1))
                    findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }

                dialog.show()
            }
        }

        // Used only by wrong taps on the diamond below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator


            // The bulb starts upside down before any drag.
            findViewById<AppCompatImageView>(R.id.ivBulb).rotation = 180f
        findViewById<AppCompatImageView>(R.id.ivBulb).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // A null event matches no branch, so the touch is still consumed with nothing
                    // moved.
                    when (event?.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            xDown = event.x
                            yDown = event.y
                        }

                        // Moving by the negative offset mirrors the finger, e.g. dragging 20 px
                        // right and 10 px down moves the bulb 20 px left and 10 px up.
                        MotionEvent.ACTION_MOVE -> {
                            // The bulb moves opposite to the finger
                            findViewById<AppCompatImageView>(R.id.ivBulb).x += -(event.x - xDown)
                            findViewById<AppCompatImageView>(R.id.ivBulb).y += -(event.y - yDown)


                            // Both axes must change within the same event: a move with an x or a y
                            // offset of exactly 0 repositions the bulb but does not darken the
                            // scene. The three calls run again on every later qualifying move,
                            // giving the same result.
                            if (event.x - xDown != 0f && event.y - yDown != 0f) {
                                setNotToGlow(findViewById<AppCompatImageView>(R.id.ivBulb))
                                findViewById<ConstraintLayout>(R.id.root).background = ContextCompat.getDrawable(this@LevelThirtyThreeActivity, R.drawable.black_to_white)
                                setLightInDark(findViewById<AppCompatImageView>(R.id.ivLamp))
                            }
                        }
                    }
                // Returning true for every event keeps this view receiving the following MOVE
                // events after ACTION_DOWN.
                return true
            }
        })

        findViewById<AppCompatImageView>(R.id.ivDiamond).setOnClickListener {
            // isDark decides the outcome: solved when the bulb has been dragged, a wrong tap
            // otherwise.
            if (isDark) {

                // Marks the win on screen and hides the diamond so it cannot be tapped again.
                findViewById<AppCompatImageView>(R.id.ivCorrect).setImageResource(R.drawable.ic_correct)
                findViewById<AppCompatImageView>(R.id.ivDiamond).visibility = View.GONE

                val dialog = AlertDialog.Builder(this@LevelThirtyThreeActivity).create()
                val inflater = LayoutInflater.from(this@LevelThirtyThreeActivity)
                val view = inflater.inflate(R.layout.alert_success, null)
                dialog.setView(view)

                // Unlocks level 34, stores it as recent and raises the interstitial counter. When
                // the new count is 3 or more (e.g. 2 → 3), an interstitial is loaded and
                // navigation waits for its callbacks; otherwise level 34 starts at once.
                view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 34", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "34")
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1))
                    if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                        val newAd = InterstitialAd(this@LevelThirtyThreeActivity)
                        newAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                        val adRequest = AdRequest.Builder().build()
                        newAd.loadAd(adRequest)
                        newAd.adListener = object : AdListener() {

                            // If the ad cannot load, the player moves to level 34 anyway, and the
                            // counter is left at its raised value.
                            override fun onAdFailedToLoad(adError: LoadAdError?) {
                                super.onAdFailedToLoad(adError)
                                Log.d("TAG", "onAdFailedToLoad: $adError")
                                startActivity(Intent(this@LevelThirtyThreeActivity, LevelThirtyFourActivity::class.java))
                                finish()
                            }

                            override fun onAdOpened() {
                                super.onAdOpened()

                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                // Checks the counter again, then shows the ad and resets the
                                // counter to 0, so a further three completions are needed before
                                // the next interstitial.
                                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                    newAd.show()
                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                                }
                            }

                            // Navigation happens only after the interstitial is dismissed.
                            override fun onAdClosed() {
                                super.onAdClosed()
                                startActivity(Intent(this@LevelThirtyThreeActivity, LevelThirtyFourActivity::class.java))
                                finish()
                            }
                        }
                    } else {
                        startActivity(Intent(this@LevelThirtyThreeActivity, LevelThirtyFourActivity::class.java))
                        finish()
                    }
                    dialog.dismiss()
                }

                // Records the win as the next-level button does, but without the interstitial
                // check. It starts a reload only when an ad exists and isLoaded is false, then
                // calls show. Closing the ad or failing to show it both lead to level 34, and a
                // reward also adds one hint.
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 34", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "34")
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1))
                    dialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == false) {
                        RewardedAdsManager.loadRewarded(this@LevelThirtyThreeActivity)
                    }
                    RewardedAdsManager.getRewardedAd()?.show(this,object : RewardedAdCallback() {
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!
                                .saveInt("hints", (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1))
                            findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelThirtyThreeActivity)
                        }

                        override fun onRewardedAdFailedToShow(adError: AdError?) {
                            super.onRewardedAdFailedToShow(adError)
                            startActivity(Intent(this@LevelThirtyThreeActivity, LevelThirtyFourActivity::class.java))
                            finish()
                        }

                        override fun onRewardedAdClosed() {
                            super.onRewardedAdClosed()
                            startActivity(Intent(this@LevelThirtyThreeActivity, LevelThirtyFourActivity::class.java))
                            finish()
                        }
                    })
                }

                // The dialog cannot be dismissed by back or outside taps, so the player must
                // choose one of its buttons.
                dialog.setCancelable(false)
                dialog.show()

            } else {
                // Vibrates for 500 ms, with VibrationEffect on API 26 and above and the older
                // millisecond overload on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(500)
                }
                // Wrong-tap feedback runs on a timeline: zoom_in at 0 ms, zoom_out at 1000 ms and
                // gone at 1200 ms, all posted to the main thread. ivCorrect's visibility stays
                // VISIBLE in code.
                findViewById<AppCompatImageView>(R.id.ivCorrect).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivCorrect).startAnimation(AnimationUtils.loadAnimation(this@LevelThirtyThreeActivity, R.anim.zoom_in));
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<AppCompatImageView>(R.id.ivCorrect).startAnimation(
                        AnimationUtils.loadAnimation(
                            this@LevelThirtyThreeActivity,
                            R.anim.zoom_out
                        )
                    )
                }, 1000)
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<AppCompatImageView>(R.id.ivCorrect).startAnimation(AnimationUtils.loadAnimation(this@LevelThirtyThreeActivity, R.anim.gone))
                }, 1200)
            }
        }

    }

    /**
     * Saturation 0 turns the bulb grey, and imageAlpha 128 (about half of 255) dims it; this also
     * marks the scene dark for the diamond check.
     */
    fun setNotToGlow(v: AppCompatImageView) {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        val filter = ColorMatrixColorFilter(matrix)
        v.colorFilter = filter
        v.imageAlpha = 128
        isDark = true
    }

    /**
     * Saturation 10 intensifies the lamp's colours well past their normal level (1), so it appears
     * lit against the dark background; imageAlpha 128 and isDark are set as in setNotToGlow.
     */
    fun setLightInDark(v: AppCompatImageView) {
        val matrix = ColorMatrix()
        matrix.setSaturation(10f)
        val filter = ColorMatrixColorFilter(matrix)
        v.colorFilter = filter
        v.imageAlpha = 128
        isDark = true
    }
}
