/*
 * Runs a level whose puzzle is solved by tapping both the Head and the Tail buttons within one
 * short window. It also offers hints and a skip, paid for with a hint count kept in
 * SharedPreferenceUtils. Each button tap vibrates, sets its own flag and calls checkTwoButton. The
 * first tap starts a 2.5-second animation, and when it ends the flags decide between a success
 * dialog and a failure flash. Winning or skipping unlocks level 31, records it as recent and bumps
 * an "interstitial ads" counter, which triggers an interstitial at three. Rewarded ads from
 * RewardedAdsManager add hints, and every success exit ends by starting LevelThirtyOneActivity and
 * finishing this one.
 */
package brain.games.training.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.RewardedAdsManager
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

/**
 * Deprecated APIs used here, such as the Vibrator.vibrate(long) fallback, would otherwise raise
 * warnings, so they are silenced for the whole class.
 */
@Suppress("DEPRECATION")
class LevelThirtyActivity : AppCompatActivity() {

    /**
     * Set to 1 by a Head tap, while btnTwo is set to 1 by a Tail tap. Both are read together when
     * the animation ends and are reset to 0 only after a failed round.
     */
    private var btnOne = 0
    private var btnTwo = 0
    private lateinit var vibrator: Vibrator
    /**
     * Stays true from the tap that starts a round until the 2500 ms callback in checkTwoButton, so
     * taps during the animation do not start a second round.
     */
    private var isAnimation = false
    private var xDown = 0f
    private var yDown = 0f

