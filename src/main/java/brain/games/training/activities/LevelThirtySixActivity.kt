/*
 * Runs one puzzle screen in which the player taps planet images: the Saturn image opens a success
 * dialog, and the Sun, Jupiter, Earth and Mar images show a wrong-answer overlay with vibration
 * and animation. All state lives in SharedPreferenceUtils under the keys "hints", "interstitial
 * ads", "level 37" and "recent". The hint count is read with a default of 3, spent by the hint and
 * skip actions, raised by rewarded-ad callbacks, and copied into btnHint's text after each change.
 * Passing the level, by success or by skip, saves the level 37 unlock and the recent marker,
 * raises the interstitial counter, then starts LevelThirtySevenActivity and finishes this one.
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
 * Screen for level thirty-six; every listener is wired inside onCreate, and the class keeps no
 * fields, so all shared state goes through preferences or RewardedAdsManager.
 */
class LevelThirtySixActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_thirty_six)

        // Starts loading a rewarded ad at once, because the hint and skip dialogs only show an ad
        // when getRewardedAd reports isLoaded; if loading has not finished by then, tapping video
        // just closes the dialog.
        RewardedAdsManager.loadRewarded(this@LevelThirtySixActivity)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this@LevelThirtySixActivity, NavigateLevelActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }
        // Builds a fresh PopupMenu anchored to the tapped icon on each tap and inflates popup_menu
        // into it.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this@LevelThirtySixActivity, it)
            val inflater = popup.menuInflater
            inflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }

        // Skip dialog: it lets the player pay hints to jump to level 37, or watch an ad when there
        // are too few hints.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {

            val dialog = AlertDialog.Builder(this@LevelThirtySixActivity).create()
            val root = LayoutInflater.from(this@LevelThirtySixActivity)
                .inflate(R.layout.alert_skip, null)
            dialog.setView(root)
            // Not cancelable, so the dialog only closes through tvCancel or one of its buttons,
            // each of which calls dismiss first.
            dialog.setCancelable(false)
            dialog.show()

            // Skipping costs 2 hints. With hints = 1, 1 - 2 = -1 < 0, so the video button is shown
            // and the shop button hidden. With hints = 3, 3 - 2 = 1 ≥ 0, so btnSkip is made
            // visible.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                root.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                root.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else
                root.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE

            root.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }

            root.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            root.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()

                // When no loaded ad is available, the dialog has already been dismissed and
                // nothing else happens.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()?.show(
                        this@LevelThirtySixActivity,
                        object : RewardedAdCallback() {

                            // A finished reward adds one hint: stored hints 0 become 1, and the
                            // on-screen counter is refreshed from the saved value.
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                // User earned reward.
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).setText(
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                )

                                // A rewarded ad can be shown only once, so a new one is requested
                                // right after the reward to be ready for the next request.
                                RewardedAdsManager.loadRewarded(this@LevelThirtySixActivity)
                            }
                        })
                }
            }

            // Pays for the skip: unlocks level 37, marks it as recent, subtracts 2 hints (for
            // example 2 becomes 0), then moves on.
            root.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 37", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "37")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                )
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                // The skip also counts toward the interstitial counter, so it brings closer the
                // threshold of 3 that is checked when the success dialog's next-level button is
                // pressed.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                // Starts the next level and finishes this activity, so back navigation does not
                // return to the skipped puzzle.
                startActivity(Intent(this@LevelThirtySixActivity, LevelThirtySevenActivity::class.java))
                finish()
            }
        }

        // Shows the current hint count on the hint button at start; a fresh install shows 3
        // because that is the default when the key is missing.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {

            // Spends one hint when at least one is left: 1 becomes 0, and the button text is
            // updated before the hint dialog appears.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )
                val dialog = AlertDialog.Builder(this@LevelThirtySixActivity).create()
                val root =
                    LayoutInflater.from(this@LevelThirtySixActivity).inflate(R.layout.alert_hint, null)
                dialog.setView(root)
                root.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_thirty_six)
                dialog.setCancelable(false)
                root.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                dialog.show()
                // Returns early so the out-of-hints dialog below is not also built and shown.
                return@setOnClickListener
            }

            // Reached only when hints ≤ 0; it offers a rewarded video or the shop in place of a
            // hint.
            val dialog = AlertDialog.Builder(this@LevelThirtySixActivity).create()
            val root =
                LayoutInflater.from(this@LevelThirtySixActivity)
                    .inflate(R.layout.alert_get_new_key, null)
            dialog.setView(root)
            dialog.setCancelable(false)
            root.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()

                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()?.show(
                        this@LevelThirtySixActivity,
                        object : RewardedAdCallback() {

                            // Adds one hint, refreshes the button and preloads the next ad; the
                            // hint itself is not shown, so the player must tap btnHint again to
                            // spend it.
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                // User earned reward.
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).setText(
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                )

                                RewardedAdsManager.loadRewarded(this@LevelThirtySixActivity)
                            }
                        })
                }

            }
            root.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            // The shop button grants one hint right away, updates the counter, and shows the
            // coming-soon message.
            root.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                )
                findViewById<AppCompatButton>(R.id.btnHint).setText(
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                )
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }

            dialog.show()
        }

        // A single Vibrator instance is shared by the four wrong-answer handlers below.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Wrong answer: the overlay is made visible, the phone vibrates for 500 ms and the overlay
        // zooms in. zoom_out runs at 300 ms and gone at 400 ms.
        findViewById<AppCompatImageView>(R.id.ivSun).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivSunWrong).visibility = View.VISIBLE

            // VibrationEffect exists only from API 26 (O), so older devices use the plain duration
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                vibrator.vibrate(500)
            }
            findViewById<AppCompatImageView>(R.id.ivSunWrong).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            )
            // Both delays count from the tap, not from each other, and both runnables are posted
            // to the main looper. A second tap within 400 ms therefore interleaves its animations
            // with the first.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSunWrong).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                )
            }, 300)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivSunWrong)
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 400)
        }
        // Same wrong-answer feedback as for the Sun, applied to the Jupiter overlay.
        findViewById<AppCompatImageView>(R.id.ivJupiter).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivJupiterWrong).visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                vibrator.vibrate(500)
            }
            findViewById<AppCompatImageView>(R.id.ivJupiterWrong).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivJupiterWrong).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                )
            }, 300)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivJupiterWrong)
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 400)
        }
        // Same wrong-answer feedback, applied to the Earth overlay.
        findViewById<AppCompatImageView>(R.id.ivEarth).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivEarthWrong).visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                vibrator.vibrate(500)
            }
            findViewById<AppCompatImageView>(R.id.ivEarthWrong).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivEarthWrong).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                )
            }, 300)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivEarthWrong)
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 400)
        }
        // Same wrong-answer feedback, applied to the Mar overlay.
        findViewById<AppCompatImageView>(R.id.ivMar).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivMarWrong).visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                vibrator.vibrate(500)
            }
            findViewById<AppCompatImageView>(R.id.ivMarWrong).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            )
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivMarWrong).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                )
            }, 300)
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivMarWrong)
                    .startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 400)

        }

        // Correct answer: shows the correct overlay and a success dialog that offers the next
        // level directly or through a rewarded video.
        findViewById<AppCompatImageView>(R.id.ivSaturn).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivSaturnCorrect).visibility = View.VISIBLE
            val dialog = AlertDialog.Builder(this@LevelThirtySixActivity).create()
            val root = LayoutInflater.from(this@LevelThirtySixActivity)
                .inflate(R.layout.alert_success, null)
            dialog.setView(root)

            // Saves progress before any ad, so the unlock holds even if the ad never shows. Then
            // the interstitial counter goes up: 2 becomes 3, which meets the ≥ 3 check and loads
            // an interstitial; any lower value goes straight to the next level.
            root.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 37", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "37")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                    // A new interstitial is created and loaded for this one press; it is shown
                    // from onAdLoaded, not here.
                    val mInterstitialAd = InterstitialAd(this)
                    mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    val adRequest = AdRequest.Builder().build()
                    mInterstitialAd.loadAd(adRequest)

                    mInterstitialAd.adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // Checks the counter again, shows the ad and resets the counter to 0,
                            // so the next interstitial needs three more passes. Navigation waits
                            // for onAdClosed.
                            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                mInterstitialAd.show()
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                            }
                            // Code to be executed when an ad finishes loading.
                        }

                        // When loading fails, the player still advances. The counter is not reset,
                        // so it stays ≥ 3 and the next pass tries again.
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            // Code to be executed when an ad request fails.
                            startActivity(
                                Intent(
                                    this@LevelThirtySixActivity,
                                    LevelThirtySevenActivity::class.java
                                )
                            )
                            finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                            // Code to be executed when the ad is displayed.
                        }

                        // Moves to level 37 once the player closes the interstitial.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelThirtySixActivity,
                                    LevelThirtySevenActivity::class.java
                                )
                            )
                            finish()
                        }
                    }

                } else {
                    startActivity(Intent(this@LevelThirtySixActivity, LevelThirtySevenActivity::class.java))
                    finish()
                }
                // Dismisses the success dialog after the next activity is started or the ad load
                // is begun.
                dialog.dismiss()
            }
            // Video path: saves the same progress and counter increment as the next-level button,
            // then plays a rewarded ad that also grants a hint.
            root.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 37", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "37")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                dialog.dismiss()
                // When the current ad is not loaded, a new load is started; the show call below
                // still uses whatever getRewardedAd returns at that moment.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == false) {
                    RewardedAdsManager.loadRewarded(this@LevelThirtySixActivity)
                }
                // When getRewardedAd returns null, the ?. call skips show and none of the
                // callbacks below run.
                RewardedAdsManager.getRewardedAd()?.show(
                    this@LevelThirtySixActivity,
                    object : RewardedAdCallback() {

                        // Earning the reward adds one hint and preloads another ad; leaving the
                        // screen happens in onRewardedAdClosed.
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            // User earned reward.
                            SharedPreferenceUtils.getInstance()!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                            )
                            findViewById<AppCompatButton>(R.id.btnHint).setText(
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            )

                            RewardedAdsManager.loadRewarded(this@LevelThirtySixActivity)
                        }

                        // When the ad cannot be displayed, the player still advances to level 37,
                        // since progress is already saved.
                        override fun onRewardedAdFailedToShow(adError: AdError) {
                            super.onRewardedAdFailedToShow(adError)
                            // Ad failed to display.
                            startActivity(
                                Intent(
                                    this@LevelThirtySixActivity,
                                    LevelThirtySevenActivity::class.java
                                )
                            )
                            finish()
                        }

                        // Closing the ad, with or without a reward, starts level 37 and finishes
                        // this screen.
                        override fun onRewardedAdClosed() {
                            super.onRewardedAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelThirtySixActivity,
                                    LevelThirtySevenActivity::class.java
                                )
                            )
                            finish()
                        }
                    })
            }
            // Not cancelable, so the success dialog can only be left through its next-level or
            // video button.
            dialog.setCancelable(false)
            dialog.show()
        }
    }
}
