/*
 * Runs level thirteen of the puzzle. The player taps one of three answer labels: tv13 is correct,
 * and tv7 and tv18 are wrong. Touches on ivDiamond go to a swipe listener that is also given tv13.
 * Progress, the hint count and an interstitial counter are stored in SharedPreferenceUtils under
 * "hints", "level 14", "recent" and "interstitial ads". Each handler re-reads them and rewrites
 * btnHint's label after every change. Hints are spent in the hint dialog, or two at a time on a
 * skip, and earned by watching RewardedAdsManager's rewarded ad; a correct answer or a skip starts
 * LevelFourteenActivity and finishes this screen.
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

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import brain.games.training.R
import brain.games.training.callbacks.OnSwipeTouchListener
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.RewardedAdsManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_level_thirteen.*
import kotlinx.android.synthetic.main.alert_hint.view.tvHint
import kotlinx.android.synthetic.main.alert_hint.view.tvOk
import kotlinx.android.synthetic.main.alert_skip.view.btnShop
import kotlinx.android.synthetic.main.alert_skip.view.btnSkip
import kotlinx.android.synthetic.main.alert_skip.view.btnVideo
import kotlinx.android.synthetic.main.alert_skip.view.tvCancel
import kotlinx.android.synthetic.main.alert_success.view.btnNextLevel

class LevelThirteenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_thirteen)

        // Starts loading the rewarded ad when the screen opens, so it may be ready by the time a
        // video button is pressed.
        RewardedAdsManager.loadRewarded(this)

        ivCollection.setOnClickListener { startActivity(Intent(this, NavigateLevelActivity::class.java)) }
        ivShop.setOnClickListener { Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show() }

        ivMenu.setOnClickListener {
            val popup = PopupMenu(this, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }

        // Opens the skip dialog, which can unlock the next level without answering, at a cost of
        // two hints.
        ivSkip.setOnClickListener {
            val alert = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alert.setView(view)
            // Not cancelable, so the dialog closes only through its own buttons.
            alert.setCancelable(false)
            alert.show()
            // A skip needs at least two hints. With one hint, 1 - 2 = -1 < 0, so the video button
            // appears and the shop button is hidden. With two or more, the skip button is shown.
            // An unset count reads as 3, the default used throughout this file.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                view.btnVideo.visibility = View.VISIBLE
                view.btnShop.visibility = View.GONE
            } else view.btnSkip.visibility = View.VISIBLE
            view.tvCancel.setOnClickListener { alert.dismiss() }
            view.btnShop.setOnClickListener {
                alert.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }
            view.btnVideo.setOnClickListener {
                alert.dismiss()
                // The ad is shown only if the manager has one and it has finished loading;
                // otherwise the tap just closes the dialog.
                RewardedAdsManager.getRewardedAd()?.let {
                    if (it.isLoaded) {
                        RewardedAdsManager.getRewardedAd()?.show(
                            this,
                            object : RewardedAdCallback() {
                                // The reward adds one hint to the stored count, e.g. 1 becomes 2,
                                // which is enough for the next skip. The label is refreshed from
                                // the stored value.
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                    )
                                    btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt(
                                        "hints",
                                        3
                                    ).toString()
                                    // A new ad is requested so one is ready for the next video
                                    // request. this@LevelThirteenActivity is needed because plain
                                    // this here is the callback object.
                                    RewardedAdsManager.loadRewarded(this@LevelThirteenActivity)
                                }
                            })
                    }
                }
            }
            view.btnSkip.setOnClickListener {
                alert.dismiss()
                // Writes the same unlock and "recent" values as a correct answer, then takes two
                // hints, e.g. 3 becomes 1.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 14", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "14")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                )
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                // The interstitial counter rises here but is not checked, so a skip brings the
                // next success dialog closer to showing an interstitial.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                startActivity(Intent(this, LevelFourteenActivity::class.java))
                // Finishing removes this level from the back stack, so Back from level 14 does not
                // return here.
                finish()
            }
        }

        //hint
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        // A hint is spent only while the stored count is above zero; at zero or below, the
        // get-new-key dialog opens instead.
        btnHint.setOnClickListener {
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                // The hint is deducted before the dialog appears, and the dialog cannot be
                // cancelled. A count of 1 becomes 0, so the next tap takes the else branch.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )
                val alert = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                alert.setView(view)
                view.tvHint.text = getString(R.string.hint_level_thirteen)
                alert.setCancelable(false)
                view.tvOk.setOnClickListener { alert.dismiss() }
                btnHint.text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                alert.show()
            } else {
                // Opens the get-new-key dialog, which offers a rewarded video in place of the
                // hint.
                val alert = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alert.setView(view)
                alert.setCancelable(false)
                view.btnVideo.setOnClickListener {
                    alert.dismiss()
                    RewardedAdsManager.getRewardedAd()?.let {
                        if (it.isLoaded) {
                            RewardedAdsManager.getRewardedAd()?.show(
                                this,
                                object : RewardedAdCallback() {
                                    // Same reward flow as in the skip dialog: add one hint,
                                    // refresh the label, request a fresh ad.
                                    override fun onUserEarnedReward(reward: RewardItem) {
                                        SharedPreferenceUtils.getInstance()!!.saveInt(
                                            "hints",
                                            SharedPreferenceUtils.getInstance()!!.getInt(
                                                "hints",
                                                3
                                            ) + 1
                                        )
                                        btnHint.text =
                                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                                .toString()
                                        RewardedAdsManager.loadRewarded(this@LevelThirteenActivity)
                                    }
                                })
                        }
                    }
                }
                view.tvCancel.setOnClickListener { alert.dismiss() }
                view.btnShop.setOnClickListener {
                    alert.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                    )
                    btnHint.text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                            .toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                alert.show()
            }
        }

        // swipe
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // The anonymous subclass overrides nothing, so only OnSwipeTouchListener's own handling of
        // ivDiamond and tv13 applies.
        ivDiamond.setOnTouchListener(object : OnSwipeTouchListener(
            this@LevelThirteenActivity,
            ivDiamond,
            tv13
        ) {})
        // Wrong-answer feedback: the cross zooms in, starts zoom_out at 500 ms, and starts the
        // gone animation at 600 ms, while the phone vibrates for 500 ms.
        tv7.setOnClickListener {
            iv7Wrong.visibility = View.VISIBLE
            iv7Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                iv7Wrong.startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                iv7Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            // VibrationEffect exists only from API 26 (O); older devices use the long-based
            // vibrate call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        500,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else vibrator.vibrate(500)
        }

        // Correct answer: plays the same animation timeline on the tick, then opens the success
        // dialog without waiting for the animation.
        tv13.setOnClickListener {
            iv13Correct.visibility = View.VISIBLE
            iv13Correct.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                iv13Correct.startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                iv13Correct.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            // Cancelable is left at its default here, so Back or an outside tap can close the
            // dialog without advancing. A later tap on tv13 builds a new one.
            val alert = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
            alert.setView(view)

            // Unlocks level 14, records it as the most recent level, and counts one more advance
            // toward an interstitial.
            view.btnNextLevel.setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 14", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "14")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                // An interstitial is attempted only once the counter reaches 3. For example, a
                // stored 2 becomes 3 and takes this branch, while a stored 0 becomes 1 and goes
                // straight to level 14.
                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                    var ad : InterstitialAd? = null
                    // A new InterstitialAd is created for each attempt. Navigation to level 14
                    // then waits for one of its listener callbacks.
                    ad = InterstitialAd(this)
                    ad?.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    val adRequest: AdRequest = AdRequest.Builder().build()
                    ad?.loadAd(adRequest)
                    ad?.adListener = (object : AdListener() {
                        // If loading fails, the player still moves on to level 14, so a missing ad
                        // cannot leave them on this screen.
                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(
                                Intent(
                                    this@LevelThirteenActivity,
                                    LevelFourteenActivity::class.java
                                )
                            )
                            finish()
                        }
                        override fun onAdOpened() {
                            super.onAdOpened()
                        }
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // After showing the ad, the counter is reset to 0, so the next two
                            // advances skip the interstitial.
                            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                ad?.show()
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                            }
                        }
                        // Level 14 starts only after the player closes the interstitial, so the ad
                        // shows over this screen rather than the next one.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelThirteenActivity,
                                    LevelFourteenActivity::class.java
                                )
                            )
                            finish()
                        }
                    })
                } else {
                    startActivity(Intent(this, LevelFourteenActivity::class.java))
                    finish()
                }
                // The dialog is dismissed in both branches. In the interstitial branch, this
                // screen stays visible until a listener callback starts level 14.
                alert.dismiss()
            }

            // The video option saves progress before the ad runs, so level 14 stays unlocked
            // whatever the ad does. It also increments the interstitial counter without checking
            // it.
            view.btnVideo.setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 14", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "14")
                alert.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                if (RewardedAdsManager.getRewardedAd() == null || RewardedAdsManager.getRewardedAd()!!.isLoaded.not()) {
                    RewardedAdsManager.loadRewarded(this)
                }
                RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                    // Watching to the end adds one hint, refreshes the label and requests a fresh
                    // rewarded ad for later use.
                    override fun onUserEarnedReward(reward: RewardItem) {
                        SharedPreferenceUtils.getInstance()!!.saveInt(
                            "hints",
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                        )
                        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                            .toString()
                        RewardedAdsManager.loadRewarded(this@LevelThirteenActivity)
                    }

                    // Closing the ad, whether or not the reward was earned, is what moves the
                    // player to level 14.
                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(
                            Intent(
                                this@LevelThirteenActivity,
                                LevelFourteenActivity::class.java
                            )
                        )
                        finish()
                    }

                    // If the ad cannot be shown, the player still advances to level 14, matching
                    // the closed case.
                    override fun onRewardedAdFailedToShow(adError: AdError) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(
                            Intent(
                                this@LevelThirteenActivity,
                                LevelFourteenActivity::class.java
                            )
                        )
                        finish()
                    }
                })
            }
            alert.show()
        }

        // Same wrong-answer feedback as tv7, here applied to iv18Wrong.
        tv18.setOnClickListener {
            iv18Wrong.visibility = View.VISIBLE
            iv18Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                iv18Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                iv18Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        500,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else vibrator.vibrate(500)
        }
    }
}
