/*
 * Runs one puzzle level with four tappable images. Three of them show a "wrong" mark animation and
 * vibrate for half a second; the fourth shows a "correct" mark and a success dialog. Progress and
 * currency are kept in SharedPreferenceUtils under "hints", "level 16", "recent" and "interstitial
 * ads", and every handler reads and writes these directly. After each change to "hints", the
 * handler rewrites the hint button's label. RewardedAdsManager is asked for a rewarded ad at
 * startup and again after each earned reward. Leaving through skip or success unlocks level 16,
 * stores "16" as recent, raises the interstitial counter, starts LevelSixteenActivity and finishes
 * this activity.
 */
package brain.games.training.activities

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

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

/**
 * Has no fields and no lifecycle code besides onCreate. All state lives in shared preferences or
 * is captured by the click-listener lambdas built in onCreate.
 */
class LevelFifteenActivity : AppCompatActivity() {
    /**
     * Every listener is attached here. The vibrator and the dialogs are local values captured by
     * those lambdas, so each tap works with the views of this activity instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifteen)
        // Requesting the ad this early gives it time to load before the skip or hint dialogs check
        // isLoaded. Those dialogs do nothing with the video button until the ad reports loaded.
        RewardedAdsManager.loadRewarded(this@LevelFifteenActivity)
        // Opens the level-navigation screen on top of this one without calling finish, so pressing
        // back returns to this level.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(
                Intent(
                    this@LevelFifteenActivity,
                    NavigateLevelActivity::class.java
                )
            )
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_LONG
            ).show()
        }
        // The popup is anchored to the tapped view and filled from popup_menu; no item-click
        // listener is set in this code.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener { startView: View? ->
            val popupMenu = PopupMenu(
                this@LevelFifteenActivity,
                startView
            )
            popupMenu.getMenuInflater()
                .inflate(R.menu.popup_menu, popupMenu.getMenu())
            popupMenu.show()
        }
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            // A new dialog and view are built on every tap, so the button states below are decided
            // fresh from the current hint count each time.
            val alertDialog = AlertDialog.Builder(this@LevelFifteenActivity).create()
            val view = LayoutInflater.from(this@LevelFifteenActivity)
                .inflate(R.layout.alert_skip, null)
            alertDialog.setView(view)
            // With cancelable false, neither back nor a tap outside closes the dialog; only the
            // handlers below dismiss it.
            alertDialog.setCancelable(false)
            alertDialog.show()
            // Skipping costs two hints, and 3 is the default when nothing is stored yet. With 1
            // hint, 1 - 2 = -1 < 0, so the video button appears and the shop button is hidden.
            // With 3 hints, 3 - 2 = 1, so the skip button is revealed instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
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
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }
            // Shows the rewarded ad only if it has already loaded. Otherwise the tap just closes
            // the dialog.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                if (RewardedAdsManager.getRewardedAd()?.isLoaded() == true) {
                    RewardedAdsManager.getRewardedAd()?.show(
                        this@LevelFifteenActivity, object : RewardedAdCallback() {
                            // Each earned reward adds one hint, refreshes the button label and
                            // requests a fresh ad, so the next video request has one to show.
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                        .toString()
                                RewardedAdsManager.loadRewarded(this@LevelFifteenActivity)
                            }
                        })
                }
            }
            // Skipping unlocks the next level, stores it as recent, subtracts two hints and raises
            // the interstitial counter. The counter is only compared with three in the success
            // dialog's next-level handler.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 16", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "16")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                startActivity(
                    Intent(
                        this@LevelFifteenActivity,
                        LevelSixteenActivity::class.java
                    )
                )
                // Finishing removes this level from the back stack, so back from level sixteen
                // does not return here.
                finish()
            }
        }

        // Shows the stored hint count on first display, or 3 on a first run.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        // With at least one hint, this spends it and shows the level's hint text. At zero, it
        // opens a dialog offering ways to get another.
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                // The hint is paid before the dialog appears. Going from 1 to 0 here means the
                // next tap takes the else branch.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )
                val alertDialog = AlertDialog.Builder(this@LevelFifteenActivity).create()
                val view = LayoutInflater.from(this@LevelFifteenActivity)
                    .inflate(R.layout.alert_hint, null)
                alertDialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint)
                    .setText(getString(R.string.hint_level_fifteen))
                // Only the OK button closes the hint dialog. The label is updated before show, so
                // it already reads the reduced count.
                alertDialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    alertDialog.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                alertDialog.show()
            } else {
                // Built only when the count is zero or below, so this dialog never needs to check
                // the count again.
                val alertDialog = AlertDialog.Builder(this@LevelFifteenActivity).create()
                val view = LayoutInflater.from(this@LevelFifteenActivity)
                    .inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(view)
                alertDialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertDialog.dismiss()
                    // Same rule as the skip dialog: the ad is shown only when already loaded, and
                    // the reward adds one hint and asks for the next ad.
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded() == true) {
                        RewardedAdsManager.getRewardedAd()?.show(
                            this@LevelFifteenActivity, object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                    )
                                    findViewById<AppCompatButton>(R.id.btnHint).text =
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                            .toString()
                                    RewardedAdsManager.loadRewarded(this@LevelFifteenActivity)
                                }
                            })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alertDialog.dismiss()
                }
                // Grants one hint straight away, refreshes the label, then shows the same "Coming
                // soon" notice as the shop icon.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertDialog.dismiss()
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
                alertDialog.show()
            }
        }
        // Fetched once and shared by the three wrong-answer handlers below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Wrong choice: the mark is made visible and zoomed in at once. Two delayed steps follow,
        // then the device vibrates for 500 ms.
        findViewById<AppCompatImageView>(R.id.ivSlideCat).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivSlideCatWrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivSlideCatWrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )

            // Both delays count from the tap, not from each other. The zoom_out starts at 500 ms
            // and the gone animation replaces it at 600 ms, because startAnimation on a view
            // replaces the animation running on it.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSlideCatWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
            // Visibility is set to VISIBLE only, above; how the mark looks after this step depends
            // on the gone animation resource. Repeated taps each post their own pair of callbacks.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSlideCatWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.gone
                    )
                )
            }, 600)

            // VibrationEffect exists only from API 26 (O). Older devices use the single-argument
            // vibrate call with the same 500 ms length.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        500,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                );
            } else {
                vibrator.vibrate(500)
            }
        }
        // Same wrong-answer sequence as the first image, acting on ivSlideCat2Wrong with the same
        // 500 and 600 ms timings and 500 ms vibration.
        findViewById<AppCompatImageView>(R.id.ivSlideCat2).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivSlideCat2Wrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivSlideCat2Wrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )

            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSlideCat2Wrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSlideCat2Wrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.gone
                    )
                )
            }, 600)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        500,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                );
            } else {
                vibrator.vibrate(500)
            }
        }
        // Same wrong-answer sequence again, for the third image and its ivSlideCat3Wrong mark.
        findViewById<AppCompatImageView>(R.id.ivSlideCat3).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivSlideCat3Wrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivSlideCat3Wrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )

            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSlideCat3Wrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSlideCat3Wrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.gone
                    )
                )
            }, 600)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        500,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                );
            } else {
                vibrator.vibrate(500)
            }
        }

        // Correct choice: unlike the wrong ones, there is no delayed fade and no vibration. The
        // success dialog is built and shown in the same tap.
        findViewById<AppCompatImageView>(R.id.ivSlideCat4).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivSlideCat4Correct).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivSlideCat4Correct).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            // A new success dialog is created on every tap of the correct image. The tap itself
            // changes no stored values; progress is saved only when one of the dialog's buttons is
            // pressed.
            val alertDialog = AlertDialog.Builder(this@LevelFifteenActivity).create()
            val view = LayoutInflater.from(this@LevelFifteenActivity)
                .inflate(R.layout.alert_success, null)
            alertDialog.setView(view)
            // Unlocks level 16 and raises the interstitial counter by one. For example, 2 becomes
            // 3, which takes the ad branch, while 0 becomes 1, which goes straight to the next
            // level.
            view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 16", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "16")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                // An interstitial is shown once the counter reaches three, then the counter resets
                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                    // In the ad branch, moving to the next level waits for the listener: a load
                    // failure or the ad closing starts LevelSixteenActivity.
                    val interstitialAd = InterstitialAd(this)
                    interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    interstitialAd.loadAd(AdRequest.Builder().build())
                    // The listener is assigned right after loadAd is requested; load results are
                    // reported through it.
                    interstitialAd.adListener = object : AdListener() {
                        // A failed load goes on to the next level without showing anything. The
                        // counter is not reset here, so the next success reaches the ad branch
                        // again.
                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: " + adError)
                            startActivity(
                                Intent(
                                    this@LevelFifteenActivity,
                                    LevelSixteenActivity::class.java
                                )
                            )
                            finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }

                        // Checks the counter again before showing, then resets it to 0 so the next
                        // interstitial needs three more level exits.
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                interstitialAd.show()
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                            }
                        }

                        // Navigation happens only after the player closes the ad, so the ad is
                        // shown over this level.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelFifteenActivity,
                                    LevelSixteenActivity::class.java
                                )
                            )
                            finish()
                        }
                    }
                } else {
                    startActivity(
                        Intent(
                            this@LevelFifteenActivity,
                            LevelSixteenActivity::class.java
                        )
                    )
                    finish()
                }
                // The dialog is closed on both branches. In the ad branch, this activity stays on
                // screen until a listener callback finishes it.
                alertDialog.dismiss()
            }
            // The video option saves the same progress as the next-level button, but it only
            // raises the interstitial counter and never compares it with three.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 16", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "16")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                // When no ad is loaded yet, a load is requested before show is tried. If
                // getRewardedAd returns null, the ?. call skips show and only the dialog is
                // dismissed.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded != true) {
                    RewardedAdsManager.loadRewarded(this)
                }
                RewardedAdsManager.getRewardedAd()?.show(
                    this,
                    object : RewardedAdCallback() {
                        // Earning the reward adds one hint and requests another ad. Navigation is
                        // left to the closed and failed-to-show callbacks.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                            )
                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelFifteenActivity)
                        }

                        // Moves on once the ad closes, whether or not the reward was earned.
                        override fun onRewardedAdClosed() {
                            super.onRewardedAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelFifteenActivity,
                                    LevelSixteenActivity::class.java
                                )
                            )
                            finish()
                        }

                        // A failure to show also moves on to level sixteen, so the player is not
                        // left on a finished level.
                        override fun onRewardedAdFailedToShow(adError: AdError?) {
                            super.onRewardedAdFailedToShow(adError)
                            startActivity(
                                Intent(
                                    this@LevelFifteenActivity,
                                    LevelSixteenActivity::class.java
                                )
                            )
                            finish()
                        }
                    })
                alertDialog.dismiss()
            }
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }
}
