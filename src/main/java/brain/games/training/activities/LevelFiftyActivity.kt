/*
 * Runs the level-fifty puzzle screen: the player must scroll the horizontal scene to its right end
 * and then tap the cat, which plays a timed animation chain and opens a success dialog, while an
 * earlier tap vibrates and flashes a wrong marker. A hint balance stored under "hints" in
 * SharedPreferenceUtils (read with a default of 3) is shared by the hint, skip and rewarded-video
 * paths, and each change to it is followed by rewriting the btnHint label. Skipping or winning
 * writes "level 51" and "recent" before starting LevelFiftyOneActivity and finishing this one.
 * Each completion raises the "interstitial ads" counter, and only the next-level button in
 * successLevel checks it to decide whether an interstitial plays first.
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
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.HorizontalScrollView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.RewardedAdsManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

/**
 * The activity keeps no fields; every handler rereads "hints" from preferences instead of caching
 * it, so the stored value and the label stay in step.
 */
class LevelFiftyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifty)


        // Requested up front so a rewarded ad may already be loaded when a dialog offers a video;
        // the hint and skip video buttons only show an ad when rewardedAd is non-null and
        // isLoaded.
        RewardedAdsManager.loadRewarded(this)



        // Opens NavigateLevelActivity without finishing this one, so Back returns to the puzzle.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {

            startActivity(
                Intent(
                    this,
                    NavigateLevelActivity::class.java
                )
            )
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            val snack = Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_SHORT
            )
            snack.show()
        }

        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {


            // A new PopupMenu anchored to the tapped icon is built on each tap.
            val popup = PopupMenu(this, it)
            popup.getMenuInflater()
                .inflate(R.menu.popup_menu, popup.getMenu())

            popup.show()
        }



        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {

            val context = this
            val dialog = AlertDialog.Builder(context).create()
            val skipAlert = LayoutInflater.from(context).inflate(R.layout.alert_skip, null)
            dialog.setView(skipAlert)
            // Non-cancelable, so Back and outside taps do nothing; the dialog closes only through
            // tvCancel or one of its buttons.
            dialog.setCancelable(false)
            dialog.show()


            // A skip costs two hints. With 1 hint, 1 - 2 = -1 < 0, so the video button is made
            // visible and the shop button hidden; with 2 or more, btnSkip is made visible.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
                skipAlert.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                skipAlert.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                skipAlert.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }


            skipAlert.findViewById<TextView>(R.id.tvCancel).setOnClickListener {

                dialog.dismiss()
            }

            skipAlert.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {

                dialog.dismiss()

                val snack = Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_SHORT
                )
                snack.show()
            }


            // Each video button dismisses its dialog first; when no loaded ad exists, the tap only
            // closes the dialog.
            skipAlert.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()

                if (RewardedAdsManager.rewardedAd!=null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {

                        // One hint per watched ad, e.g. 1 becomes 2; the label is refreshed and a
                        // fresh ad requested, since a shown rewarded ad cannot be shown again.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.instance!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                            )
                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

                            RewardedAdsManager.loadRewarded(this@LevelFiftyActivity)
                        }
                    })
                }

            }

            skipAlert.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {

                dialog.dismiss()

                // The skip unlocks level 51 the same way winning does and records it as the most
                // recent level.
                SharedPreferenceUtils.instance!!.saveBoolean("level 51", true)

                SharedPreferenceUtils.instance!!.saveString("recent", "51")


                // Reached only when the balance was at least 2 when the dialog opened, e.g. 3
                // becomes 1.
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
                )

                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()


                // The skip counts toward the interstitial counter, but this path never checks it
                // or shows an ad.
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt(
                        "interstitial ads",
                        0
                    ) + 1
                )


                startActivity(Intent(this, LevelFiftyOneActivity::class.java))

                // Finishing removes this level from the back stack once the next level has been
                // started.
                finish()

            }

        }

        // Label starts from the stored balance, which reads as 3 before anything has been saved.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()


        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {

            // The hint is paid for before its dialog appears; with 1 hint the balance drops to 0
            // and the next tap opens the get-new-key dialog instead.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {

                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )


                val context = this
                val dialog = AlertDialog.Builder(context).create()
                val hintAlert = LayoutInflater.from(context).inflate(R.layout.alert_hint, null)
                dialog.setView(hintAlert)
                // The text is fixed to this level's hint string from resources.
                hintAlert.findViewById<TextView>(R.id.tvHint).setText(getString(R.string.hint_level_fifty))

                dialog.setCancelable(false)

                // add button click listeners
                hintAlert.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }


                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                dialog.show()


            } else {
                // Zero hints: instead of a hint, offer a video, the shop or cancel.
                val context = this
                val dialog = AlertDialog.Builder(context).create()
                val getNewKeyAlert =
                    LayoutInflater.from(context).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(getNewKeyAlert)
                dialog.setCancelable(false)

                // Same ad guard and one-hint reward as the skip dialog's video button.
                getNewKeyAlert.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()

                    if (RewardedAdsManager.rewardedAd!=null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {

                            override fun onUserEarnedReward(reward: RewardItem) {

                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()


                                RewardedAdsManager.loadRewarded(this@LevelFiftyActivity)
                            }
                        })
                    }

                }


                getNewKeyAlert.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }

                // This button adds one hint at once and refreshes the label before showing the
                // "Coming soon" message.
                getNewKeyAlert.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()

                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

                    // Show Allert for come soon

                    val snack = Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_SHORT
                    )
                    snack.show()
                }


                dialog.show()
            }

        }
        // Fetched once and captured by the cat listener; only a wrong tap uses it.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator


        // The cat tap is the only answer check on this screen.
        findViewById<AppCompatImageView>(R.id.ivCat).setOnClickListener {

            val horizontalScrollView: HorizontalScrollView = findViewById(R.id.horizontalScrollView)

            // True while the view can still be scrolled further to the right.
            val canScrollRight = horizontalScrollView.canScrollHorizontally(View.SCROLL_AXIS_HORIZONTAL)
            if (!canScrollRight)

            {
                // Winning sequence: the cat slides right, is replaced by ivCat4 at 500 ms, then by
                // ivCat5 at 1000 ms, and the success dialog opens at 1400 ms. The cat is disabled
                // first, so a second tap cannot start the sequence again.
                it.isEnabled = false
                findViewById<AppCompatImageView>(R.id.ivCat).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.extreme_right
                    )
                )

                // Each delay counts from the tap, not from the previous step, so the frames land
                // at 500, 1000 and 1400 ms; Handler on the main looper keeps the view changes on
                // the UI thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    // ivCat4 is shown before ivCat is hidden, so the swap happens within a single
                    // callback.
                    findViewById<AppCompatImageView>(R.id.ivCat4).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.ivCat).visibility = View.GONE


                    findViewById<AppCompatImageView>(R.id.ivCat4).startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.extreme_top
                        )
                    )

                }, 500)

                Handler(Looper.getMainLooper()).postDelayed({
                    // Second swap: ivCat4 gives way to ivCat5, which then plays left_20.
                    findViewById<AppCompatImageView>(R.id.ivCat4).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.ivCat5).visibility = View.VISIBLE


                    findViewById<AppCompatImageView>(R.id.ivCat5).startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.left_20
                        )
                    )

                }, 1000)
                Handler(Looper.getMainLooper()).postDelayed({
                    // The dialog callback can fire after the player has left; showing a dialog on
                    // a finishing or destroyed activity can fail with a bad window token, so it
                    // returns early.
                    if (isFinishing || isDestroyed) return@postDelayed

                    successLevel()

                }, 1400)

            }
            else{
                // VibrationEffect exists from API 26; older devices take the plain millisecond
                // overload, both giving a 500 ms buzz.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(500)
                }
                // Wrong-tap marker: zoom_in at tap time, zoom_out at 500 ms and the gone animation
                // at 750 ms; the cat stays enabled, so the player can scroll further and tap
                // again.
                findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_in
                    )
                )
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.zoom_out
                        )
                    )
                },500)
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.gone
                        )
                    )
                },750)
            }

        }


    }






    //method for success level
    private fun successLevel() {
        // Both dialog buttons record the same progress, "level 51", "recent" and one more
        // interstitial count, then leave for level 51 in different ways: directly, after an
        // interstitial, or after a rewarded ad.
        val context = this
        val dialog = AlertDialog.Builder(context).create()
        val successAlert = LayoutInflater.from(context).inflate(R.layout.alert_success, null)
        dialog.setView(successAlert)

        successAlert.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {

            SharedPreferenceUtils.instance!!.saveBoolean("level 51", true)

            SharedPreferenceUtils.instance!!.saveString("recent", "51")


            SharedPreferenceUtils.instance!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.instance!!.getInt(
                    "interstitial ads",
                    0
                ) + 1
            )



            // With the counter at 2 before this tap, it becomes 3 and an interstitial is loaded;
            // at 0 it becomes 1 and the player goes straight to level 51.
            if (SharedPreferenceUtils.instance!!.getInt(
                    "interstitial ads",
                    0
                ) >= 3
            ) {


                val interstitialAd = InterstitialAd(this)
                interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"

                val interstitialRequest = AdRequest.Builder().build()
                interstitialAd.loadAd(interstitialRequest)
                // On this path navigation waits for the listener: a failed load or a closed ad
                // starts LevelFiftyOneActivity and finishes this one.
                interstitialAd.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: " + adError)

                        startActivity(
                            Intent(
                                this@LevelFiftyActivity,
                                LevelFiftyOneActivity::class.java
                            )
                        )

                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()

                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()

                        // Rechecked when the load completes; after the ad is shown the counter
                        // drops to 0, so three more completions are needed before the next one.
                        if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                            interstitialAd.show()
                            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", 0)
                        }
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()

                        startActivity(
                            Intent(
                                this@LevelFiftyActivity,
                                LevelFiftyOneActivity::class.java
                            )
                        )

                        finish()
                    }
                }


            } else {
                startActivity(Intent(this, LevelFiftyOneActivity::class.java))
                finish()
            }
            // Dismissed in both branches; on the ad branch this screen stays up until a listener
            // callback moves on.
            dialog.dismiss()
        }

