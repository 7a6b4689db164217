/*
 * A puzzle level screen in which the player drags two cloud images around a sun image, and each
 * release tests that cloud's distance from the sun. A passing test sets a flag that stays set.
 * checkCloud combines the two flags, starts the iceberg melt once and tells the pirate-ship tap
 * which path to take. On success the ship animates, a success dialog opens, progress is saved and
 * the next level starts, sometimes after an interstitial or rewarded ad; otherwise a vibration and
 * a wrong mark play. The hint, skip and reward handlers all read and write the same "hints" count
 * in SharedPreferenceUtils and refresh the btnHint label after each change.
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

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.RewardedAdsManager
import brain.games.training.utils.RewardedAdsManager.Companion.loadRewarded
import brain.games.training.utils.RewardedAdsManager.Companion.rewardedAd

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_level_twenty_nine.*
import kotlinx.android.synthetic.main.alert_hint.view.*
import kotlinx.android.synthetic.main.alert_skip.view.*
import kotlinx.android.synthetic.main.alert_success.view.btnNextLevel

import kotlin.math.abs

/**
 * Each handler is wired in onCreate. The drag coordinates and the three flags below are plain
 * fields shared by those handlers for the life of this instance.
 */
class LevelTwentyNineActivity : AppCompatActivity() {

