/*
 * Runs one drag-and-drop colour puzzle. The player drags red, yellow and blue paint pots onto one
 * another to mix colours, picks up a colour with a draggable brush, and drops the brush on a
 * canvas view to paint it. Each pot's colour and the brush's colour live only in that view's tag,
 * which every touch handler reads and rewrites while swapping the drawable to match. Only a black
 * canvas wins; any other colour triggers vibration and a wrong mark. A hint count in
 * SharedPreferenceUtils under "hints" is spent on hints and skips and earned through rewarded ads.
 * Winning or skipping unlocks level 38 and opens its activity.
 */
package brain.games.training.activities

import android.annotation.SuppressLint
import android.app.Activity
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
import androidx.core.content.ContextCompat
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
 * The only fields are the four grab offsets below. Pot and brush colours are held in view tags,
 * and counters and progress are held in SharedPreferenceUtils. onCreate sets the three pot tags to
 * their starting colours each time it runs.
 */
class LevelThirtySevenActivity : AppCompatActivity(){
    /**
     * Touch point inside the red pot at ACTION_DOWN, in the pot's own coordinates. Each
     * ACTION_MOVE shifts the pot by how far the finger has drifted from this point, so the same
     * spot on the pot stays under the finger.
     */
    private var xRedDown = 0f
    private var yRedDown = 0f
    /**
     * Grab offset for the yellow pot. Only the yellow pot's touch handler reads or writes it.
     */
    private var xYellowDown = 0f
    private var yYellowDown = 0f
    /**
     * Grab offset for the blue pot. Only the blue pot's touch handler reads or writes it.
     */
    private var xBlueDown = 0f
    private var yBlueDown = 0f
    /**
     * Grab offset for the brush. Unlike the pot offsets, it drives a handler that also samples pot
     * colours on every move.
     */
    private var xBrushDown = 0f
    private var yBrushDown = 0f
    /**
     * Builds the whole level: loads the layout, asks RewardedAdsManager for an ad, wires the
     * toolbar icons and the skip and hint buttons, tags the three pots, and attaches the four drag
     * handlers. After this, all work happens in listeners on the main thread. The pot tags are set
     * before the layout can deliver any touch, so every handler can compare them against the
     * colour names.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_thirty_seven)

        // The skip, hint and success dialogs later read RewardedAdsManager.rewardedAd and its
        // isLoaded flag. Requesting a load here gives an ad time to arrive before the player asks
        // for one, and each earned reward requests another.
        RewardedAdsManager.loadRewarded(this)

        // Opens the level picker without finishing this activity, so the puzzle keeps its current
        // state underneath.
        findViewById<View>(R.id.ivCollection).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@LevelThirtySevenActivity, NavigateLevelActivity::class.java))
        })
        // The shop icon only shows a long "Coming soon" snackbar over the content root.
        findViewById<View>(R.id.ivShop).setOnClickListener(View.OnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon",
                Snackbar.LENGTH_LONG).show()
        })
        // A new PopupMenu is built from popup_menu and anchored to the tapped icon on every tap.
        findViewById<View>(R.id.ivMenu).setOnClickListener(View.OnClickListener { view ->
            val popupMenu = PopupMenu(this@LevelThirtySevenActivity, view)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        })

        // Skip dialog: lets the player pay two hints to jump straight to level 38 or, with fewer
        // than two, watch a rewarded ad to earn one.
        findViewById<View>(R.id.ivSkip).setOnClickListener(View.OnClickListener {
            val mActivity: Activity = this@LevelThirtySevenActivity
            val dialog = AlertDialog.Builder(mActivity).create()
            val layout = LayoutInflater.from(mActivity).inflate(
                R.layout.alert_skip,
                null
            )
            dialog.setView(layout)
            // The dialog is not cancelable, so back and outside taps do nothing; only the buttons
            // wired below close it.
            dialog.setCancelable(false)
            dialog.show()
            // Picks the buttons from the stored hint count, read as 3 when nothing is saved. With
            // 1 hint, 1 - 2 = -1 < 0, so the video button shows and the shop button is hidden.
            // With 2 hints, 2 - 2 = 0, so the skip button is made visible. Any button not set here
            // keeps the visibility the layout gives it.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                    layout.findViewById<View>(R.id.btnVideo).visibility = View.VISIBLE
                    layout.findViewById<View>(R.id.btnShop).visibility = View.GONE
            } else {
                layout.findViewById<View>(R.id.btnSkip).visibility = View.VISIBLE
            }
            // Every button below dismisses the dialog first, so none of its later work depends on
            // the dialog staying open.
            layout.findViewById<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
            layout.findViewById<View>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(
                    findViewById(android.R.id.content), "Coming soon",
                    Snackbar.LENGTH_LONG
                ).show()
            }
            // Tapping the video button always closes the dialog. The ad is shown only when
            // rewardedAd exists and reports isLoaded; otherwise the tap just closes the dialog
            // with no hint gained.
            layout.findViewById<View>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    if (RewardedAdsManager.rewardedAd != null) RewardedAdsManager.rewardedAd!!.show(
                        this@LevelThirtySevenActivity,
                        object : RewardedAdCallback() {
                            // Runs only when the ad grants its reward. It adds one hint, writes
                            // the new count onto the hint button, and requests the next rewarded
                            // ad, because a rewarded ad can be shown only once.
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt(
                                        "hints",
                                        3
                                    ) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelThirtySevenActivity)
                            }
                        })
                }
            }
            // Pays for the skip: unlocks "level 38", records "38" as the recent level, takes two
            // hints, bumps the interstitial counter, opens level 38 and finishes this activity.
            // Example: 3 hints become 1, and the label shows 1 before the screen changes.
            layout.findViewById<View>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 38", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "38")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                )
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                // This path only increments the counter. In this activity an interstitial is
                // loaded only from the success dialog's next-level button, once the counter
                // reaches 3.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                startActivity(
                    Intent(
                        this@LevelThirtySevenActivity,
                        LevelThirtyEightActivity::class.java
                    )
                )
                // finish() closes this level after level 38 is started, so back from level 38 does
                // not return to it.
                finish()
            }
        })

        // Shows the stored hint count on the hint button at start. Every path below that changes
        // the count rewrites this label itself.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

        // With at least one hint, the button spends it and shows this level's hint text. With
        // none, it opens the get-new-key dialog instead.
        findViewById<View>(R.id.btnHint).setOnClickListener(View.OnClickListener {
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                // The hint is deducted before the dialog is built, so closing the dialog does not
                // refund it. Example: 3 becomes 2.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )
                val mActivity: Activity = this@LevelThirtySevenActivity
                val dialog =
                    AlertDialog.Builder(mActivity).create()
                val layout = LayoutInflater.from(mActivity).inflate(
                    R.layout.alert_hint,
                    null
                )
                dialog.setView(layout)
                // The hint text comes from the hint_level_thirty_seven string resource.
                layout.findViewById<TextView>(R.id.tvHint).text = getString(
                    R.string.hint_level_thirty_seven)
                dialog.setCancelable(false)
                layout.findViewById<View>(R.id.tvOk).setOnClickListener { dialog.dismiss() }
                // The label is refreshed after the save, so it already shows the reduced count
                // when the dialog appears.
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // Out of hints: the get-new-key dialog offers a rewarded ad or the shop button,
                // and neither spends anything.
                val mActivity: Activity = this@LevelThirtySevenActivity
                val dialog =
                    AlertDialog.Builder(mActivity).create()
                val layout = LayoutInflater.from(mActivity).inflate(
                    R.layout.alert_get_new_key,
                    null
                )
                dialog.setView(layout)
                dialog.setCancelable(false)
                // Same rewarded flow as the skip dialog: the ad is shown only when loaded, each
                // earned reward adds one hint, and a new ad is then requested.
                layout.findViewById<View>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        if (RewardedAdsManager.rewardedAd != null) RewardedAdsManager.rewardedAd!!.show(
                            this@LevelThirtySevenActivity,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(rewardItem: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                    )
                                    findViewById<AppCompatButton>(R.id.btnHint).text =
                                        SharedPreferenceUtils.getInstance()!!
                                            .getInt("hints", 3).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelThirtySevenActivity)
                                }
                            })
                    }
                }
                layout.findViewById<View>(R.id.tvCancel).setOnClickListener { dialog.dismiss() }
                // This button adds one hint at once, refreshes the label and shows the "Coming
                // soon" snackbar. Example: 0 hints become 1, so the next hint tap succeeds.
                layout.findViewById<View>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!
                            .getInt("hints", 3).toString()
                    Snackbar.make(
                        findViewById(android.R.id.content), "Coming soon",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                dialog.show()
            }
        })

        // A pot's colour is its tag. Mixing replaces it with "violet", "orange", "green" or
        // "black", and the brush copies it. Every handler compares these exact strings with ==, so
        // renaming one here breaks both mixing and pickup.
        findViewById<AppCompatImageView>(R.id.ivRedPaint).tag = "red"
        findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag = "yellow"
        findViewById<AppCompatImageView>(R.id.ivBluePaint).tag = "blue"

        // Red pot drag: DOWN stores the grab point, MOVE moves the pot, and UP checks whether red
        // landed on another visible pot and mixes into it. A null event or any other action, such
        // as ACTION_CANCEL, matches no branch and skips the drop check.
        findViewById<AppCompatImageView>(R.id.ivRedPaint).setOnTouchListener { v, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xRedDown = event.x
                    yRedDown = event.y
                }
                // event.x and event.y are relative to the pot, so after each move the grab point
                // lines up again and the next difference is only the new drift. Example: grabbed
                // at (40, 30), the finger slides 12 px right, event.x reads 52, the pot moves +12,
                // and the finger sits at local x 40 again.
                MotionEvent.ACTION_MOVE -> {
                    val xItem = event.x
                    val yItem = event.y
                    val differenceX = xItem - xRedDown
                    val differenceY = yItem - yRedDown
                    findViewById<AppCompatImageView>(R.id.ivRedPaint).x = findViewById<AppCompatImageView>(R.id.ivRedPaint).x + differenceX
                    findViewById<AppCompatImageView>(R.id.ivRedPaint).y = findViewById<AppCompatImageView>(R.id.ivRedPaint).y + differenceY
                }
                MotionEvent.ACTION_UP -> {
                    // The drop check is deferred through three nested post calls, one per pot, so
                    // it runs on a later pass of the main-thread queue rather than inside touch
                    // dispatch.
                    findViewById<AppCompatImageView>(R.id.ivRedPaint).post {
                        findViewById<AppCompatImageView>(R.id.ivYellowPaint).post {
                            findViewById<AppCompatImageView>(R.id.ivBluePaint).post {
                                // Gaps compare the views' top-left x and y, axis by axis. They do
                                // not use centres or real overlap, so pots of different sizes are
                                // matched by their corners.
                                val redBlueX = Math.abs(findViewById<AppCompatImageView>(R.id.ivRedPaint).x - findViewById<AppCompatImageView>(R.id.ivBluePaint).x)
                                val redBlueY = Math.abs(findViewById<AppCompatImageView>(R.id.ivRedPaint).y - findViewById<AppCompatImageView>(R.id.ivBluePaint).y)

                                val redYellowX = Math.abs(findViewById<AppCompatImageView>(R.id.ivRedPaint).x - findViewById<AppCompatImageView>(R.id.ivYellowPaint).x)
                                val redYellowY = Math.abs(findViewById<AppCompatImageView>(R.id.ivRedPaint).y - findViewById<AppCompatImageView>(R.id.ivYellowPaint).y)

                                // Only a visible target can receive paint, so a pot that has
                                // already been poured away is ignored.
                                if(findViewById<AppCompatImageView>(R.id.ivBluePaint).visibility == View.VISIBLE) {
                                    // A drop counts when both gaps are 100 px or less, which makes
                                    // a square window. Example: red at (300, 500) and blue at
                                    // (360, 580) give gaps of 60 and 80, so they mix. Blue at
                                    // (420, 520) gives 120 horizontally, so nothing happens.
                                    if (redBlueX <= 100 && redBlueY <= 100) {
                                        // The dragged pot vanishes as if poured out. No code in
                                        // this activity makes a pot visible again.
                                        findViewById<AppCompatImageView>(R.id.ivRedPaint).visibility = View.INVISIBLE
                                        // Only an unmixed red poured onto an unmixed blue gives
                                        // violet; any other pair gives black. Example: once blue
                                        // has turned violet, pouring another pot onto it finds a
                                        // tag other than "blue", so it turns black.
                                        if(findViewById<AppCompatImageView>(R.id.ivBluePaint).tag == "blue" &&
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).tag == "red") {
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_violet_paint))
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).tag = "violet"
                                        } else {
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_paint))
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).tag = "black"
                                        }
                                    }
                                }
                                // This check tests only yellow's visibility, not red's, so it
                                // still runs after the blue check has poured red away. A drop
                                // within range of both pots recolours both.
                                if(findViewById<AppCompatImageView>(R.id.ivYellowPaint).visibility == View.VISIBLE) {
                                    if (redYellowX <= 100 && redYellowY <= 100) {
                                        findViewById<AppCompatImageView>(R.id.ivRedPaint).visibility = View.INVISIBLE
                                        // Unmixed red onto unmixed yellow gives orange; a pot that
                                        // has already changed gives black.
                                        if(findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag == "yellow" &&
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).tag == "red") {
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_orange_paint))
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag = "orange"
                                        } else {
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_paint))
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag = "black"
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // Returning true consumes DOWN, so this pot keeps receiving the MOVE and UP events of
            // the same gesture.
            true
        }

        // Yellow pot drag: the same grab, move and drop logic as the red pot, with red and blue as
        // the targets.
        findViewById<AppCompatImageView>(R.id.ivYellowPaint).setOnTouchListener { v, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xYellowDown = event.x
                    yYellowDown = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    val xItem = event.x
                    val yItem = event.y
                    val differenceX = xItem - xYellowDown
                    val differenceY = yItem - yYellowDown
                    findViewById<AppCompatImageView>(R.id.ivYellowPaint).x = findViewById<AppCompatImageView>(R.id.ivYellowPaint).x + differenceX
                    findViewById<AppCompatImageView>(R.id.ivYellowPaint).y = findViewById<AppCompatImageView>(R.id.ivYellowPaint).y + differenceY
                }
                MotionEvent.ACTION_UP -> {
                    // The drop check is deferred the same way as the red pot's, through three
                    // nested posts.
                    findViewById<AppCompatImageView>(R.id.ivYellowPaint).post {
                        findViewById<AppCompatImageView>(R.id.ivRedPaint).post {
                            findViewById<AppCompatImageView>(R.id.ivBluePaint).post {
                                val yellowBlueX = Math.abs(findViewById<AppCompatImageView>(R.id.ivYellowPaint).x - findViewById<AppCompatImageView>(R.id.ivBluePaint).x)
                                val yellowBlueY = Math.abs(findViewById<AppCompatImageView>(R.id.ivYellowPaint).y - findViewById<AppCompatImageView>(R.id.ivBluePaint).y)
                                
                                val yellowRedX = Math.abs(findViewById<AppCompatImageView>(R.id.ivYellowPaint).x - findViewById<AppCompatImageView>(R.id.ivRedPaint).x)
                                val yellowRedY = Math.abs(findViewById<AppCompatImageView>(R.id.ivYellowPaint).y - findViewById<AppCompatImageView>(R.id.ivRedPaint).y)

                                // Yellow onto an unmixed red turns the red view orange; a red view
                                // that already changed colour turns black.
                                if(findViewById<AppCompatImageView>(R.id.ivRedPaint).visibility == View.VISIBLE) {
                                    if (yellowRedX <= 100 && yellowRedY <= 100) {
                                        findViewById<AppCompatImageView>(R.id.ivYellowPaint).visibility = View.INVISIBLE
                                        if(findViewById<AppCompatImageView>(R.id.ivRedPaint).tag == "red" &&
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag == "yellow") {
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_orange_paint))
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).tag = "orange"
                                        } else {
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_paint))
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).tag = "black"
                                        }
                                    }
                                }

                                // Yellow onto an unmixed blue gives green. As in the red handler,
                                // a single drop can recolour both targets.
                                if(findViewById<AppCompatImageView>(R.id.ivBluePaint).visibility == View.VISIBLE) {
                                    if (yellowBlueX <= 100 && yellowBlueY <= 100) {
                                        findViewById<AppCompatImageView>(R.id.ivYellowPaint).visibility = View.INVISIBLE
                                        if(findViewById<AppCompatImageView>(R.id.ivBluePaint).tag == "blue" &&
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag == "yellow") {
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_green_paint))
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).tag = "green"
                                        } else {
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_black_paint))
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).tag = "black"
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // Consumes the gesture so the yellow pot keeps receiving MOVE and UP.
            true
        }

        // Blue pot drag: the same mechanics, mixing violet into red or green into yellow.
        findViewById<AppCompatImageView>(R.id.ivBluePaint).setOnTouchListener { v, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xBlueDown = event.x
                    yBlueDown = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    val xItem = event.x
                    val yItem = event.y
                    val differenceX = xItem - xBlueDown
                    val differenceY = yItem - yBlueDown
                    findViewById<AppCompatImageView>(R.id.ivBluePaint).x = findViewById<AppCompatImageView>(R.id.ivBluePaint).x + differenceX
                    findViewById<AppCompatImageView>(R.id.ivBluePaint).y = findViewById<AppCompatImageView>(R.id.ivBluePaint).y + differenceY
                }
                MotionEvent.ACTION_UP -> {
                    findViewById<AppCompatImageView>(R.id.ivBluePaint).post {
                        findViewById<AppCompatImageView>(R.id.ivRedPaint).post {
                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).post {
                                val blueYellowX =
                                    Math.abs(findViewById<AppCompatImageView>(R.id.ivBluePaint).x - findViewById<AppCompatImageView>(
                                        R.id.ivYellowPaint
                                    ).x)
                                val blueYellowY =
                                    Math.abs(findViewById<AppCompatImageView>(R.id.ivBluePaint).y - findViewById<AppCompatImageView>(
                                        R.id.ivYellowPaint
                                    ).y)

                                val blueRedX =
                                    Math.abs(findViewById<AppCompatImageView>(R.id.ivBluePaint).x - findViewById<AppCompatImageView>(
                                        R.id.ivRedPaint
                                    ).x)
                                val blueRedY =
                                    Math.abs(findViewById<AppCompatImageView>(R.id.ivBluePaint).y - findViewById<AppCompatImageView>(
                                        R.id.ivRedPaint
                                    ).y)

                                // The result lands on the red view, whose tag then reads "violet".
                                // Later mixes and the brush treat that view as violet, not red.
                                if (findViewById<AppCompatImageView>(R.id.ivRedPaint).visibility == View.VISIBLE) {
                                    if (blueRedX <= 100 && blueRedY <= 100) {
                                        findViewById<AppCompatImageView>(R.id.ivBluePaint).visibility =
                                            View.INVISIBLE
                                        if (findViewById<AppCompatImageView>(R.id.ivRedPaint).tag == "red" &&
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).tag == "blue"
                                        ) {
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this,
                                                    R.drawable.ic_violet_paint
                                                )
                                            )
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).tag =
                                                "violet"
                                        } else {
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this,
                                                    R.drawable.ic_black_paint
                                                )
                                            )
                                            findViewById<AppCompatImageView>(R.id.ivRedPaint).tag =
                                                "black"
                                        }
                                    }
                                }

                                // Blue onto an unmixed yellow gives green; any pot that has
                                // already changed gives black.
                                if (findViewById<AppCompatImageView>(R.id.ivYellowPaint).visibility == View.VISIBLE) {
                                    if (blueYellowX <= 100 && blueYellowY <= 100) {
                                        findViewById<AppCompatImageView>(R.id.ivBluePaint).visibility =
                                            View.INVISIBLE
                                        if (findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag == "yellow" &&
                                            findViewById<AppCompatImageView>(R.id.ivBluePaint).tag == "blue"
                                        ) {
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this,
                                                    R.drawable.ic_green_paint
                                                )
                                            )
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag =
                                                "green"
                                        } else {
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).setImageDrawable(
                                                ContextCompat.getDrawable(
                                                    this,
                                                    R.drawable.ic_black_paint
                                                )
                                            )
                                            findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag =
                                                "black"
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
            // Consumes the gesture so the blue pot keeps receiving MOVE and UP.
            true
        }

        // Brush drag: while moving, the brush takes the colour of any visible pot it passes near.
        // When released near the canvas, it paints the canvas in that colour and judges the
        // result.
        findViewById<AppCompatImageView>(R.id.ivBrush).setOnTouchListener { v, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xBrushDown = event.x
                    yBrushDown = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    val xItem = event.x
                    val yItem = event.y
                    val differenceX = xItem - xBrushDown
                    val differenceY = yItem - yBrushDown
                    findViewById<AppCompatImageView>(R.id.ivBrush).x = findViewById<AppCompatImageView>(R.id.ivBrush).x + differenceX
                    findViewById<AppCompatImageView>(R.id.ivBrush).y = findViewById<AppCompatImageView>(R.id.ivBrush).y + differenceY

                    // The gaps are measured after this move has been applied, so pickup follows
                    // the brush's new position.
                    val brushYellowX = Math.abs(findViewById<AppCompatImageView>(R.id.ivBrush).x - findViewById<AppCompatImageView>(R.id.ivYellowPaint).x)
                    val brushYellowY = Math.abs(findViewById<AppCompatImageView>(R.id.ivBrush).y - findViewById<AppCompatImageView>(R.id.ivYellowPaint).y)

                    val brushRedX = Math.abs(findViewById<AppCompatImageView>(R.id.ivBrush).x - findViewById<AppCompatImageView>(R.id.ivRedPaint).x)
                    val brushRedY = Math.abs(findViewById<AppCompatImageView>(R.id.ivBrush).y - findViewById<AppCompatImageView>(R.id.ivRedPaint).y)

                    val brushBlueX = Math.abs(findViewById<AppCompatImageView>(R.id.ivBrush).x - findViewById<AppCompatImageView>(R.id.ivBluePaint).x)
                    val brushBlueY = Math.abs(findViewById<AppCompatImageView>(R.id.ivBrush).y - findViewById<AppCompatImageView>(R.id.ivBluePaint).y)

                    // Pickup uses a 110 px window on each axis, slightly wider than the 100 px
                    // mixing window. Example: brush at (200, 400) and yellow pot at (300, 480)
                    // give gaps of 100 and 80, so the brush takes the yellow pot's current tag.
                    if(findViewById<AppCompatImageView>(R.id.ivYellowPaint).visibility == View.VISIBLE && brushYellowX <= 110 && brushYellowY <= 110) {
                        // Each branch copies the pot's colour into the brush image and tag. A tag
                        // with no branch, such as "violet", leaves the brush as it was.
                        when(findViewById<AppCompatImageView>(R.id.ivYellowPaint).tag) {
                            "red" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_red_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "red"
                            }
                            "yellow" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_yellow_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "yellow"
                            }
                            "blue" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_blue_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "blue"
                            }
                            "green" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_green_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "green"
                            }
                            "orange" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_orange_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "orange"
                            }
                            "black" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_black_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "black"
                            }
                        }
                    }

                    // The pots are checked in the order yellow, red, blue on every move. If the
                    // brush is near several, the last match decides its colour.
                    if(findViewById<AppCompatImageView>(R.id.ivRedPaint).visibility == View.VISIBLE && brushRedX <= 110 && brushRedY <= 110) {
                        when(findViewById<AppCompatImageView>(R.id.ivRedPaint).tag) {
                            "red" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_red_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "red"
                            }
                            "yellow" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_yellow_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "yellow"
                            }
                            "blue" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_blue_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "blue"
                            }
                            "green" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_green_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "green"
                            }
                            "orange" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_orange_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "orange"
                            }
                            "black" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_black_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "black"
                            }
                        }
                    }

                    // Blue is checked last, so it wins whenever the brush is within range of more
                    // than one pot.
                    if(findViewById<AppCompatImageView>(R.id.ivBluePaint).visibility == View.VISIBLE && brushBlueX <= 110 && brushBlueY <= 110) {
                        when(findViewById<AppCompatImageView>(R.id.ivBluePaint).tag) {
                            "red" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_red_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "red"
                            }
                            "yellow" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_yellow_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "yellow"
                            }
                            "blue" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_blue_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "blue"
                            }
                            "green" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_green_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "green"
                            }
                            "orange" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_orange_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "orange"
                            }
                            "black" -> {
                                findViewById<AppCompatImageView>(R.id.ivBrush).setImageResource(R.drawable.ic_black_brush)
                                findViewById<AppCompatImageView>(R.id.ivBrush).tag = "black"
                            }
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // After one post, the brush's top-left is compared with the top-left of the
                    // paintView canvas.
                    findViewById<AppCompatImageView>(R.id.ivBrush).post {
                        val brushPaintX = Math.abs(findViewById<AppCompatImageView>(R.id.ivBrush).x - findViewById<View>(R.id.paintView).x)
                        val brushPaintY = Math.abs(findViewById<AppCompatImageView>(R.id.ivBrush).y - findViewById<View>(R.id.paintView).y)

                        // The brush paints when both gaps are 450 px or less. Example: canvas at
                        // (100, 300) and brush at (400, 600) give gaps of 300 and 300, so it
                        // paints. A brush at (600, 300) is 500 px off horizontally, so nothing
                        // happens. A brush tag with no branch here does nothing.
                        if(brushPaintX <= 450 && brushPaintY <= 450) {
                            when(findViewById<AppCompatImageView>(R.id.ivBrush).tag) {
                                "red" -> {
                                    // Wrong colour: vibrate for 500 ms, using VibrationEffect on
                                    // API 26 and later and the millisecond overload below that.
                                    val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                                    } else {
                                        vibrator.vibrate(500)
                                    }
                                    // The mark's visibility is set only here. After that it plays
                                    // zoom_in, then zoom_out at 500 ms and the gone animation at
                                    // 750 ms, both scheduled on the main looper.
                                    findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                        AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                                            )
                                        },
                                        500
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.gone)
                                            )
                                        },
                                        750
                                    )
                                    // The canvas still takes the wrong colour, so the player sees
                                    // what was painted.
                                    findViewById<View>(R.id.paintView).setBackgroundColor(
                                        ContextCompat.getColor(this, R.color.v_red))
                                }
                                "yellow" -> {
                                    // Yellow is also a wrong colour and gets the same vibration,
                                    // mark and timing.
                                    val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                                    } else {
                                        vibrator.vibrate(500)
                                    }
                                    findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                        AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                                            )
                                        },
                                        500
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.gone)
                                            )
                                        },
                                        750
                                    )
                                    findViewById<View>(R.id.paintView).setBackgroundColor(
                                        ContextCompat.getColor(this, R.color.v_yellow))
                                }
                                "blue" -> {
                                    // Blue is wrong as well, with identical feedback.
                                    val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                                    } else {
                                        vibrator.vibrate(500)
                                    }
                                    findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                        AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                                            )
                                        },
                                        500
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.gone)
                                            )
                                        },
                                        750
                                    )
                                    findViewById<View>(R.id.paintView).setBackgroundColor(
                                        ContextCompat.getColor(this, R.color.v_blue))
                                }
                                "green" -> {
                                    // Green gets the same wrong-colour feedback.
                                    val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                                    } else {
                                        vibrator.vibrate(500)
                                    }
                                    findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                        AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                                            )
                                        },
                                        500
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.gone)
                                            )
                                        },
                                        750
                                    )
                                    findViewById<View>(R.id.paintView).setBackgroundColor(
                                        ContextCompat.getColor(this, R.color.v_green))
                                }
                                "orange" -> {
                                    // Orange gets the same wrong-colour feedback.
                                    val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                                    } else {
                                        vibrator.vibrate(500)
                                    }
                                    findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                        AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                                            )
                                        },
                                        500
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            findViewById<AppCompatImageView>(R.id.ivWrong).startAnimation(
                                                AnimationUtils.loadAnimation(this, R.anim.gone)
                                            )
                                        },
                                        750
                                    )
                                    findViewById<View>(R.id.paintView).setBackgroundColor(
                                        ContextCompat.getColor(this, R.color.v_orange))
                                }
                                // Black is the only colour that solves the level
                                "black" -> {
                                    // ivWrong doubles as the result mark. Here its image becomes
                                    // ic_correct, and nothing in this activity switches it back.
                                    findViewById<AppCompatImageView>(R.id.ivWrong).setImageResource(R.drawable.ic_correct)
                                    findViewById<AppCompatImageView>(R.id.ivWrong).visibility = View.VISIBLE
                                    findViewById<View>(R.id.paintView).setBackgroundColor(
                                        ContextCompat.getColor(this, R.color.v_black))
                                    // The success dialog appears 500 ms later, after the black
                                    // canvas and the tick have been drawn.
                                    Handler(Looper.getMainLooper()).postDelayed(
                                        {
                                            // The delayed runnable may fire after the activity has
                                            // begun finishing or has been destroyed. Returning
                                            // early keeps the dialog from being created for a
                                            // window that is going away.
                                            if (isFinishing || isDestroyed) return@postDelayed
                                            val mActivity: Activity = this
                                            val dialog =
                                                AlertDialog.Builder(mActivity).create()
                                            val layout = LayoutInflater.from(mActivity).inflate(
                                                R.layout.alert_success,
                                                null
                                            )
                                            dialog.setView(layout)
                                            // Next level: saves progress, bumps the interstitial
                                            // counter, and either opens level 38 at once or first
                                            // loads an interstitial when the counter has reached
                                            // 3.
                                            layout.findViewById<View>(R.id.btnNextLevel)
                                                .setOnClickListener {
                                                    SharedPreferenceUtils.getInstance()!!
                                                        .saveBoolean("level 38", true)
                                                    SharedPreferenceUtils.getInstance()!!
                                                        .saveString("recent", "38")
                                                    // Progress is saved before any ad is involved, so
                                                    // level 38 stays unlocked whichever way the ad path
                                                    // ends.
                                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                                        "interstitial ads",
                                                        SharedPreferenceUtils.getInstance()!!
                                                            .getInt("interstitial ads", 0) + 1
                                                    )
                                                    // Example: a counter of 2 becomes 3, so the ad path
                                                    // runs. A counter of 0 or 1 becomes 1 or 2, and
                                                    // level 38 opens immediately.
                                                    if (SharedPreferenceUtils.getInstance()!!
                                                            .getInt("interstitial ads", 0) >= 3
                                                    ) {
                                                        // A new interstitial is created and loaded on each
                                                        // qualifying tap. This activity stays open until one
                                                        // of its listener callbacks moves on.
                                                        var mInterstitialAd: InterstitialAd? = InterstitialAd(this)
                                                        mInterstitialAd?.adUnitId =
                                                            "ca-app-pub-0000000000000000/0000000000"
                                                        val adRequest =
                                                            AdRequest.Builder()
                                                                .build()
                                                        mInterstitialAd?.loadAd(adRequest)
                                                        mInterstitialAd?.adListener =
                                                            object : AdListener() {
                                                                // If loading fails, the player moves on to level 38
                                                                // without an ad.
                                                                override fun onAdFailedToLoad(adError: LoadAdError) {
                                                                    super.onAdFailedToLoad(adError)
                                                                    Log.d(
                                                                        "TAG",
                                                                        "onAdFailedToLoad: $adError"
                                                                    )
                                                                    startActivity(
                                                                        Intent(
                                                                            this@LevelThirtySevenActivity,
                                                                            LevelThirtyEightActivity::class.java
                                                                        )
                                                                    )
                                                                    finish()
                                                                }

                                                                override fun onAdOpened() {
                                                                    super.onAdOpened()
                                                                }

                                                                override fun onAdLoaded() {
                                                                    super.onAdLoaded()
                                                                    // The counter is checked again when the ad arrives
                                                                    // and reset to 0 once the ad is shown, so the next
                                                                    // three completions count afresh.
                                                                    if (SharedPreferenceUtils.getInstance()!!
                                                                            .getInt(
                                                                                "interstitial ads",
                                                                                0
                                                                            ) >= 3
                                                                    ) {
                                                                        mInterstitialAd?.show()
                                                                        SharedPreferenceUtils.getInstance()!!
                                                                            .saveInt(
                                                                                "interstitial ads",
                                                                                0
                                                                            )
                                                                    }
                                                                }

                                                                // Level 38 opens only after the interstitial has
                                                                // been closed.
                                                                override fun onAdClosed() {
                                                                    super.onAdClosed()
                                                                    startActivity(
                                                                        Intent(
                                                                            this@LevelThirtySevenActivity,
                                                                            LevelThirtyEightActivity::class.java
                                                                        )
                                                                    )
                                                                    finish()
                                                                }
                                                            }
                                                    } else {
                                                        // Below the threshold, level 38 opens straight away.
                                                        startActivity(
                                                            Intent(
                                                                this@LevelThirtySevenActivity,
                                                                LevelThirtyEightActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    }
                                                    // The dialog is dismissed on every branch. In the ad
                                                    // branch, the activity remains until a listener
                                                    // starts level 38.
                                                    dialog.dismiss()
                                                }
                                            // Video button on the success dialog: saves the same
                                            // progress as next level, shows a rewarded ad, and
                                            // moves to level 38 when the ad closes or cannot be
                                            // shown.
                                            layout.findViewById<View>(R.id.btnVideo).setOnClickListener {
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveBoolean("level 38", true)
                                                SharedPreferenceUtils.getInstance()!!
                                                    .saveString("recent", "38")
                                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                                    "interstitial ads",
                                                    SharedPreferenceUtils.getInstance()!!
                                                        .getInt("interstitial ads", 0) + 1
                                                )
                                                dialog.dismiss()
                                                // A new load is requested when the current ad object
                                                // reports it is not loaded. The show call below
                                                // still runs immediately on the current object.
                                                if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                                                    RewardedAdsManager.loadRewarded(this@LevelThirtySevenActivity)
                                                }
                                                // With ?., show is not called at all when rewardedAd
                                                // is null.
                                                RewardedAdsManager.rewardedAd?.show(
                                                    this@LevelThirtySevenActivity,
                                                    object : RewardedAdCallback() {
                                                        // The reward adds one hint and refreshes the label
                                                        // even though the player is leaving. The count is
                                                        // stored, so it carries over to later levels.
                                                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                                                            SharedPreferenceUtils.getInstance()!!
                                                                .saveInt(
                                                                    "hints",
                                                                    SharedPreferenceUtils.getInstance()!!
                                                                        .getInt("hints", 3) + 1
                                                                )
                                                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                                                SharedPreferenceUtils.getInstance()!!
                                                                    .getInt("hints", 3)
                                                                    .toString()
                                                            RewardedAdsManager.loadRewarded(this@LevelThirtySevenActivity)
                                                        }

                                                        // Closing the ad continues to level 38 whether or
                                                        // not the reward was earned.
                                                        override fun onRewardedAdClosed() {
                                                            super.onRewardedAdClosed()
                                                            startActivity(
                                                                Intent(
                                                                    this@LevelThirtySevenActivity,
                                                                    LevelThirtyEightActivity::class.java
                                                                )
                                                            )
                                                            finish()
                                                        }

                                                        // If the ad cannot be shown, the player still
                                                        // continues to level 38.
                                                        override fun onRewardedAdFailedToShow(
                                                            adError: AdError
                                                        ) {
                                                            super.onRewardedAdFailedToShow(
                                                                adError
                                                            )
                                                            startActivity(
                                                                Intent(
                                                                    this@LevelThirtySevenActivity,
                                                                    LevelThirtyEightActivity::class.java
                                                                )
                                                            )
                                                            finish()
                                                        }
                                                    })
                                            }
                                            // The success dialog is not cancelable, so the player
                                            // can leave it only through its two buttons.
                                            dialog.setCancelable(false)
                                            dialog.show()
                                        },
                                        500
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Consumes the brush gesture so MOVE and UP keep arriving at this handler.
            true
        }
    }
}
