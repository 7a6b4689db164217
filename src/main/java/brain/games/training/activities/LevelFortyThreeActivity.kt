/*
 * Runs one puzzle level in which the player taps four numbered views, each tap revealing the next
 * of up to three marker views under that number, and after the third tap overall checks the
 * pattern. The level is solved when exactly the number seven has two markers and the number two
 * has one. A solved level opens a success dialog that saves progress and moves on to the next
 * level, sometimes after an interstitial or rewarded ad. A wrong pattern vibrates, clears every
 * marker and animates a wrong icon. A shared hint counter in SharedPreferenceUtils is spent on
 * hints and skips, refilled by rewarded ads, and mirrored in the hint button's label after every
 * change.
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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

class LevelFortyThreeActivity : AppCompatActivity() {


    /**
     * Taps made since the last check, shared by all four numbers. The third tap on any of them
     * calls checkAnswer, and both outcomes of checkAnswer set it back to 0. A new attempt
     * therefore always starts from zero taps and no visible markers.
     */
    private var count = 0
    /**
     * Assigned in onCreate before the tap listeners are registered. It is read only in the
     * wrong-answer branch of checkAnswer, which can run only after a tap.
     */
    private lateinit var vibrator: Vibrator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_forty_three)

        // Starts loading a rewarded ad now, so one may already be loaded when a video button is
        // pressed later.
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
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }
        // The skip dialog can't be closed by tapping outside it. Only its own buttons dismiss it.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()
            // A skip costs two hints. With 1 hint stored, 1 - 2 = -1 < 0, so the video button is
            // shown and the shop button is hidden. With 2 hints, 2 - 2 = 0, so the skip button is
            // shown and a skip leaves 0.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE

            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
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
                // The ad is shown only if it reports being loaded. Otherwise the dialog simply
                // closes and no hint is granted.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()
                        ?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                // A reward adds one hint, refreshes the hint label and starts
                                // loading a new rewarded ad for the next request.
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                        .plus(1)
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).setText(
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                        .toString()
                                )
                                RewardedAdsManager.loadRewarded(this@LevelFortyThreeActivity)
                            }
                        })
                }
            }
            // Skipping unlocks the next level and records it as the most recent one, just as
            // solving the level does.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()

                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 44", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "44")
                // Deducts the two hints that the check at dialog creation required.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                )
                findViewById<AppCompatButton>(R.id.btnHint).setText(
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                )
                // The skip adds to the interstitial counter, but this path never shows an
                // interstitial. It goes straight to the next level.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)
                        .plus(1)
                )
                startActivity(Intent(this, LevelFortyFourActivity::class.java))
                // Finishing removes this level from the back stack, so Back does not return to it.
                finish()
            }
        }
        // Sets the label from the stored count, with 3 when nothing is stored yet.
        findViewById<AppCompatButton>(R.id.btnHint).setText(
            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        )
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // A hint is spent before its dialog is shown. The label is refreshed afterwards to
            // show the new count.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                        .minus(1)
                )
                var dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text =
                    getString(R.string.hint_level_forty_three)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).setText(
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                )
                dialog.show()

            } else {
                // With no hints left, this dialog offers a rewarded video or the shop instead of a
                // hint.
                var dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    // As in the skip dialog, a reward is possible only if the rewarded ad already
                    // reports being loaded.
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()
                            ?.show(this, object : RewardedAdCallback() {
                                override fun onUserEarnedReward(rewardItem: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                            .plus(1)
                                    )
                                    findViewById<AppCompatButton>(R.id.btnHint).setText(
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                            .toString()
                                    )
                                    RewardedAdsManager.loadRewarded(this@LevelFortyThreeActivity)
                                }
                            })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).plus(1)
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).setText(
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                            .toString()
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
        // The vibrator is fetched here and used by the wrong-answer feedback in checkAnswer.
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Each tap reveals the first hidden marker of this number in order: first, then second,
        // then third. If the first two are visible, the third is set visible. Because the count
        // reaches three by then, checkAnswer hides it at once.
        findViewById<AppCompatImageView>(R.id.tvSeven).setOnClickListener {
            count = count.plus(1)
            if (findViewById<AppCompatTextView>(R.id.tvSevenFirst).visibility == View.GONE) {
                findViewById<AppCompatTextView>(R.id.tvSevenFirst).visibility = View.VISIBLE
            } else if (findViewById<AppCompatTextView>(R.id.tvSevenFirst).visibility == View.VISIBLE && findViewById<AppCompatTextView>(
                    R.id.tvSevenSecond).visibility == View.GONE) {
                findViewById<AppCompatTextView>(R.id.tvSevenSecond).visibility = View.VISIBLE
            } else if (findViewById<AppCompatTextView>(R.id.tvSevenFirst).visibility == View.VISIBLE && findViewById<AppCompatTextView>(
                    R.id.tvSevenSecond).visibility == View.VISIBLE) {
                findViewById<AppCompatTextView>(R.id.tvSevenThird).visibility = View.VISIBLE
            }
            // The third tap triggers the check. This number's own wrong icon is passed in, so the
            // result appears over the number tapped last.
            if (count == 3) {
                checkAnswer(findViewById(R.id.ivSevenWrong))
            }
        }
        // Same reveal-and-count logic as for seven, using the markers and wrong icon for two.
        findViewById<AppCompatImageView>(R.id.tvTwo).setOnClickListener {
            count = count.plus(1)
            if (findViewById<AppCompatTextView>(R.id.tvTwoFirst).visibility == View.GONE) {
                findViewById<AppCompatTextView>(R.id.tvTwoFirst).visibility = View.VISIBLE
            } else if (findViewById<AppCompatTextView>(R.id.tvTwoFirst).visibility == View.VISIBLE  && findViewById<AppCompatTextView>(
                    R.id.tvTwoSecond).visibility == View.GONE) {
                findViewById<AppCompatTextView>(R.id.tvTwoSecond).visibility = View.VISIBLE
            } else if (findViewById<AppCompatTextView>(R.id.tvTwoFirst).visibility == View.VISIBLE && findViewById<AppCompatTextView>(
                    R.id.tvTwoSecond).visibility == View.VISIBLE) {
                findViewById<AppCompatTextView>(R.id.tvTwoThird).visibility = View.VISIBLE
            }
            if (count == 3) {
                checkAnswer(findViewById(R.id.ivTwoWrong))
            }
        }
        // Same pattern for nine. Here the tapped view is looked up as a text view, not an image
        // view.
        findViewById<AppCompatTextView>(R.id.tvNine).setOnClickListener {
            count = count.plus(1)
            if (findViewById<AppCompatTextView>(R.id.tvNineFirst).visibility == View.GONE) {
                findViewById<AppCompatTextView>(R.id.tvNineFirst).visibility = View.VISIBLE
            } else if (findViewById<AppCompatTextView>(R.id.tvNineFirst).visibility == View.VISIBLE  && findViewById<AppCompatTextView>(
                    R.id.tvNineSecond).visibility == View.GONE) {
                findViewById<AppCompatTextView>(R.id.tvNineSecond).visibility = View.VISIBLE
            } else if (findViewById<AppCompatTextView>(R.id.tvNineFirst).visibility == View.VISIBLE && findViewById<AppCompatTextView>(
                    R.id.tvNineSecond).visibility == View.VISIBLE) {
                findViewById<AppCompatTextView>(R.id.tvNineThird).visibility = View.VISIBLE
            }
            if (count == 3) {
                checkAnswer(findViewById(R.id.ivNineWrong))
            }
        }
        // Same pattern for four.
        findViewById<AppCompatImageView>(R.id.tvFour).setOnClickListener {
            count = count.plus(1)
            if (findViewById<AppCompatTextView>(R.id.tvFourFirst).visibility == View.GONE) {
                findViewById<AppCompatTextView>(R.id.tvFourFirst).visibility = View.VISIBLE
            } else if (findViewById<AppCompatTextView>(R.id.tvFourFirst).visibility == View.VISIBLE  && findViewById<AppCompatTextView>(
                    R.id.tvFourSecond).visibility == View.GONE) {
                findViewById<AppCompatTextView>(R.id.tvFourSecond).visibility = View.VISIBLE
            } else if (findViewById<AppCompatTextView>(R.id.tvFourFirst).visibility == View.VISIBLE && findViewById<AppCompatTextView>(
                    R.id.tvFourSecond).visibility == View.VISIBLE) {
                findViewById<AppCompatTextView>(R.id.tvFourThird).visibility = View.VISIBLE
            }
            if (count == 3) {
                checkAnswer(findViewById(R.id.ivFourWrong))
            }
        }
    }

    /**
     * Judges the three taps by reading which markers are visible. It then resets every marker and
     * the tap count in both outcomes, so the next attempt starts clean. The given icon is turned
     * into a correct mark or animated as wrong.
     */
    private fun checkAnswer(iv: AppCompatImageView) {
        // Correct only when seven's first and second markers and two's first marker are visible,
        // whatever order the taps came in. Seven, seven, two passes, and so does seven, two,
        // seven. Two, two, seven fails because seven's second marker stays hidden.
        if (findViewById<AppCompatTextView>(R.id.tvSevenFirst).visibility == View.VISIBLE &&
            findViewById<AppCompatTextView>(R.id.tvSevenSecond).visibility == View.VISIBLE &&
            findViewById<AppCompatTextView>(R.id.tvTwoFirst).visibility == View.VISIBLE) {
            findViewById<AppCompatTextView>(R.id.tvSevenFirst).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvSevenSecond).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvSevenThird).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvTwoFirst).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvTwoSecond).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvTwoThird).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvFourFirst).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvFourSecond).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvFourThird).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvNineFirst).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvNineSecond).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvNineThird).visibility = View.GONE
            // Resetting here matters because the tap handlers only compare the count to exactly 3.
            // A leftover count would skip every later check.
            count = 0
            iv.visibility = View.VISIBLE
            // The view used for the wrong icon is reused to show the correct mark.
            iv.setImageResource(R.drawable.ic_correct)
            var dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
            dialog.setView(view)
            // Saves progress and bumps the interstitial counter before choosing whether an
            // interstitial is shown on the way to the next level.
            view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {

                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 44", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "44")

                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0).plus(1)
                )
                // Every third level advance triggers an interstitial. A counter of 2 becomes 3,
                // which meets the threshold. A counter of 0 becomes 1, so the player goes straight
                // on.
                if (SharedPreferenceUtils.getInstance()!!
                        .getInt("interstitial ads", 0) >= 3
                ) {
                    // The ad object lives only in this click handler. Its listener is what moves
                    // the player on once the ad finishes or fails.
                    var mInterstitialAd: InterstitialAd? = null
                    mInterstitialAd = InterstitialAd(this)
                    mInterstitialAd?.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                    val adRequest = AdRequest.Builder().build()
                    mInterstitialAd?.loadAd(adRequest)
                    mInterstitialAd?.adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // Re-checks the threshold before showing. The counter is reset to 0
                            // once the ad has been shown, starting the next cycle of three.
                            if (SharedPreferenceUtils.getInstance()!!
                                    .getInt("interstitial ads", 0) >= 3
                            ) {
                                mInterstitialAd?.show()
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                            }
                        }

                        // A failed load still moves the player on, so the level does not stay open
                        // waiting for an ad.
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(
                                Intent(
                                    this@LevelFortyThreeActivity,
                                    LevelFortyFourActivity::class.java
                                )
                            )
                            finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }

                        // Closing the interstitial is the point at which the player moves to the
                        // next level on this path.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelFortyThreeActivity,
                                    LevelFortyFourActivity::class.java
                                )
                            )
                            finish()
                        }
                    }

                } else {
                    // Below the threshold, the next level opens without any ad.
                    startActivity(Intent(this, LevelFortyFourActivity::class.java))
                    finish()
                }
                // The dialog is dismissed after a branch is chosen. On the ad path, the screen
                // changes later in the ad callbacks.
                dialog.dismiss()
            }
            // Also saves progress and counts toward the interstitial counter. It then tries to
            // show a rewarded ad whose callbacks grant a hint and move on.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {

                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 44", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "44")

                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0).plus(1)
                )
                dialog.dismiss()

                // When the current ad reports not loaded, a reload is started. The show call below
                // is still made on whatever the manager returns, and the safe call skips it when
                // that is null.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == false) {
                    RewardedAdsManager.loadRewarded(this)
                }
                RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                    // A reward adds one hint, updates the label and starts loading a fresh
                    // rewarded ad.
                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                        SharedPreferenceUtils.getInstance()!!.saveInt(
                            "hints",
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                .plus(1)
                        )
                        findViewById<AppCompatButton>(R.id.btnHint).setText(
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                .toString()
                        )
                        RewardedAdsManager.loadRewarded(this@LevelFortyThreeActivity)
                    }

                    // If the ad cannot be shown, the player still moves to the next level.
                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(
                            Intent(
                                this@LevelFortyThreeActivity,
                                LevelFortyFourActivity::class.java
                            )
                        )
                        finish()
                    }

                    // Closing the rewarded ad moves the player to the next level, whether or not a
                    // reward was earned.
                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(
                            Intent(
                                this@LevelFortyThreeActivity,
                                LevelFortyFourActivity::class.java
                            )
                        )
                        finish()
                    }
                })
            }
            // A non-cancelable dialog means only its two buttons can close it. Both of them lead
            // on to the next level.
            dialog.setCancelable(false)
            dialog.show()
        } else {
            // From API 26 (O) a one-shot VibrationEffect is used. Older versions fall back to the
            // plain vibrate call taking milliseconds. Either way the vibration lasts 500 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            }else{
                vibrator.vibrate(500)
            }
            // Hides all twelve markers so the next three taps are judged from an empty board.
            findViewById<AppCompatTextView>(R.id.tvSevenFirst).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvSevenSecond).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvSevenThird).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvTwoFirst).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvTwoSecond).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvTwoThird).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvFourFirst).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvFourSecond).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvFourThird).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvNineFirst).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvNineSecond).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tvNineThird).visibility = View.GONE
            count = 0
            iv.visibility = View.VISIBLE
            // The wrong icon zooms in now, zooms out after 500 ms and runs a third animation after
            // 650 ms. These are all posted on the main looper, so they run on the UI thread.
            iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 650)

        }
    }
}
