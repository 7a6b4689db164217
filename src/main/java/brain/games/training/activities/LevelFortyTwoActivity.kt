/*
 * Runs one puzzle screen. After Start plays a hat animation, the player types an answer, and only
 * the exact text "21" counts as solved; a correct answer opens a success dialog that leads to
 * LevelFortyThreeActivity. All lasting state goes through the SharedPreferenceUtils singleton
 * under the keys "hints", "interstitial ads", "level 43" and "recent". Every path that changes
 * hints rewrites the btnHint label from the stored value, so the label and storage stay in step.
 * Rewarded video comes from RewardedAdsManager, which is asked to load in onCreate and again after
 * each earned reward. Finishing the level, either by answering or by spending hints to skip,
 * writes the progress keys before starting the next activity and finishing this one.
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
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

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

/**
 * Holds no fields: every view is looked up by id at the moment a handler runs, so each handler
 * reads the current view state.
 */
class LevelFortyTwoActivity : AppCompatActivity() {
    /**
     * Only wires click handlers; nothing changes until the user taps.
     * SharedPreferenceUtils.instance must already be set before this runs, because every access
     * uses !!, which throws NullPointerException on null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_forty_two)
        // Starts loading a rewarded ad up front so the video buttons further down may find one
        // ready. The buttons in the skip and key dialogs show nothing if it has not finished
        // loading.
        RewardedAdsManager.loadRewarded(this)
        // Opens the level navigation screen on top of this one. This activity is not finished, so
        // Back returns here.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    NavigateLevelActivity::class.java
                )
            )
        }

        // The shop icon only shows a short message and changes no stored value.
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_SHORT)
                .show()
        }

        // The popup menu is inflated and shown, but no item click listener is attached here.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        // Skipping costs two hints. The dialog is shown first and its buttons are configured
        // afterwards. It cannot be dismissed by Back or by an outside touch, so one of its own
        // controls must close it.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()
            // Example: with 1 hint stored, 1 - 2 = -1 < 0, so the video button is shown and the
            // shop button hidden. With 2 hints, 2 - 2 = 0, so the skip button is shown instead.
            // Only these visibilities change; every other button keeps the state set by the
            // alert_skip layout.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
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
                    Snackbar.LENGTH_SHORT
                ).show()
            }

            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                // The ad is shown only when one exists and has finished loading; otherwise the tap
                // just closes the dialog.
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        // Each earned reward adds exactly one hint by reading and rewriting the
                        // stored count. It then requests a fresh ad, because the one just shown is
                        // not shown again.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.instance!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                            )
                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelFortyTwoActivity)
                        }
                    })
                }
            }

            // Spending hints to skip records the same progress as solving and raises the
            // interstitial counter. No interstitial is shown on this path, so the raised count
            // carries over to a later completion.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.instance!!.saveBoolean("level 43", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "43")
                // Example: 3 stored hints become 1, and the label below is refreshed to show 1.
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
                )
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )
                // The next level is started before finish() so that this screen leaves the back
                // stack.
                startActivity(Intent(this, LevelFortyThreeActivity::class.java))
                finish()
            }
        }

        // Shows the stored hint count, which falls back to 3 on first run when nothing has been
        // saved yet.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

        // A hint costs one from the stored count. At 0 or below, a different dialog offers ways to
        // get more instead of revealing the hint.
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                // The decrement is saved before the dialog appears, so the hint is paid for as
                // soon as its text is shown. Example: 3 becomes 2, and the button label then reads
                // 2.
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text =
                    getString(R.string.hint_level_forty_two)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // Reached when the stored count is 0 or negative.
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    // Same guard as in the skip dialog: with no loaded ad, the tap only closes the
                    // dialog and no hint is added.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(this,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.instance!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                    )
                                    findViewById<AppCompatButton>(R.id.btnHint).text =
                                        SharedPreferenceUtils.instance!!.getInt("hints", 3)
                                            .toString()
                                    RewardedAdsManager.loadRewarded(this@LevelFortyTwoActivity)
                                }
                            })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                // Closes the dialog, adds one stored hint, refreshes the label and shows the
                // Coming soon message.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3)
                            .toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
                dialog.show()
            }
        }

        // Fetched once here and captured by the wrong-answer handler below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Start plays the hat animation and swaps itself for the input field and OK button. A
        // wrong answer later reverses this swap.
        findViewById<AppCompatButton>(R.id.btnStart).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivHat).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.hat_animation
                )
            )
            findViewById<AppCompatButton>(R.id.btnOk).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(R.id.etInput).visibility = View.VISIBLE
            findViewById<AppCompatButton>(R.id.btnStart).visibility = View.GONE
        }

        findViewById<AppCompatButton>(R.id.btnOk).setOnClickListener {
            // The typed text must equal "21" exactly; leading or trailing spaces, or any other
            // form of the number, count as wrong.
            if (findViewById<AppCompatEditText>(R.id.etInput).text.toString() == "21") {
                findViewById<AppCompatImageView>(R.id.ivHat).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.hat_up_animation)
                )
                // The success UI waits 1000 ms so the hat-up animation plays first.
                Handler(Looper.getMainLooper()).postDelayed({
                    // The activity may have been closed or destroyed during the delay, and
                    // building a dialog on it then would fail, so the callback returns early.
                    if (isFinishing || isDestroyed) return@postDelayed
                    // One image view serves as both the wrong and the correct marker; here its
                    // image is switched to the correct icon.
                    findViewById<AppCompatImageView>(R.id.ivWrong).setImageResource(R.drawable.ic_correct)
                    findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                    val dialog = AlertDialog.Builder(this).create()
                    val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
                    dialog.setView(view)

                    // Records progress, raises the interstitial counter, and then navigates either
                    // at once or after an interstitial has run.
                    view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                        SharedPreferenceUtils.instance!!.saveBoolean("level 43", true)
                        SharedPreferenceUtils.instance!!.saveString("recent", "43")
                        SharedPreferenceUtils.instance!!.saveInt(
                            "interstitial ads",
                            SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                        )
                        // An interstitial is shown once three levels have been passed since the last one
                        if (SharedPreferenceUtils.instance!!.getInt(
                                "interstitial ads",
                                0
                            ) >= 3
                        ) {
                            // A new InterstitialAd is created for each qualifying tap. In this
                            // branch, navigation happens only inside its listener.
                            var interstitialAd: InterstitialAd? = InterstitialAd(this)
                            interstitialAd?.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
                            val adRequest = AdRequest.Builder().build()
                            interstitialAd?.loadAd(adRequest)
                            // The navigation outcomes for this branch all live in these callbacks:
                            // a failed load moves on at once, a successful load shows the ad, and
                            // closing the ad moves on.
                            interstitialAd?.adListener = object : AdListener() {
                                // Without this move, a failed load would leave the player on this
                                // screen after the dialog has been dismissed.
                                override fun onAdFailedToLoad(adError: LoadAdError?) {
                                    super.onAdFailedToLoad(adError)
                                    Log.d("TAG", "onAdFailedToLoad: $adError")
                                    startActivity(
                                        Intent(
                                            this@LevelFortyTwoActivity,
                                            LevelFortyThreeActivity::class.java
                                        )
                                    )
                                    finish()
                                }

                                override fun onAdOpened() {
                                    super.onAdOpened()

                                }

                                // The counter is checked again before showing, then reset to 0 so
                                // the next interstitial needs three more completions. Example: the
                                // counter goes from 2 to 3 on this tap, the ad loads and shows,
                                // and the counter returns to 0.
                                override fun onAdLoaded() {
                                    super.onAdLoaded()
                                    if (SharedPreferenceUtils.instance!!.getInt(
                                            "interstitial ads",
                                            0
                                        ) >= 3
                                    ) {
                                        interstitialAd?.show()
                                        SharedPreferenceUtils.instance!!.saveInt(
                                            "interstitial ads",
                                            0
                                        )
                                    }

                                }

                                // Navigation waits until the user closes the ad, so the next level
                                // never starts behind it.
                                override fun onAdClosed() {
                                    super.onAdClosed()
                                    startActivity(
                                        Intent(
                                            this@LevelFortyTwoActivity,
                                            LevelFortyThreeActivity::class.java
                                        )
                                    )
                                    finish()
                                }
                            }
                        } else {
                            // Below the threshold, for example a counter of 1 after the increment,
                            // the next level starts at once.
                            startActivity(Intent(this, LevelFortyThreeActivity::class.java))
                            finish()
                        }

                        // Dismissed in both branches. In the ad branch this runs before any ad
                        // callback, so the level screen stays visible, without the dialog, while
                        // the ad loads.
                        dialog.dismiss()
                    }

                    // The same progress is recorded before the ad is tried, so the level counts as
                    // passed whatever the ad does.
                    view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                        SharedPreferenceUtils.instance!!.saveBoolean("level 43", true)
                        SharedPreferenceUtils.instance!!.saveString("recent", "43")
                        SharedPreferenceUtils.instance!!.saveInt(
                            "interstitial ads",
                            SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                        )
                        dialog.dismiss()
                        // A load is requested when no ad is ready, but show is then called on
                        // whatever rewardedAd holds at that moment. When it is null, ?.show does
                        // nothing and none of the callbacks below run.
                        if (RewardedAdsManager.rewardedAd == null || !RewardedAdsManager.rewardedAd!!.isLoaded) {
                            RewardedAdsManager.loadRewarded(this)
                        }
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                            // One hint is added per earned reward, and a new ad is requested for
                            // later use.
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelFortyTwoActivity)
                            }

                            // Leaving the level waits until the ad is closed, whether or not a
                            // reward was earned.
                            override fun onRewardedAdClosed() {
                                super.onRewardedAdClosed()
                                startActivity(
                                    Intent(
                                        this@LevelFortyTwoActivity,
                                        LevelFortyThreeActivity::class.java
                                    )
                                )
                                finish()
                            }

                            // If the ad cannot be shown, the player still moves on to the next
                            // level.
                            override fun onRewardedAdFailedToShow(adError: AdError?) {
                                super.onRewardedAdFailedToShow(adError)
                                startActivity(
                                    Intent(
                                        this@LevelFortyTwoActivity,
                                        LevelFortyThreeActivity::class.java
                                    )
                                )
                                finish()
                            }
                        })
                    }
                    // Set to non-cancelable, so the player must leave through Next Level or the
                    // video button.
                    dialog.setCancelable(false)
                    dialog.show()
                }, 1000)
            } else {
                // A wrong answer plays the same hat-up animation as a correct one before the error
                // feedback begins.
                findViewById<AppCompatImageView>(R.id.ivHat).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.hat_up_animation
                    )
                )
                // Error feedback starts 800 ms after the tap. The nested delays are counted from
                // that point, so the zoom-out runs about 1300 ms, the gone animation about 1550 ms
                // and the reset about 1650 ms after the tap.
                Handler(Looper.getMainLooper()).postDelayed({
                    // API 26 and later use VibrationEffect; older releases use the plain duration
                    // overload. Both vibrate for 500 ms.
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
                    // The marker keeps whatever image it last had; only the correct-answer path
                    // switches it to the correct icon.
                    findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.zoom_in
                        )
                    )

                    Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_out
                            )
                        )
                    }, 500)

                    // Only animations run on the marker in this handler; its visibility is never
                    // set back to GONE here.
                    Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.gone
                            )
                        )
                    }, 750)

                    // Restores the layout from before Start so the player can try again. etInput
                    // is hidden, but its text is not cleared.
                    Handler(Looper.getMainLooper()).postDelayed({
                        findViewById<AppCompatButton>(R.id.btnStart).visibility = View.VISIBLE
                        findViewById<AppCompatButton>(R.id.btnOk).visibility = View.GONE
                        findViewById<AppCompatEditText>(R.id.etInput).visibility = View.GONE
                    }, 850)
                }, 800)

            }
        }
    }
}
