/*
 * Runs one game level in which seven apple images can be dragged around the screen. Only the apple
 * with id apple opens the success dialog when tapped without dragging; the six others flash a
 * wrong overlay and vibrate. Toolbar icons open level navigation, a popup menu, a shop notice and
 * a skip dialog. The hint button spends a hints count stored through SharedPreferenceUtils, and a
 * rewarded ad from RewardedAdsManager can add to it. Winning or skipping unlocks level five,
 * records it as recent, bumps an interstitial counter, then starts LevelFiveActivity and finishes
 * this one. All seven touch listeners share the xDown, yDown and flag fields.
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
import android.util.Log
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

/**
 * All wiring is done once in onCreate. The class itself keeps only the touch state below, which
 * every apple listener reads and writes.
 */
class LevelFourActivity : AppCompatActivity() {

    /**
     * Grab point set on ACTION_DOWN, in the touched view's own coordinates (MotionEvent.x), not
     * screen coordinates. It is never updated during a move; the ACTION_MOVE branch relies on
     * that.
     */
    private var xDown = 0f
    /**
     * Vertical counterpart of xDown, set and read the same way.
     */
    private var yDown = 0f
    /**
     * Set to 1 by a move with a nonzero horizontal offset and back to 0 by the ACTION_UP that ends
     * that gesture, so the next gesture starts at 0. There is one field for all seven apples, not
     * one per apple.
     */
    private var flag = 0

