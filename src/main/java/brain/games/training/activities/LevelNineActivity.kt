/*
 * Runs a drag-and-drop flag puzzle: the player drags one of six flag images onto the target view2,
 * and only the image tagged "correct" solves it. onCreate wires every listener, and the touch
 * listeners hand the dragged flag to the drop listener through tempImageView. The toolbar icons,
 * the skip dialog and the hint button all read and write the shared "hints" count in
 * SharedPreferenceUtils, and watching a rewarded ad from RewardedAdsManager adds one hint. Solving
 * or skipping writes "level 10" and "recent", raises the "interstitial ads" counter and opens
 * LevelTenActivity. On solving, an interstitial is shown first once that counter reaches three.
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
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.MenuInflater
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

import kotlinx.android.synthetic.main.activity_level_nine.*

class LevelNineActivity : AppCompatActivity() {

    private var xDown = 0f
    private var yDown = 0f
    // Holds the flag being dragged. It is set when a finger goes down on a flag and read later by
    // view2's drag listener, which judges the drop by this field's tag, not by the drag event's
    // local state. It keeps pointing at the last dragged flag after the drag ends.
    private var tempImageView: AppCompatImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_nine)
        // Starts loading a rewarded ad early, so the video buttons in the dialogs below can find
        // one already loaded. Each reward handler calls loadRewarded again, because a shown
        // rewarded ad cannot be shown a second time.
        RewardedAdsManager.loadRewarded(this)
        ivCollection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        ivShop.setOnClickListener {
            Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }
        ivMenu.setOnClickListener {
            // The popup is anchored to the tapped menu icon and inflated from R.menu.popup_menu
            // each time the icon is clicked.
            val popupMenu = PopupMenu(this, it)
            val menuInflater: MenuInflater = popupMenu.menuInflater
            menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }
        // Builds a new skip dialog on every tap. Its cancel, shop, video and skip buttons each
        // dismiss it before doing their own work.
        ivSkip.setOnClickListener {
            val skipDialog = AlertDialog.Builder(this)
                .create()
            val dialogView = LayoutInflater.from(this)
                .inflate(R.layout.alert_skip, null)
            skipDialog.setView(dialogView)
            // Not cancelable, so the dialog can only be closed through one of its buttons.
            skipDialog.setCancelable(false)
            skipDialog.show()
            // Skipping costs two hints; without them only the video option is offered
            if (
                SharedPreferenceUtils.instance!!.getInt("hints", 3)
                - 2 < 0
            ) {
                // Example: with 1 stored hint, 1 - 2 = -1 < 0, so the video button is shown and
                // the shop button hidden. With the default 3, the skip button is shown instead.
                // Buttons not touched here keep the visibility the alert_skip layout gives them.
                dialogView.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                dialogView.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                dialogView.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            dialogView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                skipDialog.dismiss()
            }
            dialogView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                skipDialog.dismiss()
                Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                    .show()
            }
            dialogView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                skipDialog.dismiss()
                // If no rewarded ad is loaded yet, tapping only closes the dialog. The !! on
                // isLoaded is reached only after the null check has passed.
                if (RewardedAdsManager.rewardedAd != null &&
                    RewardedAdsManager.rewardedAd?.isLoaded!!
                ) {
                    RewardedAdsManager.rewardedAd?.show(this,
                        object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                // Each earned reward adds one hint on top of the stored value,
                                // which defaults to 3 when unset. The label is then refreshed so
                                // the toolbar count matches storage.
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                )
                                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelNineActivity)
                            }
                        })
                }
            }
            // Skipping unlocks the next level, stores "10" as the most recent level and deducts
            // two hints (for example 3 becomes 1). It also counts toward the interstitial counter,
            // although no interstitial is shown on this path. That increment only carries forward
            // to the next level-completion check.
            dialogView.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                skipDialog.dismiss()
                SharedPreferenceUtils.instance!!.saveBoolean("level 10", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "10")
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
                )
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                // finish() removes this level from the back stack, so Back from level ten does not
                // return to it.
                startActivity(Intent(this, LevelTenActivity::class.java))
                finish()
            }
        }
        // Shows the stored hint count, which is 3 when the "hints" key has never been written.
        btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            // With at least one hint, one is spent before the hint text is shown, for example 3
            // becomes 2. The label is updated before the dialog appears.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )
                val hintDialog = AlertDialog.Builder(this)
                    .create()
                val dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.alert_hint, null)
                hintDialog.setView(dialogView)
                // The level's hint text comes from R.string.hint_level_nine. The dialog can only
                // be closed with tvOk.
                dialogView.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_nine)
                hintDialog.setCancelable(false)
                dialogView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    hintDialog.dismiss()
                }
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                hintDialog.show()
            } else {
                // With zero hints, an alert_get_new_key dialog offers a rewarded video or the shop
                // instead of the hint.
                val shopDialog = AlertDialog.Builder(this)
                    .create()
                val dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.alert_get_new_key, null)
                shopDialog.setView(dialogView)
                shopDialog.setCancelable(false)
                dialogView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    shopDialog.dismiss()
                    if (RewardedAdsManager.rewardedAd != null &&
                        RewardedAdsManager.rewardedAd?.isLoaded!!
                    ) {
                        RewardedAdsManager.rewardedAd?.show(this,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.instance!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                    )
                                    btnHint.text =
                                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelNineActivity)
                                }
                            })
                    }
                }
                dialogView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    shopDialog.dismiss()
                }
                // The shop button adds one hint to storage and refreshes the label, then shows the
                // same "Coming soon" snackbar as the toolbar shop icon.
                dialogView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    shopDialog.dismiss()
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    btnHint.text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                        .show()
                }
                shopDialog.show()
            }
        }
        // Used only for the buzz on a wrong drop further below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Only the French flag is the right answer for the drop target
        ivGermany.tag = "wrong"
        ivRussia.tag = "wrong"
        ivBelgium.tag = "wrong"
        ivGuinea.tag = "wrong"
        ivItaly.tag = "wrong"
        // The tag also serves as drag state. After a successful drop, this view's tag becomes
        // "dragged", which stops ACTION_DRAG_ENDED from making it visible again.
        ivFrance.tag = "correct"
        // All six flags share this body. The drag starts as soon as the finger goes down, with the
        // flag itself as local state. The flag is hidden while its shadow follows the finger.
        // Returning true consumes every event of the gesture.
        ivGermany.setOnTouchListener { view, event ->
            if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                val imageView = view as AppCompatImageView
                val shadowBuilder = View.DragShadowBuilder(imageView)
                // startDragAndDrop exists from API 24. Older devices use the deprecated startDrag,
                // which takes the same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageView.startDragAndDrop(null, shadowBuilder, imageView, 0)
                } else {
                    @Suppress("DEPRECATION")
                    imageView.startDrag(null, shadowBuilder, imageView, 0)
                }
                // Recorded here because the drop listener reads only this field to know which flag
                // arrived.
                tempImageView = imageView
                tempImageView?.visibility = View.INVISIBLE
            }
            true
        }
        // Same drag start as the ivGermany listener, for the Russia flag.
        ivRussia.setOnTouchListener { view, event ->
            if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                val imageView = view as AppCompatImageView
                val shadowBuilder = View.DragShadowBuilder(imageView)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageView.startDragAndDrop(null, shadowBuilder, imageView, 0)
                } else {
                    @Suppress("DEPRECATION")
                    imageView.startDrag(null, shadowBuilder, imageView, 0)
                }
                tempImageView = imageView
                tempImageView?.visibility = View.INVISIBLE
            }
            true
        }
        // Same drag start for the France flag, the only one tagged "correct".
        ivFrance.setOnTouchListener { view, event ->
            if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                val imageView = view as AppCompatImageView
                val shadowBuilder = View.DragShadowBuilder(imageView)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageView.startDragAndDrop(null, shadowBuilder, imageView, 0)
                } else {
                    @Suppress("DEPRECATION")
                    imageView.startDrag(null, shadowBuilder, imageView, 0)
                }
                tempImageView = imageView
                tempImageView?.visibility = View.INVISIBLE
            }
            true
        }
        // Same drag start for the Belgium flag.
        ivBelgium.setOnTouchListener { view, event ->
            if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                val imageView = view as AppCompatImageView
                val shadowBuilder = View.DragShadowBuilder(imageView)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageView.startDragAndDrop(null, shadowBuilder, imageView, 0)
                } else {
                    @Suppress("DEPRECATION")
                    imageView.startDrag(null, shadowBuilder, imageView, 0)
                }
                tempImageView = imageView
                tempImageView?.visibility = View.INVISIBLE
            }
            true
        }
        // Same drag start for the Guinea flag.
        ivGuinea.setOnTouchListener { view, event ->
            if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                val imageView = view as AppCompatImageView
                val shadowBuilder = View.DragShadowBuilder(imageView)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageView.startDragAndDrop(null, shadowBuilder, imageView, 0)
                } else {
                    @Suppress("DEPRECATION")
                    imageView.startDrag(null, shadowBuilder, imageView, 0)
                }
                tempImageView = imageView
                tempImageView?.visibility = View.INVISIBLE
            }
            true
        }
        // Same drag start for the Italy flag.
        ivItaly.setOnTouchListener { view, event ->
            if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
                val imageView = view as AppCompatImageView
                val shadowBuilder = View.DragShadowBuilder(imageView)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageView.startDragAndDrop(null, shadowBuilder, imageView, 0)
                } else {
                    @Suppress("DEPRECATION")
                    imageView.startDrag(null, shadowBuilder, imageView, 0)
                }
                tempImageView = imageView
                tempImageView?.visibility = View.INVISIBLE
            }
            true
        }
        // The else branch returns true, which includes ACTION_DRAG_STARTED. Accepting that event
        // is what lets view2 receive the later drop and drag-ended events of each drag.
        view2.setOnDragListener { _, event ->
            when (event?.action) {
                DragEvent.ACTION_DROP -> {
                    // Only the flag whose tag is still "correct" passes. Any "wrong" flag goes to
                    // the else branch.
                    if (tempImageView?.tag == "correct") {
                        // The target is removed and replaced by the tick animation and the placed
                        // France result image.
                        view2.visibility = View.GONE
                        ivCorrect.visibility = View.VISIBLE
                        ivCorrect.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        ivFranceResult.visibility = View.VISIBLE
                        tempImageView?.tag = "dragged"
                        // The success dialog cannot be cancelled. Both of its buttons save the
                        // same progress and end on LevelTenActivity; they differ in which ad, if
                        // any, is shown first.
                        val successDialog = AlertDialog.Builder(this)
                            .create()
                        val dialogView = LayoutInflater.from(this)
                            .inflate(R.layout.alert_success, null)
                        successDialog.setView(dialogView)
                        dialogView.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                            SharedPreferenceUtils.instance!!.saveBoolean(
                                "level 10",
                                true
                            )
                            SharedPreferenceUtils.instance!!.saveString(
                                "recent",
                                "10"
                            )
                            // Example: a stored counter of 2 becomes 3 and triggers an
                            // interstitial. A counter of 0 becomes 1 and goes straight to level
                            // ten.
                            SharedPreferenceUtils.instance!!.saveInt(
                                "interstitial ads",
                                SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                            )
                            // An interstitial is shown once the counter reaches three
                            if (SharedPreferenceUtils.instance!!
                                    .getInt("interstitial ads", 0) >= 3
                            ) {
                                // A new interstitial is created and loaded on every qualifying
                                // tap. Moving to level ten is left to its listener, which starts
                                // LevelTenActivity after the ad closes or fails to load.
                                var mInterstitialAd: InterstitialAd? = InterstitialAd(this)
                                mInterstitialAd?.adUnitId =
                                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                                val adRequest: AdRequest = AdRequest.Builder().build()
                                mInterstitialAd?.loadAd(adRequest)
                                mInterstitialAd?.adListener = object : AdListener() {
                                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                                        super.onAdFailedToLoad(adError)
                                        Log.d("TAG", "onAdFailedToLoad: $adError")
                                        startActivity(
                                            Intent(
                                                this@LevelNineActivity,
                                                LevelTenActivity::class.java
                                            )
                                        )
                                        finish()
                                    }

                                    override fun onAdOpened() {
                                        super.onAdOpened()
                                    }

                                    override fun onAdLoaded() {
                                        super.onAdLoaded()
                                        // The counter is checked again when the ad arrives. After
                                        // showing the ad it is reset to 0, so three more
                                        // increments are needed before the next interstitial.
                                        if (SharedPreferenceUtils.instance!!.getInt(
                                                "interstitial ads", 0
                                            ) >= 3
                                        ) {
                                            mInterstitialAd?.show()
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
                                                this@LevelNineActivity,
                                                LevelTenActivity::class.java
                                            )
                                        )
                                        finish()
                                    }
                                }
                            } else {
                                // Below the threshold there is no ad, so the next level opens at
                                // once.
                                startActivity(Intent(this, LevelTenActivity::class.java))
                                finish()
                            }
                            // Runs on both branches. On the interstitial path the dialog closes
                            // while the ad is still loading, and this activity stays open until a
                            // callback finishes it.
                            successDialog.dismiss()
                        }
                        // The video button saves the same progress as btnNextLevel, then shows a
                        // rewarded ad. The ad's close and failure callbacks both move on to level
                        // ten, and an earned reward also adds one hint.
                        dialogView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                            SharedPreferenceUtils.instance!!.saveBoolean(
                                "level 10",
                                true
                            )
                            SharedPreferenceUtils.instance!!.saveString(
                                "recent",
                                "10"
                            )
                            SharedPreferenceUtils.instance!!.saveInt(
                                "interstitial ads",
                                SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                            )
                            if (RewardedAdsManager.rewardedAd != null &&
                                RewardedAdsManager.rewardedAd?.isLoaded!!
                            ) {
                            } else {
                                RewardedAdsManager.loadRewarded(this)
                            }
                            RewardedAdsManager.rewardedAd?.show(this,
                                object : RewardedAdCallback() {
                                    // If the ad cannot be shown, the player still moves on to
                                    // level ten.
                                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                                        super.onRewardedAdFailedToShow(adError)
                                        startActivity(
                                            Intent(
                                                this@LevelNineActivity,
                                                LevelTenActivity::class.java
                                            )
                                        )
                                        finish()
                                    }

                                    // Closing the ad, with or without a reward, also leads to
                                    // level ten.
                                    override fun onRewardedAdClosed() {
                                        super.onRewardedAdClosed()
                                        startActivity(
                                            Intent(
                                                this@LevelNineActivity,
                                                LevelTenActivity::class.java
                                            )
                                        )
                                        finish()
                                    }

                                    override fun onUserEarnedReward(reward: RewardItem) {
                                        SharedPreferenceUtils.instance!!.saveInt(
                                            "hints",
                                            SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                        )
                                        btnHint.text =
                                            SharedPreferenceUtils.instance!!.getInt("hints", 3)
                                                .toString()
                                        RewardedAdsManager.loadRewarded(this@LevelNineActivity)
                                    }
                                })
                            successDialog.dismiss()
                        }
                        successDialog.setCancelable(false)
                        successDialog.show()
                    } else {
                        // On a wrong drop, the cross zooms in, starts a zoom-out at 500 ms and the
                        // R.anim.gone animation at 600 ms, and the phone buzzes for 500 ms. The
                        // flag's tag is unchanged, so ACTION_DRAG_ENDED shows the flag again.
                        ivWrong.visibility = View.VISIBLE
                        ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            ivWrong.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        val handler1 = Handler(Looper.getMainLooper())
                        handler1.postDelayed({
                            ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
                        }, 600)
                        // VibrationEffect exists from API 26. Older devices use the deprecated
                        // vibrate(long), with the same 500 ms duration.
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
                    true
                }
                // Entering the target has no visual effect; it is only acknowledged.
                DragEvent.ACTION_DRAG_ENTERED -> {
                    true
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    // Bring the flag back unless it was placed on the target
                    if (tempImageView?.tag == "wrong" || tempImageView?.tag == "correct") {
                        // A drop outside view2 also ends here with the tag unchanged, so the flag
                        // reappears at its place. A France flag placed on the target is tagged
                        // "dragged" and stays hidden.
                        tempImageView?.visibility = View.VISIBLE
                    }
                    true
                }
                else -> true
            }
        }
    }

}