    /**
     * Wires every button on the screen. The hint label is refreshed from preferences whenever the
     * hint count changes, so the stored value and the label stay in step.
     */
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_thirty)

        // Starts loading a rewarded ad up front, because the video buttons below only show an ad
        // that has already loaded.
        RewardedAdsManager.loadRewarded(this)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_LONG
            ).show()
        }

        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val menu = PopupMenu(this, it)
            menu.menuInflater.inflate(R.menu.popup_menu, menu.menu)
            menu.show()
        }

        // The skip dialog shows either a paid skip costing two hints or, when the player has too
        // few, a video option.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()

            // With the default 3 hints, 3 - 2 = 1 is not negative, so the skip button appears.
            // With 1 hint, 1 - 2 = -1, so the video button appears and the shop button is hidden.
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

                // When no loaded ad is available, the tap only closes the dialog and grants
                // nothing.
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(
                        this@LevelThirtyActivity,
                        object : RewardedAdCallback() {
                            // Adds one hint, refreshes the label and reloads, because each loaded
                            // rewarded ad is shown once and the next video tap needs a fresh one.
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!
                                    .saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                    )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                        .toString()
                                RewardedAdsManager.loadRewarded(this@LevelThirtyActivity)
                            }
                        })
                }
            }

            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()

                // Unlocks level 31 and records it as the most recent level before opening it. The
                // flag and the counters are therefore already saved before the new screen reads
                // them.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 31", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "31")
                // Charges two hints. This button is only made visible when at least two remain, so
                // the count does not go below zero through this path.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                )
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                // A skip also counts toward the interstitial counter, but no interstitial is shown
                // here. The counter is compared with three only in the next-level handler below.
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "interstitial ads",
                        SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                    )
                // Starts level 31 and finishes this one. The next screen reads the updated hint
                // count in onCreate.
                startActivity(Intent(this, LevelThirtyOneActivity::class.java))
                finish()

            }

        }


        // Shows the stored hint count on the button. A first run with nothing saved shows the
        // default of 3.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        // Spends one hint when any remain and shows this level's hint text. At zero, the
        // get-new-key dialog opens instead.
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                // The decrement is saved before the dialog opens, so the hint is spent even if the
                // player closes the dialog at once.
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                    )
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text =
                    getString(R.string.hint_level_thirty)
                dialog.setCancelable(false)

                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }

                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // Out of hints: this dialog offers a video for one more hint, a cancel button and
                // a shop button.
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)

                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()

                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(
                            this@LevelThirtyActivity,
                            object : RewardedAdCallback() {
                                // Same reward path as in the skip dialog: one more hint, a
                                // refreshed label and a new ad loaded for the next request.
                                override fun onUserEarnedReward(rewardItem: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!
                                        .saveInt(
                                            "hints",
                                            SharedPreferenceUtils.getInstance()!!
                                                .getInt("hints", 3) + 1
                                        )
                                    findViewById<AppCompatButton>(R.id.btnHint).text =
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                            .toString()
                                    RewardedAdsManager.loadRewarded(this@LevelThirtyActivity)
                                }
                            })
                    }

                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }

                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                            .toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()

                }

                dialog.show()
            }
        }

        // Must be assigned before the Head and Tail listeners can fire, because they use the
        // lateinit vibrator.
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A Head tap vibrates, hides the coin, sets its flag and starts or joins a round. The text
        // set afterwards stays hidden until checkTwoButton reveals it when the animation ends.
        findViewById<AppCompatButton>(R.id.btnHead).setOnClickListener {
            // VibrationEffect exists from API 26. Older devices fall back to the duration-only
            // overload with the same 500 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }

            findViewById<AppCompatImageView>(R.id.ivCoin).visibility = View.INVISIBLE
            btnOne = 1
            checkTwoButton()

            findViewById<AppCompatTextView>(R.id.tvDetails).text = "Tail"
        }

        // Mirror of the Head listener: it sets btnTwo instead of btnOne and writes the opposite
        // label.
        findViewById<AppCompatButton>(R.id.btnTail).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }

            findViewById<AppCompatImageView>(R.id.ivCoin).visibility = View.INVISIBLE
            btnTwo = 1
            checkTwoButton()

            findViewById<AppCompatTextView>(R.id.tvDetails).text = "Head"
        }

    }

    /**
     * Only the first tap of a round gets past the isAnimation check. A second tap still sets its
     * flag first, so it counts if it lands before the buttons are disabled. For example, Head at 0
     * ms and Tail at 150 ms set both flags and give success at 2500 ms. Tail at 300 ms hits a
     * disabled button, so the round fails.
     */
    private fun checkTwoButton() {
        if (!isAnimation) {
            findViewById<AppCompatTextView>(R.id.tvDetails).visibility = View.GONE
            // The 200 ms delay before disabling both buttons is the window in which the second tap
            // can still register.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatButton>(R.id.btnTail).isEnabled = false
                findViewById<AppCompatButton>(R.id.btnHead).isEnabled = false
            }, 200)
            isAnimation = true
            findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.VISIBLE
            // After 2500 ms the animation ends: the buttons, the detail text and the coin come
            // back, and the flags are judged.
            Handler(Looper.getMainLooper()).postDelayed({
                // The activity may already be finishing, for example after a skip, and then the
                // result is not shown.
                if (isFinishing || isDestroyed) return@postDelayed
                findViewById<AppCompatTextView>(R.id.tvDetails).visibility = View.VISIBLE
                findViewById<AppCompatButton>(R.id.btnTail).isEnabled = true
                findViewById<AppCompatButton>(R.id.btnHead).isEnabled = true
                isAnimation = false
                findViewById<LottieAnimationView>(R.id.animation_view).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.ivCoin).visibility = View.VISIBLE

                // Success needs both flags in the same round. Both marker images switch to the
                // correct icon before the dialog opens.
                if (btnOne == 1 && btnTwo == 1) {
                    findViewById<AppCompatImageView>(R.id.iv1).setImageResource(R.drawable.ic_correct)
                    findViewById<AppCompatImageView>(R.id.iv2).setImageResource(R.drawable.ic_correct)

                    val dialog = AlertDialog.Builder(this).create()
                    val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
                    dialog.setView(view)

                    // Unlocks level 31, records it as recent and counts one more completion toward
                    // an interstitial. For example, a counter at 2 becomes 3 and an interstitial
                    // is loaded, while at 0 it becomes 1 and the next level opens at once.
                    view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                        SharedPreferenceUtils.getInstance()!!.saveBoolean("level 31", true)
                        SharedPreferenceUtils.getInstance()!!.saveString("recent", "31")
                        SharedPreferenceUtils.getInstance()!!
                            .saveInt(
                                "interstitial ads",
                                SharedPreferenceUtils.getInstance()!!
                                    .getInt("interstitial ads", 0) + 1
                            )
                        // An interstitial is shown once the counter reaches three
                        if (SharedPreferenceUtils.getInstance()!!
                                .getInt("interstitial ads", 0) >= 3
                        ) {
                            val interstitialAd =
                                InterstitialAd(this@LevelThirtyActivity)
                            interstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
                            val adRequest =
                                AdRequest.Builder().build()
                            interstitialAd.loadAd(adRequest)
                            interstitialAd.adListener = object : AdListener() {
                                // If the interstitial cannot load, the player still moves on to
                                // level 31 instead of staying on this screen.
                                override fun onAdFailedToLoad(adError: LoadAdError?) {
                                    super.onAdFailedToLoad(adError)
                                    Log.d("TAG", "onAdFailedToLoad: $adError")
                                    startActivity(
                                        Intent(
                                            this@LevelThirtyActivity,
                                            LevelThirtyOneActivity::class.java
                                        )
                                    )
                                    finish()
                                }

                                override fun onAdOpened() {
                                    super.onAdOpened()
                                }

                                // When the counter is still at least three, the ad is shown and
                                // the counter is reset to 0, so three more completions are needed
                                // before the next interstitial.
                                override fun onAdLoaded() {
                                    super.onAdLoaded()
                                    if (SharedPreferenceUtils.getInstance()!!
                                            .getInt("interstitial ads", 0) >= 3
                                    ) {
                                        interstitialAd.show()
                                        SharedPreferenceUtils.getInstance()!!
                                            .saveInt("interstitial ads", 0)
                                    }

                                }

                                // Navigation waits until the interstitial is closed, so the next
                                // level opens behind no ad.
                                override fun onAdClosed() {
                                    super.onAdClosed()
                                    startActivity(
                                        Intent(
                                            this@LevelThirtyActivity,
                                            LevelThirtyOneActivity::class.java
                                        )
                                    )
                                    finish()
                                }
                            }
                        } else {
                            // Below three completions, no ad is involved and level 31 opens
                            // directly.
                            startActivity(Intent(this, LevelThirtyOneActivity::class.java))
                            finish()
                        }
                        // The dialog is dismissed only after navigation has been started or an ad
                        // load is under way.
                        dialog.dismiss()
                    }

                    // The video button saves the same unlock, recent level and counter as the
                    // next-level button. Navigation to level 31 happens only in the ad's closed or
                    // failed-to-show callbacks.
                    view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                        SharedPreferenceUtils.getInstance()!!.saveBoolean("level 31", true)
                        SharedPreferenceUtils.getInstance()!!.saveString("recent", "31")
                        SharedPreferenceUtils.getInstance()!!
                            .saveInt(
                                "interstitial ads",
                                SharedPreferenceUtils.getInstance()!!
                                    .getInt("interstitial ads", 0) + 1
                            )
                        dialog.dismiss()
                        if (RewardedAdsManager.rewardedAd != null && !RewardedAdsManager.rewardedAd!!.isLoaded) {
                            RewardedAdsManager.loadRewarded(this)
                        }

                        if (RewardedAdsManager.rewardedAd != null) {
                            RewardedAdsManager.rewardedAd?.show(
                                this@LevelThirtyActivity,
                                object : RewardedAdCallback() {
                                    // Watching to the end adds one hint and reloads an ad for
                                    // later use before the player moves on.
                                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                                        SharedPreferenceUtils.getInstance()!!
                                            .saveInt(
                                                "hints",
                                                SharedPreferenceUtils.getInstance()!!
                                                    .getInt("hints", 3) + 1
                                            )
                                        findViewById<AppCompatButton>(R.id.btnHint).text =
                                            SharedPreferenceUtils.getInstance()!!
                                                .getInt("hints", 3).toString()
                                        RewardedAdsManager.loadRewarded(this@LevelThirtyActivity)
                                    }

                                    // Closing the rewarded ad, whether or not a reward was earned,
                                    // advances to level 31.
                                    override fun onRewardedAdClosed() {
                                        super.onRewardedAdClosed()
                                        startActivity(
                                            Intent(
                                                this@LevelThirtyActivity,
                                                LevelThirtyOneActivity::class.java
                                            )
                                        )
                                        finish()
                                    }

                                    // If the ad cannot be shown, the player still advances to
                                    // level 31.
                                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                                        super.onRewardedAdFailedToShow(adError)
                                        startActivity(
                                            Intent(
                                                this@LevelThirtyActivity,
                                                LevelThirtyOneActivity::class.java
                                            )
                                        )
                                        finish()

                                    }
                                })
                        }
                    }
                    // The dialog cannot be dismissed with back or an outside tap, so it can only
                    // be left through its buttons.
                    dialog.setCancelable(false)
                    dialog.show()
                } else {
                    // Failure branch: a 500 ms vibration marks the wrong result.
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

                    // Only Head tapped sets btnOne alone, so iv2 is shown for 500 ms. Only Tail
                    // tapped shows iv1 instead. The image flashed is the one for the button that
                    // was not tapped.
                    if (btnOne == 1) {
                        findViewById<AppCompatImageView>(R.id.iv2).visibility = View.VISIBLE
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.iv2).visibility = View.GONE
                        }, 500)
                    } else if (btnTwo == 1) {
                        findViewById<AppCompatImageView>(R.id.iv1).visibility = View.VISIBLE
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.iv1).visibility = View.GONE
                        }, 500)
                    }
                    // Both flags are cleared so that the next round starts from no taps.
                    btnOne = 0
                    btnTwo = 0
                }
            }, 2500)
        }
    }
}
