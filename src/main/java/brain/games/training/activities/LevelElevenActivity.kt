/*
 * Runs level eleven of a puzzle game: tapping the first cat quickly several times reveals a copy
 * button, which duplicates the cat and then opens a success dialog that leads to level twelve. A
 * shared "hints" count in SharedPreferenceUtils is spent by the hint button and the skip dialog
 * and refilled by rewarded-ad callbacks, and each change is followed by refreshing the hint
 * button's label. Reaching or skipping to level twelve stores "level 12", sets "recent" to "12"
 * and raises an "interstitial ads" counter that decides when the next-level button shows an
 * interstitial first. RewardedAdsManager is asked to load an ad at start and again after each
 * earned reward.
 */
package brain.games.training.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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

class LevelElevenActivity : AppCompatActivity() {
    /**
     * Time in milliseconds of the first tap in the current burst on ivCat1; it is set only when
     * count is 0.
     */
    private var firstTime: Long = 0
    /**
     * Number of taps in the current burst; a slow tap sets it to -1 so that the increment in the
     * handler brings it back to 0.
     */
    private var count: Int = 0
    /**
     * Milliseconds between firstTime and the latest tap, used only for the one-second check.
     */
    private var elapsedTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_eleven)

        // Starts loading a rewarded ad early so that the video buttons in the skip, hint and
        // success dialogs can find one already loaded.
        RewardedAdsManager.loadRewarded(this)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            // Opens the level list on top of this screen without finishing it, so back returns
            // here.
            startActivity(Intent(this@LevelElevenActivity, NavigateLevelActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this@LevelElevenActivity, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            // The skip dialog is not cancelable, so it closes only through one of its buttons or
            // the cancel text.
            val dialog = AlertDialog.Builder(this).create()
            val alertSkip = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(alertSkip)
            dialog.setCancelable(false)
            dialog.show()
            // A missing "hints" entry counts as 3, and every read in this screen uses the same
            // default.
            val hints = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
            // Skipping costs two hints. With fewer than two, the video button is shown and the
            // shop button hidden; otherwise the skip button is made visible.
            if (hints - 2 < 0) {
                alertSkip.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                alertSkip.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                alertSkip.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            alertSkip.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            alertSkip.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            alertSkip.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    // The ad is shown only if it has already loaded; if not, the dialog has been
                    // dismissed and nothing else happens.
                    RewardedAdsManager.getRewardedAd()?.show(this@LevelElevenActivity,object : RewardedAdCallback() {

                        override fun onUserEarnedReward(reward: RewardItem) {
                            // One earned reward adds one hint, the label is refreshed, and a new
                            // ad is requested for the next offer.
                            SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                            this@LevelElevenActivity.findViewById<AppCompatButton>(R.id.btnHint).text = "${SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)}"
                            RewardedAdsManager.loadRewarded(this@LevelElevenActivity)
                        }

                    }
                    )
                }
            }
            alertSkip.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                // Skipping records the same progress as solving the level: level twelve unlocked,
                // recent level "12" and one more interstitial count.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 12", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "12")
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                // Takes two hints, for example 3 becomes 1. The label is updated before moving on
                // to level twelve and finishing this screen.
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                findViewById<AppCompatButton>(R.id.btnHint).text = "${SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)}"
                startActivity(Intent(this@LevelElevenActivity, LevelTwelveActivity::class.java))
                finish()
            }
        }
        findViewById<AppCompatButton>(R.id.btnHint).text = "${SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)}"
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // The hint is paid for before the dialog opens. With 1 hint left, this tap drops the
            // count to 0, and the next tap opens the get-key dialog instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
                val dialog = AlertDialog.Builder(this@LevelElevenActivity).create()
                val alertHint = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(alertHint)
                // The hint dialog shows this level's text from string resources and closes only
                // through its OK text.
                alertHint.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_eleven)
                dialog.setCancelable(false)
                alertHint.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text = "${SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)}"
                dialog.show()
            } else {
                // Dialog offered when no hints remain; it gives a rewarded video or the shop
                // button as ways to add one.
                val dialog = AlertDialog.Builder(this).create()
                val alertGetKey = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(alertGetKey)
                dialog.setCancelable(false)
                alertGetKey.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()?.show(this@LevelElevenActivity,object : RewardedAdCallback() {

                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                this@LevelElevenActivity.findViewById<AppCompatButton>(R.id.btnHint).text = "${SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)}"
                                RewardedAdsManager.loadRewarded(this@LevelElevenActivity)
                            }

                        }
                        )
                    }
                }
                alertGetKey.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                alertGetKey.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    // The shop button here adds one hint right away, refreshes the label and also
                    // shows the coming-soon message.
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    this@LevelElevenActivity.findViewById<AppCompatButton>(R.id.btnHint).text = "${SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)}"
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                dialog.show()
            }
        }
        // Four taps within one second of the first tap reveal the copy button
        findViewById<AppCompatImageView>(R.id.ivCat1).setOnClickListener {
            if (count == 0) {
                firstTime = System.currentTimeMillis()
            } else {
                elapsedTime = System.currentTimeMillis() - firstTime
                // For example, taps at 0, 300, 600 and 900 ms give counts 1, 2, 3 and 4 and show
                // the copy button. A second tap at 1500 ms instead sets the count to -1, the
                // increment makes it 0, and the next tap restarts the timing.
                if (elapsedTime > 1000) count = -1
            }
            // Every tap shakes the cat, whether or not it counts toward the burst.
            findViewById<AppCompatImageView>(R.id.ivCat1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
            count++
            if (count >= 4) {
                // Nothing hides the button again, so later taps only repeat the animation.
                findViewById<AppCompatButton>(R.id.btnCopy).visibility = View.VISIBLE
            }
        }
        findViewById<AppCompatButton>(R.id.btnCopy).setOnClickListener {
            // The original cat slides left while the hidden copy is revealed sliding right, and
            // the result follows half a second later.
            findViewById<AppCompatImageView>(R.id.ivCat1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left))
            findViewById<AppCompatImageView>(R.id.ivCat2).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivCat2).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right))

            Handler(Looper.getMainLooper()).postDelayed({
                // The delayed block can run after the activity is finishing or destroyed, and
                // building a dialog on a dead window would throw, so it returns early.
                if (isFinishing || isDestroyed) return@postDelayed
                findViewById<AppCompatImageView>(R.id.ivCatCorrect).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.ivCatCorrect).startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_correct))
                findViewById<AppCompatImageView>(R.id.ivCatCorrect).startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

                // The success dialog is made non-cancelable below, so the player must choose one
                // of its two buttons, and both unlock level twelve.
                val dialog = AlertDialog.Builder(this).create()
                val alertSuccess = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
                dialog.setView(alertSuccess)

                alertSuccess.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 12", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "12")

                    // The counter is raised before the check. At a stored 2 it becomes 3 and takes
                    // the interstitial path; at 0 it becomes 1 and the player moves on at once.
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                    if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0)>=3){
                        var interstitialAd : InterstitialAd? = InterstitialAd(this)
                        interstitialAd?.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                        val adRequest = AdRequest.Builder().build()
                        interstitialAd?.loadAd(adRequest)
                        // In this branch, navigation happens only from the listener: when the ad
                        // closes, or right away if it fails to load. The dialog is dismissed below
                        // without waiting.
                        interstitialAd?.adListener = object: AdListener(){
                            override fun onAdFailedToLoad(adError: LoadAdError?) {
                                super.onAdFailedToLoad(adError)
                                Log.d("TAG", "onAdFailedToLoad: "+adError)
                                startActivity(Intent(this@LevelElevenActivity, LevelTwelveActivity::class.java))
                                finish()
                            }

                            override fun onAdOpened() {
                                super.onAdOpened()

                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                // The counter is checked again when the ad arrives and then reset
                                // to 0, so the count toward the next interstitial starts over.
                                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0)>=3){
                                    interstitialAd?.show()
                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",0)
                                }
                            }

                            override fun onAdClosed() {
                                super.onAdClosed()
                                startActivity(Intent(this@LevelElevenActivity, LevelTwelveActivity::class.java))
                                finish()
                            }
                        }
                    }
                    else{
                        startActivity(Intent(this@LevelElevenActivity, LevelTwelveActivity::class.java))
                        finish()
                    }
                    dialog.dismiss()
                }
                alertSuccess.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 12", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "12")
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                    // Asks for a fresh load when the current ad is not ready, but the show call
                    // below still runs straight after that request.
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == false){
                        RewardedAdsManager.loadRewarded(this)
                    }
                    // Closing the ad and failing to show it both move on to level twelve and
                    // finish this screen. An earned reward first adds one hint and requests the
                    // next ad.
                    RewardedAdsManager.getRewardedAd()?.show(this,object : RewardedAdCallback() {

                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                            this@LevelElevenActivity.findViewById<AppCompatButton>(R.id.btnHint).text = "${SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)}"
                            RewardedAdsManager.loadRewarded(this@LevelElevenActivity)
                        }

                        override fun onRewardedAdClosed() {
                            super.onRewardedAdClosed()
                            startActivity(Intent(this@LevelElevenActivity, LevelTwelveActivity::class.java))
                            finish()
                        }

                        override fun onRewardedAdFailedToShow(adError: AdError?) {
                            super.onRewardedAdFailedToShow(adError)
                            startActivity(Intent(this@LevelElevenActivity, LevelTwelveActivity::class.java))
                            finish()
                        }

                    }
                    )
                    // The success dialog is dismissed as soon as the ad is requested; leaving the
                    // screen is left to the ad callbacks.
                    dialog.dismiss()
                }
                dialog.setCancelable(false)
                dialog.show()
            }, 500)
        }
    }

}
