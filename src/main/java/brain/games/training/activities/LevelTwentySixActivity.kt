/*
 * Runs one puzzle level in which the player drags a fish image onto a bucket; a close enough drop
 * shows a success dialog that unlocks the next level, while tapping a second fish only plays a
 * wrong-answer animation and vibration. Progress lives in SharedPreferenceUtils under the keys
 * "hints", "level 27", "recent" and "interstitial ads". The hint button, the skip dialog and the
 * success dialog all read and write these keys, and each rewrites the hint button's label after a
 * change so it matches the stored count. RewardedAdsManager is asked to load a rewarded ad at
 * start and again after each earned reward, so the video buttons can show one later. Every way out
 * of the level starts LevelTwentySevenActivity and finishes this one.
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

class LevelTwentySixActivity : AppCompatActivity() {
    /**
     * Touch-down coordinates from the last ACTION_DOWN on the fish, in the fish view's own
     * coordinate space because MotionEvent.x and y are view-relative; each ACTION_MOVE measures
     * its offset from them.
     */
    private var xDown = 0f
    private var yDown = 0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_twenty_six)

        // Loading at start gives the ad time to be ready before a video button is tapped; the hint
        // and skip video handlers check isLoaded and do nothing more when it is false.
        RewardedAdsManager.loadRewarded(this)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }

        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()

            // Skipping costs two hints. With the default of 3 the check gives 3 - 2 = 1, so the
            // skip button is shown; with 1 hint it gives -1, and the video button replaces the
            // shop button instead.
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
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }

            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                // The dialog is already dismissed, so when no ad is loaded the tap just closes it.
                if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            // An earned reward adds one hint, refreshes the label and asks for a
                            // fresh ad, so the next video request can find one.
                            SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                            findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelTwentySixActivity)
                        }
                    })
                }
            }

            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                // Skipping records the same progress as solving: it unlocks level 27, marks it
                // recent, deducts the two hints and counts toward the interstitial tally, but it
                // shows no interstitial itself.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 27", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "27")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                startActivity(Intent(this, LevelTwentySevenActivity::class.java))
                this.finish()
            }
        }

        // The label shows the stored count, or 3 when none has been saved yet.
        findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // A hint is deducted before its dialog opens, so dismissing the dialog gives nothing
            // back; for example a stored 3 becomes 2 and the label is updated to match.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_twenty_six)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // With zero hints, a dialog offers a video or the shop in place of the hint text.
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelTwentySixActivity)
                            }
                        })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    // This shop button adds one to the stored hint count and refreshes the label
                    // before showing the notice.
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                dialog.show()
            }
        }

        // Fetched once and reused by every tap on the wrong fish.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Tapping ivFish2 is the wrong answer. Its marker zooms in, zooms out at 500 ms and plays
        // the gone animation at 600 ms, while the device vibrates for 500 ms. Both delays are
        // counted from the tap, so the gone animation starts 100 ms after zoom_out.
        findViewById<AppCompatImageView>(R.id.ivFish2).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivFish2Wrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivFish2Wrong).startAnimation(
                AnimationUtils.loadAnimation(
                    this,
                    R.anim.zoom_in
                )
            )

            Handler(
                Looper.getMainLooper()
            ).postDelayed({
                findViewById<AppCompatImageView>(R.id.ivFish2Wrong).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)

            Handler(Looper.getMainLooper())
                .postDelayed({
                    findViewById<AppCompatImageView>(R.id.ivFish2Wrong).startAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.gone)
                    )
                }, 600)

            // Only Android Oreo and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }
        
        // Drag handling for the fish: DOWN records the grab point, MOVE shifts the view, and UP
        // checks whether the fish was dropped on the bucket.
        findViewById<AppCompatImageView>(R.id.ivFish).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A null event matches no branch, and the method still returns true.
                when(event?.actionMasked){
                    MotionEvent.ACTION_DOWN->{
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE->{
                        val x = event.x
                        val y = event.y
                        // Because event.x is relative to the fish and the fish moves with the
                        // finger, the delta is the finger's offset from the original grab point.
                        // Adding it keeps that point under the finger; for example, grabbed at 40
                        // with the finger now at 55 in view coordinates, the fish moves 15 px
                        // right.
                        val moveX = x - xDown
                        val moveY = y - yDown
                        findViewById<AppCompatImageView>(R.id.ivFish).x = findViewById<AppCompatImageView>(R.id.ivFish).x + moveX
                        findViewById<AppCompatImageView>(R.id.ivFish).y = findViewById<AppCompatImageView>(R.id.ivFish).y + moveY
                    }
                    MotionEvent.ACTION_UP->{
                        // Compares the top-left corners (View.x and View.y) of the bucket and the
                        // fish, not their centres, and both axes must be within 150 px. For
                        // example, bucket x 520 and fish x 400 give dx 120, which passes; if dy is
                        // 160 the drop fails and the fish stays where it was released.
                        val dx = Math.abs(findViewById<AppCompatImageView>(R.id.ivBucket).x - findViewById<AppCompatImageView>(R.id.ivFish).x).toInt()
                        val dy = Math.abs(findViewById<AppCompatImageView>(R.id.ivBucket).y - findViewById<AppCompatImageView>(R.id.ivFish).y).toInt()
                        if(dx <= 150 && dy <= 150){
                            // The fish is hidden, and the bucket's correct marker runs the same
                            // zoom-in, zoom-out and gone sequence with the same 500 and 600 ms
                            // delays as the wrong marker.
                            findViewById<AppCompatImageView>(R.id.ivFish).visibility = View.INVISIBLE
                            findViewById<AppCompatImageView>(R.id.ivBucketCorrect).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.ivBucketCorrect).startAnimation(
                                AnimationUtils.loadAnimation(this@LevelTwentySixActivity, R.anim.zoom_in))
                            Handler(
                                Looper.getMainLooper()
                            ).postDelayed({
                                findViewById<AppCompatImageView>(R.id.ivBucketCorrect).startAnimation(
                                    AnimationUtils.loadAnimation(this@LevelTwentySixActivity, R.anim.zoom_out))
                            }, 500)

                            Handler(Looper.getMainLooper())
                                .postDelayed({
                                    findViewById<AppCompatImageView>(R.id.ivBucketCorrect).startAnimation(
                                        AnimationUtils.loadAnimation(this@LevelTwentySixActivity, R.anim.gone))
                                }, 600)
                            // The success dialog offers two paths, and both record level 27 as
                            // unlocked and recent before leaving.
                            val dialog = AlertDialog.Builder(this@LevelTwentySixActivity).create()
                            val view = LayoutInflater.from(this@LevelTwentySixActivity).inflate(R.layout.alert_success, null)
                            dialog.setView(view)
                            val btnNextLevel = view.findViewById<AppCompatButton>(R.id.btnNextLevel)
                            btnNextLevel.setOnClickListener {
                                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 27", true)
                                SharedPreferenceUtils.getInstance()!!.saveString("recent", "27")
                                // The tally rises on each completion and an interstitial is
                                // requested once it reaches 3; for example a stored 2 becomes 3
                                // and triggers the request, while 0 becomes 1 and the level goes
                                // straight on.
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                    var mInterstitialAd = InterstitialAd(this@LevelTwentySixActivity)
                                    mInterstitialAd?.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                                    val adRequest = AdRequest.Builder().build()
                                    mInterstitialAd?.loadAd(adRequest)
                                    mInterstitialAd?.adListener = object : AdListener() {
                                        // A failed load still moves on to the next level, so the
                                        // player is not left on this screen.
                                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                                            super.onAdFailedToLoad(adError)
                                            Log.d("TAG", "onAdFailedToLoad: $adError")
                                            startActivity(Intent(this@LevelTwentySixActivity, LevelTwentySevenActivity::class.java))
                                            this@LevelTwentySixActivity.finish()
                                        }

                                        override fun onAdOpened() {
                                            super.onAdOpened()
                                        }

                                        override fun onAdLoaded() {
                                            super.onAdLoaded()
                                            // The tally is reset to 0 only when the ad is actually
                                            // shown, so after a failed load it stays at 3 or more
                                            // and the next completion tries again.
                                            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                                mInterstitialAd?.show()
                                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                                            }
                                        }

                                        // While the ad is loading or showing, this activity stays
                                        // open; navigation waits for the ad to close.
                                        override fun onAdClosed() {
                                            super.onAdClosed()
                                            startActivity(Intent(this@LevelTwentySixActivity, LevelTwentySevenActivity::class.java))
                                            this@LevelTwentySixActivity.finish()
                                        }
                                    }
                                } else {
                                    startActivity(Intent(this@LevelTwentySixActivity, LevelTwentySevenActivity::class.java))
                                    this@LevelTwentySixActivity.finish()
                                }
                                // The dialog closes as soon as the button is handled, whether
                                // navigation has started or an ad request is still pending.
                                dialog.dismiss()
                            }
                            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 27", true)
                                SharedPreferenceUtils.getInstance()!!.saveString("recent", "27")
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                                dialog.dismiss()
                                // A load is requested when no loaded ad is held, and show is then
                                // called on whatever rewardedAd holds at that moment.
                                if (RewardedAdsManager.rewardedAd == null || RewardedAdsManager.rewardedAd?.isLoaded != true) {
                                    RewardedAdsManager.loadRewarded(this@LevelTwentySixActivity)
                                }
                                RewardedAdsManager.rewardedAd?.show(this@LevelTwentySixActivity, object : RewardedAdCallback() {
                                    // Closing the ad and failing to show it both advance to the
                                    // next level; earning the reward only adds a hint on top.
                                    override fun onRewardedAdClosed() {
                                        super.onRewardedAdClosed()
                                        startActivity(Intent(this@LevelTwentySixActivity, LevelTwentySevenActivity::class.java))
                                        this@LevelTwentySixActivity.finish()
                                    }

                                    override fun onRewardedAdFailedToShow(adError: AdError) {
                                        super.onRewardedAdFailedToShow(adError)
                                        startActivity(Intent(this@LevelTwentySixActivity, LevelTwentySevenActivity::class.java))
                                        this@LevelTwentySixActivity.finish()
                                    }

                                    override fun onUserEarnedReward(reward: RewardItem) {
                                        SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                        findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                        RewardedAdsManager.loadRewarded(this@LevelTwentySixActivity)
                                    }
                                })
                            }
                            // The dialog cannot be cancelled, so the player must choose one of its
                            // two buttons.
                            dialog.setCancelable(false)
                            dialog.show()

                        }
                    }
                }
                // Consuming every event keeps MOVE and UP events coming to the fish for the whole
                // gesture.
                return true
            }
        })
    }
}
