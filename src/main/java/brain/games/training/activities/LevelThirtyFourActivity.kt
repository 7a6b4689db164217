/*
 * Runs one puzzle level in which the player wins by pressing two circle images close together in
 * time; the screen also offers hints, a skip and rewarded or interstitial ads. A press on either
 * circle sets that circle's flag and calls checkConnection. After 500 ms the check either opens
 * the success dialog or vibrates and animates a mark over each circle that was pressed. The hint
 * count, unlocked levels and an interstitial counter are kept in SharedPreferenceUtils under
 * string keys. The skip path and the success dialog store level 35 as unlocked and "35" as recent
 * before moving to LevelThirtyFiveActivity.
 */
package brain.games.training.activities

import android.app.Activity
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
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.PopupMenu
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.RewardedAdsManager
import brain.games.training.utils.RewardedAdsManager.Companion.rewardedAd

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

class LevelThirtyFourActivity : AppCompatActivity() {
    /**
     * Set to 1 by a press on the first circle and back to 0 by checkConnection's delayed check;
     * together with circuit2 it decides success. Every use of SharedPreferenceUtils.instance in
     * this class applies !!, so that instance must already be set when this activity runs.
     */
    private var circuit1 = 0
    private var circuit2 = 0
    private var circuit1Time = 0L
    private var circuit2Time = 0L
    /**
     * Set to true when a check is posted, so further presses only set flags instead of posting
     * more checks. ACTION_UP on either circle clears it, so a later press can post its own check
     * even while an earlier one is still pending.
     */
    private var isHold = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_thirty_four)
        // Starts loading the shared rewarded ad early. The video buttons in the skip and hint
        // dialogs do nothing while it is still null or not yet loaded.
        RewardedAdsManager.loadRewarded(this)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            // Opens the level list on top of this screen without finishing this activity.
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()

        }
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val alert = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alert.setView(view)
            alert.setCancelable(false)
            alert.show()
            // A skip costs two hints, and 3 is the count before any is saved. With 1 hint, 1 - 2 =
            // -1, so the video button replaces the shop button; with 2 or more hints the skip
            // button is made visible.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                alert.dismiss()

            }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alert.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alert.dismiss()

                // The dialog is dismissed first, and the ad is shown only if the shared one exists
                // and has finished loading; otherwise the tap just closes the dialog.
                if (rewardedAd != null) {
                    if (rewardedAd!!.isLoaded) {
                        val activityContext: Activity = this
                        rewardedAd?.show(activityContext, object : RewardedAdCallback() {
                            // Each earned reward adds one hint, refreshes the count on the hint
                            // button and asks RewardedAdsManager for the next ad, so a fresh one
                            // can be ready for a later request.
                            override fun onUserEarnedReward(@NonNull rewardItem: RewardItem) {
                                SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelThirtyFourActivity)
                            }
                        })
                    }
                }

            }
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alert.dismiss()

                // Unlocks level 35 and marks it recent exactly as a win does. It then charges two
                // hints (3 becomes 1) and adds one to the interstitial counter that onLevelSuccess
                // reads.
                SharedPreferenceUtils.instance!!.saveBoolean("level 35", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "35")
                SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2)
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.instance!!.saveInt("interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1)
                // The next level is started before this one finishes, so this screen is replaced
                // rather than left behind it.
                startActivity(Intent(this, LevelThirtyFiveActivity::class.java))
                finish()

            }
        }
        // Shows the saved hint count on the button. The key defaults to 3 wherever it is read, so
        // a player with nothing saved starts with three hints.
        findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // A hint is spent before its dialog opens: 3 becomes 2, and the button is relabelled
            // before the dialog shows. At 0 hints nothing is taken, and the get-key dialog appears
            // instead.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1)
                val alert = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                alert.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_thirty_four)
                alert.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    alert.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                alert.show()

            } else {
                val alert = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alert.setView(view)
                alert.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alert.dismiss()

                    // Same guard as in the skip dialog: without a loaded shared ad, the tap only
                    // dismisses this dialog.
                    if (rewardedAd != null) {
                        if (rewardedAd!!.isLoaded) {
                            val activityContext: Activity = this
                            rewardedAd?.show(activityContext, object : RewardedAdCallback() {
                                override fun onUserEarnedReward(@NonNull rewardItem: RewardItem) {
                                    SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                                    findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelThirtyFourActivity)
                                }
                            })
                        }
                    }

                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alert.dismiss()
                }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alert.dismiss()
                    SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                    findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                alert.show()
            }
        }

        // Returning true claims the whole gesture, so this view also receives the ACTION_UP that
        // clears isHold.
        findViewById<AppCompatImageView>(R.id.ivCircle).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // The flag stays at 1 after the finger lifts; only a check that runs clears
                        // it, so an earlier press still counts toward a later check.
                        circuit1 = 1
                        checkConnection()
                    }
                    // Lifting the finger lets the next press post a fresh check.
                    MotionEvent.ACTION_UP -> {
                        isHold = false
                    }
                }
                return true
            }
        })
        findViewById<AppCompatImageView>(R.id.ivCircle2).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        circuit2 = 1
                        checkConnection()
                    }
                    MotionEvent.ACTION_UP -> {
                        isHold = false
                    }
                }
                return true
            }
        })
    }

    // After a short delay, succeeds only if both circles have been touched; otherwise vibrates and resets.
    private fun checkConnection() {
        // Only a press made while isHold is false posts a check. A press on the other circle
        // before any finger lifts just sets its flag for the pending check to read.
        if (!isHold) {
            isHold = true
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    // Does nothing if the activity started finishing or was destroyed during the
                    // 500 ms wait, so no dialog or vibration is started for a screen that is going
                    // away.
                    if (isFinishing || isDestroyed) return
                    // Both flags are read only now, 500 ms after the first touch, so the two
                    // circles must be pressed within that window; a touch on the second circle
                    // after the check has run starts a new check of its own. Success clears both
                    // flags, so a check still pending cannot open a second success dialog.
                    if (circuit1 == 1 && circuit2 == 1) {
                        circuit1 = 0
                        circuit2 = 0
                        onLevelSuccess()
                    } else {
                        // A failed check vibrates for 500 ms. It uses VibrationEffect from API 26
                        // and the older vibrate(long) call below that.
                        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            vibrator.vibrate(500)
                        }
                        // Each circle that was pressed gets its mark animated: zoom in now, zoom
                        // out at 500 ms and the gone animation at 750 ms. Resetting the flag means
                        // the next attempt starts with no presses counted.
                        if (circuit1 == 1) {
                            circuit1 = 0
                            findViewById<AppCompatImageView>(R.id.ivCorrect).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.ivCorrect).startAnimation(AnimationUtils.loadAnimation(this@LevelThirtyFourActivity, R.anim.zoom_in))
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.ivCorrect).startAnimation(AnimationUtils.loadAnimation(this@LevelThirtyFourActivity, R.anim.zoom_out))
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.ivCorrect).startAnimation(AnimationUtils.loadAnimation(this@LevelThirtyFourActivity, R.anim.gone))
                            }, 750)

                        }
                        // Same sequence for the second circle. When only one circle was pressed,
                        // only that circle's mark plays.
                        if (circuit2 == 1) {
                            circuit2 = 0
                            findViewById<AppCompatImageView>(R.id.ivCorrect2).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.ivCorrect2).startAnimation(AnimationUtils.loadAnimation(this@LevelThirtyFourActivity, R.anim.zoom_in))
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.ivCorrect2).startAnimation(AnimationUtils.loadAnimation(this@LevelThirtyFourActivity, R.anim.zoom_out))
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.ivCorrect2).startAnimation(AnimationUtils.loadAnimation(this@LevelThirtyFourActivity, R.anim.gone))
                            }, 750)
                        }
                    }
                }
            }, 500)
        }
    }

    /**
     * Opens a non-cancellable dialog with two buttons. Both save the win and lead to level 35: one
     * goes directly or after an interstitial, the other after a rewarded ad.
     */
    private fun onLevelSuccess() {
        val alert = AlertDialog.Builder(this).create()
        val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
        alert.setView(view)

        view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
            // Progress is saved before any ad is requested, so the unlock is stored whichever way
            // the ad ends.
            SharedPreferenceUtils.instance!!.saveBoolean("level 35", true)
            SharedPreferenceUtils.instance!!.saveString("recent", "35")
            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1)

            // Every third move forward shows an interstitial. A counter of 2 becomes 3 here and
            // takes this branch; it goes back to 0 once the ad is shown. Skips and the video
            // button add to the same counter.
            if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                var mInterstitialAd: InterstitialAd? = InterstitialAd(this)
                mInterstitialAd?.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd?.loadAd(adRequest)

                mInterstitialAd?.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // Re-reads the counter when the ad arrives and resets it only on the path
                        // where the ad is actually shown.
                        if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                            mInterstitialAd?.show()
                            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", 0)
                        }
                    }

                    // A failed load still moves on to level 35, since the success dialog has
                    // already been dismissed by then.
                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: "+adError)
                        startActivity(Intent(this@LevelThirtyFourActivity, LevelThirtyFiveActivity::class.java))
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    // Navigation waits for the ad to close, so level 35 opens after the
                    // interstitial rather than behind it.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(Intent(this@LevelThirtyFourActivity, LevelThirtyFiveActivity::class.java))
                        finish()
                    }
                })
            } else {
                startActivity(Intent(this, LevelThirtyFiveActivity::class.java))
                finish()
            }
            // Dismissed after either branch. On the interstitial path this activity stays open
            // until one of the listener callbacks moves on.
            alert.dismiss()
        }

        view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            SharedPreferenceUtils.instance!!.saveBoolean("level 35", true)
            SharedPreferenceUtils.instance!!.saveString("recent", "35")
            // This button also adds to the interstitial counter, although it shows a rewarded ad
            // instead.
            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1)
            alert.dismiss()

            // Only an ad that exists but is not loaded triggers a reload here. The show call below
            // runs straight away on the shared object either way.
            if (rewardedAd != null) {
                if (!rewardedAd!!.isLoaded) {
                    RewardedAdsManager.loadRewarded(this@LevelThirtyFourActivity)
                }
            }
            val activityContext: Activity = this
            rewardedAd?.show(activityContext, object : RewardedAdCallback() {
                override fun onUserEarnedReward(@NonNull rewardItem: RewardItem) {
                    // The reward adds a hint as in the other dialogs. The label update matters
                    // only until this activity finishes on close.
                    SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                    findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    RewardedAdsManager.loadRewarded(this@LevelThirtyFourActivity)
                }

                // Closing the ad and failing to show it both lead to level 35 and finish this
                // screen.
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    startActivity(Intent(this@LevelThirtyFourActivity, LevelThirtyFiveActivity::class.java))
                    finish()
                }

                override fun onRewardedAdFailedToShow(adError: AdError?) {
                    super.onRewardedAdFailedToShow(adError)
                    startActivity(Intent(this@LevelThirtyFourActivity, LevelThirtyFiveActivity::class.java))
                    finish()
                }
            })
        }
        alert.setCancelable(false)
        alert.show()
    }
}
