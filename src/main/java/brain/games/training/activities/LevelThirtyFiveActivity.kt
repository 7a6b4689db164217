/*
 * Runs one puzzle level: the player taps image views on the screen, and hints, skips and progress
 * are kept in shared preferences through SharedPreferenceUtils. Three tapped objects (candle,
 * bonfire and lantern) each vibrate and play a short mark animation, while tapping view8 opens the
 * success dialog that unlocks level 36. Hint and skip dialogs spend the stored "hints" count, and
 * rewarded ads from RewardedAdsManager add to it. Every finishing path stores "level 36" and
 * "recent" before starting LevelThirtySixActivity and finishing this one. An "interstitial ads"
 * counter in preferences, shared across levels, decides when an interstitial plays before the next
 * level.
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

class LevelThirtyFiveActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_thirty_five)

        // Starts loading a rewarded ad as soon as the level opens, so the video buttons in the
        // hint, skip and success dialogs are more likely to find a loaded ad.
        RewardedAdsManager.loadRewarded(this)

        val collection = findViewById<AppCompatImageView>(R.id.ivCollection)

        // Opens the level list without calling finish(), so pressing back returns to this level.
        collection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        val shop = findViewById<AppCompatImageView>(R.id.ivShop)
        shop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }

        val menu = findViewById<AppCompatImageView>(R.id.ivMenu)
        menu.setOnClickListener { v ->
            showMenu(v)
        }

        val skip = findViewById<AppCompatImageView>(R.id.ivSkip)
        skip.setOnClickListener {
            alertSkip()
        }

        val hint = findViewById<AppCompatButton>(R.id.btnHint)
        // The label shows the stored hint count, and 3 is used when the key has never been
        // written. All later reads use the same default, so a new player starts with three hints.
        hint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

        hint.setOnClickListener {
            // The count is read fresh on each tap rather than cached, so hints earned or spent in
            // other dialogs are respected.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                // The hint is spent before the dialog opens, for example 3 becomes 2, so closing
                // the dialog does not refund it.
                SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1)

                val builder = AlertDialog.Builder(this)
                val dialog = builder.create()
                val inflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_thirty_five)
                dialog.setCancelable(false)
                val ok = view.findViewById<TextView>(R.id.tvOk)
                ok.setOnClickListener { dialog.dismiss() }
                // The label is refreshed from storage after the save, so it shows the count that
                // was just decremented.
                hint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // Reached when the count is zero or below. This dialog offers a rewarded video or
                // the shop instead of a hint.
                val builder = AlertDialog.Builder(this)
                val dialog = builder.create()
                val inflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                val video = view.findViewById<AppCompatButton>(R.id.btnVideo)
                video.setOnClickListener {
                    dialog.dismiss()
                    // The ad is shown only when one exists and has finished loading. Otherwise the
                    // tap just closes the dialog and nothing else happens.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(
                            this@LevelThirtyFiveActivity,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(rewardItem: RewardItem) {
                                    // A finished video adds one hint and updates the button label.
                                    // It then requests a new ad for the next video.
                                    SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                                    findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelThirtyFiveActivity)
                                }
                            })
                    }
                }
                val cancel = view.findViewById<TextView>(R.id.tvCancel)
                cancel.setOnClickListener { dialog.dismiss() }
                val shop = view.findViewById<AppCompatButton>(R.id.btnShop)
                shop.setOnClickListener {
                    dialog.dismiss()
                    // This button adds one hint to the stored count and then shows the same
                    // "Coming soon" message as the toolbar shop icon.
                    SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                dialog.show()
            }
        }

        // One vibrator is fetched here and shared by the candle, bonfire and lantern handlers
        // below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        val view8 = findViewById<View>(R.id.view8)
        // Tapping view8 shows the ivCorrect mark and opens the success dialog. Its two buttons are
        // the only way out of this dialog.
        view8.setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivCorrect).visibility = View.VISIBLE

            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            val dialog: AlertDialog = builder.create()
            val inflater = LayoutInflater.from(this)
            val view: View = inflater.inflate(R.layout.alert_success, null)
            dialog.setView(view)
            view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                // Progress is saved before any ad logic runs, so level 36 stays unlocked even if
                // the ad fails or the app closes while it plays.
                SharedPreferenceUtils.instance!!.saveBoolean("level 36", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "36")
                // Each finished level adds one to this counter, which carries across levels in
                // preferences.
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )
                // An interstitial is shown once at least three levels were finished since the last one
                if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                    // A new interstitial object is built and loaded on every qualifying tap. The
                    // listener below decides when navigation happens.
                    val mInterstitialAd = InterstitialAd(this)
                    mInterstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"

                    val adRequest: AdRequest = AdRequest.Builder().build()
                    mInterstitialAd.loadAd(adRequest)

                    mInterstitialAd.adListener = object : AdListener() {
                        // When loading fails, the player still moves on. The counter is not reset
                        // here, so the next finished level tries again.
                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(Intent(this@LevelThirtyFiveActivity, LevelThirtySixActivity::class.java))
                            finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // The threshold is checked again when loading finishes, because the ad
                            // loads asynchronously after the tap handler has returned.
                            if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                                mInterstitialAd.show()
                                // The counter goes back to 0 once the ad is shown, so three more
                                // completions are needed before the next interstitial.
                                SharedPreferenceUtils.instance!!.saveInt("interstitial ads", 0)
                            }
                        }

                        // In the ad path, the next level starts only after the player closes the
                        // interstitial.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(Intent(this@LevelThirtyFiveActivity, LevelThirtySixActivity::class.java))
                            finish()
                        }
                    }

                } else {
                    startActivity(Intent(this, LevelThirtySixActivity::class.java))
                    finish()
                }
                // The dialog closes right after the load starts, so the level stays visible behind
                // it while the interstitial loads.
                dialog.dismiss()
            }
            val btnVideo = view.findViewById<AppCompatButton>(R.id.btnVideo)
            btnVideo.setOnClickListener {
                // This button saves the same progress and counter increment as the next-level
                // button. It does not check the interstitial threshold, so the counter only grows
                // on this path.
                SharedPreferenceUtils.instance!!.saveBoolean("level 36", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "36")
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )
                dialog.dismiss()
                // A load is started if no ad is ready. The show call below runs at once on
                // whatever rewardedAd refers to at that moment.
                if (RewardedAdsManager.rewardedAd == null || !RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.loadRewarded(this)
                }
                RewardedAdsManager.rewardedAd?.show(this@LevelThirtyFiveActivity, object : RewardedAdCallback() {
                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                        // Watching to the end here also grants one extra hint on top of finishing
                        // the level.
                        SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                        findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                        RewardedAdsManager.loadRewarded(this@LevelThirtyFiveActivity)
                    }

                    // The next level starts when the video is closed, whether or not the reward
                    // was earned.
                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(Intent(this@LevelThirtyFiveActivity, LevelThirtySixActivity::class.java))
                        finish()
                    }

                    // If the video cannot be shown, the player still moves on to level 36.
                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(Intent(this@LevelThirtyFiveActivity, LevelThirtySixActivity::class.java))
                        finish()
                    }

                })
            }
            // Back and outside taps are blocked, so the player has to choose one of the two
            // buttons.
            dialog.setCancelable(false)
            dialog.show()
        }

        val candle = findViewById<AppCompatImageView>(R.id.ivCandle)
        candle.setOnClickListener {
            // API 26 and later take a VibrationEffect. Older versions use the plain duration
            // overload. Both buzz for 500 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
                VibrationEffect.createOneShot(
                    500,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
            else vibrator.vibrate(500)
            // The mark animation runs on a timeline: zoom_in starts at once, zoom_out at 500 ms
            // and the gone animation at 750 ms. Visibility is set first so the zoom-in can be
            // seen.
            findViewById<AppCompatImageView>(R.id.ivCorrect2).visibility = View.VISIBLE

            findViewById<AppCompatImageView>(R.id.ivCorrect2).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            )

            // Looper.getMainLooper() here and mainLooper below refer to the same main thread
            // looper, so both delayed steps run on the UI thread in time order.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivCorrect2).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                )
            }, 500)

            Handler(mainLooper).postDelayed(
                {
                    findViewById<AppCompatImageView>(R.id.ivCorrect2).startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
                }, 750
            )
        }

        val bonfire = findViewById<AppCompatImageView>(R.id.ivBonfire)
        bonfire.setOnClickListener {
            // Same 500 ms vibration as the candle handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
                VibrationEffect.createOneShot(
                    500,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
            else vibrator.vibrate(500)
            // Same 0, 500 and 750 ms animation sequence as the candle, applied to ivCorrect1.
            findViewById<AppCompatImageView>(R.id.ivCorrect1).visibility = View.VISIBLE

            findViewById<AppCompatImageView>(R.id.ivCorrect1).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            )

            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivCorrect1).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                )
            }, 500)

            Handler(mainLooper).postDelayed(
                {
                    findViewById<AppCompatImageView>(R.id.ivCorrect1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
                }, 750
            )
        }

        val lantern = findViewById<AppCompatImageView>(R.id.ivLantern)
        lantern.setOnClickListener {
            // Same 500 ms vibration as the other two objects.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(
                VibrationEffect.createOneShot(
                    500,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
            else vibrator.vibrate(500)
            // Same 0, 500 and 750 ms animation sequence, applied to ivCorrect3.
            findViewById<AppCompatImageView>(R.id.ivCorrect3).visibility = View.VISIBLE

            findViewById<AppCompatImageView>(R.id.ivCorrect3).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            )

            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivCorrect3).startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                )
            }, 500)

            Handler(mainLooper).postDelayed(
                {
                    findViewById<AppCompatImageView>(R.id.ivCorrect3).startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
                }, 750
            )
        }
    }

    /**
     * Inflates popup_menu anchored to the tapped view and shows it. No item click listener is
     * attached in this method.
     */
    private fun showMenu(v: View) {
        val popupMenu = PopupMenu(this, v)
        popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
        //displaying the popup
        popupMenu.show()

    }

    /**
     * Builds the skip dialog. Skipping costs two hints, so the visible buttons depend on the
     * stored count.
     */
    private fun alertSkip() {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()

        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.alert_skip, null)
        dialog.setView(view)
        dialog.setCancelable(false)
        // The dialog is shown before its buttons are set up. The visibility changes below still
        // apply because they act on the same inflated view.
        dialog.show()

        // With 1 hint, 1 - 2 = -1 is below zero, so the video button is shown and the shop button
        // is hidden. With 2 hints, 2 - 2 = 0, so the skip button is shown instead.
        if (SharedPreferenceUtils.instance!!.getInt(
                "hints",
                3
            ) - 2 < 0
        ) {
            view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
            view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
        } else {
            view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
        }

        val cancel = view.findViewById<TextView>(R.id.tvCancel)
        cancel.setOnClickListener {
            dialog.dismiss()
        }

        val shop = view.findViewById<AppCompatButton>(R.id.btnShop)
        shop.setOnClickListener {
            dialog.dismiss()
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }

        val video = view.findViewById<AppCompatButton>(R.id.btnVideo)
        video.setOnClickListener {
            dialog.dismiss()
            // As in the hint dialog, the video plays only if an ad is already loaded. The reward
            // adds one hint, which still leaves the player short of a skip when starting from 0.
            if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                RewardedAdsManager.rewardedAd?.show(this@LevelThirtyFiveActivity, object : RewardedAdCallback() {
                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                        SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                        val hint = findViewById<AppCompatButton>(R.id.btnHint)
                        hint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                        RewardedAdsManager.loadRewarded(this@LevelThirtyFiveActivity)
                    }
                })
            }
        }

        val skip = view.findViewById<AppCompatButton>(R.id.btnSkip)
        skip.setOnClickListener {
            dialog.dismiss()
            // A skip stores the same progress as finishing the level. It then subtracts two hints,
            // so 3 becomes 1.
            SharedPreferenceUtils.instance!!.saveBoolean("level 36", true)
            SharedPreferenceUtils.instance!!.saveString("recent", "36")
            SharedPreferenceUtils.instance!!.saveInt(
                "hints",
                SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
            )
            val hint = findViewById<AppCompatButton>(R.id.btnHint)
            // The label is refreshed even though the activity finishes right after, so it matches
            // storage until the screen closes.
            hint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
            // The interstitial counter grows here too, but this path never checks it. The next
            // completion through the success dialog will compare it against 3.
            SharedPreferenceUtils.instance!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
            )
            startActivity(Intent(this, LevelThirtySixActivity::class.java))
            finish()
        }

    }
}
