/*
 * Runs a puzzle level where the player must drag two clouds away from the sun so that a flower
 * blooms, while tapping the plant itself counts as a wrong answer. A hint count is stored under
 * "hints" (default 3) and shown on btnHint. It is spent on hints (one each) or on skipping (two),
 * and rewarded videos earn it back one at a time. Both cloud touch listeners set a flag during
 * ACTION_MOVE and call checkFlowerBloom on ACTION_UP, which opens the success dialog once both
 * flags are true. Moving on writes "level 17", "recent" and an "interstitial ads" counter. When
 * that counter reaches 3, an interstitial is shown and the counter goes back to 0.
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
import kotlin.math.abs

/**
 * Level screen whose fields are shared by the two cloud drag listeners and by checkFlowerBloom,
 * all of which run on the main thread.
 */
class LevelSixteenActivity : AppCompatActivity() {
    /**
     * Grab point of the current drag, in the dragged view's own coordinates, written on
     * ACTION_DOWN by whichever cloud is touched and read on each ACTION_MOVE.
     */
    private var xDown: Float = 0f
    private var yDown: Float = 0f
    /**
     * Set to true by the drag listeners once a cloud is far enough from the sun. Nothing in this
     * class sets these back to false, so dragging a cloud back over the sun does not undo the
     * flag.
     */
    private var cloudOneVisible = false
    private var cloudTwoVisible = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_sixteen)

        // Starts loading a rewarded ad early so that the video buttons below can find it loaded.
        // Those buttons check isLoaded before showing it.
        RewardedAdsManager.loadRewarded(this)

        // Opens NavigateLevelActivity without finishing this one, so going back returns to this
        // level.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    NavigateLevelActivity::class.java
                )
            )
        }

        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }

        // Builds a popup from R.menu.popup_menu, anchored to the tapped menu icon.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        // Skip dialog from alert_skip. It is not cancelable, so only its own buttons (cancel,
        // shop, video, skip) close it.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val alertDialogBuilder = AlertDialog.Builder(this)
            val alertDialog = alertDialogBuilder.create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alertDialog.setView(view)
            alertDialog.setCancelable(false)
            alertDialog.show()

            // The !! throws a NullPointerException if getInstance() returns null, so the
            // preference store must be set up before this level opens.
            val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
            // Skipping costs 2 hints. With 0 or 1 hint, newHint is negative, so the video option
            // replaces the shop option. With 2 or more, the skip button is shown.
            val newHint = sharedPreferenceUtils.getInt("hints", 3) - 2
            if (newHint < 0){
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

            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                // A null ad (nothing loaded yet) is treated like an unloaded one, and in that case
                // the tap only closes the dialog.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded ?: false){
                    RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback(){
                        // A watched video adds one hint, for example 1 becomes 2, and refreshes
                        // the label on this screen. It then starts loading another ad so that a
                        // later video button finds one ready.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
                            sharedPreferenceUtils.saveInt("hints", sharedPreferenceUtils.getInt("hints", 3) + 1)
                            findViewById<AppCompatButton>(R.id.btnHint).text =  sharedPreferenceUtils.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelSixteenActivity)
                        }
                    })
                }
            }

            // Skipping unlocks level 17, marks it as the most recent level and deducts two hints,
            // so 3 becomes 1. It raises the interstitial counter without showing an ad here, then
            // replaces this screen with level 17.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()
                val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
                sharedPreferenceUtils.saveBoolean("level 17", true)
                sharedPreferenceUtils.saveString("recent", "17")
                sharedPreferenceUtils.saveInt("hints", sharedPreferenceUtils.getInt("hints", 3) - 2)
                findViewById<AppCompatButton>(R.id.btnHint).text =  sharedPreferenceUtils.getInt("hints", 3).toString()
                sharedPreferenceUtils.saveInt("interstitial ads", sharedPreferenceUtils.getInt("interstitial ads", 0) + 1)
                startActivity(Intent(this, LevelSeventeenActivity::class.java))
                finish()
            }
        }

        // Shows the stored hint count as soon as the screen opens, so the label matches the
        // preferences before any tap.
        findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

        // With at least one hint, one is spent before the hint text appears, so 1 becomes 0, and
        // closing the dialog gives nothing back. With 0 hints, the get-new-key dialog offers a
        // video or the shop instead.
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
            val currentHint = sharedPreferenceUtils.getInt("hints", 3)
            if (currentHint > 0){
                sharedPreferenceUtils.saveInt("hints", sharedPreferenceUtils.getInt("hints", 3) - 1)
                val alertDialogBuilder = AlertDialog.Builder(this)
                val alertDialog = alertDialogBuilder.create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                alertDialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_sixteen)
                alertDialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener { alertDialog.dismiss() }
                // The label is refreshed from storage before the dialog is shown, so it already
                // shows the reduced count while the hint is read.
                findViewById<AppCompatButton>(R.id.btnHint).text = sharedPreferenceUtils.getInt("hints", 3).toString()
                alertDialog.show()
            } else {
                val alertDialogBuilder = AlertDialog.Builder(this)
                val alertDialog = alertDialogBuilder.create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(view)
                alertDialog.setCancelable(false)

                // Same rewarded flow as the skip dialog's video button: one hint per watched
                // video, followed by a reload of the next ad.
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertDialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded ?: false){
                        RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback(){
                            override fun onUserEarnedReward(reward: RewardItem) {
                                val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
                                sharedPreferenceUtils.saveInt("hints", sharedPreferenceUtils.getInt("hints", 3) + 1)
                                findViewById<AppCompatButton>(R.id.btnHint).text =  sharedPreferenceUtils.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelSixteenActivity)
                            }
                        })
                    }
                }

                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alertDialog.dismiss()
                }

                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertDialog.dismiss()
                    sharedPreferenceUtils.saveInt("hints", sharedPreferenceUtils.getInt("hints", 3) + 1)
                    findViewById<AppCompatButton>(R.id.btnHint).text =  sharedPreferenceUtils.getInt("hints", 3).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }

                alertDialog.show()
            }
        }

        // The vibrator service is fetched once here and captured by the wrong-answer click
        // listener below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // A tap on the plant is a wrong answer: the cross zooms in, zooms out at 500 ms and plays
        // the gone animation at 600 ms, along with a 500 ms vibration.
        findViewById<AppCompatImageView>(R.id.ivPlant).setOnClickListener {
            findViewById<AppCompatImageView>(R.id.ivPlantWrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivPlantWrong).startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({findViewById<AppCompatImageView>(R.id.ivPlantWrong).startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))}, 500)
            Handler(Looper.getMainLooper()).postDelayed({findViewById<AppCompatImageView>(R.id.ivPlantWrong).startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))}, 600)
            // VibrationEffect exists only from API 26 (O), so older devices use the plain duration
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                //deprecated in API 26
                vibrator.vibrate(500)
            }
        }

        // Returning true from onTouch consumes every event, so this view keeps getting the MOVE
        // and UP events of the drag that began on it.
        findViewById<AppCompatImageView>(R.id.ivPlantCloud).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A null event gives a null actionMasked, which matches no branch, so it is just
                // consumed.
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // event.x is relative to the view, which moves each step. Example: grabbed
                        // at x 20, the finger moves 5 px right and event.x reads 25, so movedX is
                        // 5 and the view shifts 5 px. The finger is then back at 20 inside the
                        // view.
                        val movedX: Float = event.x - xDown
                        val movedY: Float = event.y - yDown

                        findViewById<AppCompatImageView>(R.id.ivPlantCloud).x = findViewById<AppCompatImageView>(R.id.ivPlantCloud).x + movedX
                        findViewById<AppCompatImageView>(R.id.ivPlantCloud).y = findViewById<AppCompatImageView>(R.id.ivPlantCloud).y + movedY

                        findViewById<AppCompatImageView>(R.id.ivPlantSun).apply {

                            // The distance check is posted to the sun view's queue and runs on a
                            // later main-thread pass, reading the positions the cloud has at that
                            // moment.
                            post {
                                val distanceX = this@LevelSixteenActivity.findViewById<AppCompatImageView>(R.id.ivPlantCloud).x - this@LevelSixteenActivity.findViewById<AppCompatImageView>(R.id.ivPlantSun).x
                                val distanceY = this@LevelSixteenActivity.findViewById<AppCompatImageView>(R.id.ivPlantCloud).y - this@LevelSixteenActivity.findViewById<AppCompatImageView>(R.id.ivPlantSun).y
                                // Both axes must be at least 70 px apart, measured between the two
                                // views' x and y positions. Example: dx 80 and dy 30 does not set
                                // the flag, because a purely sideways move is not enough.
                                if (abs(distanceX) >= 70f && abs(distanceY) >= 70f){
                                    cloudOneVisible = true
                                }
                            }

                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // Checking only on release means the flower can appear only once the
                        // finger is lifted, not in the middle of a drag.
                        checkFlowerBloom()
                    }
                }
                return true
            }
        })

        // Same drag handling as the first cloud, but for ivPlantCloud2 and its own flag. It shares
        // xDown and yDown because only one cloud is dragged at a time.
        findViewById<AppCompatImageView>(R.id.ivPlantCloud2).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX: Float = event.x - xDown
                        val movedY: Float = event.y - yDown

                        findViewById<AppCompatImageView>(R.id.ivPlantCloud2).x = findViewById<AppCompatImageView>(R.id.ivPlantCloud2).x + movedX
                        findViewById<AppCompatImageView>(R.id.ivPlantCloud2).y = findViewById<AppCompatImageView>(R.id.ivPlantCloud2).y + movedY

                        findViewById<AppCompatImageView>(R.id.ivPlantSun).apply {

                            post {
                                val distanceX = this@LevelSixteenActivity.findViewById<AppCompatImageView>(R.id.ivPlantCloud2).x - this@LevelSixteenActivity.findViewById<AppCompatImageView>(R.id.ivPlantSun).x
                                val distanceY = this@LevelSixteenActivity.findViewById<AppCompatImageView>(R.id.ivPlantCloud2).y - this@LevelSixteenActivity.findViewById<AppCompatImageView>(R.id.ivPlantSun).y
                                // The second cloud needs only 45 px on each axis. Example: dx 50
                                // and dy 46 sets cloudTwoVisible, while dx 50 and dy 40 does not.
                                if (abs(distanceX) >= 45f && abs(distanceY) >= 45f){
                                    cloudTwoVisible = true
                                }
                            }

                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        checkFlowerBloom()
                    }
                }
                return true
            }
        })
    }

    /**
     * Does nothing until both cloud flags are true. After that, every release of either cloud
     * shows the flower, swaps the cross image for the tick and opens a success dialog.
     */
    private fun checkFlowerBloom() {
        if (cloudOneVisible && cloudTwoVisible){
            findViewById<AppCompatImageView>(R.id.ivFlower).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivFlower).startAnimation(
                AnimationUtils.loadAnimation( this, R.anim.zoom_in))
            // The wrong-answer view is reused as the success mark by giving it the ic_correct
            // drawable.
            findViewById<AppCompatImageView>(R.id.ivPlantWrong).setImageResource(R.drawable.ic_correct)
            findViewById<AppCompatImageView>(R.id.ivPlantWrong).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivPlantWrong).startAnimation(
                AnimationUtils.loadAnimation( this, R.anim.zoom_in))
            val alertDialogBuilder = AlertDialog.Builder(this)
            val alertDialog = alertDialogBuilder.create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
            alertDialog.setView(view)
            // Moving on unlocks level 17, records it as recent and raises the interstitial
            // counter. Example: the counter goes from 2 to 3, which meets the threshold, so an
            // interstitial is loaded and navigation waits for the ad to fail or to close. Below 3,
            // level 17 opens at once.
            view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
                sharedPreferenceUtils.saveBoolean("level 17", true)
                sharedPreferenceUtils.saveString("recent", "17")
                sharedPreferenceUtils.saveInt("interstitial ads", sharedPreferenceUtils.getInt("interstitial ads", 0) + 1)
                if (sharedPreferenceUtils. getInt("interstitial ads", 0) >= 3) {
                    var interstitialAd : InterstitialAd? = InterstitialAd(this)
                    interstitialAd?.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                    val adRequest = AdRequest.Builder().build()
                    interstitialAd?.loadAd(adRequest)
                    interstitialAd?.adListener = object : AdListener() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: $adError")
                            startActivity(Intent(this@LevelSixteenActivity, LevelSeventeenActivity::class.java))
                            finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // The counter is checked again once the ad has loaded. Resetting it to
                            // 0 after showing means the next interstitial needs three more
                            // advances.
                            if (sharedPreferenceUtils. getInt("interstitial ads", 0) >= 3) {
                                interstitialAd?.show()
                                sharedPreferenceUtils.saveInt("interstitial ads", 0)
                            }
                        }

                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(Intent(this@LevelSixteenActivity, LevelSeventeenActivity::class.java))
                            finish()
                        }
                    }
                } else {
                    startActivity(Intent(this, LevelSeventeenActivity::class.java))
                    finish()
                }
                // The dialog is closed right away on both paths, while a loading interstitial may
                // still take time before level 17 opens.
                alertDialog.dismiss()
            }
            // The video option writes the same progress as next level, then hands navigation to
            // the rewarded ad. Level 17 opens when the ad closes or fails to show, and a completed
            // video also earns a hint.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
                sharedPreferenceUtils.saveBoolean("level 17", true)
                sharedPreferenceUtils.saveString("recent", "17")
                sharedPreferenceUtils.saveInt("interstitial ads", sharedPreferenceUtils.getInt("interstitial ads", 0) + 1)
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == false){
                    RewardedAdsManager.loadRewarded(this)
                }
                RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback(){
                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(Intent(this@LevelSixteenActivity, LevelSeventeenActivity::class.java))
                        finish()
                    }

                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(Intent(this@LevelSixteenActivity, LevelSeventeenActivity::class.java))
                        finish()
                    }

                    // The hint label on this screen is updated inside the ad callback, before
                    // onRewardedAdClosed finishes the activity.
                    override fun onUserEarnedReward(reward: RewardItem) {
                        val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
                        sharedPreferenceUtils.saveInt("hints", sharedPreferenceUtils.getInt("hints", 3) + 1)
                        findViewById<AppCompatButton>(R.id.btnHint).text =  sharedPreferenceUtils.getInt("hints", 3).toString()
                        RewardedAdsManager.loadRewarded(this@LevelSixteenActivity)
                    }
                })

                alertDialog.dismiss()
            }
            // The success dialog cannot be dismissed by back or outside taps, so the player must
            // choose either next level or the video.
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }
}
