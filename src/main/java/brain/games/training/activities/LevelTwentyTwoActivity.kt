/*
 * Runs a puzzle level that is solved by dragging the sun image until it reaches the left, right or
 * bottom edge of the root layout. Tapping the sun without moving it sideways, or tapping the owl,
 * shows a mark animation and vibrates. The sun's touch listener shares state through class fields:
 * ACTION_DOWN stores the press point, and ACTION_MOVE raises a flag that ACTION_UP reads to tell a
 * tap from a drag and then clears. Hints, level unlocks, the recent level and an interstitial
 * counter are kept in SharedPreferenceUtils under string keys; hints default to 3 and the counter
 * to 0. Skipping, finishing the level and watching rewarded videos change these values, and the
 * skip and success paths end by opening LevelTwentyThreeActivity and finishing this screen.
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
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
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
 * Screen for level 22. All wiring happens in onCreate, and the fields below hold views and drag
 * state that the sun's touch listener reads across separate touch events.
 */
class LevelTwentyTwoActivity : AppCompatActivity() {
    /**
     * Press point of the last ACTION_DOWN, in the sun view's own coordinates. Each ACTION_MOVE
     * offset is measured from this point, so moving the view by that offset keeps the grabbed spot
     * under the finger.
     */
    private var xDown: Float = 0f
    private var yDown: Float = 0f
    private lateinit var ivSun: AppCompatImageView
    /**
     * Mark image drawn over the sun. It is moved by the same offsets as the sun so the two stay
     * aligned.
     */
    private lateinit var ivSunWrong: AppCompatImageView
    /**
     * Owl image. It is swapped to ic_owl when the puzzle is solved.
     */
    private lateinit var ivOwl: AppCompatImageView
    /**
     * Mark over the owl. It shows whatever image it holds when the owl is tapped, and it is set to
     * ic_correct on success.
     */
    private lateinit var ivOwlWrong: AppCompatImageView
    /**
     * Layout whose bounds the released sun is measured against.
     */
    private lateinit var root: ConstraintLayout
    /**
     * Stays 0 until an ACTION_MOVE with a nonzero horizontal offset sets it to 1. ACTION_UP treats
     * 0 as a plain tap; otherwise it resets the flag to 0 and checks the position. Movement that
     * is only vertical leaves it at 0, so dragging straight down and releasing counts as a tap.
     */
    private var flag: Int = 0

