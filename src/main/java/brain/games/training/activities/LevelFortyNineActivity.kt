/*
 * Runs a counting puzzle level: the player drags twelve tyre images around the screen, sets a
 * count with plus and minus buttons, and submits it, and only "12" passes. Hints, skips and ad
 * rewards all read and write counters held by SharedPreferenceUtils: "hints" (default 3) and
 * "interstitial ads" (default 0). Solving or skipping saves the "level 50" and "recent" keys,
 * starts LevelFiftyActivity and finishes this one. On the solve path an interstitial may be shown
 * first, once the shared ad counter reaches 3. Rewarded videos come from RewardedAdsManager, which
 * onCreate loads up front.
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
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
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
import kotlinx.android.synthetic.main.activity_level_forty_nine.*
import kotlinx.android.synthetic.main.alert_hint.view.tvHint
import kotlinx.android.synthetic.main.alert_hint.view.tvOk
import kotlinx.android.synthetic.main.alert_skip.view.btnShop
import kotlinx.android.synthetic.main.alert_skip.view.btnSkip
import kotlinx.android.synthetic.main.alert_skip.view.btnVideo
import kotlinx.android.synthetic.main.alert_skip.view.tvCancel
import kotlinx.android.synthetic.main.alert_success.view.btnNextLevel

class LevelFortyNineActivity : AppCompatActivity() {
    // Touch position at ACTION_DOWN, shared by all draggable tyres
    private var xDown = 0f
    private var yDown = 0f

    /**
     * Does all of the screen's wiring in one pass: toolbar buttons, the skip and hint dialogs, the
     * drag listeners and the answer check. Every handler reads the stored counters at the moment
     * it runs, so values changed by other screens are picked up without any cached copy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_forty_nine)

        // Starts loading a rewarded ad straight away, because the video buttons below only call
        // show() when the ad already reports isLoaded(). Until the load completes, tapping those
        // buttons just dismisses the dialog.
        RewardedAdsManager.loadRewarded(this)

        ivCollection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        ivShop.setOnClickListener {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_LONG
            ).show()
        }
        // Shows the shared popup menu anchored to the tapped icon. No item click listener is
        // attached here.
        ivMenu.setOnClickListener { it ->
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }
        // Builds a fresh, non-cancelable skip dialog on every tap, so it can only be closed
        // through one of its buttons.
        ivSkip.setOnClickListener {
            val alertDialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alertDialog.setView(view)
            alertDialog.setCancelable(false)
            alertDialog.show()
            // Subtracting 2 makes this true only when fewer than 2 hints remain. For example, with
            // 1 hint, 1 - 2 = -1, so the video option is shown and the shop is hidden. With 2
            // hints, 2 - 2 = 0, so the skip button is shown instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                view.btnVideo.visibility = View.VISIBLE
                view.btnShop.visibility = View.GONE
            } else {
                view.btnSkip.visibility = View.VISIBLE
            }
            view.tvCancel.setOnClickListener {
                alertDialog.dismiss()
            }
            view.btnShop.setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }
            // Watching a video here earns a hint instead of skipping the level.
            view.btnVideo.setOnClickListener {
                alertDialog.dismiss()
                // The ad is fetched three times, and the null check comes before the !!. If no ad
                // is ready, the tap only closes the dialog.
                if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!
                        .isLoaded()
                ) {
                    RewardedAdsManager.getRewardedAd()
                        ?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                // A read-modify-write with the same default as the reads: when
                                // nothing is stored yet, 3 + 1 saves 4.
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints",
                                    SharedPreferenceUtils.getInstance()!!
                                        .getInt("hints", 3) + 1)
                                // Refreshes the counter label because the hint button does not
                                // observe the stored value.
                                btnHint.text =
                                    SharedPreferenceUtils.getInstance()!!
                                        .getInt("hints", 3).toString()
                                // Requests the next rewarded ad, since a shown ad cannot be shown
                                // again.
                                RewardedAdsManager.loadRewarded(this@LevelFortyNineActivity)

                            }
                        })
                }
            }
            // The skip costs 2 hints. The branch above makes this button visible only when at
            // least 2 remain, so 3 becomes 1 and 2 becomes 0, never below zero through this path.
            view.btnSkip.setOnClickListener {
                alertDialog.dismiss()
                // Progress is saved the same way as on a real solve, so the level select screen
                // treats level 50 as unlocked.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 50", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "50")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints",
                    SharedPreferenceUtils.getInstance()!!
                        .getInt("hints", 3) - 2)
                btnHint.text =
                    SharedPreferenceUtils.getInstance()!!
                        .getInt("hints", 3).toString()
                // A skip counts toward the interstitial counter just as a solve does, but it never
                // checks the counter or shows an ad itself.
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",
                    SharedPreferenceUtils.getInstance()!!
                        .getInt("interstitial ads", 0) + 1)
                // finish() removes this level from the back stack, so Back from level 50 does not
                // return here.
                startActivity(Intent(this, LevelFiftyActivity::class.java))
                finish()
            }
        }
        // Shows the stored hint count as soon as the screen opens, falling back to 3 for a new
        // install.
        btnHint.text =
            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            // Spends the hint before the dialog opens, so dismissing the dialog does not refund
            // it. For example, 3 stored becomes 2, and the label shows 2.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt("hints",
                    SharedPreferenceUtils.getInstance()!!
                        .getInt("hints", 3) - 1)
                val alertDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                alertDialog.setView(view)
                // The hint text comes from a string resource specific to this level, while the
                // dialog layout is shared.
                view.tvHint.text = getString(R.string.hint_level_forty_nine)
                alertDialog.setCancelable(false)
                view.tvOk.setOnClickListener {
                    alertDialog.dismiss()
                }
                btnHint.text =
                    SharedPreferenceUtils.getInstance()!!
                        .getInt("hints", 3).toString()
                alertDialog.show()
            } else {
                // With zero hints a different dialog is inflated. Its buttons are found through
                // the alert_skip synthetic imports, which look views up by id on the inflated
                // view, so this layout must use the same ids.
                val alertDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(view)
                alertDialog.setCancelable(false)
                // Same video-for-a-hint flow as in the skip dialog: +1 hint on reward, refresh the
                // label, then reload.
                view.btnVideo.setOnClickListener {
                    alertDialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!
                            .isLoaded()
                    ) {
                        RewardedAdsManager.getRewardedAd()
                            ?.show(this, object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt("hints",
                                        SharedPreferenceUtils.getInstance()!!
                                            .getInt("hints", 3) + 1)
                                    btnHint.text =
                                        SharedPreferenceUtils.getInstance()!!
                                            .getInt("hints", 3).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelFortyNineActivity)

                                }
                            })
                    }
                }
                view.tvCancel.setOnClickListener {
                    alertDialog.dismiss()
                }
                // Tapping the shop here adds one hint before showing the "Coming soon" notice, so
                // the player leaves with 1 hint.
                view.btnShop.setOnClickListener {
                    alertDialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints",
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3) + 1)
                    btnHint.text =
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                alertDialog.show()
            }
        }

        // The vibrator is fetched once and used only when a wrong answer is submitted.
        val vibrator =
            getSystemService(Context.VIBRATOR_SERVICE) as Vibrator


        // Moves each tyre by how far the finger has moved since ACTION_DOWN, measured in the
        // view's own coordinates. The view moves with the finger, so the local touch point stays
        // roughly fixed. For example, down at x=40 and a move to x=55 shifts the view 15 px right,
        // and the next event again reads about 40.
        ivTyre.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // A null event matches no branch and is still consumed.
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre.x += event.x - xDown;
                        ivTyre.y += event.y - yDown;
                    }
                }
                // Returning true consumes ACTION_DOWN. Without it, the view would not receive the
                // ACTION_MOVE events that drive the drag.
                return true
            }

        })

        // Same drag handler as the first tyre. Each new touch overwrites the shared xDown and
        // yDown at ACTION_DOWN before any movement uses them.
        ivTyre2.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre2.x += event.x - xDown;
                        ivTyre2.y += event.y - yDown;
                    }
                }
                return true
            }

        })

        // Same drag pattern, applied to the third tyre.
        ivTyre3.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre3.x += event.x - xDown;
                        ivTyre3.y += event.y - yDown;
                    }
                }
                return true
            }

        })


        // Same drag pattern, applied to the fourth tyre.
        ivTyre4.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre4.x += event.x - xDown;
                        ivTyre4.y += event.y - yDown;
                    }
                }
                return true
            }

        })


        // Same drag pattern, applied to the fifth tyre.
        ivTyre5.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre5.x += event.x - xDown;
                        ivTyre5.y += event.y - yDown;
                    }
                }
                return true
            }

        })


        // Same drag pattern, applied to the sixth tyre.
        ivTyre6.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre6.x += event.x - xDown;
                        ivTyre6.y += event.y - yDown;
                    }
                }
                return true
            }

        })


        // Same drag pattern, applied to the seventh tyre.
        ivTyre7.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre7.x += event.x - xDown;
                        ivTyre7.y += event.y - yDown;
                    }
                }
                return true
            }

        })


        // Same drag pattern, applied to the eighth tyre.
        ivTyre8.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre8.x += event.x - xDown;
                        ivTyre8.y += event.y - yDown;
                    }
                }
                return true
            }

        })


        // Same drag pattern, applied to the ninth tyre.
        ivTyre9.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre9.x += event.x - xDown;
                        ivTyre9.y += event.y - yDown;
                    }
                }
                return true
            }

        })

        // Same drag pattern, applied to the tenth tyre.
        ivTyre10.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre10.x += event.x - xDown;
                        ivTyre10.y += event.y - yDown;
                    }
                }
                return true
            }

        })

        // Same drag pattern, applied to the eleventh tyre.
        ivTyre11.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre11.x += event.x - xDown;
                        ivTyre11.y += event.y - yDown;
                    }
                }
                return true
            }

        })

        // Same drag pattern for the twelfth tyre, which completes the set the answer check expects
        // to be counted.
        ivTyre12.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getActionMasked()) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x;
                        yDown = event.y;
                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivTyre12.x += event.x - xDown;
                        ivTyre12.y += event.y - yDown;
                    }
                }
                return true
            }

        })

        // The count lives only in the TextView's text. It is parsed back to an Int on each tap, so
        // the label must always hold digits.
        tvCount.text = "0"
        // There is no upper bound, so the player can count past 12.
        ivPlus.setOnClickListener {
            tvCount.text = (tvCount.text.toString().toInt() + 1).toString()
        }
        // Comparing text with "0" keeps the count from going negative: at 0 the tap does nothing,
        // and 1 goes to 0.
        ivMinus.setOnClickListener {
            if (tvCount.text.toString() != "0") {
                tvCount.text = (tvCount.text.toString().toInt() - 1).toString()
            }
        }
        btnSelect.setOnClickListener {
            // The answer is checked as a string, so it passes only when the label reads exactly
            // "12", matching the twelve tyre views above.
            if (tvCount.text.toString() == "12") {
                ivWrong.setImageResource(R.drawable.ic_correct)
                ivWrong.visibility = View.VISIBLE
                successLevel()
            } else {
                // VibrationEffect needs API 26 (Android O). Older devices use the long-only
                // vibrate overload for the same 500 ms buzz.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    );
                } else {
                    vibrator.vibrate(500);
                }
                ivWrong.visibility = View.VISIBLE
                // All three animations are scheduled from the same tap. Zoom-in starts now,
                // zoom-out at 500 ms and the "gone" animation at 750 ms, which is 250 ms after
                // zoom-out begins.
                ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
                Handler(Looper.getMainLooper()).postDelayed({
                    ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
                }, 500)
                Handler(Looper.getMainLooper()).postDelayed({
                    ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
                }, 750)
            }
        }
    }

    /**
     * Shows the non-cancelable win dialog. Both of its buttons save progress and lead to
     * LevelFiftyActivity, one directly or after an interstitial, the other after a rewarded video.
     */
    private fun successLevel() {
        val alertDialog = AlertDialog.Builder(this).create()
        val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
        alertDialog.setView(view)
        view.btnNextLevel.setOnClickListener {
            // Progress is written before any ad work, so level 50 stays unlocked even if the ad
            // flow never returns.
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 50", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "50")
            // Increments, then tests the interstitial counter. For example, a stored 2 becomes 3
            // and triggers an ad load, while a stored 0 becomes 1 and goes straight to level 50.
            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",
                SharedPreferenceUtils.getInstance()!!
                    .getInt("interstitial ads", 0) + 1)
            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                // The interstitial is created and loaded only at this point. Navigation then waits
                // for its listener: a load failure moves on at once, and a successful load shows
                // the ad and moves on when it closes.
                val interstitialAd = InterstitialAd(this)
                interstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                val adRequest = AdRequest.Builder().build()
                interstitialAd.loadAd(adRequest)
                interstitialAd.adListener = object : AdListener() {
                    // Without this branch, a failed load would leave the player on this screen
                    // with the dialog already dismissed.
                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: " + adError)
                        startActivity(
                            Intent(
                                this@LevelFortyNineActivity,
                                LevelFiftyActivity::class.java
                            )
                        )
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // Checks the counter again before showing the ad.
                        if (SharedPreferenceUtils.getInstance()!!
                                .getInt("interstitial ads", 0) >= 3
                        ) {
                            interstitialAd.show()
                            // Resets the counter after the ad is shown, so the next ad needs three
                            // more increments.
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                        }
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(
                            Intent(
                                this@LevelFortyNineActivity,
                                LevelFiftyActivity::class.java
                            )
                        )
                        finish()
                    }
                }
            } else {
                startActivity(Intent(this, LevelFiftyActivity::class.java))
                finish()
            }
            // The dialog is dismissed on both paths. On the ad path the activity stays open until
            // a listener callback starts the next level.
            alertDialog.dismiss()
        }
        // The video button saves the same progress and increments the same counter, but never
        // checks the counter for an interstitial.
        view.btnVideo.setOnClickListener {
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 50", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "50")
            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",
                SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
            )
            alertDialog.dismiss()
            // If an ad object exists but has not finished loading, a reload is requested just
            // before show() is called.
            if (RewardedAdsManager.getRewardedAd()?.isLoaded() == false)
                RewardedAdsManager.loadRewarded(this)
            RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                // A show failure still advances the player to level 50.
                override fun onRewardedAdFailedToShow(adError: AdError?) {
                    super.onRewardedAdFailedToShow(adError)
                    startActivity(
                        Intent(
                            this@LevelFortyNineActivity,
                            LevelFiftyActivity::class.java
                        )
                    )
                    finish()
                }

                // The reward adds one hint, refreshes the label and preloads the next rewarded ad.
                override fun onUserEarnedReward(reward: RewardItem) {
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints",
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3) + 1)
                    btnHint.text =
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3).toString()
                    RewardedAdsManager.loadRewarded(this@LevelFortyNineActivity)

                }

                // Navigation happens on close rather than on reward, so the player advances
                // whether or not the reward was earned.
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    startActivity(
                        Intent(
                            this@LevelFortyNineActivity,
                            LevelFiftyActivity::class.java
                        )
                    )
                    finish()
                }
            })
        }
        // Non-cancelable, so Back or an outside tap cannot close the dialog and leave a solved
        // level on screen.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
}
