/*
 * Runs a level where the player finds three bugs by pressing and holding each one, with side paths
 * for hints, skipping and ad rewards. Each press posts a delayed runnable on one shared
 * main-thread handler; lifting the finger cancels it, and a completed hold marks that bug found,
 * raises count and calls checkCompletion. Once count reaches 3, the success dialog moves on to the
 * next level, either directly, after an interstitial that plays on every third advance, or after a
 * rewarded ad. Hints, the next level's unlock flag, the "recent" level and the interstitial
 * counter all live in SharedPreferenceUtils, so every path that advances or spends hints reads and
 * writes those same keys. The hint button label is rewritten after each change so it matches the
 * stored count.
 */
package brain.games.training.activities

import android.content.Intent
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
 * Shows the level screen and is finished whenever the player advances to LevelTwentyNineActivity,
 * so the back stack holds only one level at a time.
 */
class LevelTwentyEightActivity : AppCompatActivity() {

    /**
     * Number of bugs found so far, from 0 up to 3. Each bug adds 1 once, because its view is
     * disabled right after the hold succeeds. Only checkCompletion reads it.
     */
    var count: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_twenty_eight)
        // Starts loading a rewarded ad here, so one may be ready when a video button in any dialog
        // is tapped later.
        RewardedAdsManager.loadRewarded(this)

        // Opens the level list on top of this screen without finishing it, so pressing back
        // returns to the level in its current state.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
                startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }

        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            // The popup is inflated and shown, but no item click listener is set here.
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        // Skipping costs 2 hints. The dialog is non-cancelable, so it closes only through its own
        // buttons.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()
            // Shows the skip button only when at least 2 hints remain. For example, 1 hint gives 1
            // - 2 = -1, so the video button appears and the shop is hidden. With 2 hints, 2 - 2 =
            // 0 and skip is shown. In the else branch the video and shop buttons keep whatever
            // visibility the layout gives them.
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
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }

            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                // If no rewarded ad is loaded yet, the tap only closes the dialog and nothing else
                // happens.
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        // Each watched ad adds one hint. The label is refreshed from storage, and
                        // a new ad is requested because a shown rewarded ad is not shown again.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                            )
                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                SharedPreferenceUtils.getInstance()!!.getInt(
                                    "hints", 3
                                ).toString()
                            RewardedAdsManager.loadRewarded(this@LevelTwentyEightActivity)
                        }
                    })
                }
            }

            // Advancing by skip writes the same progress keys as finishing the level. It also
            // bumps the interstitial counter, but it navigates directly, so no interstitial is
            // checked on this path.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 29", true)
                SharedPreferenceUtils.getInstance()!!
                    .saveString("recent", "29")
                // Deducts 2 hints. This button is visible only when the stored count was at least
                // 2, so the result stays at 0 or above, for example 3 becomes 1.
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                    )
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                startActivity(Intent(this, LevelTwentyNineActivity::class.java))
                finish()
            }
        }

        // Sets the label from storage at startup. The default of 3 applies when "hints" has never
        // been saved.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            SharedPreferenceUtils.getInstance()!!.getInt(
                "hints", 3
            ).toString()

        // Spends one hint to show this level's hint text. With none left, it offers ways to get
        // more instead.
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {

                // The decrement happens before the dialog is built, so the hint is spent even if
                // the player only taps OK. For example, 3 becomes 2.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_twenty_eight)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt(
                        "hints", 3
                    ).toString()

                dialog.show()
            } else {
                // Reached when the stored count is 0 or below. This dialog can raise the count
                // through a rewarded ad or the shop button.
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    // Same reward flow as in the skip dialog: the ad shows only if it is already
                    // loaded, and each earned reward adds exactly one hint.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt(
                                        "hints", 3
                                    ).toString()
                                RewardedAdsManager.loadRewarded(this@LevelTwentyEightActivity)
                            }
                        })
                    }
                }

                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    // The shop button adds one hint to storage and refreshes the hint button label.
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!.getInt(
                            "hints", 3
                        ).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                dialog.show()
            }
        }

        // A bug counts as found only after it has been held down for 1.5 seconds
        val handler = Handler(Looper.getMainLooper())
        // Fetched once and shared by the three touch listeners for the 500 ms buzz that confirms a
        // find.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // The listener runs only while ivBug1 is enabled, so disabling it after a successful hold
        // stops further presses from counting again.
        findViewById<AppCompatImageView>(R.id.ivBug1).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // The runnable fires only if the finger is still down after 1500 ms. An
                        // ACTION_UP before then cancels it through removeCallbacksAndMessages.
                        handler.postDelayed({
                            // The activity may be finishing or destroyed by the time the delay
                            // ends, so the runnable returns before touching views or count.
                            if (isFinishing || isDestroyed) return@postDelayed
                            // VibrationEffect exists only from API 26 (O). Older devices use the
                            // long-millisecond vibrate overload.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                vibrator.vibrate(500)
                            }

                            // Updates count before checkCompletion so that the third find sees
                            // count == 3.
                            count += 1
                            findViewById<AppCompatImageView>(R.id.ivBug1).isEnabled = false
                            findViewById<AppCompatImageView>(R.id.ivBug1Correct).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.ivBug1Correct).startAnimation(

                                AnimationUtils.loadAnimation(
                                    this@LevelTwentyEightActivity,
                                    R.anim.zoom_in
                                )
                            )
                            // Plays zoom_out 500 ms after zoom_in so the check mark pops in and
                            // then out. It uses a separate handler, so an ACTION_UP cannot cancel
                            // it.
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.ivBug1Correct).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelTwentyEightActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            checkCompletion()
                        }, 1500)
                    }

                    MotionEvent.ACTION_UP -> {
                        handler.removeCallbacksAndMessages(null)
                    }
                }
                // Returns true so the ACTION_DOWN is consumed, which keeps the later ACTION_UP
                // coming to this listener.
                return true
            }

        })

        // Same hold logic as ivBug1, for the second bug and its own check mark view.
        findViewById<AppCompatImageView>(R.id.ivBug2).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Runs after 1500 ms unless an ACTION_UP on any bug clears the shared
                        // handler first.
                        handler.postDelayed({
                            if (isFinishing || isDestroyed) return@postDelayed
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                vibrator.vibrate(500)
                            }
                            // Counted once, since ivBug2 is disabled on the next line and its
                            // listener then stops running.
                            count += 1
                            findViewById<AppCompatImageView>(R.id.ivBug2).isEnabled = false
                            findViewById<AppCompatImageView>(R.id.ivBug2Correct).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.ivBug2Correct).startAnimation(

                                AnimationUtils.loadAnimation(
                                    this@LevelTwentyEightActivity,
                                    R.anim.zoom_in
                                )
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.ivBug2Correct).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelTwentyEightActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            // On the third find the success dialog opens, whichever bug completed
                            // the set.
                            checkCompletion()
                        }, 1500)
                    }

                    MotionEvent.ACTION_UP -> {
                        handler.removeCallbacksAndMessages(null)
                    }
                }
                return true
            }

        })

        // Same hold logic again, for the third bug and its own check mark view.
        findViewById<AppCompatImageView>(R.id.ivBug3).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        handler.postDelayed({
                            if (isFinishing || isDestroyed) return@postDelayed
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                vibrator.vibrate(500)
                            }
                            // Any order of finds works; only the total matters to checkCompletion.
                            count += 1
                            findViewById<AppCompatImageView>(R.id.ivBug3).isEnabled = false
                            findViewById<AppCompatImageView>(R.id.ivBug3Correct).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.ivBug3Correct).startAnimation(

                                AnimationUtils.loadAnimation(
                                    this@LevelTwentyEightActivity,
                                    R.anim.zoom_in
                                )
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.ivBug3Correct).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelTwentyEightActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            checkCompletion()

                        }, 1500)
                    }

                    MotionEvent.ACTION_UP -> {
                        handler.removeCallbacksAndMessages(null)
                    }
                }
                return true
            }

        })

    }

    /**
     * Called after every successful hold and does nothing until all three bugs are found. The
     * success dialog is non-cancelable, so the player leaves only through one of its two buttons.
     */
    fun checkCompletion() {
        if (count == 3) {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
            dialog.setView(view)
            // Saves the unlock and the "recent" level first, then adds 1 to the interstitial
            // counter and decides whether an ad comes before navigating.
            view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 29", true)
                SharedPreferenceUtils.getInstance()!!
                    .saveString("recent", "29")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "interstitial ads",
                        SharedPreferenceUtils.getInstance()!!.getInt(
                            "interstitial ads",
                            0
                        ) + 1
                    )
                // An interstitial is loaded only when the counter reaches 3. For example, a stored
                // 2 becomes 3 here and starts a load, while a stored 1 becomes 2 and moves on at
                // once.
                if (SharedPreferenceUtils.getInstance()!!
                        .getInt(
                            "interstitial ads",
                            0
                        ) >= 3
                ) {
                    // A new InterstitialAd is built on each qualifying tap. Navigation then waits
                    // for its load failure or its close callback.
                    val interstitialAd = InterstitialAd(this)
                    interstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                    val adRequest = AdRequest.Builder().build()
                    interstitialAd.loadAd(adRequest)
                    interstitialAd.adListener = object : AdListener() {
                        // A failed load goes straight to the next level, so the player is not left
                        // without a dialog.
                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(
                                Intent(
                                    this@LevelTwentyEightActivity,
                                    LevelTwentyNineActivity::class.java
                                )
                            )
                            this@LevelTwentyEightActivity.finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // Re-reads the counter before showing the ad, then resets it to 0 so
                            // the next two advances go through without an interstitial.
                            if (SharedPreferenceUtils.getInstance()!!
                                    .getInt(
                                        "interstitial ads",
                                        0
                                    ) >= 3
                            ) {
                                interstitialAd.show()
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                            }
                        }

                        // Navigation happens only after the interstitial closes, so the ad covers
                        // this screen until then.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelTwentyEightActivity,
                                    LevelTwentyNineActivity::class.java
                                )
                            )
                            this@LevelTwentyEightActivity.finish()
                        }

                    }


                } else {
                    // Below the threshold the player moves on at once, and this activity finishes
                    // so it leaves the back stack.
                    startActivity(Intent(this, LevelTwentyNineActivity::class.java))
                    finish()
                }
                // Runs on both branches. On the ad branch the dialog closes while the load is
                // still pending.
                dialog.dismiss()
            }

            // Writes the same progress keys as the next-level button, then routes through a
            // rewarded ad. Both a show failure and a normal close lead to the next level.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 29", true)
                SharedPreferenceUtils.getInstance()!!
                    .saveString("recent", "29")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "interstitial ads",
                        SharedPreferenceUtils.getInstance()!!.getInt(
                            "interstitial ads",
                            0
                        ) + 1
                    )
                dialog.dismiss()
                // Asks for a fresh load when the current ad is not ready. The show call below runs
                // right away either way.
                if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                    RewardedAdsManager.loadRewarded(this)
                }
                // When rewardedAd is null, the safe call skips show, so neither callback runs and
                // the activity stays on this level.
                RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(
                            Intent(
                                this@LevelTwentyEightActivity,
                                LevelTwentyNineActivity::class.java
                            )
                        )
                        this@LevelTwentyEightActivity.finish()
                    }

                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(
                            Intent(
                                this@LevelTwentyEightActivity,
                                LevelTwentyNineActivity::class.java
                            )
                        )
                        this@LevelTwentyEightActivity.finish()
                    }

                    // A reward also grants one hint here, and a new ad is requested for later use.
                    override fun onUserEarnedReward(reward: RewardItem) {
                        SharedPreferenceUtils.getInstance()!!.saveInt(
                            "hints",
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                        )
                        findViewById<AppCompatButton>(R.id.btnHint).text =
                            SharedPreferenceUtils.getInstance()!!.getInt(
                                "hints", 3
                            ).toString()
                        RewardedAdsManager.loadRewarded(this@LevelTwentyEightActivity)
                    }
                })
            }
            // The dialog is made non-cancelable and shown only after both buttons are wired, so it
            // closes only through them.
            dialog.setCancelable(false)
            dialog.show()


        }
    }
}