// add button click listeners
        successAlert.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            SharedPreferenceUtils.instance!!.saveBoolean("level 51", true)
            SharedPreferenceUtils.instance!!.saveString("recent", "51")


            SharedPreferenceUtils.instance!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.instance!!.getInt(
                    "interstitial ads",
                    0
                ) + 1
            )

            dialog.dismiss()

            // Asks for a fresh load when the held ad exists but is not ready yet.
            if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                RewardedAdsManager.loadRewarded(this)
            }


            // Only null is checked here; the next level starts from either onRewardedAdClosed or
            // onRewardedAdFailedToShow.
            if (RewardedAdsManager.rewardedAd!=null) {
                RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {

                    // Watching to the end adds one hint and requests the next ad; leaving the
                    // screen waits for the close callback.
                    override fun onUserEarnedReward(reward: RewardItem) {

                        SharedPreferenceUtils.instance!!.saveInt(
                            "hints",
                            SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                        )
                        findViewById<AppCompatButton>(R.id.btnHint).text =
                            SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                        RewardedAdsManager.loadRewarded(this@LevelFiftyActivity)
                    }

                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()

                        startActivity(
                            Intent(
                                this@LevelFiftyActivity,
                                LevelFiftyOneActivity::class.java
                            )
                        )

                        finish()

                    }

                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(Intent(this@LevelFiftyActivity, LevelFiftyOneActivity::class.java))

                        finish()
                    }
                })

            }

        }
        // Non-cancelable, so the success dialog can only be left through one of its buttons.
        dialog.setCancelable(false)
        dialog.show()
    }

}