    /**
     * The sun's touch listener consumes events without calling performClick, and this annotation
     * silences that lint warning.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_twenty_two)

        //Call to load Rewarded Ad
        RewardedAdsManager.loadRewarded(this)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            // Opens the level list on top of this screen without finishing it, so back returns
            // here.
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }

        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener { view: View ->
            val popupMenu = PopupMenu(this, view)
            // The menu is anchored to the tapped icon.
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }


        // Skip dialog. It lets the player skip for 2 hints when they have at least 2, and
        // otherwise offers a rewarded video.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {

            // initializing alert dialog
            val alertDialog: AlertDialog = AlertDialog.Builder(this).create()
            val alertLayout: View = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alertDialog.setView(alertLayout)

            // The dialog closes only through its own buttons.
            alertDialog.setCancelable(false)

            // The dialog is shown before its buttons are configured; visibility and listener
            // changes still apply to the view that is already displayed.
            alertDialog.show()

            /*
                 * with fewer than two hints left offer the
                 * video instead of the shop, otherwise
                 * allow skipping with hints
                 */
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                // Example: with 1 hint, 1 - 2 = -1 < 0, so the video button replaces the shop
                // button. The visibility of btnSkip is left as the layout defines it.
                alertLayout.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                alertLayout.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                // Example: with 2 hints, 2 - 2 = 0 is not below zero, so skipping is offered and
                // would leave 0 hints.
                alertLayout.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }

            // Handle click for cancel button
            val btnClose: TextView = alertLayout.findViewById(R.id.tvCancel)
            btnClose.setOnClickListener { alertDialog.dismiss() }

            // Handle click for shop button
            val btnShop: AppCompatButton = alertLayout.findViewById(R.id.btnShop)
            btnShop.setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                    .show()
            }

            // Handle click for video button
            val btnVideo: AppCompatButton = alertLayout.findViewById(R.id.btnVideo)
            btnVideo.setOnClickListener {
                // The dialog is dismissed first. If rewardedAd is null or not loaded, the tap only
                // closes the dialog.
                alertDialog.dismiss()
                //show video ad if it is loaded
                if (RewardedAdsManager.rewardedAd?.isLoaded == true) {

                    // The only override adds one hint when the reward is earned; closing the video
                    // does nothing more on this path.
                    val adCallback: RewardedAdCallback = object : RewardedAdCallback() {

                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            //User earned reward, update hints value
                            SharedPreferenceUtils.getInstance()!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                            )

                            // The count is read back after saving so the button shows the stored
                            // value. The ad that was just used is then replaced by loading a new
                            // one.
                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            //Reward successfully add
                            //Reload reward ad continuously
                            RewardedAdsManager.loadRewarded(this@LevelTwentyTwoActivity)
                        }
                    }

                    // The nullable manager field is read again here; its isLoaded was checked just
                    // above.
                    RewardedAdsManager.rewardedAd?.show(this, adCallback)
                }
            }

            // Skip handler. It unlocks level 23, records it as recent, subtracts 2 hints and
            // raises the interstitial counter. No interstitial is shown on this path.
            alertLayout.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 23", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "23")
                // Example: 3 hints become 1.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                )

                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                // This is the same counter the success path raises; here it is only increased,
                // never checked or reset.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )

                // Finishing removes this level from the back stack, so back does not return to it.
                startActivity(Intent(this, LevelTwentyThreeActivity::class.java))
                finish()

            }

        }


        // Hint button. It spends one hint to show this level's hint text, or, when none are left,
        // offers ways to get more.
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {

            // Example: 1 hint passes the check and becomes 0; 0 goes to the else branch. A value
            // that was never saved reads as 3.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                //reduce hint by 1
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )

                // initializing alert dialog
                val alertDialog: AlertDialog = AlertDialog.Builder(this).create()
                val alertLayout: View = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                alertDialog.setView(alertLayout)
                alertLayout.findViewById<TextView>(R.id.tvHint)
                    .setText(getString(R.string.hint_level_twenty_two))
                alertDialog.setCancelable(false)

                val btnClose: TextView = alertLayout.findViewById(R.id.tvOk)
                btnClose.setOnClickListener { alertDialog.dismiss() }

                // The new count is shown on the button before the dialog appears.
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                alertDialog.show()
            } else {
                // initializing alert dialog
                val alertDialog: AlertDialog = AlertDialog.Builder(this).create()
                // With no hints left, the get-new-key dialog offers a video, the shop or cancel.
                val alertLayout: View =
                    LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(alertLayout)

                alertDialog.setCancelable(false)

                // Handle click for video button
                val btnVideo: AppCompatButton = alertLayout.findViewById(R.id.btnVideo)
                btnVideo.setOnClickListener {
                    // As in the skip dialog, an unloaded or null ad means the tap only closes the
                    // dialog.
                    alertDialog.dismiss()
                    //show video ad if it is loaded
                    if (RewardedAdsManager.rewardedAd?.isLoaded == true) {

                        val adCallback: RewardedAdCallback = object : RewardedAdCallback() {

                            // Earning the reward adds one hint, refreshes the button and reloads
                            // the rewarded ad.
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                //User earned reward, update hints value
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )

                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!
                                        .getInt("hints", 3).toString()
                                //Reward successfully add
                                //Reload reward ad continuously
                                RewardedAdsManager.loadRewarded(this@LevelTwentyTwoActivity)
                            }
                        }

                        RewardedAdsManager.rewardedAd?.show(this, adCallback)
                    }
                }

                // Handle click for cancel button
                val btnCancel: TextView = alertLayout.findViewById(R.id.tvCancel)
                btnCancel.setOnClickListener { alertDialog.dismiss() }

                // Handle click for shop button
                val btnShop: AppCompatButton = alertLayout.findViewById(R.id.btnShop)
                // Adds one hint and refreshes the button, then shows the coming-soon message.
                btnShop.setOnClickListener {
                    alertDialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    )
                        .show()
                }

                alertDialog.show()
            }


        }

        // These lateinit views must be assigned before any listener below can fire. Assigning them
        // here in onCreate is enough because touches are delivered only after onCreate returns.
        ivSun = findViewById(R.id.ivSun)
        ivSunWrong = findViewById(R.id.ivSunWrong)
        ivOwl = findViewById(R.id.ivOwl)
        ivOwlWrong = findViewById(R.id.ivOwlWrong)
        root = findViewById(R.id.root)
        // One Vibrator serves both wrong-answer paths.
        val vibrator: Vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        ivSun.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // actionMasked strips the pointer-index bits. A null event matches no branch, and
                // the listener still returns true.
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // getX and getY are relative to the sun view, not to the screen.
                        xDown = event!!.getX();
                        yDown = event.getY();
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Example: pressed at x 40, a move reports x 55, so the sun and its mark
                        // both shift 15 px right.
                        val movedX: Float = event!!.getX() - xDown;
                        val movedY: Float = event.getY() - yDown;
                        // Only horizontal movement marks the gesture as a drag.
                        if (movedX != 0f) {
                            flag = 1
                        }
                        ivSun.setX(ivSun.getX() + movedX);
                        ivSun.setY(ivSun.getY() + movedY);
                        // The mark is moved by the same offset so it stays over the sun.
                        ivSunWrong.setX(ivSunWrong.getX() + movedX);
                        ivSunWrong.setY(ivSunWrong.getY() + movedY);
                    }

                    MotionEvent.ACTION_UP -> {
                        // No horizontal movement happened since the press, so the release counts
                        // as a tap on the sun, which is a wrong answer.
                        if (flag == 0) {
                            // ivSunWrong is reused as the cross mark, and its image is set to
                            // ic_close on each wrong tap.
                            ivSunWrong.setImageResource(R.drawable.ic_close)
                            ivSunWrong.visibility = View.VISIBLE
                            ivSunWrong.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this@LevelTwentyTwoActivity,
                                    R.anim.zoom_in

                                )
                            )

                            // Animation timeline: zoom in at once, zoom out at 500 ms, the gone
                            // animation at 600 ms. Visibility is not reset here; any hiding comes
                            // from the animations themselves.
                            Handler(Looper.getMainLooper()).postDelayed({
                                ivSunWrong.startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelTwentyTwoActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)

                            Handler(Looper.getMainLooper()).postDelayed({
                                ivSunWrong.startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelTwentyTwoActivity,
                                        R.anim.gone
                                    )
                                )
                            }, 600)

                            // VibrationEffect exists from API 26. Older devices use the deprecated
                            // overload that takes milliseconds; both vibrate for 500 ms.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else vibrator.vibrate(500)


                        } else {
                            // The flag is cleared before the position check so the next touch
                            // starts out as a tap.
                            flag = 0
                            // The nested posts defer reading positions to later main-thread
                            // messages, after this touch event has been fully handled.
                            root.post {
                                ivSun.post {
                                    // ivSun.x is in root's coordinate space while root.x is in
                                    // root's parent's. Example: with root at x 0 and the sun at x
                                    // 8, sunLeft is 8, which passes the 10 px test.
                                    val sunLeft: Float = ivSun.x - root.x
                                    // sunBottom is the distance from the sun's bottom side to
                                    // root's bottom. It drops to 10 or below once the sun reaches
                                    // the bottom edge.
                                    val sunBottom: Float = root.bottom - (ivSun.y + ivSun.height)

                                    // sunRight is measured from the sun's left side, not its
                                    // right side, so its 150 px threshold is much larger than the
                                    // 10 px used for the other edges.
                                    val sunRight: Float = root.right - ivSun.x
                                    // Any one edge is enough. Example: with root.right 1080 and
                                    // the sun at x 940, sunRight is 140 ≤ 150, so the level is
                                    // solved even if the other two distances are large. toInt
                                    // truncates, so 10.9 counts as 10.
                                    if (sunLeft.toInt() <= 10 || sunRight.toInt() <= 150 || sunBottom.toInt() <= 10) {

                                        // On success the sun is hidden and the owl image changes.
                                        // ivOwlWrong then shows a tick with the same 0/500/600 ms
                                        // animation timeline.
                                        ivSun.visibility = View.INVISIBLE
                                        ivOwlWrong.visibility = View.VISIBLE
                                        ivOwl.setImageResource(R.drawable.ic_owl)
                                        ivOwlWrong.setImageResource(R.drawable.ic_correct)
                                        ivOwlWrong.startAnimation(
                                            AnimationUtils.loadAnimation(
                                                this@LevelTwentyTwoActivity,
                                                R.anim.zoom_in

                                            )
                                        )

                                        Handler(Looper.getMainLooper()).postDelayed({
                                            ivOwlWrong.startAnimation(
                                                AnimationUtils.loadAnimation(
                                                    this@LevelTwentyTwoActivity,
                                                    R.anim.zoom_out
                                                )
                                            )
                                        }, 500)

                                        Handler(Looper.getMainLooper()).postDelayed({
                                            ivOwlWrong.startAnimation(
                                                AnimationUtils.loadAnimation(
                                                    this@LevelTwentyTwoActivity,
                                                    R.anim.gone
                                                )
                                            )
                                        }, 600)


                                        // initializing alert dialog
                                        val alertDialog: AlertDialog =
                                            AlertDialog.Builder(this@LevelTwentyTwoActivity).create()
                                        // Success dialog offering the next level or a rewarded
                                        // video. Both routes record progress.
                                        val alertLayout: View =
                                            LayoutInflater.from(this@LevelTwentyTwoActivity)
                                                .inflate(R.layout.alert_success, null)
                                        alertDialog.setView(alertLayout)
                                        // Next level: marks level 23 unlocked, records it as
                                        // recent and raises the interstitial counter before
                                        // deciding whether to show an ad.
                                        alertLayout.findViewById<AppCompatButton>(R.id.btnNextLevel)
                                            .setOnClickListener {
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveBoolean("level 23", true)
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveString("recent", "23")
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveInt(
                                                        "interstitial ads",
                                                        SharedPreferenceUtils.getInstance()!!
                                                            .getInt("interstitial ads", 0) + 1
                                                    )


                                                //Show an interstitial ad every third level
                                                if (SharedPreferenceUtils.getInstance()!!
                                                        .getInt("interstitial ads", 0) >= 3
                                                ) {
                                                    // Example: a counter of 2 becomes 3, so an
                                                    // interstitial is requested. A counter of 1 becomes
                                                    // 2, and the else branch moves on at once.
                                                    val interstitialAd =
                                                        InterstitialAd(this@LevelTwentyTwoActivity)
                                                    interstitialAd.adUnitId =
                                                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                                                    val adRequest = AdRequest.Builder().build()
                                                    // Loading is asynchronous, so moving to level 23
                                                    // waits for the listener's closed or failed
                                                    // callback.
                                                    interstitialAd.loadAd(adRequest)

                                                    //Ad Listener
                                                    interstitialAd.adListener =
                                                        object : AdListener() {
                                                            override fun onAdOpened() {
                                                                super.onAdOpened()
                                                            }

                                                            override fun onAdLoaded() {
                                                                super.onAdLoaded()
                                                                // The counter is checked again when the ad loads.
                                                                // After showing the ad it is reset to 0, so counting
                                                                // starts over from this point.
                                                                if (SharedPreferenceUtils.getInstance()!!
                                                                        .getInt(
                                                                            "interstitial ads",
                                                                            0
                                                                        ) >= 3
                                                                ) {
                                                                    interstitialAd.show()
                                                                    SharedPreferenceUtils.getInstance()!!
                                                                        .saveInt(
                                                                            "interstitial ads",
                                                                            0
                                                                        )
                                                                }

                                                            }

                                                            // Level 23 opens only after the interstitial is
                                                            // dismissed.
                                                            override fun onAdClosed() {
                                                                super.onAdClosed()
                                                                startActivity(
                                                                    Intent(
                                                                        this@LevelTwentyTwoActivity,
                                                                        LevelTwentyThreeActivity::class.java
                                                                    )
                                                                )
                                                                finish()
                                                            }

                                                            // A failed load still moves on to level 23, so the
                                                            // player does not stay on the success screen.
                                                            override fun onAdFailedToLoad(adError: LoadAdError?) {
                                                                super.onAdFailedToLoad(adError)
                                                                Log.d("TAG", "onAdFailedToLoad: $adError")

                                                                startActivity(
                                                                    Intent(
                                                                        this@LevelTwentyTwoActivity,
                                                                        LevelTwentyThreeActivity::class.java
                                                                    )
                                                                )
                                                                finish()
                                                            }

                                                        }
                                                } else {

                                                    startActivity(
                                                        Intent(
                                                            this@LevelTwentyTwoActivity,
                                                            LevelTwentyThreeActivity::class.java
                                                        )
                                                    )
                                                    finish()
                                                }

                                                // On the no-ad path this runs right after level 23
                                                // is started; on the ad path it runs while the
                                                // interstitial is still loading.
                                                alertDialog.dismiss()
                                            }

                                        // Handle click for video button
                                        val btnVideo: AppCompatButton =
                                            alertLayout.findViewById(R.id.btnVideo)
                                        // Video option: records progress like the next-level
                                        // button, then plays a rewarded ad that can add a hint
                                        // before level 23 opens.
                                        btnVideo.setOnClickListener {
                                            SharedPreferenceUtils.getInstance()!!
                                                .saveBoolean("level 23", true)
                                            SharedPreferenceUtils.getInstance()!!
                                                .saveString("recent", "23")
                                            SharedPreferenceUtils.getInstance()!!.saveInt(
                                                "interstitial ads",
                                                SharedPreferenceUtils.getInstance()!!
                                                    .getInt("interstitial ads", 0) + 1
                                            )


                                            alertDialog.dismiss()

                                            //reload video ad if it is not loaded yet
                                            if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                                                RewardedAdsManager.loadRewarded(this@LevelTwentyTwoActivity)
                                            }

                                            val adCallback: RewardedAdCallback =
                                                object : RewardedAdCallback() {

                                                    // Earning the reward adds one hint, refreshes the
                                                    // button and reloads the rewarded ad. Moving on is
                                                    // left to the closed callback.
                                                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                                                        //User earned reward, update hints value
                                                        SharedPreferenceUtils.getInstance()!!
                                                            .saveInt(
                                                                "hints",
                                                                SharedPreferenceUtils.getInstance()!!
                                                                    .getInt("hints", 3) + 1
                                                            )

                                                        findViewById<AppCompatButton>(R.id.btnHint).text =
                                                            SharedPreferenceUtils.getInstance()!!
                                                                .getInt("hints", 3).toString()
                                                        //Reward successfully add
                                                        //Reload reward ad continuously
                                                        RewardedAdsManager.loadRewarded(this@LevelTwentyTwoActivity)
                                                    }

                                                    // If the video cannot be shown, the player moves on
                                                    // to level 23 without the reward.
                                                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                                                        super.onRewardedAdFailedToShow(adError)
                                                        startActivity(
                                                            Intent(
                                                                this@LevelTwentyTwoActivity,
                                                                LevelTwentyThreeActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    }

                                                    // Closing the video, whether the reward was earned
                                                    // or not, opens level 23.
                                                    override fun onRewardedAdClosed() {
                                                        super.onRewardedAdClosed()
                                                        startActivity(
                                                            Intent(
                                                                this@LevelTwentyTwoActivity,
                                                                LevelTwentyThreeActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    }
                                                }

                                            // The ?. call does nothing when rewardedAd is null,
                                            // and then none of the callbacks above run.
                                            RewardedAdsManager.rewardedAd?.show(
                                                this@LevelTwentyTwoActivity,
                                                adCallback
                                            )
                                        }
                                        // The dialog closes only through its next-level or video
                                        // buttons.
                                        alertDialog.setCancelable(false)
                                        alertDialog.show()
                                    }
                                }
                            }

                        }
                    }
                }
                // Returning true consumes every event, so the view keeps receiving MOVE and UP
                // after DOWN.
                return true
            }
        })
        // Tapping the owl counts as wrong: it replays the mark animation on ivOwlWrong and
        // vibrates. The image is not set here, so the mark shows whatever ivOwlWrong currently
        // holds.
        ivOwl.setOnClickListener {
            ivOwlWrong.visibility = View.VISIBLE
            ivOwlWrong.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in

                )
            )

            // Same timeline as for the sun: zoom out at 500 ms, then the gone animation at 600 ms.
            Handler(Looper.getMainLooper()).postDelayed({
                ivOwlWrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivOwlWrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.gone
                    )
                )
            }, 600)

            // Same 500 ms vibration, with the pre-API-26 fallback.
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
