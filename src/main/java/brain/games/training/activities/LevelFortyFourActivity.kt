package brain.games.training.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.RewardedAdsManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar
import android.util.Log
import kotlin.math.abs

class LevelFortyFourActivity : AppCompatActivity() {

    private var xDown = 0f
    private var yDown = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_forty_four)
        RewardedAdsManager.loadRewarded(this)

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

        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater
                .inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {

            val alertDialog = AlertDialog.Builder(this).create()
            val skipLayout = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alertDialog.setView(skipLayout)
            alertDialog.setCancelable(false)
            alertDialog.show()

            // if user has at least 2 hints allow skipping, else offer a video ad
            val hintsCount = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
            // With 0 or 1 hints only the video option is offered; with 2 or more the skip button
            // is shown. For example, 1 - 2 = -1, which is below zero, so the video path is taken.
            if (hintsCount - 2 < 0) {
                skipLayout.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                skipLayout.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                skipLayout.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }

            skipLayout.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                alertDialog.dismiss()
            }

            skipLayout.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }

            skipLayout.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                // If no rewarded ad is loaded, the dialog simply closes and nothing is granted.
                if (RewardedAdsManager.getRewardedAd() != null) {
                    if (RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                        RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                // Another rewarded ad is requested after a reward is granted so
                                // the next request can show one.
                                RewardedAdsManager.loadRewarded(this@LevelFortyFourActivity)
                            }
                        })
                    }
                }
            }

            skipLayout.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()
                // Unlocks the next level and records it as most recent before moving to it;
                // finish() removes this level from the back stack.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 45", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "45")

                // as user used 2 hints we have to deduct 2 hints
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                // Skipping counts toward the interstitial counter just like finishing the level,
                // although no interstitial is shown on this path.
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)

                startActivity(Intent(this, LevelFortyFiveActivity::class.java))
                finish()
            }


        }

        findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // A hint is spent before its dialog appears, so cancelling the dialog does not refund
            // it. The default of 3 means a new user starts with three hints.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
                val builder = AlertDialog.Builder(this)
                val alertDialog = builder.create()

                val inflater = LayoutInflater.from(this)
                val alertView = inflater.inflate(R.layout.alert_hint, null)
                alertDialog.setView(alertView)

                alertView.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_forty_four)

                alertDialog.setCancelable(false)
                alertView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    alertDialog.dismiss()
                }
                // The label is refreshed after saving so it shows the decremented count, for
                // example 3 becomes 2.
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                alertDialog.show()
            } else {
                val builder = AlertDialog.Builder(this)
                val alertDialog = builder.create()

                val inflater = LayoutInflater.from(this)
                val alertView = inflater.inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(alertView)
                alertDialog.setCancelable(false)
                alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertDialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd() != null) {
                        if (RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                            RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                                override fun onUserEarnedReward(rewardItem: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                    findViewById<AppCompatButton>(R.id.btnHint).text =
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                                    RewardedAdsManager.loadRewarded(this@LevelFortyFourActivity)
                                }
                            })
                        }
                    }
                }
                alertView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alertDialog.dismiss()
                }

                alertView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertDialog.dismiss()
                    // The shop button grants a hint even though it only shows a "Coming soon"
                    // message.
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }

                alertDialog.show()
            }
        }

        // All four drag handlers share xDown and yDown; this works because a new ACTION_DOWN on
        // any view overwrites them before its ACTION_MOVE events use them.
        findViewById<AppCompatTextView>(R.id.textView2).setOnTouchListener { _: View?, motionEvent: MotionEvent? ->
            when (motionEvent?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = motionEvent.x
                    yDown = motionEvent.y
                }
                // motionEvent.x and y are relative to the view itself, so after each move the
                // finger's offset within the view stays near the ACTION_DOWN point and the delta
                // moves the view by the finger's travel.
                MotionEvent.ACTION_MOVE -> {
                    this.findViewById<AppCompatTextView>(R.id.textView2).x += motionEvent.x - xDown
                    this.findViewById<AppCompatTextView>(R.id.textView2).y += motionEvent.y - yDown
                }
                // textView2 accepts a drop up to 450 horizontally but only 70 vertically from
                // ivBox's corner, unlike the 70 by 70 square used for the images, presumably
                // because the text view is wide.
                MotionEvent.ACTION_UP -> {
                    if (abs(
                            findViewById<AppCompatTextView>(R.id.textView2).x - findViewById<AppCompatImageView>(
                                R.id.ivBox
                            ).x
                        ) <= 450f && abs(
                            findViewById<AppCompatTextView>(R.id.textView2).y - findViewById<AppCompatImageView>(
                                R.id.ivBox
                            ).y
                        ) <= 70f
                    ) {
                        findViewById<AppCompatTextView>(R.id.textView2).visibility = View.INVISIBLE
                        checkAnswer()
                    }
                }
            }
            // Returning true consumes ACTION_DOWN; without it the view would receive no
            // ACTION_MOVE or ACTION_UP events.
            true
        }

        findViewById<AppCompatImageView>(R.id.ivNut).setOnTouchListener { _: View?, motionEvent: MotionEvent? ->
            when (motionEvent?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = motionEvent.x
                    yDown = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    this.findViewById<AppCompatImageView>(R.id.ivNut).x += motionEvent.x - xDown
                    this.findViewById<AppCompatImageView>(R.id.ivNut).y += motionEvent.y - yDown
                }
                // A drop counts when the view's top-left corner lies within 70 of ivBox's top-left
                // corner on both axes; a drop outside leaves the nut wherever it was released.
                MotionEvent.ACTION_UP -> {
                    if (abs(
                            findViewById<AppCompatImageView>(R.id.ivNut).x - findViewById<AppCompatImageView>(
                                R.id.ivBox
                            ).x
                        ) <= 70f && abs(
                            findViewById<AppCompatImageView>(R.id.ivNut).y - findViewById<AppCompatImageView>(
                                R.id.ivBox
                            ).y
                        ) <= 70f
                    ) {
                        findViewById<AppCompatImageView>(R.id.ivNut).visibility = View.GONE
                        checkAnswer()
                    }
                }
            }
            true
        }

        findViewById<AppCompatImageView>(R.id.ivHammer).setOnTouchListener { _: View?, motionEvent: MotionEvent? ->
            when (motionEvent?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = motionEvent.x
                    yDown = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    this.findViewById<AppCompatImageView>(R.id.ivHammer).x += motionEvent.x - xDown
                    this.findViewById<AppCompatImageView>(R.id.ivHammer).y += motionEvent.y - yDown
                }
                MotionEvent.ACTION_UP -> {
                    if (abs(
                            findViewById<AppCompatImageView>(R.id.ivHammer).x - findViewById<AppCompatImageView>(
                                R.id.ivBox
                            ).x
                        ) <= 70f && abs(
                            findViewById<AppCompatImageView>(R.id.ivHammer).y - findViewById<AppCompatImageView>(
                                R.id.ivBox
                            ).y
                        ) <= 70f
                    ) {
                        findViewById<AppCompatImageView>(R.id.ivHammer).visibility = View.GONE
                        checkAnswer()
                    }
                }
            }
            true
        }

        findViewById<AppCompatImageView>(R.id.ivCandle).setOnTouchListener { _: View?, motionEvent: MotionEvent? ->
            when (motionEvent?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = motionEvent.x
                    yDown = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    this.findViewById<AppCompatImageView>(R.id.ivCandle).x += motionEvent.x - xDown
                    this.findViewById<AppCompatImageView>(R.id.ivCandle).y += motionEvent.y - yDown
                }
                MotionEvent.ACTION_UP -> {
                    if (abs(
                            findViewById<AppCompatImageView>(R.id.ivCandle).x - findViewById<AppCompatImageView>(
                                R.id.ivBox
                            ).x
                        ) <= 70f && abs(
                            findViewById<AppCompatImageView>(R.id.ivCandle).y - findViewById<AppCompatImageView>(
                                R.id.ivBox
                            ).y
                        ) <= 70f
                    ) {
                        findViewById<AppCompatImageView>(R.id.ivCandle).visibility = View.GONE
                        checkAnswer()
                    }
                }
            }
            true
        }
    }

    /**
     * Fires the success flow only once all four draggables have been dropped on ivBox: textView2
     * is set INVISIBLE while the other three are set GONE, so each check must match the visibility
     * its own drop handler assigns or the level can never complete.
     */
    private fun checkAnswer() {
        if (findViewById<AppCompatTextView>(R.id.textView2).visibility == View.INVISIBLE
            && findViewById<AppCompatImageView>(R.id.ivNut).visibility == View.GONE
            && findViewById<AppCompatImageView>(R.id.ivHammer).visibility == View.GONE
            && findViewById<AppCompatImageView>(R.id.ivCandle).visibility == View.GONE
        ) {
            findViewById<AppCompatImageView>(R.id.ivCorrect).visibility = View.VISIBLE

            val builder = AlertDialog.Builder(this)
            val alertDialog = builder.create()

            val inflater = LayoutInflater.from(this)
            val alertView = inflater.inflate(R.layout.alert_success, null)
            alertDialog.setView(alertView)

            alertView.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 45", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "45")
                // The counter grows by one per completed level; when it reaches 3, an interstitial
                // is requested and the counter is reset to 0 once the ad is shown.
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                    val mInterstitialAd = InterstitialAd(this)
                    mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    val adRequest = AdRequest.Builder().build()
                    mInterstitialAd.loadAd(adRequest)
                    // The listener is attached after loadAd(); it still takes effect because the
                    // load completes asynchronously. Navigation waits for either failure or close,
                    // so the next level opens only after the ad is gone.
                    mInterstitialAd.adListener = object : AdListener() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(
                                Intent(
                                    this@LevelFortyFourActivity,
                                    LevelFortyFiveActivity::class.java
                                )
                            )
                            finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // The counter is checked again because the load is asynchronous and
                            // the stored value may have changed since the request.
                            if (SharedPreferenceUtils.getInstance()!!
                                    .getInt("interstitial ads", 0) >= 3
                            ) {
                                mInterstitialAd.show()
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                            }
                        }

                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelFortyFourActivity,
                                    LevelFortyFiveActivity::class.java
                                )
                            )
                            finish()
                        }
                    }
                } else {
                    startActivity(Intent(this, LevelFortyFiveActivity::class.java))
                    finish()
                }
                // The dialog is dismissed right away, while in the ad path the activity finishes
                // later from the ad callbacks.
                alertDialog.dismiss()
            }

            alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 45", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "45")
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)

                alertDialog.dismiss()
                if (RewardedAdsManager.getRewardedAd() != null) {
                    // If the ad is not loaded, a load is started, but show() below still runs on
                    // the ad held now. The failure callback below makes sure the next level still
                    // opens.
                    if (!RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                        RewardedAdsManager.loadRewarded(this)
                    }
                }
                // Level progress and the ad counter are saved before the video is shown, so the
                // next level stays unlocked whether or not the reward is earned.
                RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                        SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                        findViewById<AppCompatButton>(R.id.btnHint).text =
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                        RewardedAdsManager.loadRewarded(this@LevelFortyFourActivity)
                    }

                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(Intent(this@LevelFortyFourActivity, LevelFortyFiveActivity::class.java))
                        finish()
                    }

                    // Showing can fail, for example when the ad is not loaded, and this still
                    // moves the player on to the next level.
                    override fun onRewardedAdFailedToShow(adError: AdError) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(Intent(this@LevelFortyFourActivity, LevelFortyFiveActivity::class.java))
                        finish()
                    }
                })
            }

            // Not cancellable, so the player must leave through one of the buttons and the level's
            // progress is always saved.
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }
}
