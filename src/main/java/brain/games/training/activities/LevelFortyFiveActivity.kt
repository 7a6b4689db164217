/*
 * A level screen in which three mole images are shown one at a time and the player has to find the
 * winning move. The moles cycle 1, 2, 3 and back to 1. Dragging the hammer over the visible mole,
 * or tapping a mole without moving it sideways, hides that mole and shows the next one at its
 * laid-out spot. Dragging a mole itself onto the hammer opens successLevel, which unlocks level 46
 * and moves there, sometimes after an ad. Hint and skip buttons spend a "hints" count kept in
 * SharedPreferenceUtils, and rewarded ads add to it.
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
import kotlin.math.abs

/**
 * All four touch listeners are registered in onCreate and share the xDown, yDown and flag fields,
 * so only one drag at a time is tracked correctly.
 */
class LevelFortyFiveActivity : AppCompatActivity() {

    /**
     * Finger position at ACTION_DOWN in the touched view's own coordinates, overwritten by
     * whichever image is touched next. Because the view is moved by the offset from this point,
     * the finger stays at the same local spot. For example, down at local x 40 and a move at local
     * x 55 shift the view 15 px right, after which the finger is at local 40 again.
     */
    private var xDown = 0f
    private var yDown = 0f
    /**
     * Laid-out positions of each mole, filled by the post blocks in onCreate. A mole is put back
     * here each time it becomes the visible one, so a mole dropped somewhere away from the hammer
     * is restored the next time the cycle reaches it. The values stay 0 until the post has run.
     */
    private var mole1BaseX = 0f
    private var mole1BaseY = 0f
    private var mole2BaseX = 0f
    private var mole2BaseY = 0f
    private var mole3BaseX = 0f
    private var mole3BaseY = 0f
    /**
     * Position the hammer snaps back to on every ACTION_UP of a hammer drag.
     */
    private var hammerBaseX = 0f
    private var hammerBaseY = 0f
    /**
     * Tap-versus-drag marker for the moles: 0 means no sideways movement since the last release,
     * and 1 means a mole moved along x. It is set by any mole ACTION_MOVE with a non-zero x offset
     * and cleared only in the drag branch of a mole's ACTION_UP. Purely vertical movement leaves
     * it 0, so that release counts as a tap. The hammer listener never reads or changes it.
     */
    private var flag = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_forty_five)

        // Requests a rewarded ad up front, so the video buttons in the skip, hint and success
        // dialogs can find one already loaded.
        RewardedAdsManager.loadRewarded(this)

        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }

        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this, findViewById<View>(R.id.ivMenu))
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }

        // Opens the skip dialog. Skipping costs 2 hints; with fewer than 2 the dialog offers a
        // video instead.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            val dialog: AlertDialog = builder.create()
            val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(dialogView)
            dialog.setCancelable(false)
            dialog.show()

            // Starts from the stored hints, defaulting to 3 when the key is absent, and subtracts
            // the skip cost. For example, 1 hint gives -1, so the video button is shown and the
            // shop button hidden; 2 hints gives 0, so the skip button is shown.
            if ((SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2) < 0) {
                dialogView.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                dialogView.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                dialogView.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }

            dialogView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }

            dialogView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }

            // Plays the rewarded ad only if one has finished loading; otherwise the click just
            // closes the dialog. A reward adds one hint, refreshes the hint button label and
            // requests the next ad.
            dialogView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!
                                .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelFortyFiveActivity)
                        }
                    })

                }
            }

            // Skipping does the same bookkeeping as winning: it unlocks level 46, records it as
            // the recent level, takes the 2 hints and counts toward the interstitial counter. It
            // then opens level 46 directly, with no ad.
            dialogView.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 46", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "46")
                SharedPreferenceUtils.getInstance()!!
                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                SharedPreferenceUtils.getInstance()!!
                    .saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                startActivity(Intent(this, LevelFortySixActivity::class.java))

                // Finishing removes this level from the back stack, so Back from level 46 does not
                // return here.
                finish()

            }
        }

        // Shows the current hint count, using the same default of 3 as every other read of the
        // key.
        findViewById<AppCompatButton>(R.id.btnHint).apply {
            text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        }
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {

            // A hint is spent only when at least one is left. The count is lowered and the label
            // refreshed before the hint dialog appears, so closing the dialog does not refund it.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {

                SharedPreferenceUtils.getInstance()!!
                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)

                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                val dialog: AlertDialog = builder.create()
                val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(dialogView)
                dialogView.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_forty_five)
                dialog.setCancelable(false)

                dialogView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }

                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                dialog.show()

            } else {

                // With no hints left, offers a way to get one instead: a rewarded video, the shop,
                // or cancel.
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                val dialog: AlertDialog = builder.create()
                val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(dialogView)
                dialog.setCancelable(false)

                // Same reward flow as the skip dialog's video button: the ad shows only if it is
                // already loaded, and the reward adds one hint and reloads the next ad.
                dialogView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()?.show(
                            this@LevelFortyFiveActivity,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!
                                        .saveInt(
                                            "hints",
                                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                        )
                                    findViewById<AppCompatButton>(R.id.btnHint).text =
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelFortyFiveActivity)
                                }
                            })

                    }
                }

                dialogView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }

                // The shop button grants one hint immediately, updates the label, then shows the
                // coming-soon message.
                dialogView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!
                        .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }

                dialog.show()

            }

        }

        // Reading x and y inside post runs after the first layout pass. Read directly in onCreate,
        // they would still be 0 and every later reset would send a mole to the corner. The other
        // three post blocks follow the same pattern.
        findViewById<AppCompatImageView>(R.id.ivMole1).post {
            mole1BaseX = findViewById<AppCompatImageView>(R.id.ivMole1).x
            mole1BaseY = findViewById<AppCompatImageView>(R.id.ivMole1).y


        }

        findViewById<AppCompatImageView>(R.id.ivMole2).post {
            mole2BaseX = findViewById<AppCompatImageView>(R.id.ivMole2).x
            mole2BaseY = findViewById<AppCompatImageView>(R.id.ivMole2).y


        }

        findViewById<AppCompatImageView>(R.id.ivMole3).post {
            mole3BaseX = findViewById<AppCompatImageView>(R.id.ivMole3).x
            mole3BaseY = findViewById<AppCompatImageView>(R.id.ivMole3).y


        }

        // Captured the same way; this is where each hammer drag ends.
        findViewById<AppCompatImageView>(R.id.ivHammer).post {
            hammerBaseX = findViewById<AppCompatImageView>(R.id.ivHammer).x
            hammerBaseY = findViewById<AppCompatImageView>(R.id.ivHammer).y

        }

        // Only mole 1 is made visible here, one second after creation, which starts the 1, 2, 3
        // cycle.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<AppCompatImageView>(R.id.ivMole1).visibility = View.VISIBLE
        }, 1000)

        // Mole 1's listener. A drag moves the mole, and the release either advances the cycle (a
        // tap) or tests whether the mole was dropped on the hammer.
        findViewById<AppCompatImageView>(R.id.ivMole1).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX: Float = event.x - xDown
                        val movedY: Float = event.y - yDown
                        // Only sideways motion marks the gesture as a drag; the mole still follows
                        // the finger vertically.
                        if (movedX != 0f) flag = 1
                        findViewById<AppCompatImageView>(R.id.ivMole1).x =
                            findViewById<AppCompatImageView>(R.id.ivMole1).x + (event.x - xDown)
                        findViewById<AppCompatImageView>(R.id.ivMole1).y =
                            findViewById<AppCompatImageView>(R.id.ivMole1).y + (event.y - yDown)
                        return true
                    }
                    MotionEvent.ACTION_UP -> {

                        // The release decision is posted to the main thread and runs after this
                        // touch event has been handled.
                        findViewById<AppCompatImageView>(R.id.ivHammer).post {

                            // A tap with no sideways drag hides mole 1 and shows mole 2 back at
                            // its laid-out position.
                            if (flag == 0) {
                                findViewById<AppCompatImageView>(R.id.ivMole1).visibility = View.INVISIBLE

                                findViewById<AppCompatImageView>(R.id.ivMole2).x = mole2BaseX
                                findViewById<AppCompatImageView>(R.id.ivMole2).y = mole2BaseY

                                findViewById<AppCompatImageView>(R.id.ivMole2).visibility = View.VISIBLE

                            } else {

                                // flag is cleared here so the next gesture starts as a tap.
                                // Success needs the top-left corners of mole and hammer within 70
                                // px on both axes. For example, mole x 500 and hammer x 560 differ
                                // by 60 and pass, while 580 differs by 80 and fails. A failed drop
                                // leaves the mole where it was released.
                                flag = 0

                                if (abs(findViewById<AppCompatImageView>(R.id.ivMole1).x - findViewById<AppCompatImageView>(
                                        R.id.ivHammer
                                    ).x) <= 70 && abs(
                                        findViewById<AppCompatImageView>(R.id.ivMole1).y - findViewById<AppCompatImageView>(
                                            R.id.ivHammer
                                        ).y
                                    ) <= 70
                                ) {

                                    successLevel()

                                }

                            }


                        }

                    }
                }
                // Returning true for every event keeps this view receiving the MOVE and UP events
                // of the gesture.
                return true
            }

        })

        // Mole 2 works like mole 1, but a tap advances the cycle to mole 3.
        findViewById<AppCompatImageView>(R.id.ivMole2).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX: Float = event.x - xDown
                        val movedY: Float = event.y - yDown
                        if (movedX != 0f) flag = 1
                        findViewById<AppCompatImageView>(R.id.ivMole2).x =
                            findViewById<AppCompatImageView>(R.id.ivMole2).x + (event.x - xDown)
                        findViewById<AppCompatImageView>(R.id.ivMole2).y =
                            findViewById<AppCompatImageView>(R.id.ivMole2).y + (event.y - yDown)
                        return true
                    }
                    MotionEvent.ACTION_UP -> {

                        findViewById<AppCompatImageView>(R.id.ivHammer).post {

                            if (flag == 0) {
                                findViewById<AppCompatImageView>(R.id.ivMole2).visibility = View.INVISIBLE

                                findViewById<AppCompatImageView>(R.id.ivMole3).x = mole3BaseX
                                findViewById<AppCompatImageView>(R.id.ivMole3).y = mole3BaseY

                                findViewById<AppCompatImageView>(R.id.ivMole3).visibility = View.VISIBLE

                            } else {

                                flag = 0

                                if (abs(findViewById<AppCompatImageView>(R.id.ivMole2).x - findViewById<AppCompatImageView>(
                                        R.id.ivHammer
                                    ).x) <= 70 && abs(
                                        findViewById<AppCompatImageView>(R.id.ivMole2).y - findViewById<AppCompatImageView>(
                                            R.id.ivHammer
                                        ).y
                                    ) <= 70
                                ) {

                                    successLevel()

                                }

                            }

                        }

                    }
                }
                return true
            }

        })

        // Mole 3 works like mole 1, but a tap wraps the cycle back to mole 1.
        findViewById<AppCompatImageView>(R.id.ivMole3).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val movedX: Float = event.x - xDown
                        val movedY: Float = event.y - yDown
                        if (movedX != 0f) flag = 1
                        findViewById<AppCompatImageView>(R.id.ivMole3).x =
                            findViewById<AppCompatImageView>(R.id.ivMole3).x + (event.x - xDown)
                        findViewById<AppCompatImageView>(R.id.ivMole3).y =
                            findViewById<AppCompatImageView>(R.id.ivMole3).y + (event.y - yDown)
                        return true
                    }
                    MotionEvent.ACTION_UP -> {

                        findViewById<AppCompatImageView>(R.id.ivHammer).post {

                            if (flag == 0) {
                                findViewById<AppCompatImageView>(R.id.ivMole3).visibility = View.INVISIBLE

                                findViewById<AppCompatImageView>(R.id.ivMole1).x = mole1BaseX
                                findViewById<AppCompatImageView>(R.id.ivMole1).y = mole1BaseY

                                findViewById<AppCompatImageView>(R.id.ivMole1).visibility = View.VISIBLE

                            } else {

                                flag = 0

                                if (abs(findViewById<AppCompatImageView>(R.id.ivMole3).x - findViewById<AppCompatImageView>(
                                        R.id.ivHammer
                                    ).x) <= 70 && abs(
                                        findViewById<AppCompatImageView>(R.id.ivMole3).y - findViewById<AppCompatImageView>(
                                            R.id.ivHammer
                                        ).y
                                    ) <= 70
                                ) {

                                    successLevel()

                                }

                            }

                        }

                    }
                }
                return true
            }

        })

        // The hammer follows the finger, and every move checks whether it now lies over the
        // visible mole. It does not change flag and never calls successLevel.
        findViewById<AppCompatImageView>(R.id.ivHammer).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = event.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        findViewById<AppCompatImageView>(R.id.ivHammer).x =
                            findViewById<AppCompatImageView>(R.id.ivHammer).x + (event.x - xDown)
                        findViewById<AppCompatImageView>(R.id.ivHammer).y =
                            findViewById<AppCompatImageView>(R.id.ivHammer).y + (event.y - yDown)

                        // The moles are checked through an else-if chain keyed on x alone. Once
                        // mole 1's x is within 90 px, moles 2 and 3 are not checked on that move,
                        // even if mole 1 is hidden or too far away vertically.
                        if (abs(findViewById<AppCompatImageView>(R.id.ivMole1).x - findViewById<AppCompatImageView>(R.id.ivHammer).x) <= 90) {

                            // A hit also needs y within 90 px, and the mole must be visible. The
                            // visibility test keeps a hidden mole from being hit again.
                            if (abs(
                                    findViewById<AppCompatImageView>(R.id.ivMole1).y - findViewById<AppCompatImageView>(
                                        R.id.ivHammer
                                    ).y
                                ) <= 90 && findViewById<AppCompatImageView>(R.id.ivMole1).visibility == View.VISIBLE
                            ) {

                                // Hitting mole 1 hides it and shows mole 2 at its laid-out spot,
                                // the same step as tapping mole 1.
                                findViewById<AppCompatImageView>(R.id.ivMole1).visibility = View.INVISIBLE
                                findViewById<AppCompatImageView>(R.id.ivMole2).x = mole2BaseX
                                findViewById<AppCompatImageView>(R.id.ivMole2).y = mole2BaseY

                                findViewById<AppCompatImageView>(R.id.ivMole2).visibility = View.VISIBLE
                            }

                        } else if (abs(findViewById<AppCompatImageView>(R.id.ivMole2).x - findViewById<AppCompatImageView>(
                                R.id.ivHammer
                            ).x) <= 90
                        ) {

                            // Same test for mole 2, reached only when mole 1's x is more than 90
                            // px from the hammer.
                            if (abs(
                                    findViewById<AppCompatImageView>(R.id.ivMole2).y - findViewById<AppCompatImageView>(
                                        R.id.ivHammer
                                    ).y
                                ) <= 90 && findViewById<AppCompatImageView>(R.id.ivMole2).visibility == View.VISIBLE
                            ) {

                                // Hitting mole 2 hides it and shows mole 3 at its laid-out spot.
                                findViewById<AppCompatImageView>(R.id.ivMole2).visibility = View.INVISIBLE
                                findViewById<AppCompatImageView>(R.id.ivMole3).x = mole3BaseX
                                findViewById<AppCompatImageView>(R.id.ivMole3).y = mole3BaseY

                                findViewById<AppCompatImageView>(R.id.ivMole3).visibility = View.VISIBLE

                            }

                        } else if (abs(findViewById<AppCompatImageView>(R.id.ivMole3).x - findViewById<AppCompatImageView>(
                                R.id.ivHammer
                            ).x) <= 90
                        ) {

                            // Same test for mole 3, reached only when neither mole 1 nor mole 2
                            // passed the x test.
                            if (abs(
                                    findViewById<AppCompatImageView>(R.id.ivMole3).y - findViewById<AppCompatImageView>(
                                        R.id.ivHammer
                                    ).y
                                ) <= 90 && findViewById<AppCompatImageView>(R.id.ivMole3).visibility == View.VISIBLE
                            ) {

                                // Hitting mole 3 hides it and brings mole 1 back, closing the
                                // cycle.
                                findViewById<AppCompatImageView>(R.id.ivMole3).visibility = View.INVISIBLE
                                findViewById<AppCompatImageView>(R.id.ivMole1).x = mole1BaseX
                                findViewById<AppCompatImageView>(R.id.ivMole1).y = mole1BaseY

                                findViewById<AppCompatImageView>(R.id.ivMole1).visibility = View.VISIBLE

                            }

                        }
                        return true
                    }

                    MotionEvent.ACTION_UP -> {

                        // Releasing always returns the hammer to the position captured after
                        // layout.
                        findViewById<AppCompatImageView>(R.id.ivHammer).x = hammerBaseX
                        findViewById<AppCompatImageView>(R.id.ivHammer).y = hammerBaseY


                    }
                }
                return true
            }

        })

    }

    /**
     * Shows a dialog that cannot be cancelled, with two ways to reach level 46: next level, which
     * may show an interstitial, or a rewarded video. Both first save the same progress.
     */
    private fun successLevel() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val dialog: AlertDialog = builder.create()
        val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_success, null)

        dialogView.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {

            // Progress is saved before any ad, so level 46 stays unlocked even if the ad never
            // finishes.
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 46", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "46")
            SharedPreferenceUtils.getInstance()!!
                .saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)

            // Every third level completion or skip triggers an interstitial. For example, a
            // counter of 2 becomes 3 above, so an ad is loaded, and moving to level 46 waits for
            // that ad to close or fail to load.
            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {

                val mInterstitialAd = InterstitialAd(this).apply {
                    adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                }
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd.loadAd(adRequest)
                mInterstitialAd.adListener = object : AdListener() {
                    // If the interstitial fails to load, the player goes straight on. The counter
                    // is not reset, so the next completion tries an ad again.
                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: $adError")
                        startActivity(Intent(this@LevelFortyFiveActivity, LevelFortySixActivity::class.java))
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()

                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()

                        // The counter is checked again when the ad arrives and reset to 0 once the
                        // ad is shown.
                        if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                            mInterstitialAd.show()
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                        }

                    }

                    // Moving to level 46 happens only after the player closes the shown
                    // interstitial.
                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(Intent(this@LevelFortyFiveActivity, LevelFortySixActivity::class.java))
                        finish()
                    }
                }
            } else {
                startActivity(Intent(this, LevelFortySixActivity::class.java))
                finish()
            }
            // The dialog closes right away in both branches; when an ad is loading, the activity
            // stays open until one of the ad callbacks finishes it.
            dialog.dismiss()

        }

        // The video route saves the same progress and counts toward the interstitial counter, but
        // any ad it plays is a rewarded one.
        dialogView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {

            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 46", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "46")
            SharedPreferenceUtils.getInstance()!!
                .saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)

            dialog.dismiss()

            // If the current ad has not finished loading, a new load is requested. show is then
            // called at once on whatever getRewardedAd returns.
            if (RewardedAdsManager.getRewardedAd()?.isLoaded == false) {
                RewardedAdsManager.loadRewarded(this@LevelFortyFiveActivity)
            }

            RewardedAdsManager.getRewardedAd()?.show(this, object : RewardedAdCallback() {

                // Closing the ad and failing to show it both lead to level 46, so the player is
                // not stuck on this screen after either.
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    startActivity(Intent(this@LevelFortyFiveActivity, LevelFortySixActivity::class.java))
                    finish()
                }

                override fun onRewardedAdFailedToShow(adError: AdError?) {
                    super.onRewardedAdFailedToShow(adError)
                    startActivity(Intent(this@LevelFortyFiveActivity, LevelFortySixActivity::class.java))
                    finish()
                }

                // Watching to the end also earns one hint and requests the next rewarded ad.
                override fun onUserEarnedReward(reward: RewardItem) {
                    SharedPreferenceUtils.getInstance()!!
                        .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    RewardedAdsManager.loadRewarded(this@LevelFortyFiveActivity)
                }
            })

        }

        // The view is attached after both buttons are wired, and the dialog cannot be dismissed by
        // Back or an outside tap, so leaving goes through one of the two buttons.
        dialog.setView(dialogView)
        dialog.setCancelable(false)
        dialog.show()

    }

}
