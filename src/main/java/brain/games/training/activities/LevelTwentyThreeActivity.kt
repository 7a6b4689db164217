/*
 * Runs one puzzle level. The player taps the cap to open it, drags ch3cooh and nahco3 onto h20 to
 * hide them, and then drags the balloon there to start an inflate animation and a success dialog.
 * The hint count, unlocked levels, the recent level and an interstitial counter are read and
 * written through SharedPreferenceUtils under the keys "hints", "level 24", "recent" and
 * "interstitial ads". The hint and skip buttons spend hints, and each rewarded video button adds
 * one hint when the ad reports a reward. The order matters: isCapOpened must be true before either
 * release can hide its image, and both images must be hidden before the balloon drop is checked.
 * Every start of LevelTwentyFourActivity is followed by finish().
 */
package brain.games.training.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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

import kotlin.math.abs

/**
 * The level's own state lives in three fields, and the rest sits in the views and in
 * SharedPreferenceUtils. A new instance therefore starts with the cap closed, while the stored
 * hint count and unlocked levels stay as they were.
 */
class LevelTwentyThreeActivity : AppCompatActivity() {

    /**
     * The cap tap sets this and nothing clears it. The ch3cooh and nahco3 release checks and the
     * balloon check do nothing until it is true.
     */
    private var isCapOpened: Boolean = false
    /**
     * These hold the touch point recorded on ACTION_DOWN, in the touched view's own coordinates.
     * All three drag listeners share these two fields, so each new press overwrites the values
     * left by the previous view.
     */
    private var xDown = 0F
    private var yDown = 0F

