/*
 * Runs level one of the puzzle, where the second of four answer buttons is the right one and the
 * other three only play a wrong-answer effect. All state lives in shared preferences through the
 * SharedPreferenceUtils singleton: a hint counter under "hints", progress flags "level 2" and
 * "recent", and an "interstitial ads" counter that decides when an interstitial is shown. Hints
 * are spent on the hint button or on skipping (two at once), and earned by watching the shared
 * rewarded ad from RewardedAdsManager. Every path that leaves the level writes the unlock values
 * first, then starts LevelTwoActivity and finishes this activity.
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
import kotlinx.android.synthetic.main.activity_main.*

class LevelOneActivity : AppCompatActivity() {


    // All wiring happens here; the activity keeps no fields, so every listener rereads the
    // preference values each time it runs.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Requests the shared rewarded ad at creation, so the video buttons in the dialogs below
        // have a chance of finding it already loaded.
        RewardedAdsManager.loadRewarded(this)

        ivCollection.setOnClickListener {
            startActivity(Intent(this@LevelOneActivity, NavigateLevelActivity::class.java))
        }

        ivShop.setOnClickListener {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_LONG
            ).show()
        }

        // Shows popup_menu anchored to the tapped icon; no item click handling is attached here.
        ivMenu.setOnClickListener {
            val popUp = PopupMenu(this, it)
            popUp.menuInflater.inflate(R.menu.popup_menu, popUp.menu)
            popUp.show()
        }

        // Builds the skip dialog each time the icon is tapped, so its button visibilities reflect
        // the hint count at that moment.
        ivSkip.setOnClickListener {
            val myBuilder = AlertDialog.Builder(this)
            val mDialog = myBuilder.create()
            val dialog = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            mDialog.setView(dialog)
            // With cancelling off, the dialog closes only through tvCancel or one of its buttons.
            mDialog.setCancelable(false)
            mDialog.show()

            // Skipping costs two hints, so this tests for fewer than two: with 1 hint, 1 - 2 = -1
            // and the video button is shown with the shop button hidden; with 3 hints, 3 - 2 = 1
            // and the skip button is shown instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                dialog.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                dialog.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                dialog.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }

            dialog.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                mDialog.dismiss()
            }

            dialog.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                mDialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }

            // The dialog closes first; if no rewarded ad is loaded nothing else happens and no
            // hint is granted.
            dialog.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                mDialog.dismiss()

                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        // Adds one hint by reading the current value and saving it plus one, then
                        // shows the new value on the hint button.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!
                                .saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                            btnHint.text =
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            // A rewarded ad can be shown only once, so a new one is requested
                            // right after the reward.
                            RewardedAdsManager.loadRewarded(this@LevelOneActivity)
                        }
                    })
                }
            }

            // Reachable only when at least two hints exist, per the visibility check above; it
            // spends two and moves on without an ad.
            dialog.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                mDialog.dismiss()
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                    )
                btnHint.text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                // Writes the same unlock values as a correct answer, including a bump of the
                // interstitial counter, so a skip counts toward the next interstitial.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 2", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "2")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "interstitial ads",
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("interstitial ads", 0) + 1
                    )
                startActivity(Intent(this, LevelTwoActivity::class.java))
                // Finishing removes level one from the back stack, so Back from level two does not
                // return here.
                finish()
            }

        }

        // Shows the stored hint count at start; 3 is the fallback passed to every read of "hints",
        // so a device with nothing stored starts with three.
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

        btnHint.setOnClickListener {
            // Only a positive count spends a hint; at zero the get-new-key dialog opens instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                // The hint is charged before the dialog is shown, so it counts as spent as soon as
                // the button is tapped; from 3 the stored value becomes 2.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )
                val myBuilder = AlertDialog.Builder(this)
                val mDialog = myBuilder.create()
                val dialog = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                mDialog.setView(dialog)
                // The hint text for this level is loaded from the string resource into the shared
                // alert_hint layout.
                dialog.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_one)
                mDialog.setCancelable(false)

                // Closing the hint pulses appCompatImageView16: zoom_in right away, then zoom_out
                // after 500 ms on the main looper.
                dialog.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    mDialog.dismiss()
                    appCompatImageView16.animation =
                        AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                    appCompatImageView16.startAnimation(appCompatImageView16.animation)
                    Handler(Looper.getMainLooper()).postDelayed({
                        appCompatImageView16.animation =
                            AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                        appCompatImageView16.startAnimation(appCompatImageView16.animation)
                    }, 500)

                }
                // Refreshes the button so it shows the count after the decrement.
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                    .toString()
                mDialog.show()
            } else {
                // Reached when hints are zero or below; this dialog offers a video, the shop or
                // cancel.
                val myBuilder = AlertDialog.Builder(this)
                val mDialog = myBuilder.create()
                val dialog = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                mDialog.setView(dialog)
                mDialog.setCancelable(false)

                // Same as the video button in the skip dialog: it works only when a rewarded ad is
                // loaded, gives one hint and requests the next ad.
                dialog.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    mDialog.dismiss()

                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!
                                    .saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt(
                                            "hints",
                                            3
                                        ) + 1
                                    )
                                btnHint.text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                        .toString()
                                RewardedAdsManager.loadRewarded(this@LevelOneActivity)
                            }
                        })
                    }
                }

                dialog.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    mDialog.dismiss()
                }

                dialog.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    mDialog.dismiss()
                    // The shop button in the get-new-key dialog grants one hint even though it
                    // only shows a "Coming soon" notice.
                    SharedPreferenceUtils.getInstance()!!
                        .saveInt(
                            "hints",
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                        )
                    btnHint.text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                            .toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }

                mDialog.show()
            }
        }

        // One vibrator is fetched here and captured by all three wrong-answer listeners.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // Wrong answer: all four option buttons are disabled so taps cannot pile up during the 600
        // ms effect, and are enabled again when it ends.
        btnOptionCatOne.setOnClickListener {
            btnOptionCatOne.isEnabled = false
            btnOptionCatTwo.isEnabled = false
            btnOptionCatThree.isEnabled = false
            btnOptionCatFour.isEnabled = false

            // The wrong marker is made visible, then zooms in at 0 ms, zooms out at 500 ms and
            // plays the gone animation at 600 ms.
            btnOptionCatOneWrong.visibility = View.VISIBLE
            btnOptionCatOneWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            // Each delayed step uses its own Handler on the main looper, so the steps run on the
            // UI thread in order of their delays.
            Handler(Looper.getMainLooper()).postDelayed({
                btnOptionCatOneWrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                );
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                btnOptionCatOneWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)

            // VibrationEffect exists from API 26 (O); older devices use the plain duration
            // overload, so both branches vibrate for 500 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }

            // Re-enables at 600 ms, when the gone animation starts, so a new tap can begin a fresh
            // cycle.
            Handler(Looper.getMainLooper()).postDelayed({
                btnOptionCatOne.isEnabled = true
                btnOptionCatTwo.isEnabled = true
                btnOptionCatThree.isEnabled = true
                btnOptionCatFour.isEnabled = true
            }, 600)
        }

        // Mirrors option one with option three's own wrong marker and the same timing, vibration
        // and re-enable step.
        btnOptionCatThree.setOnClickListener {
            btnOptionCatOne.isEnabled = false
            btnOptionCatTwo.isEnabled = false
            btnOptionCatThree.isEnabled = false
            btnOptionCatFour.isEnabled = false

            btnOptionCatThreeWrong.visibility = View.VISIBLE
            btnOptionCatThreeWrong.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )

            Handler(Looper.getMainLooper()).postDelayed({
                btnOptionCatThreeWrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                );
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                btnOptionCatThreeWrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.gone
                    )
                )
            }, 600)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }

            Handler(Looper.getMainLooper()).postDelayed({
                btnOptionCatOne.isEnabled = true
                btnOptionCatTwo.isEnabled = true
                btnOptionCatThree.isEnabled = true
                btnOptionCatFour.isEnabled = true
            }, 600)
        }

        // Mirrors option one with option four's own wrong marker and the same timing.
        btnOptionCatFour.setOnClickListener {
            btnOptionCatOne.isEnabled = false
            btnOptionCatTwo.isEnabled = false
            btnOptionCatThree.isEnabled = false
            btnOptionCatFour.isEnabled = false

            btnOptionCatFourWrong.visibility = View.VISIBLE
            btnOptionCatFourWrong.startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )

            Handler(Looper.getMainLooper()).postDelayed({
                btnOptionCatFourWrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                );
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                btnOptionCatFourWrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.gone
                    )
                )
            }, 600)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }

            Handler(Looper.getMainLooper()).postDelayed({
                btnOptionCatOne.isEnabled = true
                btnOptionCatTwo.isEnabled = true
                btnOptionCatThree.isEnabled = true
                btnOptionCatFour.isEnabled = true
            }, 600)
        }

        // Correct answer: the marker zooms in and the success dialog opens; the option buttons are
        // not disabled on this path.
        btnOptionCatTwo.setOnClickListener {
            btnOptionCatTwoCorrect.visibility = View.VISIBLE
            btnOptionCatTwoCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            val myBuilder = AlertDialog.Builder(this)
            val mDialog = myBuilder.create()
            val dialog = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
            mDialog.setView(dialog)
            // Next level: records the unlock, bumps the interstitial counter, then either goes
            // straight to level two or waits for an interstitial.
            dialog.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {

                // "level 2" marks the next level unlocked and "recent" stores "2" as the latest
                // level, before any ad logic runs.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 2", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "2")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "interstitial ads",
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("interstitial ads", 0) + 1
                    )

                // The counter is read after the increment, so an ad is attempted on every third
                // advance: a stored 2 becomes 3 and takes this branch, while 0 becomes 1 and goes
                // straight to level two.
                if (SharedPreferenceUtils.getInstance()!!
                        .getInt("interstitial ads", 0) >= 3
                ) {
                    // on below line we are creating a new interstitial ad.
                    var mInterstitialAd: InterstitialAd? = InterstitialAd(this)

                    // on below line we are setting ad unit id
                    // for our interstitial ad.
                    mInterstitialAd!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"

                    // on below line we are creating a variable for ad request
                    // and we are building a ad request.
                    val adRequest: AdRequest = AdRequest.Builder().build()

                    // on below line we are loading
                    // our interstitial ad with ad request.
                    mInterstitialAd!!.loadAd(adRequest)

                    // Level two is opened from the ad callbacks, so the dialog stays on screen
                    // until the ad fails to load or is closed.
                    mInterstitialAd!!.adListener = object : AdListener() {

                        override fun onAdOpened() {
                            // Code to be executed when the ad is displayed.
                            super.onAdOpened()
                        }

                        // Shows the ad only if the counter is still at 3 or more, then resets it
                        // to 0, so the count toward the next interstitial starts over.
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            if (SharedPreferenceUtils.getInstance()!!
                                    .getInt("interstitial ads", 0) >= 3
                            ) {
                                if (mInterstitialAd != null) {
                                    mInterstitialAd!!.show()
                                }
                                SharedPreferenceUtils.getInstance()!!
                                    .saveInt("interstitial ads", 0)
                            }
                        }

                        // A failed load still moves on, so the player reaches level two without an
                        // ad.
                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(
                                Intent(
                                    this@LevelOneActivity,
                                    LevelTwoActivity::class.java
                                )
                            )
                            // finish comes before dismiss, but the dialog is still dismissed, so
                            // it is not left attached to a finishing activity.
                            finish()
                            mDialog.dismiss()
                        }

                        // After the ad is closed the same navigation runs as on a failed load.
                        override fun onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            super.onAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelOneActivity,
                                    LevelTwoActivity::class.java
                                )
                            )
                            finish()
                            mDialog.dismiss()
                        }
                    }
                } else {
                    // Below three, navigation is immediate, with no ad.
                    startActivity(Intent(this, LevelTwoActivity::class.java))
                    finish()
                    mDialog.dismiss()
                }
            }

            // Video path: writes the same unlock values and counter bump as Next level, then plays
            // a rewarded ad instead of an interstitial.
            dialog.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                mDialog.dismiss()

                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 2", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "2")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "interstitial ads",
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("interstitial ads", 0) + 1
                    )

                // Requests a rewarded ad if none is loaded; show is attempted right after on
                // whatever instance exists.
                if (RewardedAdsManager.rewardedAd == null || !RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.loadRewarded(this@LevelOneActivity)
                }
                // Level two opens only from the callbacks below, so when there is no ad instance
                // the dialog is already closed and the activity stays open.
                if (RewardedAdsManager.rewardedAd != null) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        // The reward adds one hint and requests the next ad; leaving the level is
                        // left to the closed callback.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!
                                .saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                            btnHint.text =
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelOneActivity)
                        }

                        // If the ad cannot be shown, the player still goes on to level two.
                        override fun onRewardedAdFailedToShow(adError: AdError?) {
                            super.onRewardedAdFailedToShow(adError)
                            startActivity(
                                Intent(
                                    this@LevelOneActivity,
                                    LevelTwoActivity::class.java
                                )
                            )
                            finish()
                        }

                        // Closing the ad, whether or not a reward was earned, opens level two and
                        // finishes this activity.
                        override fun onRewardedAdClosed() {
                            super.onRewardedAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelOneActivity,
                                    LevelTwoActivity::class.java
                                )
                            )
                            finish()
                        }
                    })
                }
            }
            // Cancelling is turned off before show, so the success dialog can close only through
            // its two buttons.
            mDialog.setCancelable(false)
            mDialog.show()
        }
    }
}
