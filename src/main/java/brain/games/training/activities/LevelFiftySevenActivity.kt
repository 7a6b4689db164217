/*
 * Runs one puzzle level: the player types an answer, and a match takes them through a success
 * dialog to the next level's screen. Hints are a counter kept in shared preferences, defaulting to
 * 3 when unset. Hints go down when a hint is revealed or the level is skipped, and up when a
 * rewarded video is watched or the shop button in the out-of-hints dialog is pressed. A separate
 * "interstitial ads" counter goes up on each skip or success, and the success path shows a
 * full-screen ad once it reaches 3. Every path forward saves "level 58" as unlocked and "recent"
 * as "58" before starting the next activity and finishing this one.
 */
package brain.games.training.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.util.Log
import android.widget.PopupMenu

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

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

import kotlinx.android.synthetic.main.activity_level_fifty_seven.*
import kotlinx.android.synthetic.main.alert_hint.view.*
import kotlinx.android.synthetic.main.alert_skip.view.*
import kotlinx.android.synthetic.main.alert_success.view.btnNextLevel

import java.util.Locale

/**
 * Each click handler reads the hint count fresh from preferences rather than caching it, so every
 * dialog sees changes made by the others.
 */
class LevelFiftySevenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifty_seven)
        // A rewarded ad is requested as soon as the screen opens so it has a chance to be loaded
        // before any video button is pressed.
        RewardedAdsManager.loadRewarded(this@LevelFiftySevenActivity)
        ivCollection.setOnClickListener { startActivity(Intent(this, NavigateLevelActivity::class.java)) }
        ivShop.setOnClickListener {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_SHORT
            ).show()
        }
        ivMenu.setOnClickListener {
            val popup = PopupMenu(this, it)
            //inflating menu from xml resource
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            //showing popup
            popup.show()
        }
        // The skip dialog is non-cancelable, so the player leaves it only through cancel, shop,
        // video or skip, each of which dismisses it.
        ivSkip.setOnClickListener {
            val alertDialog =
                AlertDialog.Builder(this@LevelFiftySevenActivity).create()
            val alertDialogView = LayoutInflater.from(this)
                .inflate(R.layout.alert_skip, null)
            alertDialog.setView(alertDialogView)
            alertDialog.setCancelable(false)
            alertDialog.show()
            // Skipping costs 2 hints. With fewer than 2 (for example 1, since 1 - 2 = -1), the
            // video button replaces the shop button. Otherwise the skip button is made visible, so
            // the skip handler below is reached here only when at least 2 hints remain.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
                alertDialogView.btnVideo.visibility = View.VISIBLE
                alertDialogView.btnShop.visibility = View.GONE
            } else {
                alertDialogView.btnSkip.visibility = View.VISIBLE
            }
            alertDialogView.tvCancel.setOnClickListener { alertDialog.dismiss() }
            alertDialogView.btnShop.setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_SHORT
                ).show()
            }
            alertDialogView.btnVideo.setOnClickListener {
                alertDialog.dismiss()
                // The ad is shown only when one is both present and loaded. Otherwise the click
                // just closes the dialog.
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(
                        this@LevelFiftySevenActivity,
                        object :
                            RewardedAdCallback() {
                            // One watched video adds one hint, for example 1 becomes 2. The label
                            // is then refreshed from the stored value.
                            override fun onUserEarnedReward(reward: RewardItem) {
                                val currentHints = SharedPreferenceUtils.instance!!.getInt("hints", 3)
                                val newHints = currentHints + 1
                                SharedPreferenceUtils.instance!!.saveInt("hints", newHints)
                                btnHint.text =
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                // A rewarded ad can be shown only once, so another is requested
                                // right after the reward for the next use.
                                RewardedAdsManager.loadRewarded(this@LevelFiftySevenActivity)
                            }
                        })
                }
            }
            // Skipping counts toward the interstitial counter but never shows an interstitial
            // itself. Only the success dialog checks the counter.
            alertDialogView.btnSkip.setOnClickListener {
                alertDialog.dismiss()
                SharedPreferenceUtils.instance!!.saveBoolean("level 58", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "58")
                val currentHints = SharedPreferenceUtils.instance!!.getInt("hints", 3)
                // With the minimum of 2 hints that makes this button visible, the count drops to
                // 0, for example 2 - 2 = 0.
                val newHints = currentHints - 2
                SharedPreferenceUtils.instance!!.saveInt("hints", newHints)
                btnHint.text =
                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                val count =
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0)
                SharedPreferenceUtils.instance!!.saveInt("interstitial ads", count + 1)
                startActivity(Intent(this@LevelFiftySevenActivity, LevelFiftyEightActivity::class.java))
                finish()
            }
        }
        // Shows the stored hint count on start, which is 3 for a player who has never changed it.
        btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            // A hint is revealed only while at least one remains. At 0, the out-of-hints dialog
            // opens instead.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                val currentHints = SharedPreferenceUtils.instance!!.getInt("hints", 3)
                // The hint is paid for before the dialog appears, so closing it with OK cannot
                // skip the charge.
                val newHints = currentHints - 1
                SharedPreferenceUtils.instance!!.saveInt("hints", newHints)
                val alertDialog =
                    AlertDialog.Builder(this@LevelFiftySevenActivity).create()
                val alertDialogView = LayoutInflater.from(this)
                    .inflate(R.layout.alert_hint, null)
                alertDialog.setView(alertDialogView)
                alertDialogView.tvHint.text = getString(R.string.hint_level_fifty_seven)
                alertDialog.setCancelable(false)
                alertDialogView.tvOk.setOnClickListener {
                    alertDialog.dismiss()
                    // Closing the hint dialog starts the animation that also fills in the answer
                    // field.
                    animating()
                }
                btnHint.text =
                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                alertDialog.show()
            } else {
                // Out-of-hints dialog: the video earns one hint through the same rewarded flow as
                // the skip dialog.
                val alertDialog =
                    AlertDialog.Builder(this@LevelFiftySevenActivity).create()
                val alertDialogView = LayoutInflater.from(this)
                    .inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(alertDialogView)
                alertDialog.setCancelable(false)
                alertDialogView.btnVideo.setOnClickListener {
                    alertDialog.dismiss()
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(
                            this@LevelFiftySevenActivity,
                            object :
                                RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    val currentHints =
                                        SharedPreferenceUtils.instance!!.getInt("hints", 3)
                                    val newHints = currentHints + 1
                                    SharedPreferenceUtils.instance!!.saveInt("hints", newHints)
                                    btnHint.text =
                                        SharedPreferenceUtils.instance!!.getInt("hints", 3)
                                            .toString()
                                    RewardedAdsManager.loadRewarded(this@LevelFiftySevenActivity)
                                }
                            })
                    }
                }
                alertDialogView.tvCancel.setOnClickListener { alertDialog.dismiss() }
                // The shop button here grants one hint, for example 0 becomes 1, as well as
                // showing the coming-soon message.
                alertDialogView.btnShop.setOnClickListener {
                    alertDialog.dismiss()
                    val currentHints = SharedPreferenceUtils.instance!!.getInt("hints", 3)
                    val newHints = currentHints + 1
                    SharedPreferenceUtils.instance!!.saveInt("hints", newHints)
                    btnHint.text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3)
                            .toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
                alertDialog.show()
            }
        }
        // The vibrator is captured by the local vibrate function, which only the wrong-answer
        // branch uses.
        val v =
            getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        fun vibrate() {
            // API 26 and up take a VibrationEffect. Older versions use the plain duration
            // overload. Both vibrate for 500 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                v.vibrate(500)
            }
        }
        btnSelect.setOnClickListener {
            // The input is lowercased with the root locale, so "No Any" or "NO ANY" match the
            // expected text on any device language.
            val answer = etAnswer.text.toString().lowercase(Locale.ROOT)
            // Only this exact text passes. Leading or trailing spaces are not trimmed, so " no
            // any" fails.
            if (answer == "no any") {
                // The same image view serves both outcomes. On success its image is switched to
                // the correct mark before it is shown.
                ivWrong.setImageResource(R.drawable.ic_correct)
                ivWrong.visibility = View.VISIBLE
                successLevel()
            } else {
                // A wrong answer gives a three-step feedback: zoom in at once, zoom out at 500 ms,
                // then the gone animation at 750 ms. Each step is posted on the main looper.
                vibrate()
                ivWrong.visibility = View.VISIBLE
                val animationEnter =
                    AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                ivWrong.startAnimation(animationEnter)
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    val animationExit =
                        AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                    ivWrong.startAnimation(animationExit)
                }, 500L)
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    val animationGone =
                        AnimationUtils.loadAnimation(this, R.anim.gone)
                    ivWrong.startAnimation(animationGone)
                }, 750L)
            }
        }
    }

    /**
     * Reveals the hint label with a zoom-in, then one second later writes the accepted answer into
     * the input and plays the gone animation on the label. The player still has to press select to
     * submit it.
     */
    private fun animating() {
        tvHint.visibility = View.VISIBLE
        val animationEnter =
            AnimationUtils.loadAnimation(this, R.anim.zoom_in)
        tvHint.startAnimation(animationEnter)
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            // The text written here is the exact string the select handler accepts, so the hint
            // always leads to a correct submission.
            etAnswer.setText("no any")
            val animationGone =
                AnimationUtils.loadAnimation(this, R.anim.gone)
            tvHint.startAnimation(animationGone)
        }, 1000L)
    }

    /**
     * Builds the non-cancelable success dialog. Both of its buttons save level 58 as unlocked and
     * raise the interstitial counter before leaving the level.
     */
    private fun successLevel() {
        val alertDialog =
            AlertDialog.Builder(this@LevelFiftySevenActivity).create()
        val alertDialogView = LayoutInflater.from(this)
            .inflate(R.layout.alert_success, null)
        alertDialog.setView(alertDialogView)
        alertDialogView.btnNextLevel.setOnClickListener {
            SharedPreferenceUtils.instance!!.saveBoolean("level 58", true)
            SharedPreferenceUtils.instance!!.saveString("recent", "58")
            val count =
                SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0)
            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", count + 1)
            // The counter is re-read after saving. For example, a stored 2 becomes 3 here, which
            // triggers an interstitial load. Below 3, the player goes straight to the next level.
            if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                val interstitialAd = InterstitialAd(this)
                interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                val request = AdRequest.Builder().build()
                interstitialAd.loadAd(request)
                interstitialAd.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The counter is checked again when the ad arrives. It is reset to 0 only
                        // when an ad is actually shown, so a failed load leaves it at 3 or more
                        // and the next success tries again.
                        if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                            interstitialAd.show()
                            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", 0)
                        }
                    }

                    // If the ad does not load, the player is sent to the next level without an ad.
                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: " + adError.toString())
                        startActivity(Intent(this@LevelFiftySevenActivity, LevelFiftyEightActivity::class.java))
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    // Closing the shown interstitial is what moves the player on, so navigation
                    // waits until the ad is dismissed.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(Intent(this@LevelFiftySevenActivity, LevelFiftyEightActivity::class.java))
                        finish()
                    }
                }
            } else {
                startActivity(Intent(this@LevelFiftySevenActivity, LevelFiftyEightActivity::class.java))
                finish()
            }
            // The dialog is dismissed right away, while the interstitial may still be loading.
            // Navigation then happens later in the ad callbacks.
            alertDialog.dismiss()
        }
        // Watching a video from the success screen earns a hint in addition to finishing the
        // level. The level is already saved as unlocked before the ad plays.
        alertDialogView.btnVideo.setOnClickListener {
            SharedPreferenceUtils.instance!!.saveBoolean("level 58", true)
            SharedPreferenceUtils.instance!!.saveString("recent", "58")
            val count =
                SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0)
            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", count + 1)
            alertDialog.dismiss()
            // When no ad is ready, a load is started. The show call below runs on the same click
            // and acts only if rewardedAd is already non-null at that moment.
            if (RewardedAdsManager.rewardedAd == null || !RewardedAdsManager.rewardedAd!!.isLoaded) {
                RewardedAdsManager.loadRewarded(this@LevelFiftySevenActivity)
            }
            RewardedAdsManager.rewardedAd?.show(this@LevelFiftySevenActivity, object :
                RewardedAdCallback() {
                // If the ad cannot be shown, the player still moves on to the next level.
                override fun onRewardedAdFailedToShow(adError: AdError?) {
                    super.onRewardedAdFailedToShow(adError)
                    startActivity(Intent(this@LevelFiftySevenActivity, LevelFiftyEightActivity::class.java))
                    finish()
                }

                // The bonus hint is stored while the ad is still open. Moving to the next level
                // waits until the ad is closed.
                override fun onUserEarnedReward(reward: RewardItem) {
                    val currentHints = SharedPreferenceUtils.instance!!.getInt("hints", 3)
                    val newHints = currentHints + 1
                    SharedPreferenceUtils.instance!!.saveInt("hints", newHints)
                    btnHint.text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    RewardedAdsManager.loadRewarded(this@LevelFiftySevenActivity)
                }


                // Closing the rewarded ad, whether or not a reward was earned, moves the player to
                // the next level.
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    startActivity(Intent(this@LevelFiftySevenActivity, LevelFiftyEightActivity::class.java))
                    finish()
                }

            })
        }
        // Because the dialog cannot be canceled, it stays open until one of its two buttons moves
        // the player on.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
}
