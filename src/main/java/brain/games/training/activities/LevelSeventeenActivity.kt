/*
 * Runs one drag puzzle level: the player drags a person image, and dropping it within 80 pixels of
 * the house on both axes opens a success dialog, while btn1, btn2 and btn3 each flash a wrong mark
 * and vibrate. onCreate wires every behaviour as click or touch listeners. Shared preferences hold
 * the state: "hints" (default 3), the "level 18" unlock flag, the "recent" level string and an
 * "interstitial ads" counter. A hint costs one, a skip costs two, and an earned rewarded ad adds
 * one. The skip path and the success buttons open LevelEighteenActivity and finish this one.
 */
package brain.games.training.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.MotionEvent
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
import brain.games.training.utils.RewardedAdsManager.Companion.loadRewarded

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_level_seventeen.*

import android.util.Log

class LevelSeventeenActivity : AppCompatActivity() {
    /**
     * Finger position at ACTION_DOWN in the person view's own coordinates, since MotionEvent x and
     * y are relative to the touched view; ACTION_MOVE measures its offsets from here.
     */
    private var xDown = 0f
    private var yDown = 0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any listener is attached, because the synthetic view
        // properties used below look their views up in this layout.
        setContentView(R.layout.activity_level_seventeen)
        //loadAd
        loadRewarded(this)
        //collectionImageAction
        ivCollection.setOnClickListener {
            // NavigateLevelActivity opens on top of this one without finishing it, so Back returns
            // to the level as it was left.
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        //shopImageAction
        ivShop.setOnClickListener {
            // Snackbars attach to android.R.id.content, the activity's root content view.
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }
        //navigateMenuPopUp
        ivMenu.setOnClickListener { v ->
            val popup = PopupMenu(this, v)
            // The menu is anchored to the tapped icon and inflated fresh on each tap.
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()

        }
        //skipImageAction
        ivSkip.setOnClickListener {
            // The skip dialog is not cancelable, so only its buttons or tvCancel close it.
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()
            // Skipping needs two hints. When hints minus two is below zero (0 or 1 hints), the
            // video button is shown and the shop button hidden; otherwise the skip button is
            // shown. For example, 3 hints gives 1, which is not below zero, so Skip appears.
            if ((SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2) < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            // Cancel only closes the dialog; no preference changes.
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            // The dialog closes first. An ad plays only if RewardedAdsManager holds one that is
            // already loaded; otherwise the tap has no further effect.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.getRewardedAd() != null) {
                    if (RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                        val activity: Activity = this
                        if (RewardedAdsManager.getRewardedAd() != null) {
                            RewardedAdsManager.getRewardedAd()!!.show(activity, object : RewardedAdCallback() {
                                override fun onUserEarnedReward(rewardItem: RewardItem) {
                                    // The reward adds one hint and refreshes the counter on
                                    // btnHint. loadRewarded then fetches the next ad, because a
                                    // rewarded ad is used up once shown.
                                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                    btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                    loadRewarded(this@LevelSeventeenActivity)
                                }
                            })
                        }
                    }
                }
            }
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                // Skipping unlocks level 18, stores "18" as the recent level, takes two hints (2
                // becomes 0) and bumps the interstitial counter, without the threshold check that
                // Next Level makes.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 18", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "18")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                // finish removes this level from the back stack, so Back from level 18 does not
                // return here.
                startActivity(Intent(this, LevelEighteenActivity::class.java))
                finish()
            }
        }
        //hintAction
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            // The hint is deducted before its dialog appears. With 1 hint the count drops to 0,
            // and the next tap takes the else branch.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                // The same alert_hint layout serves every level; only this string resource is
                // specific to level seventeen.
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_seventeen)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener { dialog.dismiss() }
                // The label is refreshed here so it already shows the reduced count while the
                // dialog is open.
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // With no hints left, alert_get_new_key offers a video or the shop as ways to gain
                // one.
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                // This mirrors the skip dialog's video button: show only a loaded ad, grant one
                // hint on reward, then preload the next ad.
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd() != null) {
                        if (RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                            val activity: Activity = this
                            if (RewardedAdsManager.getRewardedAd() != null) {
                                RewardedAdsManager.getRewardedAd()!!.show(activity, object : RewardedAdCallback() {
                                    override fun onUserEarnedReward(rewardItem: RewardItem) {
                                        SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                        loadRewarded(this@LevelSeventeenActivity)
                                    }
                                })
                            }
                        }
                    }
                }
                // Cancel leaves the hint count at zero.
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    // The shop button adds one hint, refreshes the label, then shows the
                    // coming-soon Snackbar.
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                dialog.show()
            }
        }
        // One Vibrator is fetched here and shared by the three wrong-answer buttons below.
        val myVibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        //personAnimation
        ivPerson.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A null event matches no branch and still reaches return true.
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // Saves the start point that each later ACTION_MOVE measures its offset
                        // from.
                        xDown = event!!.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event!!.x
                        val movedY = event.y
                        // Each move shifts the view by the finger's offset from the down point.
                        // Because the view moves under the finger, the finger returns near that
                        // point in view coordinates, so the image tracks the finger. Example: down
                        // at x=40, event at x=55 moves the view 15 px right.
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown
                        ivPerson.x = ivPerson.x + distanceX
                        ivPerson.y = ivPerson.y + distanceY
                    }
                    MotionEvent.ACTION_UP->{
                        // The win check is posted to run on the main thread after the current
                        // touch event finishes, rather than inside the handler.
                        ivTree.post{

                            // the level is won when the person is dropped within 80 px of the house
                            val xCont = ivHouse.x.toInt() - ivPerson.x.toInt()
                            // Both differences compare the views' top-left positions, truncated to
                            // whole pixels.
                            val yCont = ivHouse.y.toInt() - ivPerson.y.toInt()
                            // The bounds are inclusive and both axes must pass. Example: house x
                            // 500, person x 430 gives 70, which passes; person x 410 gives 90,
                            // which fails and leaves the person where it was dropped.
                            if (xCont <= 80 && xCont >= -80 && yCont <= 80 && yCont >= -80) {
                                //wonAction
                                ivHouseCorrect.visibility = View.VISIBLE
                                // Shows the green house mark before the success dialog is built.
                                ivHouseCorrect.startAnimation(AnimationUtils.loadAnimation(this@LevelSeventeenActivity, R.anim.zoom_in))
                                val dialog = AlertDialog.Builder(this@LevelSeventeenActivity).create()
                                val view = LayoutInflater.from(this@LevelSeventeenActivity).inflate(R.layout.alert_success, null)
                                dialog.setView(view)
                                // Next Level unlocks level 18, records "18" as recent and
                                // increments the interstitial counter. At 3 or more, an
                                // interstitial is requested and its listener handles navigation.
                                // Below 3, the next level opens at once; for example, a counter of
                                // 1 becomes 2, with no ad.
                                view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 18", true)
                                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "18")
                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                                    if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                        var mInterstitialAd: InterstitialAd? = null
                                        mInterstitialAd = InterstitialAd(this@LevelSeventeenActivity)
                                        mInterstitialAd!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                                        mInterstitialAd!!.loadAd(AdRequest.Builder().build())

                                        // Navigation waits for the ad: a load failure or the ad
                                        // closing starts level 18 and finishes this activity.
                                        mInterstitialAd!!.adListener = object : AdListener() {
                                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                                super.onAdFailedToLoad(adError)
                                                Log.d("TAG", "onAdFailedToLoad: $adError")
                                                startActivity(
                                                    Intent(
                                                        this@LevelSeventeenActivity,
                                                        LevelEighteenActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }

                                            override fun onAdOpened() {
                                                super.onAdOpened()
                                            }

                                            override fun onAdLoaded() {
                                                super.onAdLoaded()
                                                // The counter is checked again before showing, then
                                                // reset to 0 so the three-level cycle starts over.
                                                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                                    mInterstitialAd?.show()
                                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                                                }
                                            }

                                            override fun onAdClosed() {
                                                super.onAdClosed()
                                                startActivity(
                                                    Intent(
                                                        this@LevelSeventeenActivity,
                                                        LevelEighteenActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }
                                        }
                                    } else {
                                        startActivity(
                                            Intent(
                                                this@LevelSeventeenActivity,
                                                LevelEighteenActivity::class.java
                                            )
                                        )
                                        finish()
                                    }
                                    // The dialog is dismissed after navigation is started or the
                                    // ad request is made.
                                    dialog.dismiss()
                                }
                                // The video button saves the same unlock and recent level and
                                // increments the interstitial counter. It asks RewardedAdsManager
                                // for an ad when none is loaded, then shows whatever ad it holds
                                // at that moment.
                                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 18", true)
                                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "18")
                                    dialog.dismiss()
                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                                    // loadRewarded runs when the ad is missing or not yet loaded.
                                    if (RewardedAdsManager.getRewardedAd() == null || !RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                                        loadRewarded(this@LevelSeventeenActivity)
                                    }
                                    val activity: Activity = this@LevelSeventeenActivity
                                    if (RewardedAdsManager.getRewardedAd() != null) {
                                        // Here navigation depends on the ad: level 18 opens from
                                        // onRewardedAdClosed or onRewardedAdFailedToShow, and
                                        // onUserEarnedReward also grants a hint.
                                        RewardedAdsManager.getRewardedAd()!!.show(activity, object : RewardedAdCallback() {
                                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                                loadRewarded(this@LevelSeventeenActivity)
                                            }

                                            override fun onRewardedAdClosed() {
                                                super.onRewardedAdClosed()
                                                // Closing the ad, whether or not a reward was
                                                // earned, moves on to level 18.
                                                startActivity(
                                                    Intent(
                                                        this@LevelSeventeenActivity,
                                                        LevelEighteenActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }

                                            override fun onRewardedAdFailedToShow(adError: AdError) {
                                                super.onRewardedAdFailedToShow(adError)
                                                // If the ad cannot be shown, the player still moves
                                                // on to level 18.
                                                startActivity(
                                                    Intent(
                                                        this@LevelSeventeenActivity,
                                                        LevelEighteenActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }
                                        })
                                    }
                                }
                                // A non-cancelable success dialog means the player leaves only
                                // through Next Level or Video.
                                dialog.setCancelable(false)
                                dialog.show()
                            }
                        }
                    }
                }

                // Returning true for every event keeps the gesture with ivPerson, so ACTION_MOVE
                // and ACTION_UP keep arriving after ACTION_DOWN.
                return true
            }
        })
        // A wrong answer shows ivWrong with a zoom-in, starts zoom-out at 500 ms and the gone
        // animation at 600 ms, both timed from the tap, while the phone vibrates for 500 ms.
        btn1.setOnClickListener {
            ivWrong.visibility = View.VISIBLE
            ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            // API 26 and above use VibrationEffect; older versions fall back to the vibrate(long)
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                myVibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                myVibrator.vibrate(500)
            }
        }

        // Same wrong-answer feedback as btn1, on ivWrong2, so taps on different buttons animate
        // their own marks independently.
        btn2.setOnClickListener {
            ivWrong2.visibility = View.VISIBLE
            ivWrong2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                myVibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                myVibrator.vibrate(500)
            }
        }
        // Same wrong-answer feedback again, on ivWrong3, with the same 500 ms and 600 ms delays
        // and a 500 ms vibration.
        btn3.setOnClickListener {
            ivWrong3.visibility = View.VISIBLE
            ivWrong3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                myVibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                myVibrator.vibrate(500)
            }
        }
    }
}
