/*
 * Runs one puzzle screen where tapping the sun image is the correct answer and tapping the cat,
 * elephant, kangaroo, rat or snake is treated as wrong. All of the logic is click listeners wired
 * in onCreate. They share progress through SharedPreferenceUtils under the keys "hints", "level
 * 6", "recent" and "interstitial ads", and share one rewarded ad held by RewardedAdsManager. The
 * hint, skip and reward paths all read and write the same "hints" count, and each one refreshes
 * the btnHint label afterwards. Solving or skipping unlocks level 6, may show an interstitial or
 * rewarded ad, then starts LevelSixActivity and finishes this one.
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
 * Screen for level five; it keeps no fields, so every value it needs is read fresh from
 * SharedPreferenceUtils or RewardedAdsManager inside each listener.
 */
class LevelFiveActivity : AppCompatActivity() {

    /**
     * Inflates the layout, requests a rewarded ad and attaches every listener; nothing else runs
     * until the user taps a view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_five)

        // Requests a rewarded ad as soon as the screen opens, so the video buttons in the skip,
        // out-of-hints and success dialogs can usually find a loaded ad in
        // RewardedAdsManager.rewardedAd.
        RewardedAdsManager.loadRewarded(mActivity = this@LevelFiveActivity)



        // Opens the level navigator on top of this screen without finishing it, so pressing back
        // returns to the puzzle.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this@LevelFiveActivity, NavigateLevelActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_LONG
            ).show()
        }
        // Builds a PopupMenu anchored to the tapped menu icon, fills it from popup_menu and shows
        // it; no item-click listener is attached in this file.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this, it)
            val inflater = popup.menuInflater
            inflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }
        // Skip dialog: its buttons either spend two hints to jump straight to level 6, offer a
        // rewarded video, or show a shop placeholder.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val alertDialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this@LevelFiveActivity)
                .inflate(R.layout.alert_skip, null)
            alertDialog.setView(view)
            alertDialog.setCancelable(false)
            alertDialog.show()
            // Skipping costs two hints, so the check passes only when at least 2 remain: with 3
            // hints (the default) the Skip button is shown; with 1 hint it fails, so the video
            // button is shown and the shop button is hidden.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 >= 0) {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                alertDialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                // Shows the ad only when one exists and has finished loading; if not, the tap just
                // closes the dialog.
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.let { myRewardedAd ->
                        val adCallback: RewardedAdCallback = object : RewardedAdCallback() {
                            // The reward adds one hint, refreshes the hint label and requests the
                            // next ad; this path does not change levels.
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt(
                                        "hints",
                                        3
                                    ) + 1
                                )
                                findViewById<AppCompatButton>(
                                    R.id.btnHint
                                ).text = SharedPreferenceUtils.instance!!.getInt(
                                    "hints",
                                    3
                                ).toString()
                                // The shown ad object is spent, so a fresh one is requested for
                                // the next video tap.
                                RewardedAdsManager.loadRewarded(mActivity = this@LevelFiveActivity)
                            }
                        }
                        myRewardedAd.show(this@LevelFiveActivity, adCallback)
                    }
                }
            }
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()
                // Skipping records the same progress as solving: level 6 unlocked, "recent" set to
                // 6, and the interstitial counter incremented, though no interstitial is shown on
                // this path, so the count carries forward to the next solved level.
                SharedPreferenceUtils.instance!!.saveBoolean("level 6", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "6")
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )
                // Takes off the two hints the skip costs; for example 3 hints leave 1, and the
                // label is refreshed below from the stored value.
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
                )
                findViewById<AppCompatButton>(
                    R.id.btnHint
                ).text = SharedPreferenceUtils.instance!!.getInt(
                    "hints",
                    3
                ).toString()
                // Opens level 6 and finishes this activity so back does not return to a level that
                // has already been passed.
                startActivity(Intent(this, LevelSixActivity::class.java))
                finish()
            }

        }

        // Initial label for the hint button, showing 3 when "hints" has never been stored.
        findViewById<AppCompatButton>(
            R.id.btnHint
        ).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
        findViewById<AppCompatButton>(
            R.id.btnHint
        ).setOnClickListener {
            // A hint is spent before its dialog opens, so with 1 hint left the tap stores 0 and
            // the label reads 0 while the hint text is shown.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )
                // The hint dialog cannot be cancelled; only tvOk closes it.
                val alertDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this@LevelFiveActivity)
                    .inflate(R.layout.alert_hint, null)
                alertDialog.setView(view)
                // The hint text is the fixed string resource hint_level_five.
                view.findViewById<TextView>(R.id.tvHint).text =
                    getString(R.string.hint_level_five)
                alertDialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk)
                    .setOnClickListener {
                        alertDialog.dismiss()
                    }
                findViewById<AppCompatButton>(
                    R.id.btnHint
                ).text = SharedPreferenceUtils.instance!!.getInt(
                    "hints",
                    3
                ).toString()
                alertDialog.show()
            } else {
                // With no hints left, this dialog offers a rewarded video, a shop button or cancel
                // instead of a hint.
                val alertDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this@LevelFiveActivity)
                    .inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(view)
                alertDialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertDialog.dismiss()
                    // Same guard as in the skip dialog: with no loaded ad, the tap only closes the
                    // dialog.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.let { myRewardedAd ->
                            val adCallback: RewardedAdCallback = object : RewardedAdCallback() {
                                // Earning the reward adds one hint and requests the next ad, so
                                // the user can tap the hint button again right away.
                                override fun onUserEarnedReward(rewardItem: RewardItem) {
                                    SharedPreferenceUtils.instance!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.instance!!.getInt(
                                            "hints",
                                            3
                                        ) + 1
                                    )
                                    findViewById<AppCompatButton>(
                                        R.id.btnHint
                                    ).text = SharedPreferenceUtils.instance!!.getInt(
                                        "hints",
                                        3
                                    ).toString()
                                    RewardedAdsManager.loadRewarded(mActivity = this@LevelFiveActivity)
                                }
                            }
                            myRewardedAd.show(this@LevelFiveActivity, adCallback)
                        }
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alertDialog.dismiss()
                }
                // The shop button adds one hint to the stored count and refreshes the label, and
                // also shows the "Coming soon" snackbar.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertDialog.dismiss()
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                alertDialog.show()

            }
        }

        // Looked up once and shared by the five wrong-answer listeners below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Correct answer: reveals the check mark with a zoom-in and opens a success dialog
        // offering the next level or a rewarded video.
        findViewById<AppCompatImageView>(R.id.ivSun).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivSunCorrect).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivSunCorrect).startAnimation(
                AnimationUtils.loadAnimation(
                    this@LevelFiveActivity,
                    R.anim.zoom_in
                )
            )
            val alertDialog = AlertDialog.Builder(this).create()
            val view =
                LayoutInflater.from(this@LevelFiveActivity).inflate(R.layout.alert_success, null)
            alertDialog.setView(view)
            // Next Level records progress first, then decides whether an interstitial ad plays
            // before level 6 opens.
            view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                SharedPreferenceUtils.instance!!.saveBoolean("level 6", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "6")
                // Counts completed levels toward an interstitial; when it reaches 3 an ad is
                // requested and the count resets once the ad shows.
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )

                // Uses the older InterstitialAd API from Google Mobile Ads, where loading and
                // showing are driven through an AdListener.
                val interstitialAd = InterstitialAd(this)
                // Example: a count of 2 before this tap becomes 3 and triggers the ad request,
                // while a count of 0 becomes 1 and goes straight to the else branch, which opens
                // level 6.
                if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                    interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    val adRequest = AdRequest.Builder().build()
                    // Loading is asynchronous, so the listener set just after this call receives
                    // the load result.
                    interstitialAd.loadAd(adRequest)
                    interstitialAd.adListener = object : AdListener() {
                        // A failed load still moves the player on to level 6, so an ad error never
                        // leaves them on this screen.
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(Intent(this@LevelFiveActivity, LevelSixActivity::class.java))
                            finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // Rechecks the stored count at load time before showing, and resets it
                            // to 0 only once show is called.
                            if (SharedPreferenceUtils.instance!!.getInt(
                                    "interstitial ads",
                                    0
                                ) >= 3
                            ) {
                                interstitialAd.show()
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "interstitial ads",
                                    0
                                )
                            }
                        }

                        // Level 6 opens only after the interstitial is dismissed, so the ad is not
                        // hidden behind the new activity.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(Intent(this@LevelFiveActivity, LevelSixActivity::class.java))
                            finish()
                        }
                    }
                } else {
                    startActivity(Intent(this, LevelSixActivity::class.java))
                    finish()
                }
                // Dismissed right after the ad request starts; navigation then happens in the
                // listener callbacks or in the else branch.
                alertDialog.dismiss()
            }
            // The tap records level 6 progress and the counter, then shows the rewarded ad, whose
            // callbacks open level 6.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                SharedPreferenceUtils.instance!!.saveBoolean("level 6", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "6")
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )
                    alertDialog.dismiss()
                    // If the manager holds no loaded ad, a new load is requested; the let block
                    // below runs only when a rewardedAd object is present.
                    if (RewardedAdsManager.rewardedAd == null || !RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.loadRewarded(mActivity = this@LevelFiveActivity)
                    }
                    RewardedAdsManager.rewardedAd?.let { myRewardedAd ->
                        val adCallback: RewardedAdCallback = object : RewardedAdCallback() {
                            // Watching to the end here also grants one hint and requests the next
                            // ad; navigation is left to the close or failure callbacks.
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt(
                                        "hints",
                                        3
                                    ) + 1
                                )
                                findViewById<AppCompatButton>(
                                    R.id.btnHint
                                ).text = SharedPreferenceUtils.instance!!.getInt(
                                    "hints",
                                    3
                                ).toString()
                                RewardedAdsManager.loadRewarded(mActivity = this@LevelFiveActivity)

                            }

                            // A failed show still opens level 6, because progress was already
                            // saved before the ad was attempted.
                            override fun onRewardedAdFailedToShow(adError: AdError) {
                                super.onRewardedAdFailedToShow(adError)
                                startActivity(Intent(this@LevelFiveActivity, LevelSixActivity::class.java))
                                finish()
                            }

                            // Closing the ad, whether the reward was earned or not, opens level 6
                            // and finishes this screen.
                            override fun onRewardedAdClosed() {
                                super.onRewardedAdClosed()
                                startActivity(Intent(this@LevelFiveActivity, LevelSixActivity::class.java))
                                finish()
                            }
                        }
                        myRewardedAd.show(this@LevelFiveActivity, adCallback)
                    }
                alertDialog.dismiss()
            }
            // Not cancellable, so the only ways out are the Next Level and Video buttons, both of
            // which lead to level 6.
            alertDialog.setCancelable(false)
            alertDialog.show()

        }
        // Wrong answer: shows the red mark with a zoom-in, zooms it out at 500 ms, plays the gone
        // animation at 600 ms and vibrates for 500 ms; visibility is never set back, so later taps
        // replay the same sequence.
        findViewById<AppCompatImageView>(R.id.ivCat).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivCatWrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivCatWrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this@LevelFiveActivity,
                    R.anim.zoom_in
                )
            )
            // Both delays are counted from the tap on the main looper, so the gone animation
            // starts 100 ms after the zoom-out and replaces it on the same view.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivCatWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.zoom_out
                    )
                )
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivCatWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.gone
                    )
                )
            }, 600)
            // VibrationEffect exists only from API 26 (Android O); older devices use the plain
            // vibrate(long) call with the same 500 ms length.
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
        }

        // Same wrong-answer sequence for the elephant: zoom-in mark, zoom-out at 500 ms, gone at
        // 600 ms and a 500 ms vibration.
        findViewById<AppCompatImageView>(R.id.ivElephant).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivElephantWrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivElephantWrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this@LevelFiveActivity,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivElephantWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.zoom_out
                    )
                )
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivElephantWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.gone
                    )
                )
            }, 600)
            // API 26 and up uses a one-shot effect at default amplitude; older versions fall back
            // to vibrate(500).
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
        }

        // Same wrong-answer sequence for the kangaroo, using its own mark view ivKangarooWrong.
        findViewById<AppCompatImageView>(R.id.ivKangaroo).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivKangarooWrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivKangarooWrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this@LevelFiveActivity,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivKangarooWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.zoom_out
                    )
                )
            }, 500)
            // The gone animation at 600 ms cuts the 500 ms zoom-out short after about 100 ms on
            // this view.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivKangarooWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.gone
                    )
                )
            }, 600)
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
        }

        // Same wrong-answer sequence for the rat; no hints, progress or ad counters change on a
        // wrong tap.
        findViewById<AppCompatImageView>(R.id.ivRat).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivRatWrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivRatWrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this@LevelFiveActivity,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivRatWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.zoom_out
                    )
                )
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivRatWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.gone
                    )
                )
            }, 600)
            // Same API 26 split as the other wrong-answer listeners, both branches vibrating for
            // 500 ms.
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
        }
        // Same wrong-answer sequence for the snake, the last of the five wrong choices; only the
        // sun leads to the success dialog.
        findViewById<AppCompatImageView>(R.id.ivSnake).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivSnakeWrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivSnakeWrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this@LevelFiveActivity,
                    R.anim.zoom_in
                )
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSnakeWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.zoom_out
                    )
                )
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSnakeWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this@LevelFiveActivity,
                        R.anim.gone
                    )
                )
            }, 600)
            // Vibrates through the vibrator fetched once in onCreate, as the other four
            // wrong-answer listeners do.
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
        }
    }
}