    /**
     * Every listener here reaches preferences through SharedPreferenceUtils.getInstance()!!, so
     * the singleton must be ready before this activity starts. A null instance throws
     * NullPointerException, at the latest when the hint label is filled further down in onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_four)
        // Requests a rewarded ad up front, so one can already be loaded when the skip, hint or
        // success dialogs offer a video. Each earned reward below requests the next one.
        RewardedAdsManager.loadRewarded(this)

        // Opens NavigateLevelActivity on top without finishing this level, so Back from there
        // returns to the same apple positions.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            val intent = Intent(this, NavigateLevelActivity::class.java)
            startActivity(intent)
        }

        // android.R.id.content is the root of the activity's content, so the Snackbar appears over
        // the whole level screen.
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(
                findViewById(android.R.id.content),
                "Coming soon",
                Snackbar.LENGTH_LONG
            ).show()
        }

        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            // The popup is anchored on the tapped icon (it) and is built and inflated anew from
            // R.menu.popup_menu on each tap.
            val popupMenu: PopupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        // Skip dialog: with two or more hints the player can pay two to jump straight to level
        // five; with fewer, a rewarded video is offered instead of the shop.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            val dialog = builder.create()
            val view =
                layoutInflater.inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            // Back and outside taps don't close the dialog, so tvCancel or one of the buttons is
            // the only way out.
            dialog.setCancelable(false)
            // The dialog is shown before its buttons are toggled below. The changes still take
            // effect because they go to the same inflated view the dialog holds.
            dialog.show()
            val sp = SharedPreferenceUtils.getInstance()!!
            // Example: hints 1 gives 1 - 2 = -1, so btnVideo shows and btnShop is hidden. Hints 2
            // gives 0, so btnSkip shows, and skipping leaves 0. Views not set here keep the
            // visibility given in alert_skip.
            if (sp.getInt("hints", 3) - 2 < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }

            // Closes the dialog first, so the Snackbar shows on the level screen and not behind
            // the dialog.
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }

            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                // The video path runs only when an ad is held and loaded. Otherwise the dialog
                // simply closes and no hint is granted.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    val activityContext: Activity = this
                    RewardedAdsManager.getRewardedAd()?.show(
                        activityContext,
                        object : RewardedAdCallback() {
                            // Adds one hint by re-reading the stored count at reward time, e.g. 1
                            // becomes 2. findViewById here searches the activity, not the dialog
                            // view, so the main hint button label is refreshed.
                            override fun onUserEarnedReward(reward: RewardItem) {
                                val sp = SharedPreferenceUtils.getInstance()!!
                                sp.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!
                                        .getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).text = sp.getInt(
                                    "hints",
                                    3
                                ).toString()
                                // A rewarded ad is used once, so a fresh one is requested for the
                                // next offer.
                                RewardedAdsManager.loadRewarded(this@LevelFourActivity)
                            }
                        })
                }
            }

            // Skip: same level-five writes as a win, plus the two-hint cost, then goes straight to
            // level five.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
                // Unlocks level five and records "5" as the recent level. The Next level and video
                // buttons of the success dialog make the same two writes.
                sharedPreferenceUtils.saveBoolean("level 5", true)
                val sp = SharedPreferenceUtils.getInstance()!!
                sp.saveString("recent", "5")
                // Spends two hints. In this code btnSkip is made visible only when at least two
                // were stored, so e.g. 2 becomes 0.
                sharedPreferenceUtils.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!
                        .getInt("hints", 3) - 2
                )
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    sharedPreferenceUtils.getInt(
                        "hints",
                        3
                    ).toString()
                // A skip counts toward the interstitial counter, but no interstitial is shown
                // here. Only the Next level button of the success dialog compares the counter with
                // 3.
                sp.saveInt("interstitial ads",
                SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0) + 1)
                // finish() drops level four from the back stack, so Back from level five doesn't
                // land here.
                startActivity(Intent(this@LevelFourActivity, LevelFiveActivity::class.java))
                finish()
            }
        }

        // Shows the stored count, or 3 when the key has never been written. This sp is captured by
        // the hint listeners below.
        val sp = SharedPreferenceUtils.getInstance()!!
        findViewById<AppCompatButton>(R.id.btnHint).text =
            sp.getInt("hints", 3).toString()
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // A hint is paid for before its text is shown: e.g. 3 becomes 2, and the label reads 2
            // while the dialog is open.
            if (sp.getInt("hints", 3) > 0) {
                sp.saveInt(
                    "hints",
                    sp.getInt("hints", 3) - 1
                )
                val builder = AlertDialog.Builder(this)
                val dialog = builder.create()
                val view =
                    layoutInflater.inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                // The hint text comes from a string resource specific to this level.
                view.findViewById<TextView>(R.id.tvHint).text =
                    getString(R.string.hint_level_four)
                dialog.setCancelable(false)
                // tvOk only closes the dialog. The hint stays spent.
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    sp.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // With zero or fewer hints, the get-new-key dialog offers a video, the shop or
                // cancel instead of a hint.
                val builder = AlertDialog.Builder(this)
                val dialog = builder.create()
                val view =
                    layoutInflater.inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    // As in the skip dialog, nothing happens after dismiss unless a loaded ad is
                    // held.
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        val activityContext: Activity = this
                        RewardedAdsManager.getRewardedAd()?.show(
                            activityContext,
                            object : RewardedAdCallback() {
                                // A watched video grants one hint, so from 0 the label goes to 1.
                                // The count is read through a fresh getInstance() call and written
                                // through the captured sp.
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    sp.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!
                                            .getInt("hints", 3) + 1
                                    )
                                    findViewById<AppCompatButton>(R.id.btnHint).text = sp.getInt(
                                        "hints",
                                        3
                                    ).toString()
                                    // Requests the next rewarded ad, since the one just shown
                                    // can't be reused.
                                    RewardedAdsManager.loadRewarded(this@LevelFourActivity)
                                }
                            })
                    }
                }
                // Cancel closes the dialog with the count unchanged.
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }

                // The shop button adds one hint straight away, e.g. 0 becomes 1, updates the label
                // and then shows the "Coming soon" notice.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    sp.saveInt(
                        "hints",
                        sp.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text = sp.getInt(
                        "hints",
                        3
                    ).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                // Here the dialog is shown after all its listeners are set. The skip dialog shows
                // first and sets listeners later; both work on the same inflated view.
                dialog.show()
            }
        }


        // Fetched once and captured by the six wrong-apple listeners. Calls to vibrate need the
        // VIBRATE permission declared in the app manifest.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // flag marks a drag, so the release that ends it is not taken as a tap
        findViewById<AppCompatImageView>(R.id.apple1).setOnTouchListener(object : View.OnTouchListener{
            // One listener handles both drag and tap. DOWN records the grab point, MOVE shifts the
            // apple and its overlay, and UP decides whether the gesture was a tap.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        // Stores where inside apple1 the finger landed. Because the fields are
                        // shared, this overwrites whatever the last apple touched left there.
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        // Because the view moves by each delta, the finger's position relative to
                        // the view returns to the grab point after every step. The offset
                        // therefore stays measured from xDown without updating it. Example:
                        // grabbed at x 40, the finger moves 10 px right, event.x is 50, the apple
                        // moves 10, and the next event.x is back near 40.
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown

                        // Only horizontal movement marks a drag. A move with distanceX exactly 0
                        // leaves flag as it was, so a purely vertical drag still counts as a tap
                        // on release.
                        if (distanceX != 0f) {
                            flag = 1
                        }
                        findViewById<AppCompatImageView>(R.id.apple1).x = findViewById<AppCompatImageView>(R.id.apple1).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple1).y = findViewById<AppCompatImageView>(R.id.apple1).y + distanceY
                        // apple1Wrong receives the same delta, so the overlay stays over apple1
                        // wherever the apple is dragged.
                        findViewById<AppCompatImageView>(R.id.apple1Wrong).x = findViewById<AppCompatImageView>(R.id.apple1Wrong).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple1Wrong).y = findViewById<AppCompatImageView>(R.id.apple1Wrong).y + distanceY
                    }
                    MotionEvent.ACTION_UP -> {
                        // A drag ends here with no feedback, and flag is reset for the next
                        // gesture.
                        if (flag == 1) {
                            flag = 0
                        } else {
                            // A tap makes the wrong overlay visible and zooms it in. It zooms out
                            // at 500 ms and plays the gone animation at 600 ms. The view's
                            // visibility is not set back here.
                            findViewById<AppCompatImageView>(R.id.apple1Wrong).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.apple1Wrong).startAnimation(
                                AnimationUtils.loadAnimation(this@LevelFourActivity, R.anim.zoom_in)
                            )
                            // Each delay is posted on a new Handler bound to the main looper. The
                            // posts are never removed, so they still run if the activity finishes
                            // within 600 ms.
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple1Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple1Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.gone
                                    )
                                )
                            }, 600)
                            // VibrationEffect exists from API 26 (O) on. Older devices use the
                            // deprecated vibrate(long) with the same 500 ms length.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(500)
                            }
                        }
                    }
                }
                // Returning true consumes ACTION_DOWN, and that is what keeps MOVE and UP events
                // coming to this listener. It also stops any click listener on the apple from
                // firing.
                return true
            }
        })

        // Second wrong apple, handled exactly like apple1 with apple2Wrong as its overlay.
        findViewById<AppCompatImageView>(R.id.apple2).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        // A DOWN here replaces the grab point left by any other apple, so each
                        // drag measures only from its own start.
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown

                        if (distanceX != 0f) {
                            flag = 1
                        }
                        // apple2 and apple2Wrong move by the same delta, keeping the overlay
                        // aligned with its apple.
                        findViewById<AppCompatImageView>(R.id.apple2).x = findViewById<AppCompatImageView>(R.id.apple2).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple2).y = findViewById<AppCompatImageView>(R.id.apple2).y + distanceY
                        findViewById<AppCompatImageView>(R.id.apple2Wrong).x = findViewById<AppCompatImageView>(R.id.apple2Wrong).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple2Wrong).y = findViewById<AppCompatImageView>(R.id.apple2Wrong).y + distanceY
                    }
                    MotionEvent.ACTION_UP -> {
                        // flag is the shared field, so this reset also serves the next touch on
                        // any apple.
                        if (flag == 1) {
                            flag = 0
                        } else {
                            findViewById<AppCompatImageView>(R.id.apple2Wrong).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.apple2Wrong).startAnimation(
                                AnimationUtils.loadAnimation(this@LevelFourActivity, R.anim.zoom_in)
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple2Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple2Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.gone
                                    )
                                )
                            }, 600)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(500)
                            }
                        }
                    }
                }
                return true
            }
        })

        // Third wrong apple; same drag and tap handling, with apple3Wrong as its overlay.
        findViewById<AppCompatImageView>(R.id.apple3).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown

                        if (distanceX != 0f) {
                            flag = 1
                        }
                        findViewById<AppCompatImageView>(R.id.apple3).x = findViewById<AppCompatImageView>(R.id.apple3).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple3).y = findViewById<AppCompatImageView>(R.id.apple3).y + distanceY
                        findViewById<AppCompatImageView>(R.id.apple3Wrong).x = findViewById<AppCompatImageView>(R.id.apple3Wrong).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple3Wrong).y = findViewById<AppCompatImageView>(R.id.apple3Wrong).y + distanceY
                    }
                    MotionEvent.ACTION_UP -> {
                        if (flag == 1) {
                            flag = 0
                        } else {
                            findViewById<AppCompatImageView>(R.id.apple3Wrong).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.apple3Wrong).startAnimation(
                                AnimationUtils.loadAnimation(this@LevelFourActivity, R.anim.zoom_in)
                            )
                            // The delays are fixed. A second tap within 600 ms restarts zoom_in on
                            // the same overlay, while the earlier zoom_out and gone posts still
                            // fire on their first schedule.
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple3Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple3Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.gone
                                    )
                                )
                            }, 600)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(500)
                            }
                        }
                    }
                }
                return true
            }
        })

        // Fourth wrong apple; same handling, with apple4Wrong as its overlay.
        findViewById<AppCompatImageView>(R.id.apple4).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown

                        if (distanceX != 0f) {
                            flag = 1
                        }
                        // Moves apple4 and apple4Wrong together by the offset from the grab point.
                        findViewById<AppCompatImageView>(R.id.apple4).x = findViewById<AppCompatImageView>(R.id.apple4).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple4).y = findViewById<AppCompatImageView>(R.id.apple4).y + distanceY
                        findViewById<AppCompatImageView>(R.id.apple4Wrong).x = findViewById<AppCompatImageView>(R.id.apple4Wrong).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple4Wrong).y = findViewById<AppCompatImageView>(R.id.apple4Wrong).y + distanceY
                    }
                    MotionEvent.ACTION_UP -> {
                        if (flag == 1) {
                            flag = 0
                        } else {
                            findViewById<AppCompatImageView>(R.id.apple4Wrong).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.apple4Wrong).startAnimation(
                                AnimationUtils.loadAnimation(this@LevelFourActivity, R.anim.zoom_in)
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple4Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple4Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.gone
                                    )
                                )
                            }, 600)
                            // A wrong tap costs nothing from hints or preferences. The only
                            // effects are the overlay animation and a 500 ms vibration.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(500)
                            }
                        }
                    }
                }
                return true
            }
        })

        // Fifth wrong apple; same handling, with apple5Wrong as its overlay.
        findViewById<AppCompatImageView>(R.id.apple5).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown

                        if (distanceX != 0f) {
                            flag = 1
                        }
                        findViewById<AppCompatImageView>(R.id.apple5).x = findViewById<AppCompatImageView>(R.id.apple5).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple5).y = findViewById<AppCompatImageView>(R.id.apple5).y + distanceY
                        findViewById<AppCompatImageView>(R.id.apple5Wrong).x = findViewById<AppCompatImageView>(R.id.apple5Wrong).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple5Wrong).y = findViewById<AppCompatImageView>(R.id.apple5Wrong).y + distanceY
                    }
                    MotionEvent.ACTION_UP -> {
                        // A drag on apple5 ends without showing its overlay.
                        if (flag == 1) {
                            flag = 0
                        } else {
                            findViewById<AppCompatImageView>(R.id.apple5Wrong).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.apple5Wrong).startAnimation(
                                AnimationUtils.loadAnimation(this@LevelFourActivity, R.anim.zoom_in)
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple5Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple5Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.gone
                                    )
                                )
                            }, 600)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(500)
                            }
                        }
                    }
                }
                return true
            }
        })

        // Sixth wrong apple; same handling, with apple6Wrong as its overlay.
        findViewById<AppCompatImageView>(R.id.apple6).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown

                        if (distanceX != 0f) {
                            flag = 1
                        }
                        findViewById<AppCompatImageView>(R.id.apple6).x = findViewById<AppCompatImageView>(R.id.apple6).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple6).y = findViewById<AppCompatImageView>(R.id.apple6).y + distanceY
                        findViewById<AppCompatImageView>(R.id.apple6Wrong).x = findViewById<AppCompatImageView>(R.id.apple6Wrong).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple6Wrong).y = findViewById<AppCompatImageView>(R.id.apple6Wrong).y + distanceY
                    }
                    MotionEvent.ACTION_UP -> {
                        if (flag == 1) {
                            flag = 0
                        } else {
                            findViewById<AppCompatImageView>(R.id.apple6Wrong).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.apple6Wrong).startAnimation(
                                AnimationUtils.loadAnimation(this@LevelFourActivity, R.anim.zoom_in)
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple6Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.apple6Wrong).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.gone
                                    )
                                )
                            }, 600)
                            // Same API-level split as the other wrong apples: one-shot effect on
                            // API 26+, deprecated call below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(
                                    VibrationEffect.createOneShot(
                                        500,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                vibrator.vibrate(500)
                            }
                        }
                    }
                }
                return true
            }
        })

        // The winning apple. A tap shows appleCorrect with the same zoom timing as the wrong
        // overlays, then opens the success dialog right away, with no vibration.
        findViewById<AppCompatImageView>(R.id.apple).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX = event.x
                        val movedY = event.y
                        val distanceX = movedX - xDown
                        val distanceY = movedY - yDown

                        if (distanceX != 0f) {
                            flag = 1
                        }
                        findViewById<AppCompatImageView>(R.id.apple).x = findViewById<AppCompatImageView>(R.id.apple).x + distanceX
                        findViewById<AppCompatImageView>(R.id.apple).y = findViewById<AppCompatImageView>(R.id.apple).y + distanceY
                        // appleCorrect follows the apple during a drag, so the success overlay
                        // appears over wherever the apple was left.
                        findViewById<AppCompatImageView>(R.id.appleCorrect).x = findViewById<AppCompatImageView>(R.id.appleCorrect).x + distanceX
                        findViewById<AppCompatImageView>(R.id.appleCorrect).y = findViewById<AppCompatImageView>(R.id.appleCorrect).y + distanceY
                    }
                    MotionEvent.ACTION_UP -> {
                        if (flag == 1) {
                            flag = 0
                        } else {
                            findViewById<AppCompatImageView>(R.id.appleCorrect).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.appleCorrect).startAnimation(
                                AnimationUtils.loadAnimation(this@LevelFourActivity, R.anim.zoom_in)
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.appleCorrect).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.zoom_out
                                    )
                                )
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.appleCorrect).startAnimation(
                                    AnimationUtils.loadAnimation(
                                        this@LevelFourActivity,
                                        R.anim.gone
                                    )
                                )
                            }, 600)
                            // The dialog is built and shown while the zoom animations are still
                            // running, so it appears over the correct overlay.
                            val builder = AlertDialog.Builder(this@LevelFourActivity)
                            val dialog = builder.create()
                            val view =
                                layoutInflater.inflate(R.layout.alert_success, null)
                            dialog.setView(view)
                            // Next level: unlocks level five, records it as recent and bumps the
                            // interstitial counter before deciding whether an ad comes first.
                            view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                                SharedPreferenceUtils.getInstance()!!
                                    .saveBoolean("level 5", true)
                                SharedPreferenceUtils.getInstance()!!
                                    .saveString("recent", "5")
                                SharedPreferenceUtils.getInstance()!!
                                    .saveInt(
                                        "interstitial ads",
                                        SharedPreferenceUtils.getInstance()!!
                                            .getInt("interstitial ads", 0) + 1
                                    )
                                val sp = SharedPreferenceUtils.getInstance()!!
                                // An interstitial runs once the counter reaches 3. Example: a
                                // counter at 2 becomes 3 here, so an ad is loaded. A counter at 0
                                // becomes 1, and level five starts at once. Skips also raise the
                                // counter.
                                if (sp.getInt("interstitial ads", 0) >= 3) {
                                    // A new InterstitialAd is made on each press. Its ad unit id
                                    // has to be set before loadAd.
                                    val interstitialAd =
                                        InterstitialAd(this@LevelFourActivity)
                                    interstitialAd.adUnitId =
                                        "YOUR_INTERSTITIAL_AD_UNIT_ID"
                                    val adRequest = AdRequest.Builder().build()
                                    interstitialAd.loadAd(adRequest)
                                    interstitialAd.adListener = object : AdListener() {
                                        // If loading fails, the ad is skipped: level five starts
                                        // and the counter stays at 3 or more, so the next Next
                                        // level press tries again.
                                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                                            super.onAdFailedToLoad(adError)

                                            Log.d("TAG", "onAdFailedToLoad: $adError")
                                            startActivity(
                                                Intent(
                                                    this@LevelFourActivity,
                                                    LevelFiveActivity::class.java
                                                )
                                            )
                                            finish()
                                        }

                                        override fun onAdOpened() {
                                            super.onAdOpened()

                                        }

                                        // The counter is read again when the ad arrives.
                                        override fun onAdLoaded() {
                                            super.onAdLoaded()

                                            val sp = SharedPreferenceUtils.getInstance()!!
                                            if (sp.getInt("interstitial ads", 0) >= 3) {

                                                // Showing the ad resets the counter to 0, so the
                                                // next two completions go straight on. Navigation
                                                // waits for onAdClosed.
                                                interstitialAd.show()
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveInt("interstitial ads", 0)
                                            }
                                        }

                                        // Level five starts only after the interstitial is
                                        // dismissed, so this activity stays underneath the ad
                                        // until then.
                                        override fun onAdClosed() {
                                            super.onAdClosed()
                                            startActivity(
                                                Intent(
                                                    this@LevelFourActivity,
                                                    LevelFiveActivity::class.java
                                                )
                                            )
                                            finish()
                                        }
                                    }
                                } else {
                                    // Counter below 3: no ad, go straight to level five.
                                    startActivity(
                                        Intent(
                                            this@LevelFourActivity,
                                            LevelFiveActivity::class.java
                                        )
                                    )
                                    finish()
                                }
                                // Runs in every branch. In the ad branch the dialog closes before
                                // the ad arrives, so level four is visible while the ad loads.
                                dialog.dismiss()
                            }

                            // Video button: makes the same level-five writes and counter bump as
                            // Next level, but moves on through the rewarded ad's callbacks and
                            // skips the interstitial check.
                            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                                val activityContext: Activity = this@LevelFourActivity

                                val sp = SharedPreferenceUtils.getInstance()!!
                                sp.saveBoolean("level 5", true)
                                val s = SharedPreferenceUtils.getInstance()!!
                                s.saveString("recent", "5")
                                val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
                                sharedPreferenceUtils.saveInt(
                                    "interstitial ads",
                                    sharedPreferenceUtils.getInt("interstitial ads", 0)+ 1
                                )
                                dialog.dismiss()
                                // The comparison is true only when an ad is held but not loaded;
                                // then a new load is requested. With no ad held, the safe calls
                                // mean neither this load nor the show below runs.
                                if (RewardedAdsManager.getRewardedAd()?.isLoaded == false) {
                                    RewardedAdsManager.loadRewarded(activityContext)
                                }
                                // show is called right after any load request, whether or not
                                // loading has finished. If the ad can't be displayed,
                                // onRewardedAdFailedToShow still takes the player to level five.
                                RewardedAdsManager.getRewardedAd()?.show(
                                    activityContext,
                                    object : RewardedAdCallback() {
                                        // The reward adds one hint, e.g. 2 becomes 3, and requests
                                        // the next ad. The label updated here belongs to this
                                        // activity, which is about to finish.
                                        override fun onUserEarnedReward(reward: RewardItem) {
                                            sp.saveInt(
                                                "hints",
                                                SharedPreferenceUtils.getInstance()!!
                                                    .getInt("hints", 3) + 1
                                            )
                                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                                sp.getInt("hints", 3).toString()
                                            RewardedAdsManager.loadRewarded(activityContext)
                                        }

                                        // A failed show still counts as finishing the level,
                                        // because the unlock was already written before show.
                                        override fun onRewardedAdFailedToShow(adError: AdError?) {
                                            super.onRewardedAdFailedToShow(adError)
                                            startActivity(
                                                Intent(
                                                    this@LevelFourActivity,
                                                    LevelFiveActivity::class.java
                                                )
                                            )
                                            finish()
                                        }

                                        // Closing the ad, whether or not the reward was earned, is
                                        // the normal route to level five.
                                        override fun onRewardedAdClosed() {
                                            super.onRewardedAdClosed()
                                            startActivity(
                                                Intent(
                                                    this@LevelFourActivity,
                                                    LevelFiveActivity::class.java
                                                )
                                            )
                                            finish()
                                        }
                                    })
                            }
                            // Not cancelable: Back can't close it, so the player leaves only
                            // through Next level or the video button.
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                    }
                }
                // Consumes every event on the correct apple, as the other listeners do, so drag
                // and tap keep working for it.
                return true
            }
        })
    }
}
