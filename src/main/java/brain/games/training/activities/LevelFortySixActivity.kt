/*
 * Runs a puzzle level where the player drags a moon image, and dropping it close to either
 * horizontal edge of the root layout swaps the girl to her awake image, shows a sun and, after 700
 * ms, opens a success dialog. An alarm image can also be dragged, but it always snaps back to
 * where layout first placed it. A hint count stored in shared preferences under "hints" (default
 * 3) is shown on the hint button, spent by hints (1) and skips (2), and raised by rewarded videos.
 * Skipping and the success dialog both mark level 47 as unlocked, store "47" as recent, bump the
 * "interstitial ads" counter, then open LevelFortySevenActivity and finish this one.
 */
package brain.games.training.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils.Companion.getInstance
import brain.games.training.utils.RewardedAdsManager

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

class LevelFortySixActivity : AppCompatActivity() {
    /**
     * Finger position at touch-down, in the touched view's own coordinates. Both drag listeners
     * write and read these same two fields.
     */
    private var xDown = 0f
    private var yDown = 0f
    /**
     * Moon position assigned by layout, captured once after layout and used to put the moon back
     * after a drop that does not win.
     */
    private var moonBaseX = 0f
    private var moonBaseY = 0f
    /**
     * Alarm position assigned by layout, restored on every release of the alarm.
     */
    private var alarmBaseX = 0f
    private var alarmBaseY = 0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_forty_six)
        // Loading starts here so the video buttons in the skip, hint and success dialogs may find
        // an ad already loaded.
        RewardedAdsManager.loadRewarded(this)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            val snack = Snackbar.make(
                findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG
            )
            snack.show()
        }

        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener { v ->
            val popMenu = PopupMenu(this, v)
            popMenu.menuInflater.inflate(R.menu.popup_menu, popMenu.menu)
            popMenu.show()
        }
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            showSkipDialog()
        }

        // The hint count defaults to 3 when nothing has been saved yet.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            getInstance()!!.getInt("hints", 3).toString()
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            onHintClicked()
        }

        // A view's x and y are only set after the first layout pass, so they are read in a posted
        // runnable rather than directly in onCreate.
        findViewById<AppCompatImageView>(R.id.ivMoon).post {
            moonBaseX = findViewById<AppCompatImageView>(R.id.ivMoon).x
            moonBaseY = findViewById<AppCompatImageView>(R.id.ivMoon).y
        }
        findViewById<AppCompatImageView>(R.id.ivAlarm).post {
            alarmBaseX = findViewById<AppCompatImageView>(R.id.ivAlarm).x
            alarmBaseY = findViewById<AppCompatImageView>(R.id.ivAlarm).y
        }

        findViewById<AppCompatImageView>(R.id.ivMoon).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // event.x is measured inside the moon, which moves with the finger, so
                        // each move shifts the view by the finger's drift from its grab point. For
                        // example, grabbed at 20 with the finger now at 35 in view coordinates,
                        // the moon moves 15 px right.
                        findViewById<AppCompatImageView>(R.id.ivMoon).x += event.x - xDown
                        findViewById<AppCompatImageView>(R.id.ivMoon).y += event.y - yDown
                    }
                    MotionEvent.ACTION_UP -> {
                        // The check is posted to the root and then to the moon, so it runs after
                        // any pending position and layout updates have been applied.
                        findViewById<ConstraintLayout>(R.id.root).post {
                            // Win test on the moon's left edge: x <= 10, or root.right - x <= 150.
                            // With root.right 1080, x 940 gives 140 and wins, while x 900 gives
                            // 180 and the moon snaps back.
                            findViewById<AppCompatImageView>(R.id.ivMoon).post {
                                // Dropping the moon near the left or right edge wakes the girl
                                if ((findViewById<AppCompatImageView>(R.id.ivMoon).x <= 10f) ||
                                    ((findViewById<ConstraintLayout>(R.id.root).right -
                                            findViewById<AppCompatImageView>(R.id.ivMoon).x) <= 150f)
                                ) {
                                    // The moon is hidden rather than reset, so it cannot be
                                    // dragged again while the success delay runs.
                                    findViewById<AppCompatImageView>(R.id.ivMoon).visibility = View.INVISIBLE
                                    findViewById<AppCompatImageView>(R.id.ivGirl)
                                        .setImageResource(R.drawable.ic_girl_wake)
                                    findViewById<AppCompatImageView>(R.id.ivSun).visibility = View.VISIBLE

                                    // The 700 ms pause keeps the awake girl and sun on screen
                                    // before the dialog. The guard skips successLevel if the
                                    // activity is finishing or destroyed, because a dialog cannot
                                    // be shown on it then.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        if (this@LevelFortySixActivity.isFinishing || this@LevelFortySixActivity.isDestroyed) return@postDelayed
                                        successLevel()
                                    }, 700)
                                } else {
                                    // A drop outside both edge zones returns the moon to its
                                    // laid-out spot.
                                    findViewById<AppCompatImageView>(R.id.ivMoon).x = moonBaseX
                                    findViewById<AppCompatImageView>(R.id.ivMoon).y = moonBaseY
                                }
                            }
                        }
                    }
                }
                // Returning true consumes the gesture, so this listener keeps receiving the move
                // and up events that follow the down.
                return true
            }
        })

        // The alarm drags like the moon but has no target, so every release snaps it back.
        findViewById<AppCompatImageView>(R.id.ivAlarm).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        findViewById<AppCompatImageView>(R.id.ivAlarm).x += event.x - xDown
                        findViewById<AppCompatImageView>(R.id.ivAlarm).y += event.y - yDown
                    }
                    MotionEvent.ACTION_UP -> {
                        findViewById<AppCompatImageView>(R.id.ivAlarm).x = alarmBaseX
                        findViewById<AppCompatImageView>(R.id.ivAlarm).y = alarmBaseY
                    }
                }
                return true
            }
        })
    }

    /**
     * Shows the skip dialog, where a skip costs 2 hints. If the stored count minus 2 is negative
     * (e.g. 1 gives -1), the video button is shown and the shop button hidden; otherwise the skip
     * button is shown.
     */
    private fun showSkipDialog() {
        val dialog = AlertDialog.Builder(this).create()
        val view = LayoutInflater.from(this).inflate(R.layout.alert_skip,null)
        dialog.setView(view)
        // Not cancelable, so only the dialog's own buttons close it.
        dialog.setCancelable(false)
        dialog.show()
        if (getInstance()!!.getInt("hints",3) - 2 < 0) {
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
            val snack = Snackbar.make(
                findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG
            )
            snack.show()
        }
        view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            dialog.dismiss()
            // If no rewarded ad is loaded, the tap only closes the dialog.
            if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                RewardedAdsManager.getRewardedAd()
                    ?.show(this, object : RewardedAdCallback() {
                        // Each earned reward adds one hint, refreshes the button from the saved
                        // value and starts loading another ad.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            getInstance()!!.saveInt(
                                "hints",
                                getInstance()!!.getInt("hints", 3) + 1
                            )
                            findViewById<AppCompatButton>(R.id.btnHint)
                                .text = getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelFortySixActivity)
                        }
                    })
            }
        }
        view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
            dialog.dismiss()
            // A skip saves the same progress keys as finishing the level and opens level 47
            // without showing any interstitial.
            getInstance()!!.saveBoolean("level 47", true)
            getInstance()!!.saveString("recent", "47")
            // Subtracts the 2-hint skip cost from the current stored count, then the button text
            // is read back from storage.
            getInstance()!!.saveInt("hints", getInstance()!!.getInt("hints", 3) - 2)
            findViewById<AppCompatButton>(R.id.btnHint).text =
                getInstance()!!.getInt("hints", 3).toString()
            // A skip counts toward the interstitial counter, so the next completion may reach the
            // threshold sooner.
            getInstance()!!.saveInt("interstitial ads",getInstance()!!.getInt("interstitial ads", 0) + 1)
            startActivity(Intent(this, LevelFortySevenActivity::class.java))
            finish()
        }
    }
    /**
     * With at least one hint, spends one and shows this level's hint text. With none, offers a
     * rewarded video or the shop instead.
     */
    private fun onHintClicked() {
        if (getInstance()!!.getInt("hints", 3) > 0) {
            // The decrement is saved before the dialog is built, so the button text set below
            // already shows the reduced count.
            getInstance()!!.saveInt("hints", getInstance()!!.getInt("hints", 3) - 1)
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
            dialog.setView(view)
            view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_forty_six)
            dialog.setCancelable(false)
            view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                dialog.dismiss()
            }
            findViewById<AppCompatButton>(R.id.btnHint).text =
                getInstance()!!.getInt("hints", 3).toString()
            dialog.show()
        } else {
            // With zero hints, the get-new-key dialog is shown and is also not cancelable.
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                // Same rule as in the skip dialog: the ad is shown only if one is loaded, and a
                // reward adds one hint.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()
                        ?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                getInstance()!!.saveInt(
                                    "hints",
                                    getInstance()!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint)
                                    .text = getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelFortySixActivity)
                            }
                        })
                }
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                // This button adds one hint straight away, before showing the "Coming soon"
                // message.
                getInstance()!!.saveInt("hints",getInstance()!!.getInt("hints",3) + 1)
                findViewById<AppCompatButton>(R.id.btnHint).text = getInstance()!!.getInt("hints", 3).toString()
                val snack = Snackbar.make(
                    findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG
                )
                snack.show()
            }
            dialog.show()
        }
    }
    /**
     * Builds the success dialog. Both of its buttons save level-47 progress first, so the progress
     * is kept whatever happens with the ads afterwards.
     */
    private fun successLevel() {
        val dialog = AlertDialog.Builder(this).create()
        val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
        dialog.setView(view)
        view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
            getInstance()!!.saveBoolean("level 47", true)
            getInstance()!!.saveString("recent","47")
            // Counts this completion. The counter is reset to 0 only when an interstitial is
            // actually shown.
            getInstance()!!.saveInt("interstitial ads",getInstance()!!.getInt("interstitial ads", 0) + 1)
            // At 3 or more, an interstitial is requested and moving to the next level waits for
            // its callbacks. For example, a count of 2 becomes 3 here and triggers the request,
            // while 0 becomes 1 and moves on at once.
            if (getInstance()!!.getInt("interstitial ads",0) >= 3) {
                val ad = InterstitialAd(this)
                ad.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                val adRequest = AdRequest.Builder().build()
                ad.loadAd(adRequest)
                ad.adListener = object : AdListener() {
                    // On a load failure the level still advances. The counter keeps its value, so
                    // the next completion tries again.
                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: $adError")
                        startActivity(Intent(this@LevelFortySixActivity, LevelFortySevenActivity::class.java))
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The count is checked again before showing, then reset to 0 once the ad
                        // is displayed.
                        if (getInstance()!!.getInt("interstitial ads",0) >= 3) {
                            ad.show()
                            getInstance()!!.saveInt("interstitial ads",0)
                        }
                    }

                    // After the interstitial closes, the player moves on to level 47.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(Intent(this@LevelFortySixActivity, LevelFortySevenActivity::class.java))
                        finish()
                    }
                }
            }
            else {
                startActivity(Intent(this, LevelFortySevenActivity::class.java))
                finish()
            }
            // The dialog closes right away, while the activity stays open until an ad callback
            // navigates.
            dialog.dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            getInstance()!!.saveBoolean("level 47", true)
            getInstance()!!.saveString("recent","47")
            // The video path also counts toward the interstitial threshold but never shows an
            // interstitial itself.
            getInstance()!!.saveInt("interstitial ads",getInstance()!!.getInt("interstitial ads", 0) + 1)
            dialog.dismiss()
            // If the current ad is not loaded, a new load is requested, and then show is still
            // called on whatever ad getRewardedAd returns.
            if (RewardedAdsManager.getRewardedAd()?.isLoaded == false) {
                RewardedAdsManager.loadRewarded(this)
            }
            RewardedAdsManager.getRewardedAd()
                ?.show(this, object : RewardedAdCallback() {
                    // Watching the video after a win grants one extra hint, same as in the other
                    // dialogs.
                    override fun onUserEarnedReward(reward: RewardItem) {
                        getInstance()!!.saveInt(
                            "hints",
                            getInstance()!!.getInt("hints", 3) + 1
                        )
                        findViewById<AppCompatButton>(R.id.btnHint)
                            .text = getInstance()!!.getInt("hints", 3).toString()
                        RewardedAdsManager.loadRewarded(this@LevelFortySixActivity)
                    }
                    // Navigation on this path happens only when the rewarded ad closes or fails to
                    // show.
                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(
                            Intent(
                                this@LevelFortySixActivity,
                                LevelFortySevenActivity::class.java
                            )
                        )
                        finish()
                    }

                    // If the ad cannot be shown, the level still advances.
                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(
                            Intent(
                                this@LevelFortySixActivity,
                                LevelFortySevenActivity::class.java
                            )
                        )
                        finish()
                    }
                })
        }
        // Back cannot dismiss the dialog, so the player must pick one of its two buttons.
        dialog.setCancelable(false)
        dialog.show()
    }
}