    /**
     * Inflates the layout, starts a rewarded ad load, then attaches every button and drag
     * listener, so game logic runs only from user input. The suppression covers setOnTouchListener
     * on views whose listeners never call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_twenty_three)

        // The load starts here so the video buttons in the skip and key dialogs may find an ad
        // already loaded. Those buttons show nothing when no ad is loaded.
        RewardedAdsManager.loadRewarded(this)

        // Opens the level navigation screen without finishing this one, so this level stays on the
        // back stack.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        // Only a long snackbar on the content root is shown. No hints or progress change.
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_LONG
            ).show()
        }

        // The menu is inflated and shown only. No item click listener is attached here.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }

        // Builds the skip dialog on each tap. It is not cancelable, so it closes only through its
        // cancel, shop, video or skip buttons.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()

            // Skipping costs two hints, and newHint is the count that would remain. With 1 hint
            // stored, newHint is -1, so the video button is shown and the shop button hidden. With
            // 2 hints, newHint is 0 and the skip button is shown. The default of 3 applies while
            // no count has been saved.
            val newHint = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2

            if (newHint < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }

            // Closes the dialog and shows the same snackbar as the toolbar shop icon. The hint
            // count is left unchanged.
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }

            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                // When no ad is loaded, the click only dismisses the dialog and nothing is
                // retried.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()?.show(
                        this,
                        object : RewardedAdCallback() {
                            // Adds one hint, reads the stored value back to refresh the hint
                            // button label, and requests a new ad so a later video click can find
                            // one loaded.
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!
                                    .saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!
                                            .getInt("hints", 3) + 1
                                    )
                                findViewById<AppCompatButton>(R.id.btnHint).setText(
                                    SharedPreferenceUtils.getInstance()!!
                                        .getInt("hints", 3).toString()
                                )
                                RewardedAdsManager.loadRewarded(this@LevelTwentyThreeActivity)
                            }
                        }
                    )
                }
            }

            // Records the same progress as finishing the level: level 24 is unlocked, recent
            // becomes 24 and the interstitial counter rises by one. No interstitial is shown on
            // this path, so the raised count is left for later checks of that counter. The
            // two-hint deduction matches the newHint computed when the dialog opened.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!
                    .saveBoolean("level 24", true)
                SharedPreferenceUtils.getInstance()!!
                    .saveString("recent", "24")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "interstitial ads",
                        SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                    )
                SharedPreferenceUtils.getInstance()!!
                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                findViewById<AppCompatButton>(R.id.btnHint).setText(
                    SharedPreferenceUtils.getInstance()!!.getInt(
                        "hints",
                        3
                    ).toString()
                )
                startActivity(
                    Intent(
                        this,
                        LevelTwentyFourActivity::class.java
                    )
                )
                finish()
            }
        }

        // Shows the stored count on entry. Every path below that changes "hints" rewrites this
        // label afterwards.
        findViewById<AppCompatButton>(R.id.btnHint).setText(
            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        )
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // A hint is spent only while at least one remains. The lower count is saved before the
            // dialog opens, so closing it with OK does not refund the hint. For example, 1 hint is
            // saved as 0, the level's hint text is shown and the label reads 0. At zero, the
            // get-new-key dialog appears instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3) - 1
                    )
                // This dialog is built fresh on each tap. It is not cancelable and closes only
                // through tvOk.
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)

                view.findViewById<TextView>(R.id.tvHint)
                    .setText(getString(R.string.hint_level_twenty_three))

                dialog.setCancelable(false)

                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }

                findViewById<AppCompatButton>(R.id.btnHint).setText(
                    SharedPreferenceUtils.getInstance()!!.getInt(
                        "hints",
                        3
                    ).toString()
                )
                dialog.show()
            } else {
                val dialog = AlertDialog.Builder(this).create()
                // This dialog appears when the count is zero and offers a video, the shop or
                // cancel.
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)

                // Uses the same reward flow as the skip dialog's video button: one hint when the
                // reward arrives, a label refresh, then a fresh ad load. The click does nothing
                // beyond dismissing when no ad is loaded.
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()?.show(
                            this,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!
                                        .saveInt(
                                            "hints",
                                            SharedPreferenceUtils.getInstance()!!
                                                .getInt("hints", 3) + 1
                                        )
                                    findViewById<AppCompatButton>(R.id.btnHint).setText(
                                        SharedPreferenceUtils.getInstance()!!
                                            .getInt("hints", 3).toString()
                                    )
                                    RewardedAdsManager.loadRewarded(this@LevelTwentyThreeActivity)
                                }
                            }
                        )
                    }
                }

                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()

                }

                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).setText(
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3).toString()
                    )
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }

                dialog.show()
            }
        }

        // Plays the opening animation and marks the cap open at once. Releases are therefore
        // checked from the first tap, even while the animation is still running. A second tap
        // replays the animation and the flag stays true.
        findViewById<AppCompatImageView>(R.id.cap).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.cap).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.cap_open
                )
            )
            isCapOpened = true
        }

        // Makes ch3cooh draggable. Once the cap is open, releasing it near h20 hides it.
        findViewById<AppCompatImageView>(R.id.ch3cooh).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    // event.x is relative to the view, and the view has already moved with earlier
                    // events, so movedX - xDown is the finger's shift since the last
                    // repositioning. For example, if the press was at x 30 inside the image and
                    // the finger moves 12 px right, event.x is 42. The image moves 12 px and the
                    // grab point stays under the finger.
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown
                        findViewById<AppCompatImageView>(R.id.ch3cooh).x += distanceX
                        findViewById<AppCompatImageView>(R.id.ch3cooh).y += distanceY
                    }

                    MotionEvent.ACTION_UP -> {
                        if (isCapOpened) {
                            // The check is posted to h20's queue, so it runs after the current
                            // touch dispatch finishes. It reads both positions as they stand at
                            // that moment.
                            findViewById<AppCompatImageView>(R.id.h20).post {

                                val positionXCh3cooh = findViewById<AppCompatImageView>(R.id.ch3cooh).x
                                val positionYCh3cooh = findViewById<AppCompatImageView>(R.id.ch3cooh).y
                                val positionXH20 = findViewById<AppCompatImageView>(R.id.h20).x
                                val positionYH20 = findViewById<AppCompatImageView>(R.id.h20).y

                                // Positions are cut to whole pixels. The image counts as near when
                                // either axis is close: x within 140 or y within 160. For example,
                                // ch3cooh at x 500 and h20 at x 400 differ by 100, so ch3cooh is
                                // hidden whatever the y distance.
                                if (abs(
                                        positionXCh3cooh.toInt() - positionXH20.toInt()
                                    ) <= 140
                                    || abs(positionYCh3cooh.toInt() - positionYH20.toInt()) <= 160
                                ) {
                                    // INVISIBLE is the exact state the balloon listener tests for,
                                    // and the image keeps its place in the layout.
                                    findViewById<AppCompatImageView>(R.id.ch3cooh).visibility =
                                        View.INVISIBLE
                                }
                            }
                        }

                    }
                }
                // Returning true claims the gesture from ACTION_DOWN onward. That is what makes
                // the later MOVE and UP events reach this listener.
                return true
            }
        })

        // nahco3 follows the same drag and drop rule as ch3cooh, with the same ranges of 140 on x
        // and 160 on y against h20.
        findViewById<AppCompatImageView>(R.id.nahco3).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown
                        findViewById<AppCompatImageView>(R.id.nahco3).x += distanceX
                        findViewById<AppCompatImageView>(R.id.nahco3).y += distanceY
                    }

                    MotionEvent.ACTION_UP -> {
                        if (isCapOpened) {
                            findViewById<AppCompatImageView>(R.id.h20).post {
                                val positionXNaHCO3 =
                                    findViewById<AppCompatImageView>(R.id.nahco3).x
                                val positionYNaHCO3 =
                                    findViewById<AppCompatImageView>(R.id.nahco3).y
                                val positionXH20 = findViewById<AppCompatImageView>(R.id.h20).x
                                val positionYH20 = findViewById<AppCompatImageView>(R.id.h20).y

                                if (abs(
                                        positionXNaHCO3.toInt() - positionXH20.toInt()
                                    ) <= 140
                                    || abs(positionYNaHCO3.toInt() - positionYH20.toInt()) <= 160
                                ) {
                                    findViewById<AppCompatImageView>(R.id.nahco3).visibility =
                                        View.INVISIBLE
                                }
                            }
                        }
                    }
                }
                return true
            }
        })

        // The balloon drags like the other two images. It succeeds only once the cap is open and
        // both ch3cooh and nahco3 are INVISIBLE.
        findViewById<AppCompatImageView>(R.id.balloon).setOnTouchListener(object :
            View.OnTouchListener {

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown
                        findViewById<AppCompatImageView>(R.id.balloon).x += distanceX
                        findViewById<AppCompatImageView>(R.id.balloon).y += distanceY
                    }

                    MotionEvent.ACTION_UP -> {
                        // Unlike the other two listeners, this one tests isCapOpened inside the
                        // posted block. The cap state and both visibilities are read together when
                        // the block runs.
                        findViewById<AppCompatImageView>(R.id.h20).post {
                            if (isCapOpened
                                && findViewById<AppCompatImageView>(R.id.nahco3).visibility == View.INVISIBLE
                                && findViewById<AppCompatImageView>(R.id.ch3cooh).visibility == View.INVISIBLE
                            ) {
                                val positionXBalloon =
                                    findViewById<AppCompatImageView>(R.id.balloon).x
                                val positionYBalloon =
                                    findViewById<AppCompatImageView>(R.id.balloon).y
                                val positionXH20 =
                                    findViewById<AppCompatImageView>(R.id.h20).x
                                val positionYH20 =
                                    findViewById<AppCompatImageView>(R.id.h20).y

                                // The balloon uses a tighter range of 50, and again either axis
                                // alone is enough. For example, the balloon at y 420 and h20 at y
                                // 400 differ by 20, which passes.
                                if (abs(
                                        positionXBalloon.toInt() - positionXH20.toInt()
                                    ) <= 50
                                    || abs(
                                        positionYBalloon.toInt() - positionYH20.toInt()
                                    ) <= 50
                                ) {
                                    // balloon2 takes the dragged balloon's place and carries the
                                    // inflate animation. The original is set GONE rather than
                                    // INVISIBLE.
                                    findViewById<AppCompatImageView>(R.id.balloon2).visibility =
                                        View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.balloon).visibility =
                                        View.GONE
                                    findViewById<AppCompatImageView>(R.id.balloon2).startAnimation(
                                        AnimationUtils.loadAnimation(
                                            this@LevelTwentyThreeActivity,
                                            R.anim.inflate_balloon
                                        ))

                                // This delayed success sequence is scheduled once the balloon
                                // lands within range. The 4200 ms wait lets the inflate animation
                                // play before the success dialog appears.
                                Handler(Looper.getMainLooper()).postDelayed(
                                    {
                                        // The activity may close during the 4200 ms wait.
                                        // Returning early avoids animating views and showing a
                                        // dialog on a window that is going away.
                                        if (isFinishing || isDestroyed) return@postDelayed
                                        // balloonCorrect zooms in while the success dialog is
                                        // built and shown over it.
                                        findViewById<AppCompatImageView>(R.id.balloonCorrect).startAnimation(
                                            AnimationUtils.loadAnimation(
                                                this@LevelTwentyThreeActivity,
                                                R.anim.zoom_in
                                            )
                                        )

                                        // The landed balloon is gone, so no further release can
                                        // schedule another dialog.
                                        val dialog = AlertDialog.Builder(this@LevelTwentyThreeActivity).create()
                                        val view = LayoutInflater.from(this@LevelTwentyThreeActivity).inflate(R.layout.alert_success, null)
                                        dialog.setView(view)

                                        // Saves the progress, raises the interstitial counter,
                                        // then either goes through an interstitial or straight to
                                        // the next level. For example, a counter of 2 becomes 3,
                                        // so an ad is loaded. A counter of 0 becomes 1, so
                                        // LevelTwentyFourActivity starts at once.
                                        view.findViewById<AppCompatButton>(R.id.btnNextLevel)
                                            .setOnClickListener {
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveBoolean("level 24", true)
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveString("recent", "24")
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)

                                                // An interstitial is loaded once the counter reaches three
                                                if (SharedPreferenceUtils.getInstance()!!
                                                        .getInt("interstitial ads", 0) >= 3
                                                ) {
                                                    // A new interstitial is created on each qualifying
                                                    // click. The next level is not started from this
                                                    // click on this branch. It starts from
                                                    // onAdFailedToLoad, or from onAdClosed once the
                                                    // shown ad is dismissed.
                                                    var mInterstitialAd: InterstitialAd =
                                                        InterstitialAd(this@LevelTwentyThreeActivity)
                                                    mInterstitialAd.adUnitId =
                                                        "ca-app-pub-0000000000000000/0000000000"
                                                    val adRequest: AdRequest =
                                                        AdRequest.Builder().build()
                                                    mInterstitialAd.loadAd(adRequest)
                                                    mInterstitialAd.setAdListener(object :
                                                        AdListener() {
                                                        // When loading fails, the ad is skipped and the
                                                        // player still reaches the next level, with the
                                                        // counter left at its raised value.
                                                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                                                            super.onAdFailedToLoad(adError)
                                                            Log.d("TAG", "onAdFailedToLoad: $adError")
                                                            this@LevelTwentyThreeActivity.startActivity(
                                                                Intent(
                                                                    this@LevelTwentyThreeActivity,
                                                                    LevelTwentyFourActivity::class.java
                                                                )
                                                            )
                                                            finish()
                                                        }

                                                        override fun onAdOpened() {
                                                            super.onAdOpened()
                                                        }

                                                        override fun onAdLoaded() {
                                                            super.onAdLoaded()

                                                            // The counter is checked again when the ad arrives.
                                                            // It is reset to 0 after show(), so counting toward
                                                            // the next interstitial starts afresh.
                                                            if (SharedPreferenceUtils.getInstance()!!
                                                                    .getInt("interstitial ads", 0) >= 3
                                                            ) {
                                                                mInterstitialAd.show();
                                                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                                                    "interstitial ads",
                                                                    0
                                                                )
                                                            }
                                                        }

                                                        override fun onAdClosed() {
                                                            super.onAdClosed()
                                                            this@LevelTwentyThreeActivity.startActivity(
                                                                Intent(
                                                                    this@LevelTwentyThreeActivity,
                                                                    LevelTwentyFourActivity::class.java
                                                                )
                                                            )
                                                            finish()
                                                        }
                                                    })
                                                } else {
                                                    this@LevelTwentyThreeActivity.startActivity(
                                                        Intent(
                                                            this@LevelTwentyThreeActivity,
                                                            LevelTwentyFourActivity::class.java
                                                        )
                                                    )
                                                    finish()
                                                }
                                                // This runs on every branch, after the next activity
                                                // has been started or the ad load has been
                                                // requested.
                                                dialog.dismiss()
                                            }

                                        // Watching a video also completes the level. Progress and
                                        // the counter are saved before the ad, and the counter is
                                        // raised here but not compared against three.
                                        view.findViewById<AppCompatButton>(R.id.btnVideo)
                                            .setOnClickListener {
                                                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 24", true)
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveString("recent", "24")
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)

                                                dialog.dismiss()

                                                // A fresh load is requested when the held ad is
                                                // missing or not yet loaded, before show() is called
                                                // on whatever getRewardedAd() returns.
                                                if (RewardedAdsManager.getRewardedAd() == null
                                                    || !RewardedAdsManager.getRewardedAd()?.isLoaded!!
                                                ) {
                                                    RewardedAdsManager.loadRewarded(this@LevelTwentyThreeActivity)
                                                }

                                                RewardedAdsManager.getRewardedAd()?.show(
                                                    this@LevelTwentyThreeActivity,
                                                    object : RewardedAdCallback() {
                                                        // The reward adds one hint and requests another ad.
                                                        // Leaving the level is handled by
                                                        // onRewardedAdClosed.
                                                        override fun onUserEarnedReward(reward: RewardItem) {
                                                            SharedPreferenceUtils.getInstance()!!
                                                                .saveInt(
                                                                    "hints",
                                                                    SharedPreferenceUtils.getInstance()!!
                                                                        .getInt(
                                                                            "hints",
                                                                            3
                                                                        ) + 1
                                                                )
                                                            findViewById<AppCompatButton>(R.id.btnHint).setText(
                                                                SharedPreferenceUtils.getInstance()!!
                                                                    .getInt(
                                                                        "hints",
                                                                        3
                                                                    ).toString()
                                                            )
                                                            RewardedAdsManager.loadRewarded(
                                                                this@LevelTwentyThreeActivity
                                                            )
                                                        }

                                                        // Closing the ad and failing to show it both lead to
                                                        // LevelTwentyFourActivity, so the player advances
                                                        // whether or not the reward was earned.
                                                        override fun onRewardedAdClosed() {
                                                            super.onRewardedAdClosed()
                                                            this@LevelTwentyThreeActivity.startActivity(
                                                                Intent(
                                                                    this@LevelTwentyThreeActivity,
                                                                    LevelTwentyFourActivity::class.java
                                                                )
                                                            )
                                                            finish()
                                                        }

                                                        override fun onRewardedAdFailedToShow(adError: AdError) {
                                                            super.onRewardedAdFailedToShow(adError)
                                                            this@LevelTwentyThreeActivity.startActivity(
                                                                Intent(
                                                                    this@LevelTwentyThreeActivity,
                                                                    LevelTwentyFourActivity::class.java
                                                                )
                                                            )
                                                            finish()
                                                        }
                                                    }
                                                )
                                            }

                                        // Not cancelable: the dialog closes only through its two
                                        // buttons, and each of them leads toward the next level.
                                        dialog.setCancelable(false)
                                        dialog.show()
                                    }, 4200)
                                }
                            }
                        }
                    }
                }
                return true
            }
        })
    }
}
