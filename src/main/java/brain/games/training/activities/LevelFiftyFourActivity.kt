/*
 * Runs a level in which the player must tap eight bird images, ivBird through ivBird7, while two
 * cloud images can be dragged around the screen. Every bird tap raises a shared counter and plays
 * a vibration and a zoom animation on its matching ivWrong image. When the counter reaches eight,
 * a success dialog leads on to LevelFiftyFiveActivity. The hint, skip and reward flows all read
 * and write the "hints" count through SharedPreferenceUtils, and each flow that changes it
 * rewrites the btnHint label so the button shows the stored value. Leaving the level by skip or by
 * success stores "level 55" as true and "recent" as "55", and bumps the "interstitial ads" counter
 * before starting the next activity.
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

/**
 * Every SharedPreferenceUtils.instance!! access in this class throws a NullPointerException if the
 * instance has not been set, so it must be initialised before this activity runs.
 */
class LevelFiftyFourActivity : AppCompatActivity() {
    /**
     * Touch-down x inside whichever cloud was pressed last. It is shared by ivCloud and ivCloud1,
     * because each new gesture starts with ACTION_DOWN and overwrites it.
     */
    private var xDown = 0f
    /**
     * Touch-down y, shared between both clouds in the same way as xDown.
     */
    private var yDown = 0f
    /**
     * Number of bird taps so far. Every tap adds one, including repeat taps on the same bird, and
     * nothing resets it while the activity lives.
     */
    private var count = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifty_four)
        // Starts loading a rewarded ad as soon as the screen opens, so the video buttons in the
        // skip, hint and success dialogs can find RewardedAdsManager.rewardedAd already loaded.
        RewardedAdsManager.loadRewarded(this)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            // Opens the level list on top of this activity without finishing it, so back can
            // return to this level.
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            // The popup is only inflated and shown. No item click listener is attached here, so
            // choosing an item does nothing in this class.
            val menu = PopupMenu(this, it)
            menu.menuInflater.inflate(R.menu.popup_menu, menu.menu)
            menu.show()
        }
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()
            // Skipping costs two hints. With the default of 3 the check is 3 - 2 = 1, which is not
            // below zero, so btnSkip is shown. With 1 hint it is 1 - 2 = -1, so the video button
            // is shown and the shop button is hidden instead.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                    .show()
            }
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                // The ad is shown only when it exists and has finished loading. Otherwise the
                // press just closes the dialog and no hint is granted.
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(
                        this@LevelFiftyFourActivity,
                        object : RewardedAdCallback() {

                            override fun onUserEarnedReward(reward: RewardItem) {
                                // Reads the stored count, adds one and saves it, then reads it
                                // again for the label, so the label shows what was actually saved.
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint)
                                    .setText("${SharedPreferenceUtils.instance!!.getInt("hints", 3)}")
                                // A shown rewarded ad is spent, so a fresh one is requested for
                                // the next video button press.
                                RewardedAdsManager.loadRewarded(this@LevelFiftyFourActivity)
                            }

                        }
                    )
                }
            }
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                // Unlocks the next level and records it as most recent before charging the hints,
                // storing the same keys the success dialog stores.
                SharedPreferenceUtils.instance!!.saveBoolean("level 55", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "55")
                // Example: 2 stored hints become 0. The branch above only makes btnSkip visible
                // when at least 2 hints remain.
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
                )
                findViewById<AppCompatButton>(R.id.btnHint).setText("${SharedPreferenceUtils.instance!!.getInt("hints", 3)}")
                // Counts this exit towards the interstitial threshold checked in successLevel,
                // although no interstitial is shown on the skip path.
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )
                startActivity(Intent(this, LevelFiftyFiveActivity::class.java))
                // Finishing removes this level from the back stack, so back from level 55 does not
                // return here.
                finish()
            }
        }
        // The initial label shows the stored hints, or 3 when none has been saved yet.
        findViewById<AppCompatButton>(R.id.btnHint).setText("${SharedPreferenceUtils.instance!!.getInt("hints", 3)}")
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // With hints at 0 or below, the player gets the get-new-key dialog instead of the hint
            // text.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                // The hint is charged before the dialog is built, so closing it with tvOk refunds
                // nothing. For example, 3 becomes 2 and the label below shows 2.
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint)
                    .setText(getString(R.string.hint_level_fifty_four))
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener { dialog.dismiss() }
                findViewById<AppCompatButton>(R.id.btnHint).setText("${SharedPreferenceUtils.instance!!.getInt("hints", 3)}")
                dialog.show()
            } else {
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    // Same guard as in the skip dialog: a missing or still-loading ad means the
                    // press only closes the dialog.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(
                            this@LevelFiftyFourActivity,
                            object : RewardedAdCallback() {

                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.instance!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                    )
                                    findViewById<AppCompatButton>(R.id.btnHint).setText(
                                        "${
                                            SharedPreferenceUtils.instance!!.getInt(
                                                "hints",
                                                3
                                            )
                                        }"
                                    )
                                    RewardedAdsManager.loadRewarded(this@LevelFiftyFourActivity)
                                }

                            }
                        )
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    // The shop button adds one hint right away and then shows the "Coming soon"
                    // message.
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).setText(
                        "${
                            SharedPreferenceUtils.instance!!.getInt(
                                "hints",
                                3
                            )
                        }"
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
        findViewById<AppCompatImageView>(R.id.ivCloud).setOnTouchListener { _, event ->
            when (event?.actionMasked) {
                // Moves the view by how far the finger has drifted from its touch-down point.
                // event.x is measured inside the view, so after each shift the finger sits at
                // xDown again. Example: xDown 20, view at x 100, finger reported at 35 moves the
                // view to 115.
                MotionEvent.ACTION_MOVE -> {
                    val x = findViewById<AppCompatImageView>(R.id.ivCloud).x
                    val y = findViewById<AppCompatImageView>(R.id.ivCloud).y
                    findViewById<AppCompatImageView>(R.id.ivCloud).setX(x + (event.x - xDown))
                    findViewById<AppCompatImageView>(R.id.ivCloud).setY(y + (event.y - yDown))
                }
                // Records where inside the view the finger landed. The move branch measures drift
                // from this point.
                MotionEvent.ACTION_DOWN -> {
                    xDown = event.x
                    yDown = event.y
                }
            }
            // Returning true consumes the DOWN event, which is what lets this view receive the
            // following MOVE events.
            true
        }
        // The second cloud uses the same drag logic and shares xDown and yDown with the first. The
        // DOWN of each new gesture sets them before any MOVE reads them.
        findViewById<AppCompatImageView>(R.id.ivCloud1).setOnTouchListener { _, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    val x = findViewById<AppCompatImageView>(R.id.ivCloud1).x
                    val y = findViewById<AppCompatImageView>(R.id.ivCloud1).y
                    findViewById<AppCompatImageView>(R.id.ivCloud1).setX(x + (event.x - xDown))
                    findViewById<AppCompatImageView>(R.id.ivCloud1).setY(y + (event.y - yDown))
                }
                MotionEvent.ACTION_DOWN -> {
                    xDown = event.x
                    yDown = event.y
                }
            }
            true
        }
        // Fetched once and captured by all eight bird listeners below.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        findViewById<AppCompatImageView>(R.id.ivBird).setOnClickListener {
            // The counter is raised and checked before the feedback runs, so the eighth tap opens
            // the success dialog while its vibration and animation still play.
            count += 1
            checkSuccess()
            // API 26 and later take a VibrationEffect. Older versions fall back to the plain 500
            // ms duration call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500);
            }
            // Made visible before zoom_in starts so the animation can be seen. Nothing in this
            // class hides it again.
            findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            // 500 ms after zoom_in starts, the same mark plays zoom_out. The runnable is posted to
            // the main looper, where view animations run.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
        }
        // ivBird1 through ivBird7 repeat the same steps, each with its own ivWrong image, so a
        // change to one listener has to be repeated in all eight.
        findViewById<AppCompatImageView>(R.id.ivBird1).setOnClickListener {
            count += 1
            checkSuccess()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500);
            }
            findViewById<AppCompatImageView>(R.id.ivWrong1).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWrong1).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivWrong1).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
        }
        findViewById<AppCompatImageView>(R.id.ivBird2).setOnClickListener {
            count += 1
            checkSuccess()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500);
            }
            findViewById<AppCompatImageView>(R.id.ivWrong2).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWrong2).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivWrong2).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
        }
        findViewById<AppCompatImageView>(R.id.ivBird3).setOnClickListener {
            count += 1
            checkSuccess()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500);
            }
            findViewById<AppCompatImageView>(R.id.ivWrong3).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWrong3).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivWrong3).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
        }
        findViewById<AppCompatImageView>(R.id.ivBird4).setOnClickListener {
            count += 1
            checkSuccess()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500);
            }
            findViewById<AppCompatImageView>(R.id.ivWrong4).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWrong4).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivWrong4).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
        }
        findViewById<AppCompatImageView>(R.id.ivBird5).setOnClickListener {
            count += 1
            checkSuccess()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500);
            }
            findViewById<AppCompatImageView>(R.id.ivWrong5).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWrong5).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivWrong5).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
        }
        findViewById<AppCompatImageView>(R.id.ivBird6).setOnClickListener {
            count += 1
            checkSuccess()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500);
            }
            findViewById<AppCompatImageView>(R.id.ivWrong6).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWrong6).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivWrong6).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
        }
        findViewById<AppCompatImageView>(R.id.ivBird7).setOnClickListener {
            count += 1
            checkSuccess()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500);
            }
            findViewById<AppCompatImageView>(R.id.ivWrong7).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWrong7).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivWrong7).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)
        }
    }

    /**
     * The dialog opens only at exactly eight taps. A ninth or later tap pushes count past 8, and
     * this check never fires again.
     */
    private fun checkSuccess() {
        if (count == 8) {
            successLevel()
        }
    }

    /**
     * Builds the success dialog. Both of its buttons unlock level 55 and leave this level, one
     * through a possible interstitial and one through a rewarded video.
     */
    private fun successLevel() {
        val dialog = AlertDialog.Builder(this).create()
        val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
        dialog.setView(view)
        // The unlock data is saved first, so level 55 stays unlocked even if the ad flow below
        // never navigates.
        view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
            SharedPreferenceUtils.instance!!.saveBoolean("level 55", true)
            SharedPreferenceUtils.instance!!.saveString("recent", "55")
            SharedPreferenceUtils.instance!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
            )
            // Interstitials come on every third exit. A stored counter of 2 becomes 3 here and
            // takes the ad path, while 0 becomes 1 and goes straight to level 55.
            if (SharedPreferenceUtils.instance!!.getInt(
                    "interstitial ads",
                    0
                ) >= 3
            ) {
                // A new interstitial is created and loaded on each qualifying exit. Navigation
                // then waits for one of the listener callbacks.
                var mInterstitialAd: InterstitialAd? = InterstitialAd(this)
                mInterstitialAd?.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd?.loadAd(adRequest)
                mInterstitialAd?.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The counter is checked again when the ad arrives. After show it is reset
                        // to 0, so the next three exits count from scratch.
                        if (SharedPreferenceUtils.instance!!.getInt(
                                "interstitial ads",
                                0
                            ) >= 3
                        ) {
                            mInterstitialAd?.show()
                            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", 0)
                        }
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    // When the ad was shown, the player moves on only once they close the
                    // interstitial.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(
                            Intent(
                                this@LevelFiftyFourActivity,
                                LevelFiftyFiveActivity::class.java
                            )
                        )
                        finish()
                    }

                    // A failed load must still move the player on, because the dialog is already
                    // dismissed below and would otherwise leave them on the finished level.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: $adError")
                        startActivity(Intent(this@LevelFiftyFourActivity, LevelFiftyFiveActivity::class.java))
                        finish()
                    }
                }
            } else {
                startActivity(Intent(this, LevelFiftyFiveActivity::class.java))
                finish()
            }
            // Runs right after the ad request is sent, so the dialog closes while the interstitial
            // is still loading.
            dialog.dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            // Stores the same unlock and counter bump as btnNextLevel, but this path does not
            // check the interstitial threshold. The counter keeps growing until a later
            // btnNextLevel exit shows an interstitial and resets it.
            SharedPreferenceUtils.instance!!.saveBoolean("level 55", true)
            SharedPreferenceUtils.instance!!.saveString("recent", "55")
            SharedPreferenceUtils.instance!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
            )
            dialog.dismiss()
            // If the ad exists but is not loaded yet, a new load is requested. show is still
            // called immediately after.
            if (RewardedAdsManager.rewardedAd != null && !RewardedAdsManager.rewardedAd!!.isLoaded) {
                RewardedAdsManager.loadRewarded(this)
            }
            // When rewardedAd is null, the safe call skips show, so none of these callbacks run
            // and no navigation follows.
            RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                // A failure to show still sends the player on to level 55.
                override fun onRewardedAdFailedToShow(adError: AdError) {
                    super.onRewardedAdFailedToShow(adError)
                    startActivity(Intent(this@LevelFiftyFourActivity, LevelFiftyFiveActivity::class.java))
                    finish()
                }

                // Closing the video is what moves the player on, whether or not the reward was
                // earned.
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    startActivity(Intent(this@LevelFiftyFourActivity, LevelFiftyFiveActivity::class.java))
                    finish()
                }

                // The reward adds one hint. btnHint is still on screen here, because finish only
                // happens once the ad is closed.
                override fun onUserEarnedReward(reward: RewardItem) {
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).setText("${SharedPreferenceUtils.instance!!.getInt("hints", 3)}")
                    RewardedAdsManager.loadRewarded(this@LevelFiftyFourActivity)
                }
            })
        }
        // Not cancelable, so the player can only leave through one of the two buttons.
        dialog.setCancelable(false)
        dialog.show()
    }
}
