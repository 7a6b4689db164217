/*
 * Runs one puzzle screen where the player steps a counter up and down from zero and submits it,
 * and only the value 12 passes. Progress lives in SharedPreferenceUtils under string keys: "hints"
 * (read with default 3), "level 57" and "recent" to record that the next level is reached, and
 * "interstitial ads" to count completions between full-screen ads. A rewarded ad is requested in
 * onCreate so the skip, hint and success dialogs can offer it, and each reward callback adds one
 * hint and requests the next ad. The skip path and every path out of the success dialog start
 * LevelFiftySevenActivity and finish this screen.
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

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

/**
 * Holds no fields. The counter lives only in the tvMonth text and the hint count only in
 * preferences, so recreating the activity resets the counter to 0 but keeps hints.
 */
class LevelFiftySixActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifty_six)
        // Requests the ad up front so it has time to load before a dialog's video button checks
        // isLoaded. If it is not loaded by then, those buttons only close their dialog.
        RewardedAdsManager.loadRewarded(this@LevelFiftySixActivity)
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        // The skip dialog is built fresh on each tap and cannot be cancelled, so only its own
        // buttons close it.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            val alertDialog = builder.create()
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.alert_skip, null)
            alertDialog.setView(view)
            alertDialog.setCancelable(false)
            alertDialog.show()

            // A skip costs two hints. With 1 hint, 1 - 2 = -1 is below zero, so the video button
            // replaces the shop button. With 2 hints, 2 - 2 = 0, so the skip button is shown
            // instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).minus(2) < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                alertDialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                    .show()
            }
            // The dialog is dismissed before the ad check, so a tap with no loaded ad closes the
            // dialog and nothing else happens.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()?.show(
                            this@LevelFiftySixActivity,
                            object : RewardedAdCallback() {
                                // Adds one hint, writes it back, and updates the hint button label
                                // right away. It then requests a new ad so the next video button
                                // has one to show.
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                            .plus(1)
                                    )
                                    findViewById<AppCompatButton>(R.id.btnHint).text =
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                            .toString()
                                    RewardedAdsManager.loadRewarded(this@LevelFiftySixActivity)
                                }
                            })

                    }
                }
            // Marks the next level reached, takes two hints (3 becomes 1), and raises the
            // interstitial counter without showing an ad. It then moves on, so the ad check in
            // successLevel only sees this bump after a later success.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener{
                alertDialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 57", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "57")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).minus(2))
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)+1)
                startActivity(Intent(this, LevelFiftySevenActivity::class.java))
                finish()            }
        }
        // A hint costs one. The count is lowered before the hint dialog appears, so closing the
        // dialog does not give the hint back.
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).minus(1)
                )

                val builder = AlertDialog.Builder(this)
                val alertDialog = builder.create()
                val inflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.alert_hint, null)
                alertDialog.setView(view)
                // The hint text comes from a string resource for this level, so changing the hint
                // needs no code change.
                view.findViewById<TextView>(R.id.tvHint).text =
                    getString(R.string.hint_level_fifty_six)
                alertDialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    alertDialog.dismiss()
                }
                // Reads the count back after the save so the label shows the lowered value, for
                // example 3 becomes 2.
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                alertDialog.show()
            } else {
                // Shown when no hints are left. It offers a video for one hint, or the shop
                // button.
                val builder = AlertDialog.Builder(this)
                val alertDialog = builder.create()
                val inflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(view)
                alertDialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertDialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()?.show(
                            this@LevelFiftySixActivity,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                            .plus(1)
                                    )
                                    findViewById<AppCompatButton>(R.id.btnHint).text =
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                            .toString()
                                    RewardedAdsManager.loadRewarded(this@LevelFiftySixActivity)
                                }
                            })

                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alertDialog.dismiss()
                }
                // The shop button adds one hint and refreshes the label before showing the "Coming
                // soon" message.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertDialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).plus(1)
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                            .toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                alertDialog.show()
            }
        }
        // Sets the label at startup so it shows the stored count, or 3 on first run because of the
        // default.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        // Fetched once here and captured by the submit listener below.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The counter always starts at "0". The plus and minus handlers parse this text back to
        // Int, which works because only this code writes it.
        findViewById<AppCompatTextView>(R.id.tvMonth).text = "0"
        // Each tap adds one with no upper limit, so values past 12 are possible and fail the
        // check.
        findViewById<AppCompatImageView>(R.id.ivPlus).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.tvMonth).text =
                findViewById<AppCompatTextView>(R.id.tvMonth).text.toString().toInt().plus(1)
                    .toString()

        }
        findViewById<AppCompatImageView>(R.id.ivMinus).setOnClickListener {
            // Keeps the counter from going below zero. Tapping minus at "0" does nothing.
            if (findViewById<AppCompatTextView>(R.id.tvMonth).text.toString() == "0") {

            } else {
                findViewById<AppCompatTextView>(R.id.tvMonth).text =
                    findViewById<AppCompatTextView>(R.id.tvMonth).text.toString().toInt().minus(1)
                        .toString()
            }
        }
        // The answer is compared as text, so only the exact string "12" passes. A correct answer
        // turns the wrong-answer icon into a check mark and opens the success dialog.
        findViewById<AppCompatButton>(R.id.btnSelect).setOnClickListener {
            if (findViewById<AppCompatTextView>(R.id.tvMonth).text.toString() == "12") {
                findViewById<AppCompatImageView>(R.id.ivWrong).setImageResource(R.drawable.ic_correct)
                findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                successLevel()
            } else {
                // VibrationEffect exists only from API 26. Older devices use the plain duration
                // overload of vibrate; both vibrate for 500 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                }  //deprecated in API 26
                else {
                    vibrator.vibrate(500)
                }
                // A wrong answer zooms the icon in at once, zooms it out after 500 ms, and runs
                // the gone animation at 750 ms. The view stays VISIBLE, so hiding it depends on
                // that last animation.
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
                }, 500)
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.gone
                        )
                    )
                }, 750)
            }
        }
    }

    /**
     * Shows the non-cancellable completion dialog. Both of its buttons record the next level as
     * reached and raise the interstitial counter before leaving, one through an interstitial check
     * and one through a rewarded video.
     */
    private fun successLevel() {
        val builder = AlertDialog.Builder(this)
        val alertDialog = builder.create()
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.alert_success, null)
        alertDialog.setView(view)
        view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 57", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "57")
            // Counts this completion. For example, a stored 2 becomes 3, which meets the threshold
            // below and loads an interstitial.
            SharedPreferenceUtils.getInstance()!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0).plus(1)
            )
            // Below three, the screen goes straight to the next level. At three or more,
            // navigation waits for the ad callbacks.
            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >=  3) {
                val interstitialAd = InterstitialAd(this)
                interstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                val adRequest = AdRequest.Builder().build()
                interstitialAd.loadAd(adRequest)
                interstitialAd.adListener = object : AdListener() {
                    // A failed load still moves on to the next level, so the player is never left
                    // on this screen.
                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: $adError")
                        startActivity(Intent(this@LevelFiftySixActivity, LevelFiftySevenActivity::class.java))
                        finish()                                 }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    // Shows the ad only if the counter is still at least 3, then resets it to 0.
                    // The next interstitial then needs three more completions.
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        if (SharedPreferenceUtils.getInstance()!!.getInt(
                                "interstitial ads",
                                0
                            ) >= 3
                        ) {
                            interstitialAd.show()
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                        }
                    }

                    // Closing the interstitial is the normal way forward after an ad is shown.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(Intent(this@LevelFiftySixActivity, LevelFiftySevenActivity::class.java))
                        finish()
                    }
                }
            } else {
                startActivity(Intent(this, LevelFiftySevenActivity::class.java))
                finish()
            }
            // Runs right after the branch above. On the ad path, the dialog closes while the
            // activity waits for the ad callbacks to navigate.
            alertDialog.dismiss()




        }
        // The video path records progress and the counter the same way as the next-level button,
        // but the rewarded ad then decides when to leave.
        view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 57", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "57")
            SharedPreferenceUtils.getInstance()!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0).plus(1)
            )
            alertDialog.dismiss()
            // Requests a new ad when the current one is not loaded. The show call below still runs
            // right away on the current ad object.
            if (RewardedAdsManager.getRewardedAd()?.isLoaded == false) {
                RewardedAdsManager.loadRewarded(this)
            }
            RewardedAdsManager.getRewardedAd()?.show(this@LevelFiftySixActivity,
                object : RewardedAdCallback() {
                    // Both closing the ad and failing to show it lead to the next level, so either
                    // ad outcome ends this screen.
                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(Intent(this@LevelFiftySixActivity, LevelFiftySevenActivity::class.java))
                        finish()
                    }

                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(Intent(this@LevelFiftySixActivity, LevelFiftySevenActivity::class.java))
                        finish()
                    }

                    // Watching to the end adds one hint. The label update targets this activity's
                    // hint button, which stays on screen until the close callback runs.
                    override fun onUserEarnedReward(reward: RewardItem) {
                        SharedPreferenceUtils.getInstance()!!.saveInt(
                            "hints",
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).plus(1)
                        )
                        findViewById<AppCompatButton>(R.id.btnHint).text =
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                        RewardedAdsManager.loadRewarded(this@LevelFiftySixActivity)
                    }
                })
        }
        // Without this, a back press could close the dialog and leave the player on a solved level
        // with no way forward but the counter.
        alertDialog.setCancelable(false)
        alertDialog.show()

    }
}
