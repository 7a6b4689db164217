/*
 * Runs a level solved by shaking the device: accelerometer readings reach onSensorChanged, and
 * after four strong shakes a bottle cap animates off and a success dialog leads to level 33.
 * onCreate wires the toolbar icons, the hint and skip dialogs and a bottle tap that only plays
 * feedback, and looks up the vibrator and accelerometer. onResume and onPause register and
 * unregister the listener around the visible lifetime. Hints, unlocks, the recent level and an
 * interstitial counter live in SharedPreferenceUtils, reached through instance!!. Rewarded videos
 * come from RewardedAdsManager, loaded in onCreate and again after each reward.
 */
package brain.games.training.activities

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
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

import kotlinx.android.synthetic.main.activity_level_thirty_two.*

import kotlin.math.abs

/**
 * Acts as its own SensorEventListener, so the same instance is registered in onResume and removed
 * in onPause. All detection state below lives in fields that persist across those calls within one
 * activity instance.
 */
class LevelThirtyTwoActivity : AppCompatActivity(), SensorEventListener {
    /**
     * Absolute change on each axis between the previous reading and the current one, not a change
     * from rest; refreshed on every event after the first.
     */
    private var xDiff = 0f
    private var yDiff = 0f
    private var zDiff = 0f
    /**
     * Change in m/s² that an axis must exceed between two consecutive readings. A still device
     * reads about 9.8 on the axis facing down, so only a sharp jolt clears 10.
     */
    private var shakeThreshold = 10f
    private lateinit var vibrator: Vibrator
    /**
     * Set once the fourth shake has started the success sequence. After that, readings still
     * update lastX..lastZ but are never counted again, so the success dialog is posted only once.
     */
    private var isDone = false
    /**
     * False until the first reading arrives, so the first event only seeds lastX..lastZ instead of
     * being compared with their 0 initial values, which would look like a large jump.
     */
    private var isNotFirst = false
    /**
     * Previous reading per axis, overwritten at the end of every onSensorChanged call.
     */
    private var lastX = 0F
    private var lastY = 0F
    private var lastZ = 0F
    /**
     * Latest reading per axis, copied from event.values at the start of onSensorChanged.
     */
    private var currentX = 0F
    private var currentY = 0F
    private var currentZ = 0F
    /**
     * Number of readings that passed the two-axis test; reaching exactly 4 triggers success. It is
     * never reset, so it keeps its value across pause and resume.
     */
    private var shakeCount = 0
    /**
     * Guards onResume and onPause: accelerometer is lateinit and is only assigned when the device
     * has one, so touching it otherwise would throw UninitializedPropertyAccessException.
     */
    private var isAccelerometerAvailable = false
    private lateinit var sensorManager: SensorManager
    private lateinit var accelerometer: Sensor

