/*
 * Runs one puzzle level, where tapping the correct view wins and two other views signal a wrong
 * answer. Hint and skip state lives in the SharedPreferenceUtils singleton under the keys "hints",
 * "level 52", "recent" and "interstitial ads", and "hints" is read with a default of 3.
 * RewardedAdsManager holds the shared rewarded ad, which this screen shows to grant a hint and
 * then reloads. Each way forward (skip, next level, or watch video) first marks level 52 unlocked
 * and bumps the interstitial counter, then starts LevelFiftyTwoActivity and finishes this one.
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
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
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

import android.util.Log

/**
 * Everything is wired in onCreate; the class keeps no fields, and dialogs and ads are created per
 * tap.
 */
class LevelFiftyOneActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifty_one)

        // Starts loading a rewarded ad at once, so one may be ready when a video button later
        // checks isLoaded.
        RewardedAdsManager.loadRewarded(this)

        // The collection icon opens level navigation without finishing this screen, so back
        // returns here.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener { startActivity(Intent(this, NavigateLevelActivity::class.java)) }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener { Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show() }
        // The popup menu is inflated and shown, but no item click listener is attached here.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }
        // Skip dialog, built fresh on each tap and not cancelable, so the user must press one of
        // its buttons.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val alertSkip = AlertDialog.Builder(this).create()
            val viewSkip = LayoutInflater.from(this).inflate(R.layout.alert_skip, null, false)
            alertSkip.setView(viewSkip)
            alertSkip.setCancelable(false)
            alertSkip.show()

            // Skipping costs two hints. With hints = 1 the value is 1 - 2 = -1 < 0, so the video
            // button is shown and the shop button is hidden. With hints = 2 it is 0, so the skip
            // button is shown. Only the else branch sets btnSkip to visible.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                viewSkip.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                viewSkip.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                viewSkip.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            viewSkip.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                alertSkip.dismiss()
            }
            viewSkip.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alertSkip.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }

            viewSkip.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertSkip.dismiss()
                // When no loaded rewarded ad exists, the tap only closes the dialog.
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            // The reward adds one hint, so a user with 1 hint reaches 2 and can
                            // then afford a skip. The button label is refreshed and a new rewarded
                            // ad is requested for the next use.
                            SharedPreferenceUtils.getInstance()!!
                                .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelFiftyOneActivity)
                        }

                    })
                }
            }
            viewSkip.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertSkip.dismiss()
                // Unlocks level 52, records it as the most recent level, and deducts two hints.
                // For example, 5 hints drop to 3.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 52", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "52")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                // The hint label is refreshed from storage rather than from a local value, so it
                // matches what was saved.
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                // This counter of level advances is shared with successLevel, which shows an
                // interstitial once it reaches 3. A skip only increments it and never shows an ad
                // itself.
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "interstitial ads",
                        SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                    )
                startActivity(Intent(this, LevelFiftyTwoActivity::class.java))
                // Finishing removes this level from the back stack, so back from level 52 does not
                // return here.
                finish()
            }
        }

        // The hint button doubles as a counter, and its text is the stored hint count.
        findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // The hint is paid for before the dialog appears. With 1 hint the count drops to 0 and
            // the hint shows, and the next tap falls through to the get-new-key dialog.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!
                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
                val alertHints = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null, false)
                alertHints.setView(view)
                // The hint text is this level's string resource, and it is shown in a
                // non-cancelable dialog closed by tvOk.
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_fifty_one)
                alertHints.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    alertHints.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                alertHints.show()
            } else {
                // Reached when the stored count is 0 or less. The dialog offers a rewarded video,
                // the shop, or cancel.
                val alertGetNewKey = AlertDialog.Builder(this).create()
                val viewGetNewKey =
                    LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null, false)
                alertGetNewKey.setView(viewGetNewKey)
                alertGetNewKey.setCancelable(false)
                viewGetNewKey.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertGetNewKey.dismiss()
                    // Same reward flow as in the skip dialog: one hint per watched ad, then a
                    // reload. Without a loaded ad the tap only dismisses.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!
                                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelFiftyOneActivity)
                            }

                        })
                    }
                }
                viewGetNewKey.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alertGetNewKey.dismiss()
                }
                // The shop button adds one hint to the stored count and refreshes the label, then
                // shows the "Coming soon" snackbar.
                viewGetNewKey.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertGetNewKey.dismiss()
                    SharedPreferenceUtils.getInstance()!!
                        .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                alertGetNewKey.show()
            }
        }

        // One Vibrator instance is captured and shared by both wrong-answer listeners.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // First wrong answer. It vibrates for 500 ms, using VibrationEffect on API 26 and above
        // and the deprecated millisecond overload below that.
        findViewById<View>(R.id.view10).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(500)
            }
            // The cross is made visible and zooms in. Both delays below are counted from the tap,
            // since both runnables are posted together: zoom-out at 500 ms, then the "gone"
            // animation at 750 ms, 250 ms later.
            findViewById<AppCompatImageView>(R.id.ivWrong1).visibility = View.VISIBLE
            val animZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            findViewById<AppCompatImageView>(R.id.ivWrong1).startAnimation(animZoomIn)
            Handler(Looper.getMainLooper()).postDelayed({
                val animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                findViewById<AppCompatImageView>(R.id.ivWrong1).startAnimation(animZoomOut)
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                val animGone = AnimationUtils.loadAnimation(this, R.anim.gone)
                findViewById<AppCompatImageView>(R.id.ivWrong1).startAnimation(animGone)
            }, 750)
        }
        // Second wrong answer, with the same vibration and animation timing as view10 but applied
        // to ivWrong2.
        findViewById<View>(R.id.view11).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(500)
            }
            findViewById<AppCompatImageView>(R.id.ivWrong2).visibility = View.VISIBLE
            val animZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            findViewById<AppCompatImageView>(R.id.ivWrong2).startAnimation(animZoomIn)
            Handler(Looper.getMainLooper()).postDelayed({
                val animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                findViewById<AppCompatImageView>(R.id.ivWrong2).startAnimation(animZoomOut)
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                val animGone = AnimationUtils.loadAnimation(this, R.anim.gone)
                findViewById<AppCompatImageView>(R.id.ivWrong2).startAnimation(animGone)
            }, 750)
        }

        // btnStand is the correct answer, and tapping it completes the level.
        findViewById<AppCompatButton>(R.id.btnStand).setOnClickListener {
            successLevel()
        }
    }

    /**
     * Shows a non-cancelable success dialog with two ways to reach level 52: next level, which may
     * show an interstitial, or a rewarded video.
     */
    private fun successLevel() {
        val alertSuccess = AlertDialog.Builder(this).create()
        val viewSuccess = LayoutInflater.from(this).inflate(R.layout.alert_success, null, false)
        alertSuccess.setView(viewSuccess)
        viewSuccess.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
            // Progress is saved before any ad logic, so level 52 stays unlocked even if the ad
            // path never navigates.
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 52", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "52")
            SharedPreferenceUtils.getInstance()!!
                .saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
            // The counter was just incremented, so a stored 2 becomes 3 and triggers an
            // interstitial. Below 3, the else branch moves on at once.
            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                var mInterstitialAd: InterstitialAd?
                mInterstitialAd = InterstitialAd(this)
                mInterstitialAd?.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID")
                val adRequestInter = AdRequest.Builder().build()
                mInterstitialAd?.loadAd(adRequestInter)
                mInterstitialAd?.setAdListener(object : AdListener() {
                    // A failed load skips the ad and moves straight on to the next level.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: " + adError)
                        startActivity(
                            Intent(
                                this@LevelFiftyOneActivity,
                                LevelFiftyTwoActivity::class.java
                            )
                        )
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()

                        // The counter is checked again and, after show, reset to 0, so the next
                        // interstitial needs three more advances.
                        if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                            mInterstitialAd?.show()
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                        }
                    }

                    // Closing the interstitial is what moves the user to level 52 on the ad path.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(
                            Intent(
                                this@LevelFiftyOneActivity,
                                LevelFiftyTwoActivity::class.java
                            )
                        )
                        finish()
                    }
                })
            } else {
                startActivity(Intent(this, LevelFiftyTwoActivity::class.java))
                finish()
            }
            // The dialog is dismissed right after the load starts or navigation begins, without
            // waiting for the ad callbacks.
            alertSuccess.dismiss()
        }
        viewSuccess.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            // The video path records the same progress and counter increment as next level, but it
            // never checks the interstitial threshold.
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 52", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "52")
            SharedPreferenceUtils.getInstance()!!
                .saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
            alertSuccess.dismiss()
            // Requests a rewarded ad when none is ready. The show call below uses whatever
            // RewardedAdsManager.rewardedAd holds at that moment, and the ?. skips it when that is
            // null.
            if (RewardedAdsManager.rewardedAd == null || !RewardedAdsManager.rewardedAd!!.isLoaded) {
                RewardedAdsManager.loadRewarded(this)
            }
            RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                // Watching fully grants one hint and reloads an ad for later rewarded use.
                override fun onUserEarnedReward(reward: RewardItem) {
                    SharedPreferenceUtils.getInstance()!!
                        .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    RewardedAdsManager.loadRewarded(this@LevelFiftyOneActivity)
                }

                // Closing the rewarded ad, whether or not the reward was earned, advances to level
                // 52.
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    startActivity(Intent(this@LevelFiftyOneActivity, LevelFiftyTwoActivity::class.java))
                    finish()
                }

                // If the ad cannot be shown, the user still advances, so this path does not block
                // on ad errors.
                override fun onRewardedAdFailedToShow(adError: AdError?) {
                    super.onRewardedAdFailedToShow(adError)
                    startActivity(Intent(this@LevelFiftyOneActivity, LevelFiftyTwoActivity::class.java))
                    finish()
                }
            })

        }
        // Not cancelable, so the user must choose one of the two buttons, both of which lead to
        // level 52.
        alertSuccess.setCancelable(false)
        alertSuccess.show()
    }
}