    /**
     * Touch-down point in the touched view's own coordinates. Both cloud listeners write it, so it
     * always holds the point from whichever cloud was pressed last.
     */
    private var xDown = 0f
    private var yDown = 0f
    /**
     * Set to true once the first cloud's release position passes the check in its ACTION_UP
     * branch. No code here sets it back to false.
     */
    private var isCloud1 = false
    private var isCloud2 = false
    /**
     * Guards the melt animation in checkCloud so that repeated true results do not restart it.
     */
    private var hasMelted = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_twenty_nine)

        // Starts loading the shared rewarded ad early, so the video buttons below can find
        // rewardedAd loaded when the player taps them.
        RewardedAdsManager.loadRewarded(this)

        ivCollection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        ivShop.setOnClickListener {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_SHORT
            ).show()
        }

        ivMenu.setOnClickListener {
            val popupMenu = PopupMenu(this, it)
            val inflater = popupMenu.menuInflater
            inflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        ivSkip.setOnClickListener {
            val alertDialog = AlertDialog.Builder(this).create()
            val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)

            alertDialog.setView(dialogView)
            alertDialog.setCancelable(false)


            alertDialog.show()

            // Defaults to 3 when the key was never saved, so a first run starts with three hints.
            val hints = SharedPreferenceUtils.instance!!.getInt("hints", 3)

            // Skipping costs two hints. For example, hints = 1 gives -1, so the video button is
            // shown and the shop button is hidden; hints = 2 gives 0, so the skip button is shown.
            // Any other button keeps the visibility the alert_skip layout gives it.
            val hintsLeft = hints - 2
            if (hintsLeft < 0) {
                dialogView.btnVideo.visibility = View.VISIBLE
                dialogView.btnShop.visibility = View.GONE
            } else {
                dialogView.btnSkip.visibility = View.VISIBLE
            }

            dialogView.tvCancel.setOnClickListener {
                alertDialog.dismiss()
            }

            dialogView.btnShop.setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_SHORT
                ).show()
            }

            dialogView.btnVideo.setOnClickListener {
                alertDialog.dismiss()
                // When no rewarded ad is loaded, this tap only closes the dialog.
                if (rewardedAd?.isLoaded == true) {
                    rewardedAd?.show(this, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            // The reward adds one hint through a read-then-save of the stored
                            // count, for example 1 → 2. The label is then refreshed and another
                            // load is started so the next request can find an ad.
                            SharedPreferenceUtils.instance!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                            )
                            btnHint.text =
                                SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                            loadRewarded(this@LevelTwentyNineActivity)
                        }
                    })
                }
            }

            dialogView.btnSkip.setOnClickListener {
                alertDialog.dismiss()
                // Skipping unlocks level 30 and records it as the recent level, using the same
                // keys the success dialog writes.
                SharedPreferenceUtils.instance!!.saveBoolean("level 30", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "30")
                // Deducts the two hints the skip costs. The button only appears when the count was
                // at least 2 as the dialog opened, so for example 3 becomes 1.
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
                )
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                // This path only raises the interstitial counter; the comparison against 3 happens
                // in the success dialog's next-level handler.
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1)
                )
                // Calling finish after starting the next level removes this screen from the back
                // stack.
                startActivity(Intent(this, LevelThirtyActivity::class.java))
                finish()
            }
        }


        // The label starts from the stored count, so hints spent or earned on other screens show
        // here.
        btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            // A hint is spent only while the count is positive, for example 1 → 0 with the hint
            // text shown. At 0 the get-new-key dialog appears instead and nothing is deducted.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )

                val alertDialog = AlertDialog.Builder(this).create()
                val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)

                alertDialog.setView(dialogView)

                dialogView.tvHint.text = getString(R.string.hint_level_twenty_nine)
                alertDialog.setCancelable(false)

                dialogView.tvOk.setOnClickListener { alertDialog.dismiss() }
                // Refreshed after the decrement above, so the label shows the count that remains.
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

                alertDialog.show()

            } else {
                val alertDialog = AlertDialog.Builder(this).create()
                val dialogView =
                    LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)

                alertDialog.setView(dialogView)

                alertDialog.setCancelable(false)

                // Same reward flow as the skip dialog's video button: with a loaded ad, one hint
                // is added on reward and a new ad load begins.
                dialogView.btnVideo.setOnClickListener {
                    alertDialog.dismiss()
                    if (rewardedAd?.isLoaded == true) {
                        rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                )
                                btnHint.text =
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                loadRewarded(this@LevelTwentyNineActivity)
                            }
                        })
                    }
                }

                dialogView.tvCancel.setOnClickListener { alertDialog.dismiss() }

                dialogView.btnShop.setOnClickListener {
                    alertDialog.dismiss()

                    // The shop button credits one hint straight away, for example 0 → 1, then
                    // shows the coming-soon message.
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    btnHint.text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }

                alertDialog.show()

            }
        }
        // Fetched once and captured by both wrong-answer handlers, the failed ship tap and the
        // iceberg tap.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        ivCloud.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A null event matches no branch, and the listener still returns true.
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // MotionEvent x and y are relative to the view. Moving the view by the
                        // delta puts the finger back on the same point of the image, so each MOVE
                        // is measured from this down point.
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val xMove = event.x
                        val yMove = event.y
                        // For example, down at (40, 30) and a move at (55, 30) give dx = 15, so
                        // the cloud shifts 15 px right and the finger is again at (40, 30) inside
                        // it.
                        val dx = xMove - xDown
                        val dy = yMove - yDown
                        ivCloud.x = ivCloud.x + dx
                        ivCloud.y = ivCloud.y + dy

                    }
                    MotionEvent.ACTION_UP -> {
                        // Posting defers the check to a later turn of the main thread's message
                        // queue. It then compares the top-left positions (View.x and y in parent
                        // coordinates) of the sun and the cloud, truncated to Int.
                        ivSun.post {
                            val verifyX = abs(ivSun.x - ivCloud.x).toInt()
                            val verifyY = abs(ivSun.y - ivCloud.y).toInt()
                            Log.d("TAG", "onTouch: $verifyX $verifyY")
                            // The flag is set when either axis falls outside its window: X in
                            // 123..154 or Y in 71..99. For example, (140, 85) leaves it unset,
                            // while (160, 85) or (140, 100) sets it.
                            if ((verifyX >= 155 || verifyX <= 122) || (verifyY >= 100 || verifyY <= 70)) {
                                isCloud1 = true
                            }
                            // Called on every release, so the melt starts as soon as both flags
                            // are true, without waiting for the ship tap.
                            checkCloud()
                        }

                    }
                }
                // Returning true consumes ACTION_DOWN, which keeps the later MOVE and UP events
                // coming to this listener.
                return true
            }
        })

        // Same drag logic as the first cloud, with its own release test and flag.
        ivCloud2.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val xMove = event.x
                        val yMove = event.y
                        val dx = xMove - xDown
                        val dy = yMove - yDown
                        ivCloud2.x = ivCloud2.x + dx
                        ivCloud2.y = ivCloud2.y + dy

                    }
                    MotionEvent.ACTION_UP -> {
                        ivSun.post {
                            val verifyX = abs(ivSun.x - ivCloud2.x).toInt()
                            val verifyY = abs(ivSun.y - ivCloud2.y).toInt()
                            Log.d("TAG", "onTouch: $verifyX $verifyY")
                            // Sets the flag when the X distance is at least 29 and the Y distance
                            // is anything but 95. For example, (30, 95) leaves it unset and (30,
                            // 96) sets it; any X below 29 never sets it.
                            if (verifyX >= 29 && (verifyY >= 96 || verifyY <= 94)) {
                                isCloud2 = true
                            }
                            checkCloud()
                        }

                    }
                }
                return true
            }
        })

        ivPirateShip.setOnClickListener {
            // checkCloud can also start the melt here if it has not played yet. The success path
            // needs both cloud flags.
            if (checkCloud()) {
                ivPirateShip.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.translate
                    )
                )

                // The result waits 2100 ms after the ship animation starts. The early return keeps
                // a dialog from being shown for an activity that is finishing or destroyed.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isFinishing || isDestroyed) return@postDelayed
                    ivTreeWrong.visibility = View.VISIBLE
                    ivTreeWrong.startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.zoom_in
                        )
                    )

                    // The zoom-out starts 500 ms after the zoom-in, both scheduled from inside
                    // this delayed block.
                    Handler(Looper.getMainLooper()).postDelayed({
                        ivTreeWrong.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_out
                            )
                        )
                    }, 500)

                    val alertDialog = AlertDialog.Builder(this).create()
                    val dialogView =
                        LayoutInflater.from(this).inflate(R.layout.alert_success, null)

                    alertDialog.setView(dialogView)
                    dialogView.btnNextLevel.setOnClickListener {

                        // Completing the level unlocks level 30, records it as recent and counts
                        // one more completion toward the interstitial threshold.
                        SharedPreferenceUtils.instance!!.saveBoolean("level 30", true)
                        SharedPreferenceUtils.instance!!.saveString("recent", "30")
                        SharedPreferenceUtils.instance!!.saveInt(
                            "interstitial ads",
                            (SharedPreferenceUtils.instance!!.getInt(
                                "interstitial ads",
                                0
                            ) + 1)
                        )

                        // Threshold of 3 completions or skips. For example, the counter going 2 →
                        // 3 loads an interstitial, while 0 → 1 goes straight to the next level.
                        // The counter is reset to 0 only after the ad is shown.
                        if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {

                            val mInterstitialAd = InterstitialAd(this)
                            mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                            val adRequest = AdRequest.Builder().build()
                            mInterstitialAd.loadAd(adRequest)
                            // Navigation happens in these callbacks, not right after loadAd: a
                            // failed load or a closed ad each open the next level and finish this
                            // screen.
                            mInterstitialAd.adListener = object : AdListener() {
                                override fun onAdFailedToLoad(adError: LoadAdError) {
                                    super.onAdFailedToLoad(adError)
                                    Log.d("TAG", "onAdFailedToLoad: $adError")
                                    startActivity(
                                        Intent(
                                            this@LevelTwentyNineActivity,
                                            LevelThirtyActivity::class.java
                                        )
                                    )
                                    finish()
                                }

                                override fun onAdOpened() {
                                    super.onAdOpened()
                                }

                                override fun onAdLoaded() {
                                    super.onAdLoaded()
                                    // Re-reads the counter before showing, then resets it to 0 so
                                    // three more completions or skips are needed for the next
                                    // interstitial.
                                    if (SharedPreferenceUtils.instance!!.getInt(
                                            "interstitial ads",
                                            0
                                        ) >= 3
                                    ) {
                                        mInterstitialAd.show()
                                        SharedPreferenceUtils.instance!!.saveInt(
                                            "interstitial ads",
                                            0
                                        )
                                    }
                                }

                                override fun onAdClosed() {
                                    super.onAdClosed()
                                    startActivity(
                                        Intent(
                                            this@LevelTwentyNineActivity,
                                            LevelThirtyActivity::class.java
                                        )
                                    )
                                    finish()
                                }
                            }
                        } else {
                            startActivity(Intent(this, LevelThirtyActivity::class.java))
                            finish()


                        }
                        // The dialog closes right after the ad load starts; the screen change
                        // waits for the ad callbacks.
                        alertDialog.dismiss()
                    }
                    dialogView.btnVideo.setOnClickListener {
                        SharedPreferenceUtils.instance!!.saveBoolean("level 30", true)
                        SharedPreferenceUtils.instance!!.saveString("recent", "30")
                        SharedPreferenceUtils.instance!!.saveInt(
                            "interstitial ads",
                            (SharedPreferenceUtils.instance!!.getInt(
                                "interstitial ads",
                                0
                            ) + 1)
                        )

                        // When the ad is not loaded, a new load is started. show is then called
                        // either way, and navigation to the next level happens in the closed or
                        // failed-to-show callback.
                        if (rewardedAd?.isLoaded == false) {
                            loadRewarded(this)
                        }
                        rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                // As with the other video buttons, the reward adds one hint,
                                // refreshes the label and begins loading the next ad.
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                )
                                btnHint.text =
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                loadRewarded(this@LevelTwentyNineActivity)
                            }

                            override fun onRewardedAdClosed() {
                                super.onRewardedAdClosed()
                                startActivity(
                                    Intent(
                                        this@LevelTwentyNineActivity,
                                        LevelThirtyActivity::class.java
                                    )
                                )
                                finish()

                            }

                            override fun onRewardedAdFailedToShow(adError: AdError?) {
                                super.onRewardedAdFailedToShow(adError)
                                startActivity(
                                    Intent(
                                        this@LevelTwentyNineActivity,
                                        LevelThirtyActivity::class.java
                                    )
                                )
                                finish()

                            }
                        })
                        alertDialog.dismiss()
                    }
                    // A non-cancelable dialog can only be closed through its two buttons, so every
                    // way out passes through the progress saves above.
                    alertDialog.setCancelable(false)
                    alertDialog.show()

                }, 2100)
            } else {
                // Failure path: a different ship animation plays, and 1100 ms later the vibration
                // and wrong mark follow.
                ivPirateShip.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.translate_30
                    )
                )
                Handler(Looper.getMainLooper()).postDelayed({
                    // API 26 and up use a 500 ms one-shot VibrationEffect at default amplitude;
                    // older versions use the long-duration overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(
                            VibrationEffect.createOneShot(
                                500,
                                VibrationEffect.DEFAULT_AMPLITUDE
                            )
                        )
                    } else {
                        vibrator.vibrate(500)
                    }

                    // The zoom-out at 500 ms and the gone animation at 600 ms are both scheduled
                    // from this moment, so the gone animation follows the zoom-out by 100 ms.
                    ivWrong.visibility = View.VISIBLE
                    ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

                    Handler(Looper.getMainLooper()).postDelayed({
                        ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
                    }, 500)

                    Handler(Looper.getMainLooper()).postDelayed({
                        ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
                    }, 600)
                },1100)
            }
        }
        // Tapping the iceberg always gives immediate wrong-answer feedback, with no delay and no
        // check of the cloud flags.
        ivIceberg.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        500,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                vibrator.vibrate(500)
            }

            ivWrong.visibility = View.VISIBLE
            ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
        }

    }

    // Both clouds have to be placed before the iceberg melts; the melt animation runs only once.
    private fun checkCloud(): Boolean {
        // Returns true on every call once both flags are set. A ship tap after the melt already
        // played still takes the success path, and the melt is not restarted.
        return if (isCloud1 && isCloud2) {
            if (!hasMelted) {
                hasMelted = true
                ivIceberg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.melt))
            }
            true
        } else
            false
    }
}
