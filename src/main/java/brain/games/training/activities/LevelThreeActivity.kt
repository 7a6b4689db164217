/*
 * Runs level three of the puzzle: the watermelon only counts as the answer after the balloon has
 * been tapped away, while the guava and an early watermelon tap show a wrong mark and vibrate.
 * Progress and currency live in the shared-preferences object returned by getInstance(), under the
 * keys "hints", "level 4", "recent" and "interstitial ads", which the dialogs read and rewrite
 * directly. Solving or skipping marks level 4 as unlocked, records "4" as the recent level, raises
 * the interstitial counter and leads on to LevelFourActivity, finishing this one. Rewarded videos
 * from RewardedAdsManager add one hint each, and an interstitial is shown once the counter reaches
 * three.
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
import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils.Companion.getInstance
import brain.games.training.utils.RewardedAdsManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_level_three.*

class LevelThreeActivity : AppCompatActivity() {

    // Kept as a field so the AdListener callbacks, which fire after the asynchronous load, can
    // show this same interstitial; it stays null until the counter threshold is first reached in
    // the success dialog.
    var mInterstitialAd : InterstitialAd ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_level_three)
        // Starts loading a rewarded video at once so one may be ready by the time the skip, hint
        // or success dialog offers its video button.
        RewardedAdsManager.loadRewarded(this)
        ivCollection.setOnClickListener {
            // The collection screen is opened without finishing this activity, so pressing back
            // returns to level three.
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }
        ivMenu.setOnClickListener { v: View? ->
            val popup = PopupMenu(this, v)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }
        ivSkip.setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val inflater = LayoutInflater.from(this)
            val view_skip: View = inflater.inflate(R.layout.alert_skip, null)

            dialog.setView(view_skip)
            dialog.setCancelable(false)
            dialog.show()
            // Chooses buttons by the balance left after paying two: with 3 hints, 3 - 2 = 1 so
            // btnSkip is shown; with 1 hint, 1 - 2 = -1 so the video button replaces the shop
            // button. Buttons not touched here keep the visibility set in alert_skip.
            if (getInstance()!!.getInt("hints", 3) - 2 < 0) {
                view_skip.findViewById<View>(R.id.btnVideo).visibility = View.VISIBLE
                view_skip.findViewById<View>(R.id.btnShop).visibility = View.GONE
            } else view_skip.findViewById<View>(R.id.btnSkip).visibility = View.VISIBLE
            view_skip.findViewById<View>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            view_skip.findViewById<View>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            view_skip.findViewById<View>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                val rewardedAd = RewardedAdsManager.getRewardedAd()
                // The video only plays when the manager holds a loaded ad; otherwise the tap just
                // closes the dialog. Earning the reward adds one hint, refreshes the count on
                // btnHint and requests the next rewarded ad.
                if (rewardedAd != null && rewardedAd.isLoaded) {
                    RewardedAdsManager.getRewardedAd()?.show(this@LevelThreeActivity, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            getInstance()!!.saveInt("hints", getInstance()!!.getInt("hints", 3) + 1)
                            btnHint.text = getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelThreeActivity)
                        }
                    })
                }
            }
            view_skip.findViewById<View>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                // Unlocks level 4 before leaving so the stored progress already points at it when
                // LevelFourActivity starts.
                getInstance()!!.saveBoolean("level 4", true)
                // save the most recent level number in Shared Preferences
                getInstance()!!.saveString("recent", "4")

                //reduce 2 hints for skipping the level
                getInstance()!!.saveInt("hints", getInstance()!!.getInt("hints", 3) - 2)
                btnHint.text = getInstance()!!.getInt("hints", 3).toString()
                // Skipping raises the interstitial counter but shows no ad on this path; it only
                // adds to the count that the success dialog compares with three.
                getInstance()!!.saveInt("interstitial ads", getInstance()!!.getInt("interstitial ads", 0) + 1)

                startActivity(Intent(this, LevelFourActivity::class.java))
                // finish() drops level three from the back stack, so back from level four does not
                // return here.
                finish()

            }
        }
        // Shows the stored hint count, which defaults to 3 when the key has never been written.
        btnHint.text = getInstance()!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            // A hint is paid for before its text appears: with 1 hint left the tap drops the
            // balance to 0 and shows the hint, and the next tap falls through to the get-new-key
            // dialog.
            if (getInstance()!!.getInt("hints", 3) > 0) {
                getInstance()!!.saveInt("hints", getInstance()!!.getInt("hints", 3) - 1)
                val dialog = AlertDialog.Builder(this).create()
                val inflater = LayoutInflater.from(this)
                val view_hint: View = inflater.inflate(R.layout.alert_hint, null)
                dialog.setView(view_hint)
                // set hint accordingly
                view_hint.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_three)
                dialog.setCancelable(false)
                view_hint.findViewById<View>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                btnHint.text = getInstance()!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // get new key view
                val dialog = AlertDialog.Builder(this).create()
                val inflater = LayoutInflater.from(this)
                val view_get_key: View = inflater.inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view_get_key)
                dialog.setCancelable(false)
                // Same reward path as in the skip dialog: one hint per completed video, then a new
                // rewarded ad is requested.
                view_get_key.findViewById<View>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    val rewardedAd = RewardedAdsManager.getRewardedAd()
                    if (rewardedAd != null && rewardedAd.isLoaded) {
                        RewardedAdsManager.getRewardedAd()?.show(this@LevelThreeActivity, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                getInstance()!!.saveInt("hints", getInstance()!!.getInt("hints", 3) + 1)
                                btnHint.text = getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelThreeActivity)
                            }
                        })
                    }
                }
                view_get_key.findViewById<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                view_get_key.findViewById<View>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    // Tapping shop adds one hint immediately and refreshes the counter, alongside
                    // the "Coming soon" message.
                    getInstance()!!.saveInt("hints", getInstance()!!.getInt("hints", 3) + 1)
                    btnHint.text = getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                dialog.show()
            }
        }
        // Fetched once here and shared by both wrong-answer handlers below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // the watermelon only counts once the balloon has been sent away
        var isBalloonThere = true
        // Tapping the balloon plays the upward animation and arms the watermelon; nothing sets the
        // flag back to true while this activity lives.
        ivBalloon.setOnClickListener {
            isBalloonThere = false
            ivBalloon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.upwards))
        }
        ivWatermelon.setOnClickListener {
            if (isBalloonThere == false) {
                // Correct answer: a tick zooms in over the watermelon and the success dialog
                // opens.
                ivWatermelonCorrect.visibility = View.VISIBLE
                ivWatermelonCorrect.setImageResource(R.drawable.ic_correct)
                ivWatermelonCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

                val dialog = AlertDialog.Builder(this).create()
                val inflater = LayoutInflater.from(this)
                val view_success: View = inflater.inflate(R.layout.alert_success, null)
                dialog.setView(view_success)
                view_success.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                    getInstance()!!.saveBoolean("level 4", true)
                    // save the most recent level number in Shared Preferences
                    getInstance()!!.saveString("recent", "4")
                    // The counter is raised before it is checked, so the pass that moves it from 2
                    // to 3 loads an interstitial, while the passes that bring it to 1 or 2 go
                    // straight to level four.
                    getInstance()!!.saveInt("interstitial ads", getInstance()!!.getInt("interstitial ads", 0) + 1)
                    if (getInstance()!!.getInt("interstitial ads", 0) >= 3){
                        mInterstitialAd = InterstitialAd(this)
                        mInterstitialAd!!.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
                        val adRequest = AdRequest.Builder().build()

                        mInterstitialAd?.loadAd(adRequest)
                        mInterstitialAd?.adListener = object : AdListener() {
                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                // Rechecks the counter once the asynchronous load finishes, then
                                // shows the ad and resets the count to 0 so the next three passes
                                // are counted from scratch.
                                if (getInstance()!!.getInt("interstitial ads", 0) >= 3){
                                    mInterstitialAd?.show()
                                    getInstance()!!.saveInt("interstitial ads", 0)

                                }
                            }

                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                super.onAdFailedToLoad(adError)
                                Log.d("TAG", "onAdFailedToLoad: $adError")

                                // A failed load does not hold the player back: level four starts
                                // anyway and the counter keeps its value of three or more, so the
                                // next pass tries to load again.
                                startActivity(Intent(this@LevelThreeActivity, LevelFourActivity::class.java))
                                finish()
                                dialog.dismiss()
                            }


                            override fun onAdClosed() {
                                super.onAdClosed()
                                // Level four starts only after the interstitial is dismissed;
                                // dialog.dismiss() still runs after finish() because finish() only
                                // schedules the teardown.
                                startActivity(Intent(this@LevelThreeActivity, LevelFourActivity::class.java))
                                finish()
                                dialog.dismiss()
                            }

                            override fun onAdOpened() {
                                super.onAdOpened()

                            }
                        }
                    }
                    else {
                        // Below the threshold the player moves on at once with no ad.
                        startActivity(Intent(this, LevelFourActivity::class.java))
                        finish()
                        dialog.dismiss()
                    }


                }
                view_success.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    // Unlocks level 4 and raises the interstitial counter before the video plays,
                    // so the progress is kept whether or not the reward is earned.
                    getInstance()!!.saveBoolean("level 4", true)
                    // save the most recent level number in Shared Preferences
                    getInstance()!!.saveString("recent", "4")

                    dialog.dismiss()
                    getInstance()!!.saveInt("interstitial ads", getInstance()!!.getInt("interstitial ads", 0) + 1)
                    val rewardedAd = RewardedAdsManager.getRewardedAd()
                    if (rewardedAd == null || !rewardedAd.isLoaded) {
                        RewardedAdsManager.loadRewarded(this)
                    }
                    // Closing the video or failing to show it both lead on to level four; earning
                    // the reward only adds one hint on top.
                    RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            getInstance()!!.saveInt("hints", getInstance()!!.getInt("hints", 3) + 1)
                            btnHint.text = getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelThreeActivity)

                        }

                        override fun onRewardedAdFailedToShow(adError: AdError?) {
                            super.onRewardedAdFailedToShow(adError)
                            startActivity(Intent(this@LevelThreeActivity, LevelFourActivity::class.java))
                            finish()
                        }

                        override fun onRewardedAdClosed() {
                            super.onRewardedAdClosed()
                            startActivity(Intent(this@LevelThreeActivity, LevelFourActivity::class.java))
                            finish()

                        }


                    })

                }

                // The dialog cannot be cancelled, so the player leaves only through one of its two
                // buttons.
                dialog.setCancelable(false)
                dialog.show()

            } else {
                // Wrong order: tapping the watermelon while the balloon is still there shows a
                // cross on the same image view instead of a tick.
                ivWatermelonCorrect.setImageResource(R.drawable.ic_close)
                ivWatermelonCorrect.visibility = View.VISIBLE
                ivWatermelonCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
                // Timed against the zoom-in: at 500 ms the mark zooms out and at 600 ms the gone
                // animation runs; the view's visibility stays VISIBLE, so only the animations
                // change how it looks.
                Handler(Looper.getMainLooper()).postDelayed({
                    ivWatermelonCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
                }, 500)
                Handler(Looper.getMainLooper()).postDelayed({
                    ivWatermelonCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
                }, 600)
                // VibrationEffect exists from API 26 (O); older devices use the long-based
                // vibrate, and both buzz for 500 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(500)
                }
            }
        }
        findViewById<View>(R.id.ivGuava).setOnClickListener {
            // The guava is wrong whatever the balloon's state, and it gets the same cross timing
            // and vibration as an early watermelon tap.
            ivGuavaWrong.visibility = View.VISIBLE
            ivGuavaWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                ivGuavaWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                ivGuavaWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }


    }
}
