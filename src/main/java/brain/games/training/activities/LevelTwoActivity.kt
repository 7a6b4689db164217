/*
 * Runs level two of a tap-the-right-object puzzle: the player taps the bucket so it rotates and
 * reveals the apple, and tapping the apple is the correct answer, while the shampoo, soap and
 * vehicle show a wrong mark and vibrate. All counters live in SharedPreferenceUtils: "hints"
 * (default 3) is shared by the hint button, the skip dialog and every rewarded-ad reward, and
 * "interstitial ads" counts level completions toward an interstitial. Moving on writes "level 3"
 * as true and "recent" as "3", then starts LevelThreeActivity and finishes this one.
 * RewardedAdsManager is loaded in onCreate and reloaded after each earned reward, so later video
 * buttons can find a loaded ad.
 */
package brain.games.training.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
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
import android.util.Log
import kotlinx.android.synthetic.main.activity_level_two.*

class LevelTwoActivity : AppCompatActivity() {

    // Makes the bucket rotation run only once per activity instance; it is never set back to
    // false, so later bucket taps do nothing.
    private var isRotate: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_two)

        // Preloads the rewarded ad here because the video buttons in the skip and hint dialogs
        // only show it when it is already loaded.
        RewardedAdsManager.loadRewarded(this)

        // Opens the level navigation screen without finishing this activity, so going back returns
        // to this level.
        ivCollection.setOnClickListener { view ->
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        ivShop.setOnClickListener { view ->
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }

        // The popup menu is anchored to the tapped ivMenu view and filled from R.menu.popup_menu.
        ivMenu.setOnClickListener { view ->
            val popupMenu = PopupMenu(this, view)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }


        // Skipping costs two hints; the check below decides which button the dialog offers, e.g.
        // hints 1 gives 1 - 2 = -1 < 0, so the video button is shown and the shop hidden, while
        // hints 2 gives 0, so the skip button is shown.
        ivSkip.setOnClickListener { view ->
            val alert = AlertDialog.Builder(this).create()
            // This local view shadows the lambda's view parameter, so every findViewById below
            // searches the inflated dialog layout, not the tapped icon.
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null, false)
            alert.setView(view)
            // Not cancelable, so the dialog closes only through tvCancel or one of its action
            // buttons.
            alert.setCancelable(false)
            alert.show()

            if (SharedPreferenceUtils.getInstance()!!
                    .getInt("hints", 3) - 2 < 0
            ) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }

            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { alert.dismiss() }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alert.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                    .show()
            }

            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alert.dismiss()

                // When no ad is loaded, the dialog just closes and no ad is shown.
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd!!.show(this, object : RewardedAdCallback() {
                        // Each earned reward adds one hint, e.g. 1 becomes 2, updates the hint
                        // button label, and requests a new rewarded ad for the next use.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!.saveInt(
                                "hints", SharedPreferenceUtils.getInstance()!!
                                    .getInt("hints", 3) + 1
                            )
                            btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                            RewardedAdsManager.loadRewarded(this@LevelTwoActivity)
                        }
                    })
                }
            }

            // Spends two hints (3 becomes 1), adds one to the interstitial counter without
            // checking its threshold, unlocks and records level 3, and finishes this activity so
            // back does not return to level two.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alert.dismiss()
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "hints", SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3) - 2
                    )
                btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "interstitial ads", SharedPreferenceUtils
                            .getInstance()!!
                            .getInt("interstitial ads", 0) + 1
                    )
                startActivity(Intent(this, LevelThreeActivity::class.java))
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 3", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "3")
                this@LevelTwoActivity.finish()

            }
        }

        // Shows the stored hint count at start; a count never saved reads as 3.
        btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())

        // With at least one hint, spends one and shows this level's hint text; with none, opens
        // the dialog for getting a new hint instead, e.g. hints 1 becomes 0 and the next tap takes
        // the else branch.
        btnHint.setOnClickListener {
            if (SharedPreferenceUtils.getInstance()!!
                    .getInt(
                        "hints", 3
                    ) > 0
            ) {
                SharedPreferenceUtils.getInstance()!!
                    .saveInt(
                        "hints", SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3) - 1
                    )

                val hintDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null, false)
                hintDialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_two)
                hintDialog.setCancelable(false)

                view.findViewById<TextView>(R.id.tvOk).setOnClickListener { hintDialog.dismiss() }
                // Refreshes the label after the deduction so it already shows the new count while
                // the hint dialog is open.
                btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                hintDialog.show()
            } else {
                // Shown only when the stored hint count is 0 or less; like the other dialogs it
                // can be closed only through its own buttons.
                val getNewKeyDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null, false)
                getNewKeyDialog.setView(view)
                getNewKeyDialog.setCancelable(false)

                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    getNewKeyDialog.dismiss()

                    // Same loaded check as in the skip dialog: without a loaded ad nothing is
                    // shown after the dialog closes.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd!!.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints", SharedPreferenceUtils.getInstance()!!
                                        .getInt("hints", 3) + 1
                                )
                                btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                                RewardedAdsManager.loadRewarded(this@LevelTwoActivity)
                            }
                        })

                    }
                }

                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { getNewKeyDialog.dismiss() }
                // The shop button adds one hint straight away, refreshes the label, and then shows
                // the "Coming soon" message.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    getNewKeyDialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints", SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3) + 1
                    )
                    btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                        .show()
                }

                getNewKeyDialog.show()
            }
        }

        // Fetched once and captured by the three wrong-answer handlers below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        ivBucket.setOnClickListener {
            // The animation and its listener are created only on the first tap because isRotate is
            // set before the animation starts.
            if (!isRotate){
                isRotate = true
                val animation = AnimationUtils.loadAnimation(this, R.anim.rotate)
                animation.setAnimationListener(object : Animation.AnimationListener{
                    override fun onAnimationStart(animation: Animation?) {

                    }

                    // The apple is made visible only when the rotation finishes, so the correct
                    // answer becomes reachable after the bucket turns.
                    override fun onAnimationEnd(animation: Animation?) {
                            ivApple.visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animation?) {

                    }
                })
                ivBucket.startAnimation(animation)
            }
        }

        ivApple.setOnClickListener {
            // Marks the apple as correct with a zoom-in before the success dialog opens over it.
            ivAppleCorrect.visibility = View.VISIBLE
            ivAppleCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            val correctDialog = AlertDialog.Builder(this).create()
            val correctView = LayoutInflater.from(this).inflate(R.layout.alert_success, null, false)
            correctDialog.setView(correctView)
            // Saves progress before any ad logic, so level 3 stays unlocked even if the ad path
            // never moves on; e.g. a counter of 2 becomes 3 and loads an interstitial, while 1
            // becomes 2 and goes straight to level three.
            correctView.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {

                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 3", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "3")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads", SharedPreferenceUtils
                        .getInstance()!!
                        .getInt("interstitial ads", 0) + 1
                )

                if (SharedPreferenceUtils
                        .getInstance()!!
                        .getInt("interstitial ads", 0) >= 3
                ) {
                    // A new interstitial is created on each such tap; moving to level three waits
                    // for its load-failure or close callback.
                    val interstitial = InterstitialAd(this)
                    interstitial.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    val adRequest = AdRequest.Builder().build()
                    interstitial.loadAd(adRequest)
                    interstitial.adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            super.onAdLoaded()

                            // Checks the counter again when the ad arrives, then resets it to 0 so
                            // three more completions are needed before the next interstitial.
                            if (SharedPreferenceUtils
                                    .getInstance()!!
                                    .getInt("interstitial ads", 0) >= 3
                            ) {
                                interstitial.show()
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "interstitial ads",
                                    0
                                )
                            }
                        }

                        // If the interstitial fails to load, the player still moves on to level
                        // three.
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(Intent(
                                this@LevelTwoActivity,
                                LevelThreeActivity::class.java
                            ))
                            this@LevelTwoActivity.finish()
                        }

                        // After the interstitial is dismissed, level three starts and this
                        // activity finishes.
                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelTwoActivity,
                                    LevelThreeActivity::class.java
                                )
                            )
                            this@LevelTwoActivity.finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }
                    }
                } else {
                    startActivity(Intent(this, LevelThreeActivity::class.java))
                    finish()
                }
                // The dialog closes at once while the interstitial loads; this activity stays open
                // until one of the ad callbacks starts level three.
                correctDialog.dismiss()
            }

            // The video choice saves the same progress and counter as the next-level button, but
            // moves on only from the rewarded ad's close or show-failure callback.
            correctView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {

                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 3", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "3")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads", SharedPreferenceUtils
                        .getInstance()!!
                        .getInt("interstitial ads", 0) + 1
                )

                // Requests a new rewarded ad when one exists but is not yet loaded.
                if (!(RewardedAdsManager.rewardedAd == null || RewardedAdsManager.rewardedAd!!.isLoaded)) {
                    RewardedAdsManager.loadRewarded(this)
                }

                // When rewardedAd is null, no ad is shown, the dialog is dismissed, and the player
                // stays on this level.
                if (RewardedAdsManager.rewardedAd != null) {
                    RewardedAdsManager.rewardedAd!!.show(this, object : RewardedAdCallback() {
                        // Watching to the end adds one hint and requests the next rewarded ad,
                        // just like the other reward handlers.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!.saveInt(
                                "hints", SharedPreferenceUtils.getInstance()!!
                                    .getInt("hints", 3) + 1
                            )
                            btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                            RewardedAdsManager.loadRewarded(this@LevelTwoActivity)
                        }

                        // Closing the rewarded ad, whether or not the reward was earned, moves the
                        // player to level three.
                        override fun onRewardedAdClosed() {
                            super.onRewardedAdClosed()
                            startActivity(
                                Intent(
                                    this@LevelTwoActivity,
                                    LevelThreeActivity::class.java
                                )
                            )
                            this@LevelTwoActivity.finish()
                        }

                        // If the ad cannot be shown, the player still moves on to level three.
                        override fun onRewardedAdFailedToShow(adError: AdError) {
                            super.onRewardedAdFailedToShow(adError)
                            startActivity(
                                Intent(
                                    this@LevelTwoActivity,
                                    LevelThreeActivity::class.java
                                )
                            )
                            this@LevelTwoActivity.finish()
                        }
                    })
                }
                correctDialog.dismiss()
            }

            // Not cancelable, so the player leaves the success dialog only through its next-level
            // or video buttons.
            correctDialog.setCancelable(false)

            correctDialog.show()
        }

        // Wrong answer: the wrong mark zooms in at once, zooms out after 500 ms and plays the
        // "gone" animation after 600 ms, while the device vibrates for 500 ms.
        ivShampoo.setOnClickListener {
            ivShampooWrong.visibility = View.VISIBLE
            ivShampooWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                ivShampooWrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivShampooWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)

            // VibrationEffect exists only from API 26 (O); older devices use the plain
            // vibrate(long) call with the same 500 ms length.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }

        // Same wrong-answer sequence as the shampoo, applied to the soap's mark.
        ivSoap.setOnClickListener {
            ivSoapWrong.visibility = View.VISIBLE
            ivSoapWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                ivSoapWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivSoapWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }

        // Same wrong-answer sequence again, applied to the vehicle's mark.
        ivVehicle.setOnClickListener {
            ivVehicleWrong.visibility = View.VISIBLE
            ivVehicleWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                ivVehicleWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivVehicleWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }
    }
}
