/*
 * Runs level eight of the puzzle, where a dartboard image is dragged around its centre and lifting
 * the finger between 140 and 180 degrees clockwise from straight up opens a success dialog leading
 * to LevelNineActivity. A spin button instead plays a random decelerating rotation that always
 * ends with the wrong-answer cross and a vibration. Hint, skip and ad controls share the counters
 * "hints", "interstitial ads", "level 9" and "recent" through SharedPreferenceUtils, reading them
 * back after each change so the btnHint label stays current. Skipping and both success-dialog
 * buttons unlock level 9, record "9" as recent and hand over to LevelNineActivity.
 */
package brain.games.training.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.os.VibrationEffect
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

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

import kotlinx.android.synthetic.main.activity_level_eight.*

import java.util.Random
import kotlin.math.atan2

/**
 * All state except the two drag angles lives in SharedPreferenceUtils, so hint and ad counts carry
 * across levels and app restarts; the activity itself is wired up entirely inside onCreate.
 */
class LevelEightActivity : AppCompatActivity() {

    /**
     * Finger angle from the previous ACTION_MOVE, used as the start of the next zero-length
     * rotation; it is reset to 0 on ACTION_UP.
     */
    private var mPrevAngle: Double = 0.0
    /**
     * Latest finger angle in degrees, measured clockwise from straight up around the dartboard
     * centre, in the range -180 to 180; its value at ACTION_UP decides whether the level is
     * solved.
     */
    private var mCurrAngle: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_eight)

        //loading ads
        RewardedAdsManager.loadRewarded(this)

        // Opens the level list on top of this activity without finishing it, so back returns to
        // level eight.
        ivCollection.setOnClickListener {
            startActivity(
                Intent(
                    this@LevelEightActivity,
                    NavigateLevelActivity::class.java
                )
            )
        }

        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }

        ivMenu.setOnClickListener { v ->
            val popupMenu = PopupMenu(this, v)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        // Builds a fresh, non-cancelable skip dialog on each tap, so the only ways out are its own
        // buttons.
        ivSkip.setOnClickListener {
            val alertSkip = AlertDialog.Builder(this@LevelEightActivity).create()
            val viewAlertSkip = LayoutInflater.from(this@LevelEightActivity).inflate(
                R.layout.alert_skip,
                null
            )
            alertSkip.setView(viewAlertSkip)
            alertSkip.setCancelable(false)
            alertSkip.show()

            //display buttons "skip" or "free" based on total hints
            if (SharedPreferenceUtils.getInstance()!!.getInt(
                    "hints",
                    3
                ) - 2 < 0
            ) {
                // Fewer than 2 hints means skipping is unaffordable, so the video button is
                // offered and the shop button hidden; for example 1 hint gives 1 - 2 = -1 < 0.
                // With 2 or more the skip button is made visible instead.
                viewAlertSkip.findViewById<AppCompatButton>(R.id.btnVideo).visibility =
                    View.VISIBLE
                viewAlertSkip.findViewById<AppCompatButton>(R.id.btnShop).visibility =
                    View.GONE
            } else {
                viewAlertSkip.findViewById<AppCompatButton>(R.id.btnSkip).visibility =
                    View.VISIBLE
            }

            //cancel
            viewAlertSkip.findViewById<TextView>(R.id.tvCancel)
                .setOnClickListener { alertSkip.dismiss() }

            //btnShop
            viewAlertSkip.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                // This shop button only closes the dialog and shows a notice; it does not change
                // any counter.
                alertSkip.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                )
                    .show()
            }

            viewAlertSkip.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                // The dialog closes first in every case, so when no rewarded ad is loaded the tap
                // only dismisses it.
                alertSkip.dismiss()
                if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        // Each earned reward adds one hint (a fresh install counts from the
                        // default 3), refreshes the label, and loads a new rewarded ad so the next
                        // video tap has one ready.
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            //save total hint
                            SharedPreferenceUtils.getInstance()!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.getInstance()!!.getInt(
                                    "hints",
                                    3
                                ) + 1
                            )
                            btnHint.text =
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelEightActivity)
                        }
                    })
                }
            }


            //skip
            viewAlertSkip.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                // Skipping costs 2 hints; the affordability check above keeps the stored count
                // from going below 0, e.g. 2 hints become 0.
                alertSkip.dismiss()

                //unlock level 9
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 9", true)

                // save recent level
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "9")

                //minus 2
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                )

                //total interstitial ads
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )

                // The label is refreshed although finish() follows at once, keeping it correct
                // until the activity is gone.
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                //move to level 9
                startActivity(Intent(this@LevelEightActivity, LevelNineActivity::class.java))
                // Finishing removes level eight from the back stack, so back from level nine does
                // not return here.
                finish()
            }
        }

        // Shows the stored hint count on start; 3 is used when nothing has been saved yet.
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

        btnHint.setOnClickListener {
            // A hint is spent before its text is shown: 3 becomes 2, and the label is updated
            // before the dialog appears. At 0 the get-new-key dialog opens instead and no hint
            // text is revealed.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )
                val alertHint = AlertDialog.Builder(this@LevelEightActivity).create()
                val alertHintView = LayoutInflater.from(this@LevelEightActivity).inflate(
                    R.layout.alert_hint,
                    null
                )
                alertHint.setView(alertHintView)
                alertHintView.findViewById<TextView>(R.id.tvHint).text =
                    getString(R.string.hint_level_eight)
                alertHint.setCancelable(false)
                alertHintView.findViewById<TextView>(R.id.tvOk)
                    .setOnClickListener { alertHint.dismiss() }
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                alertHint.show()
            } else {
                // Offered only at 0 hints; a watched video or the shop button each raise the count
                // by one.
                val alertGetNewKey = AlertDialog.Builder(this@LevelEightActivity).create()
                val alertGetNewKeyView = LayoutInflater.from(this@LevelEightActivity).inflate(
                    R.layout.alert_get_new_key, null
                )
                alertGetNewKey.setView(alertGetNewKeyView)
                alertGetNewKey.setCancelable(false)

                alertGetNewKeyView.findViewById<AppCompatButton>(R.id.btnVideo)
                    .setOnClickListener {
                        alertGetNewKey.dismiss()
                        if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
                            RewardedAdsManager.rewardedAd?.show(this,
                                object : RewardedAdCallback() {
                                    // Same reward handling as in the skip dialog: one hint added,
                                    // label refreshed, next rewarded ad requested.
                                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                                        //save total hint
                                        SharedPreferenceUtils.getInstance()!!.saveInt(
                                            "hints",
                                            SharedPreferenceUtils.getInstance()!!.getInt(
                                                "hints",
                                                3
                                            ) + 1
                                        )
                                        btnHint.text =
                                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                                        RewardedAdsManager.loadRewarded(this@LevelEightActivity)
                                    }
                                })
                        }
                    }

                alertGetNewKeyView.findViewById<TextView>(R.id.tvCancel)
                    .setOnClickListener { alertGetNewKey.dismiss() }

                alertGetNewKeyView.findViewById<AppCompatButton>(R.id.btnShop)
                    .setOnClickListener {
                        // Unlike the shop button in the skip dialog, this one grants a hint, for
                        // example 0 becomes 1, but the btnHint label is not rewritten here, so it
                        // keeps showing the old number until the next refresh.
                        alertGetNewKey.dismiss()
                        SharedPreferenceUtils.getInstance()!!.saveInt(
                            "hints",
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                        )
                        Snackbar.make(
                            findViewById(android.R.id.content),
                            "Coming soon",
                            Snackbar.LENGTH_LONG
                        )
                            .show()
                    }

                alertGetNewKey.show()
            }
        }

        // Fetched once and captured by the spin listener, so every spin-end vibration uses the
        // same instance.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Each target is two full turns (720 degrees) plus a final offset of 45, 90, 135, 225,
        // 270, 315 or 360, so the board settles at one of those rests; 180 is absent, and in every
        // case the spin ends in the wrong-answer feedback below.
        val rewards = arrayListOf(
            (360 * 2) + 45,
            (360 * 2) + 90,
            (360 * 2) + 135,
            (360 * 2) + 225,
            (360 * 2) + 270,
            (360 * 2) + 315,
            (360 * 2) + 360
        )

        btnSpin.setOnClickListener {
            // Picks one of the seven targets uniformly; for example index 3 gives 720 + 225 = 945
            // degrees, ending 225 degrees clockwise from the start.
            val selectedIndex =
                Random().nextInt(
                    rewards.size
                )

            // Pivot values of 0.5 relative to self rotate the board around its own centre,
            // matching the centre used by the touch handler.
            val rotateAnim = RotateAnimation(
                0F,
                rewards[selectedIndex].toFloat(),
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )

            rotateAnim.duration = 1000 // Set animation duration
            // fillAfter keeps the board at its final angle after the second-long spin instead of
            // snapping back to 0.
            rotateAnim.fillAfter = true
            rotateAnim.interpolator = DecelerateInterpolator()
            rotateAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // Disabling the button while the spin runs stops a second tap from restarting
                    // the animation midway.
                    btnSpin.isEnabled = false

                }

                override fun onAnimationEnd(animation: Animation?) {
                    //WRONG
                    ivWrong.visibility = View.VISIBLE
                    // Cross feedback timeline: zoom in at the spin end, zoom out after 500 ms,
                    // then the gone animation at 600 ms.
                    ivWrong.startAnimation(
                        AnimationUtils.loadAnimation(
                            this@LevelEightActivity,
                            R.anim.zoom_in
                        )
                    )

                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            ivWrong.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this@LevelEightActivity,
                                    R.anim.zoom_out
                                )
                            )
                        },
                        500
                    )

                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            ivWrong.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this@LevelEightActivity,
                                    R.anim.gone
                                )
                            )
                        },
                        600
                    )

                    // Android 8.0 (API 26) and later take a VibrationEffect; older versions use
                    // the plain millisecond overload. Both vibrate for 500 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(500);
                    }

                    // The button is enabled again right after the feedback is scheduled, without
                    // waiting for the 600 ms cross animation to finish.
                    btnSpin.isEnabled = true
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            ivDartboard.startAnimation(rotateAnim)
        }

        //dartboard
        ivDartboard.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // Centre of the view in its own coordinates, matching the coordinates
                // MotionEvent.x and y report to this listener.
                val centerX: Float = ivDartboard.width.toFloat() / 2
                val centerY: Float = ivDartboard.height.toFloat() / 2
                if (event != null) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Clearing the animation drops any rotation held by fillAfter, so the
                            // board returns to 0 until the first move sets its angle.
                            ivDartboard.clearAnimation()
                            // Passing dx as the first atan2 argument and the inverted dy as the
                            // second gives an angle clockwise from straight up: a touch right of
                            // centre gives 90, directly below gives 180, left gives -90.
                            mCurrAngle =
                                Math.toDegrees(atan2((event.x - centerX).toDouble(), (centerY - event.y).toDouble()))
                        }
                        MotionEvent.ACTION_MOVE -> {
                            mPrevAngle = mCurrAngle
                            mCurrAngle =
                                Math.toDegrees(atan2((event.x - centerX).toDouble(), (centerY - event.y).toDouble()))
                            // A zero-length animation from the previous to the current angle
                            // leaves the board at the finger's absolute angle, so it follows the
                            // finger on every move event.
                            animate(mPrevAngle, mCurrAngle, 0)
                            Log.d("TAG", "onTouch: " + mCurrAngle)
                        }
                        MotionEvent.ACTION_UP -> {
                            // The level counts as solved when the finger is lifted between 140 and
                            // 180 degrees, i.e. below and slightly right of centre; a lift just
                            // left of straight down reads near -180 and fails.
                            if (mCurrAngle in 140.0..180.0) {
                                //show alert complete level
                                val alertComplete =
                                    AlertDialog.Builder(this@LevelEightActivity).create()
                                val viewAlertComplete = LayoutInflater.from(this@LevelEightActivity)
                                    .inflate(
                                        R.layout.alert_success,
                                        null
                                    )
                                alertComplete.setView(viewAlertComplete)
                                // Next level: unlock level 9, record it as recent, raise the
                                // interstitial counter, then either move on directly or go through
                                // an interstitial once the counter reaches 3.
                                viewAlertComplete.findViewById<AppCompatButton>(R.id.btnNextLevel)
                                    .setOnClickListener {
                                        //unlock level 9
                                        SharedPreferenceUtils.getInstance()!!.saveBoolean(
                                            "level 9",
                                            true
                                        )

                                        // save recent level
                                        SharedPreferenceUtils.getInstance()!!.saveString("recent", "9")

                                        //total interstitial ads
                                        SharedPreferenceUtils.getInstance()!!.saveInt(
                                            "interstitial ads",
                                            SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                                        )

                                        //checking total interstitial ads
                                        if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                            // create ads
                                            val interstitialAd =
                                                InterstitialAd(this@LevelEightActivity)
                                            interstitialAd.adUnitId =
                                                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                                            val adRequest =
                                                AdRequest.Builder().build()
                                            interstitialAd.loadAd(adRequest)

                                            // Level nine starts from onAdFailedToLoad or
                                            // onAdClosed, so the player stays on this screen until
                                            // the ad has loaded and closed or has failed.
                                            interstitialAd.adListener = object : AdListener() {
                                                override fun onAdFailedToLoad(adError: LoadAdError?) {
                                                    super.onAdFailedToLoad(adError)
                                                    Log.d("TAG", "onAdFailedToLoad: " + adError)
                                                    //move to level 9
                                                    startActivity(
                                                        Intent(
                                                            this@LevelEightActivity,
                                                            LevelNineActivity::class.java
                                                        )
                                                    )
                                                    finish()
                                                }

                                                override fun onAdOpened() {
                                                    super.onAdOpened()
                                                }

                                                override fun onAdLoaded() {
                                                    super.onAdLoaded()
                                                    // The counter is checked again when the ad arrives
                                                    // and reset to 0 after showing, so the next two
                                                    // completions go straight through.
                                                    if (SharedPreferenceUtils.getInstance()!!.getInt(
                                                            "interstitial ads",
                                                            0
                                                        ) >= 3
                                                    ) {
                                                        interstitialAd.show()
                                                        SharedPreferenceUtils.getInstance()!!.saveInt(
                                                            "interstitial ads", 0
                                                        )
                                                    }
                                                }


                                                override fun onAdClosed() {
                                                    super.onAdClosed()

                                                    //move to level 9
                                                    startActivity(
                                                        Intent(
                                                            this@LevelEightActivity,
                                                            LevelNineActivity::class.java
                                                        )
                                                    )
                                                    finish()

                                                }
                                            }


                                        } else {
                                            //move to level 9
                                            startActivity(
                                                Intent(
                                                    this@LevelEightActivity,
                                                    LevelNineActivity::class.java
                                                )
                                            )
                                            finish()
                                        }


                                        // Runs right after the navigation or ad request is
                                        // started, closing the dialog while the new activity or ad
                                        // opens.
                                        alertComplete.dismiss()
                                    }
                                // Video route: same unlock, recent-level and counter updates as
                                // the next-level button, then a rewarded ad whose close or show
                                // failure both lead to level nine.
                                viewAlertComplete.findViewById<AppCompatButton>(R.id.btnVideo)
                                    .setOnClickListener {
                                        //unlock level 9
                                        SharedPreferenceUtils.getInstance()!!.saveBoolean(
                                            "level 9",
                                            true
                                        )

                                        // save recent level
                                        SharedPreferenceUtils.getInstance()!!.saveString("recent", "9")

                                        //total interstitial ads
                                        SharedPreferenceUtils.getInstance()!!.saveInt(
                                            "interstitial ads",
                                            SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                                        )

                                        //show video ads
                                        if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                                            RewardedAdsManager.loadRewarded(this@LevelEightActivity)
                                        }

                                        RewardedAdsManager.rewardedAd?.show(this@LevelEightActivity, object :
                                            RewardedAdCallback() {

                                            // Watching to the end also grants one hint on top of
                                            // advancing, and queues the next rewarded ad.
                                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                                //save total hint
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

                                                RewardedAdsManager.loadRewarded(this@LevelEightActivity)

                                            }

                                            // Moving on from onRewardedAdClosed lets a reward
                                            // callback finish before the activity is replaced.
                                            override fun onRewardedAdClosed() {
                                                super.onRewardedAdClosed()

                                                //move to level 9
                                                startActivity(
                                                    Intent(
                                                        this@LevelEightActivity,
                                                        LevelNineActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }

                                            override fun onRewardedAdFailedToShow(adError: AdError?) {
                                                super.onRewardedAdFailedToShow(adError)

                                                //move to level 9
                                                startActivity(
                                                    Intent(
                                                        this@LevelEightActivity,
                                                        LevelNineActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }
                                        })
                                        alertComplete.dismiss()
                                    }


                                // Not cancelable, so once the level is solved the only exits are
                                // the two advance buttons.
                                alertComplete.setCancelable(false)
                                alertComplete.show()
                            }

                            // Both angles are zeroed on every release, solved or not, so the next
                            // drag does not reuse the last angle.
                            mCurrAngle = 0.0
                            mPrevAngle = mCurrAngle
                        }
                    }
                }
                // Returning true consumes ACTION_DOWN, which is required for this listener to
                // receive the following MOVE and UP events.
                return true

            }
        })
    }

    /**
     * Rotates the dartboard around its centre from one angle to another; with fillAfter and
     * isFillEnabled the end angle stays applied after the animation ends. The drag handler passes
     * 0 ms, so the change is immediate.
     */
    private fun animate(fromDegrees: Double, toDegrees: Double, durationMillis: Long) {
        val rotate = RotateAnimation(
            fromDegrees.toFloat(),
            toDegrees.toFloat(),
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotate.duration = durationMillis
        rotate.fillAfter = true
        rotate.isFillEnabled = true
        ivDartboard.startAnimation(rotate)
    }
}