    /**
     * Builds every listener up front; nothing here starts the puzzle itself, which only begins
     * receiving readings once onResume registers the sensor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_thirty_two)
        // Starts a rewarded ad load early so the video buttons in the hint, skip and success
        // dialogs can find it loaded later.
        RewardedAdsManager.loadRewarded(this)
        // Collection icon opens the level navigation screen on top of this one without finishing
        // it.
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
        // The popup is inflated from R.menu.popup_menu with no item click listener, so choosing an
        // item only closes it.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }
        // Skip dialog: which button is shown depends on the hint balance read at the moment the
        // icon is tapped.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val layoutView =
                LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(layoutView)
            // Not cancelable, so back or an outside tap cannot dismiss it; tvCancel or one of the
            // buttons must be used.
            dialog.setCancelable(false)
            dialog.show()
            // Skipping costs two hints; without enough, offer a rewarded video instead
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
                // Example: with 1 hint, 1 - 2 = -1, so the video button replaces the shop button;
                // with 3 hints, 3 - 2 = 1 and the skip button appears. A missing key reads as 3.
                layoutView.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                layoutView.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                layoutView.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            layoutView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            layoutView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }
            // If no rewarded ad is loaded yet, the dialog just closes and nothing else happens, so
            // the player can open the skip dialog again later.
            layoutView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    val adCallback = object : RewardedAdCallback() {
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            // User earned reward.
                            SharedPreferenceUtils.instance!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                            )
                            // Refresh the label from storage so it matches the saved count, then
                            // load a new rewarded ad so a fresh one is ready for the next request.
                            btnHint.text =
                                SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelThirtyTwoActivity)
                        }
                    }
                    RewardedAdsManager.rewardedAd?.show(this, adCallback)
                }
            }
            // Skipping writes the same progress keys as a win: it unlocks level 33 and records it
            // as most recent, then spends two hints.
            layoutView.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.instance!!.saveBoolean("level 33", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "33")
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
                )
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                // Counts toward the interstitial threshold like a win, but no interstitial is
                // shown on this path; the next win's check sees the raised count.
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )
                // finish() removes this level from the back stack, so back from level 33 does not
                // return here.
                startActivity(Intent(this, LevelThirtyThreeActivity::class.java))
                finish()
            }
        }
        // The initial label comes from storage; every path that changes hints rewrites it
        // afterwards.
        btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            // A hint is spent before the dialog is built, so dismissing the dialog cannot refund
            // it. The tvHint text is the fixed level thirty-two hint string.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )
                val dialog = AlertDialog.Builder(this).create()
                val layoutView =
                    LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(layoutView)
                layoutView.findViewById<TextView>(R.id.tvHint)
                    .text = getString(R.string.hint_level_thirty_two)
                dialog.setCancelable(false)
                layoutView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // With no hints left, the get-new-key dialog offers a rewarded video, the shop
                // button or cancel.
                val dialog = AlertDialog.Builder(this).create()
                val layoutView =
                    LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(layoutView)
                dialog.setCancelable(false)
                layoutView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    // Same rewarded flow as in the skip dialog: one hint per earned reward, then
                    // the ad is reloaded.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        val adCallback = object : RewardedAdCallback() {
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                // User earned reward.
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                )
                                btnHint.text =
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelThirtyTwoActivity)
                            }
                        }
                        RewardedAdsManager.rewardedAd?.show(this, adCallback)
                    }
                }
                layoutView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                layoutView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    btnHint.text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                dialog.show()
            }
        }
        // The vibrator is fetched unconditionally because both the bottle tap and the success
        // sequence use it.
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null on devices without an accelerometer. In that case the
        // level cannot be solved by shaking, and only a snackbar explains why.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            isAccelerometerAvailable = true
        } else {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Sensor is not available in your mobile",
                Snackbar.LENGTH_LONG
            ).show()
        }
        // Tapping the bottle only vibrates for 500 ms and flashes ivCorrect; it never counts as a
        // shake or advances the level.
        findViewById<AppCompatImageView>(R.id.iv_bottle).setOnClickListener {
            // VibrationEffect exists from API 26; older devices use the duration-only vibrate
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
            ivCorrect.visibility = View.VISIBLE
            ivCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            // Timed from the tap: zoom-in starts at 0 ms, zoom-out at 300 ms and the gone
            // animation at 400 ms, each posted independently to the main looper.
            Handler(Looper.getMainLooper()).postDelayed({
                ivCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 300)
            Handler(Looper.getMainLooper()).postDelayed({
                ivCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 400)
        }
    }

    /**
     * Called by the sensor framework for each accelerometer reading while registered; event.values
     * holds x, y and z in m/s², read by index.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            currentX = event.values[0]
            currentY = event.values[1]
            currentZ = event.values[2]
            // Diffs are taken only when a previous reading exists; the first event falls through
            // to the bookkeeping at the end.
            if (isNotFirst) {
                xDiff = abs(lastX - currentX)
                yDiff = abs(lastY - currentY)
                zDiff = abs(lastZ - currentZ)
                if (!isDone) {
                    // A shake counts when at least two axes change beyond the threshold
                    if ((xDiff > shakeThreshold && yDiff > shakeThreshold) || (xDiff > shakeThreshold && zDiff > shakeThreshold) || (yDiff > shakeThreshold && zDiff > shakeThreshold)
                    ) {
                        // Worked example: x moving from 2 to 14 (diff 12) and y from 0 to -11
                        // (diff 11) counts even if z barely changes. A jolt of 15 on x alone does
                        // not count, since one axis is never enough.
                        shakeCount++
                        if (shakeCount == 4) {
                            // A disabled view does not dispatch clicks, so the bottle-tap feedback
                            // no longer runs over the success animation.
                            iv_bottle.isEnabled = false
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
                            // The cap is made visible only now and animated upward with
                            // cap_upwards.
                            iv_bottle_cap.visibility = View.VISIBLE
                            iv_bottle_cap.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.cap_upwards
                                )
                            )
                            // The success dialog appears 1000 ms later, giving the cap animation
                            // time to play. The guard skips it if the activity is finishing or
                            // destroyed by then, since a dialog needs a live window.
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (isFinishing || isDestroyed) return@postDelayed
                                ivCorrect.setImageResource(R.drawable.ic_correct)
                                ivCorrect.visibility = View.VISIBLE
                                val dialog = AlertDialog.Builder(this).create()
                                val layoutView =
                                    LayoutInflater.from(this).inflate(R.layout.alert_success, null)
                                dialog.setView(layoutView)
                                // Next level unlocks level 33, records it as recent and bumps the
                                // interstitial counter before deciding whether to show an
                                // interstitial.
                                layoutView.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                                    SharedPreferenceUtils.instance!!.saveBoolean("level 33", true)
                                    SharedPreferenceUtils.instance!!.saveString("recent", "33")
                                    SharedPreferenceUtils.instance!!.saveInt(
                                        "interstitial ads",
                                        SharedPreferenceUtils.instance!!.getInt(
                                            "interstitial ads",
                                            0
                                        ) + 1
                                    )
                                    // Example: a counter at 2 becomes 3 here, so this path loads
                                    // an interstitial; a counter at 0 becomes 1 and level 33 opens
                                    // at once.
                                    if (SharedPreferenceUtils.instance!!.getInt(
                                            "interstitial ads",
                                            0
                                        ) >= 3
                                    ) {
                                        var interstitialAd: InterstitialAd? =
                                            InterstitialAd(this)
                                        interstitialAd?.adUnitId =
                                            "YOUR_INTERSTITIAL_AD_UNIT_ID"
                                        var adRequest = AdRequest.Builder().build()
                                        interstitialAd?.loadAd(adRequest)
                                        // Navigation waits for the listener: a failed load and a
                                        // closed ad both open level 33, so the player moves on
                                        // either way.
                                        interstitialAd?.adListener = object : AdListener() {
                                            override fun onAdFailedToLoad(adError: LoadAdError?) {
                                                super.onAdFailedToLoad(adError)
                                                Log.d("TAG", "onAdFailedToLoad: $adError")
                                                startActivity(
                                                    Intent(
                                                        this@LevelThirtyTwoActivity,
                                                        LevelThirtyThreeActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }

                                            override fun onAdOpened() {
                                                super.onAdOpened()
                                            }

                                            override fun onAdLoaded() {
                                                super.onAdLoaded()
                                                // The counter is reset to 0 only after show() is
                                                // called. If loading fails it stays at 3 or above,
                                                // so the next win tries again.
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

                                            override fun onAdClosed() {
                                                super.onAdClosed()
                                                startActivity(
                                                    Intent(
                                                        this@LevelThirtyTwoActivity,
                                                        LevelThirtyThreeActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }
                                        }
                                    } else {
                                        startActivity(
                                            Intent(
                                                this,
                                                LevelThirtyThreeActivity::class.java
                                            )
                                        )
                                        finish()
                                    }
                                    // The dialog is dismissed right away while the interstitial
                                    // may still be loading, so this level stays on screen until a
                                    // listener navigates.
                                    dialog.dismiss()
                                }
                                // The video path writes the same progress keys as Next level
                                // before any ad plays, so level 33 stays unlocked whatever the ad
                                // does.
                                layoutView.findViewById<AppCompatButton>(R.id.btnVideo)
                                    .setOnClickListener {
                                        SharedPreferenceUtils.instance!!.saveBoolean("level 33", true)
                                        SharedPreferenceUtils.instance!!.saveString(
                                            "recent",
                                            "33"
                                        )
                                        SharedPreferenceUtils.instance!!.saveInt(
                                            "interstitial ads",
                                            SharedPreferenceUtils.instance!!.getInt(
                                                "interstitial ads",
                                                0
                                            ) + 1
                                        )
                                        dialog.dismiss()
                                        // A load is requested when the ad object exists but is not
                                        // ready yet.
                                        if (RewardedAdsManager.rewardedAd != null && !RewardedAdsManager.rewardedAd!!.isLoaded) {
                                            RewardedAdsManager.loadRewarded(this)
                                        }
                                        // Leaving this screen depends on the ad callbacks: closing
                                        // the ad or failing to show it opens level 33 and finishes
                                        // this activity.
                                        if (RewardedAdsManager.rewardedAd != null) {
                                            val adCallback =
                                                object : RewardedAdCallback() {
                                                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                                                        // User earned reward.
                                                        SharedPreferenceUtils.instance!!.saveInt(
                                                            "hints",
                                                            SharedPreferenceUtils.instance!!.getInt(
                                                                "hints",
                                                                3
                                                            ) + 1
                                                        )
                                                        // Each earned reward adds one hint and reloads the
                                                        // next rewarded ad, as in the hint and skip dialogs.
                                                        btnHint.text =
                                                            SharedPreferenceUtils.instance!!.getInt(
                                                                "hints",
                                                                3
                                                            ).toString()
                                                        RewardedAdsManager.loadRewarded(this@LevelThirtyTwoActivity)
                                                    }

                                                    override fun onRewardedAdClosed() {
                                                        super.onRewardedAdClosed()
                                                        startActivity(
                                                            Intent(
                                                                this@LevelThirtyTwoActivity,
                                                                LevelThirtyThreeActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    }

                                                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                                                        super.onRewardedAdFailedToShow(adError)
                                                        startActivity(
                                                            Intent(
                                                                this@LevelThirtyTwoActivity,
                                                                LevelThirtyThreeActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    }
                                                }
                                            RewardedAdsManager.rewardedAd?.show(this, adCallback)
                                        }
                                    }
                                dialog.setCancelable(false)
                                dialog.show()
                            }, 1000)
                            // Set immediately, before the 1000 ms delay runs out, so readings that
                            // arrive in the meantime are not counted again.
                            isDone = true
                        }
                    }
                }
            }

            // Saved on every event, including after success, so each diff always compares two
            // consecutive readings.
            lastX = currentX
            lastY = currentY
            lastZ = currentZ
            isNotFirst = true
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes do not affect shake detection.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Readings start reaching onSensorChanged only once the listener is registered here, at the
     * SENSOR_DELAY_NORMAL delivery rate.
     */
    override fun onResume() {
        super.onResume()
        if (isAccelerometerAvailable)
            sensorManager.registerListener(
                this,
                accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL
            )
    }

    /**
     * Unregistering stops readings while the activity is in the background; lastX..lastZ keep
     * their values from before the pause.
     */
    override fun onPause() {
        super.onPause()
        if (isAccelerometerAvailable)
            sensorManager.unregisterListener(this)
    }
}
