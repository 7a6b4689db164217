/*
 * Runs one puzzle level in which five images can be dragged around the screen, and only rubbing
 * the soap over the virus solves it. Each image's touch listener moves that image together with
 * its own marker image. A release with no sideways movement counts as a wrong tap, which vibrates
 * and animates that marker. All five listeners read and write the same press coordinates and drag
 * flag. Solving leads to successLevel; its dialog and the skip dialog both unlock level 54 in
 * SharedPreferenceUtils and start LevelFiftyFourActivity, sometimes after an interstitial or
 * rewarded ad. Hints and skips spend the counter stored under "hints", and rewarded videos refill
 * it.
 */
package brain.games.training.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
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

import kotlinx.android.synthetic.main.activity_level_fifty_three.*

import kotlin.math.abs

class LevelFiftyThreeActivity : AppCompatActivity() {
    /**
     * Touch point inside the dragged view at ACTION_DOWN, shared by all five drag listeners. The
     * view follows the finger, so later MOVE points in the view's own coordinates stay near this
     * point. That makes each MOVE's offset from it the step to apply.
     */
    private var xDown = 0f
    private var yDown = 0f
    // Set to 1 once a drag has moved, so the release is not treated as a wrong tap
    private var flag = 0
    /**
     * Counts MOVE events in the current soap drag where the soap's top-left corner is within 120
     * px of the virus's on both axes. Releasing a drag resets it to 0, so the 30 counted moves
     * must come in one continuous drag.
     */
    private var rubbedCount = 0

    /**
     * The lint warning is suppressed because the touch listeners handle gestures themselves and
     * never call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifty_three)
        // Requests a rewarded ad up front, so one may be ready when the skip, hint or success
        // dialog offers a video.
        RewardedAdsManager.loadRewarded(this@LevelFiftyThreeActivity)
        ivCollection.setOnClickListener {
            startActivity(Intent(this@LevelFiftyThreeActivity, NavigateLevelActivity::class.java))
        }
        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }
        ivMenu.setOnClickListener {
            val popupMenu = PopupMenu(this, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }
        // Builds the non-cancelable skip dialog; its buttons are wired after it is shown.
        ivSkip.setOnClickListener {
            val alertDialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alertDialog.setView(view)
            alertDialog.setCancelable(false)
            alertDialog.show()
            // A skip costs 2 hints, so the video button replaces the shop button when fewer than 2
            // remain. With 1 hint, 1 - 2 = -1 < 0 shows the video; with 2 hints, 0 is not below 0
            // and the skip button appears.
            if ((SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2) < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { alertDialog.dismiss() }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                // The video is shown only if an ad is already loaded; otherwise the dialog just
                // closes and no hint is granted.
                if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                    RewardedAdsManager.getRewardedAd()?.show(
                        this@LevelFiftyThreeActivity,
                        object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                // Grants one hint, refreshes the count on the hint button, and
                                // requests a fresh rewarded ad for the next offer.
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelFiftyThreeActivity)
                            }
                        })
                }
            }
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()
                // Skipping unlocks level 54, records it as the most recent level, charges 2 hints
                // and counts toward the interstitial counter that successLevel checks. This path
                // itself shows no interstitial.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 54", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "54")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                startActivity(Intent(this@LevelFiftyThreeActivity, LevelFiftyFourActivity::class.java))
                finish()
            }
        }
        // Shows the stored hint count; 3 is the default while nothing is stored under "hints" yet.
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            // The hint is charged before its dialog appears, so closing the dialog gives nothing
            // back.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
                val alertDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                alertDialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_fifty_three)
                alertDialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener { alertDialog.dismiss() }
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                alertDialog.show()
            } else {
                // With no hints left, offers a video or the shop to get more instead of showing
                // the hint.
                val alertDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(view)
                alertDialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertDialog.dismiss()
                    // As in the skip dialog, nothing happens after dismissal unless a rewarded ad
                    // is already loaded.
                    if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                        RewardedAdsManager.getRewardedAd()?.show(
                            this,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                    btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelFiftyThreeActivity)
                                }
                            })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { alertDialog.dismiss() }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertDialog.dismiss()
                    // The shop button adds one hint and then shows the coming-soon snackbar.
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                alertDialog.show()
            }
        }
        // Looked up once and shared by every wrong-tap branch below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // The gun drags with its marker ivWrong; the other four listeners repeat this pattern with
        // their own views.
        ivGun.setOnTouchListener { _, motionEvent ->
            when (motionEvent?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Records where inside the gun the finger landed; flag is not touched here.
                    xDown = motionEvent.x
                    yDown = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // Only horizontal movement marks the gesture as a drag. A purely vertical drag
                    // leaves flag at 0, and its release is then handled as a wrong tap.
                    if ((motionEvent.x - xDown) != 0f) flag = 1
                    // Shifting the view by the offset keeps the grabbed point under the finger.
                    // For example, pressed at x=40 and moved to x=55 in view coordinates, the view
                    // moves 15 px right and the finger is again near x=40. The marker moves by the
                    // same offset so it stays aligned.
                    ivGun.x += motionEvent.x - xDown
                    ivGun.y += motionEvent.y - yDown
                    ivWrong.x += motionEvent.x - xDown
                    ivWrong.y += motionEvent.y - yDown
                }
                MotionEvent.ACTION_UP -> {
                    // A release after a drag only clears the flag for the next gesture; any other
                    // release is a wrong tap.
                    if (flag == 1) flag = 0 else {
                        // Vibrates for 500 ms, using VibrationEffect on API 26 and later and the
                        // older vibrate(long) below it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)) else vibrator.vibrate(500)
                        // The marker is shown and zoomed in, zoomed out after 500 ms, and given
                        // the gone animation at 750 ms. These delayed runnables are posted to the
                        // main looper and are not cancelled when the activity ends.
                        ivWrong.visibility = View.VISIBLE
                        ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out)) }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone)) }, 750)
                    }
                }
            }
            // Returning true consumes ACTION_DOWN, which is what lets the view receive the MOVE
            // and UP events of the same gesture.
            true
        }
        // Same drag and wrong-tap handling as the gun, moving the diamond with its marker
        // ivWrong2.
        ivDiamond.setOnTouchListener { _, motionEvent ->
            when (motionEvent?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = motionEvent.x
                    yDown = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    if ((motionEvent.x - xDown) != 0f) flag = 1
                    ivDiamond.x += motionEvent.x - xDown
                    ivDiamond.y += motionEvent.y - yDown
                    ivWrong2.x += motionEvent.x - xDown
                    ivWrong2.y += motionEvent.y - yDown
                }
                MotionEvent.ACTION_UP -> {
                    if (flag == 1) flag = 0 else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)) else vibrator.vibrate(500)
                        ivWrong2.visibility = View.VISIBLE
                        ivWrong2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out)) }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone)) }, 750)
                    }
                }
            }
            true
        }
        // Same drag handling as the gun with marker ivWrong3, plus the rubbing check that solves
        // the level.
        ivSoap.setOnTouchListener { _, motionEvent ->
            when (motionEvent?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = motionEvent.x
                    yDown = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    if ((motionEvent.x - xDown) != 0f) flag = 1
                    ivSoap.x += motionEvent.x - xDown
                    ivSoap.y += motionEvent.y - yDown
                    ivWrong3.x += motionEvent.x - xDown
                    ivWrong3.y += motionEvent.y - yDown
                    // Rubbing the soap over the virus for enough moves cleans it
                    if (abs(ivSoap.x - ivVirus.x) <= 120f && abs(ivSoap.y - ivVirus.y) <= 120f) {
                        rubbedCount += 1
                        // The equality fires once per drag, at the 30th close move; later moves in
                        // the same drag push the count past 30 without firing again. ivWrong5, the
                        // virus's marker, is reused to show the correct image.
                        if (rubbedCount == 30) {
                            grayScale(ivVirus)
                            ivWrong5.setImageResource(R.drawable.ic_correct)
                            ivWrong5.visibility = View.VISIBLE
                            Handler(Looper.getMainLooper()).postDelayed({
                                // The runnable can run after the activity has started finishing,
                                // and showing the success dialog then would fail, so it returns
                                // early.
                                if (isFinishing || isDestroyed) return@postDelayed
                                successLevel()
                            }, 500)
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Releasing a soap drag also discards the rubbing progress, so a new drag
                    // starts counting from 0.
                    if (flag == 1) {
                        flag = 0
                        rubbedCount = 0
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)) else vibrator.vibrate(500)
                        ivWrong3.visibility = View.VISIBLE
                        ivWrong3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out)) }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone)) }, 750)
                    }
                }
            }
            true
        }
        // Same drag and wrong-tap handling as the gun, moving the hammer with its marker ivWrong4.
        ivHammer.setOnTouchListener { _, motionEvent ->
            when (motionEvent?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = motionEvent.x
                    yDown = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    if ((motionEvent.x - xDown) != 0f) flag = 1
                    ivHammer.x += motionEvent.x - xDown
                    ivHammer.y += motionEvent.y - yDown
                    ivWrong4.x += motionEvent.x - xDown
                    ivWrong4.y += motionEvent.y - yDown
                }
                MotionEvent.ACTION_UP -> {
                    if (flag == 1) flag = 0 else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)) else vibrator.vibrate(500)
                        ivWrong4.visibility = View.VISIBLE
                        ivWrong4.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong4.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out)) }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong4.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone)) }, 750)
                    }
                }
            }
            true
        }
        // The virus itself can be dragged, carrying ivWrong5 along, so the soap has to follow it
        // to keep rubbing.
        ivVirus.setOnTouchListener { _, motionEvent ->
            when (motionEvent?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = motionEvent.x
                    yDown = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    if ((motionEvent.x - xDown) != 0f) flag = 1
                    ivVirus.x += motionEvent.x - xDown
                    ivVirus.y += motionEvent.y - yDown
                    ivWrong5.x += motionEvent.x - xDown
                    ivWrong5.y += motionEvent.y - yDown
                }
                MotionEvent.ACTION_UP -> {
                    if (flag == 1) flag = 0 else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE)) else vibrator.vibrate(500)
                        ivWrong5.visibility = View.VISIBLE
                        ivWrong5.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong5.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out)) }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({ ivWrong5.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone)) }, 750)
                    }
                }
            }
            true
        }
    }

    /**
     * Shows the non-cancelable success dialog. Both of its buttons unlock level 54 and add one to
     * the interstitial counter before leaving for LevelFiftyFourActivity.
     */
    private fun successLevel() {
        val alertDialog = AlertDialog.Builder(this).create()
        val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
        alertDialog.setView(view)
        view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 54", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "54")
            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
            // Every third counted level shows an interstitial. At counter values 1 and 2 the
            // player goes straight to the next level; at 3 or more an ad is loaded, and navigation
            // waits until it fails to load or is closed.
            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                var mInterstitialAd: InterstitialAd? = InterstitialAd(this)
                mInterstitialAd?.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd?.loadAd(adRequest)
                mInterstitialAd?.adListener = object : AdListener() {
                    // A failed load must still move on to level 54, or the player would be left
                    // here with the dialog gone.
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        super.onAdFailedToLoad(error)
                        Log.d("TAG", "onAdFailedToLoad: $error")
                        startActivity(Intent(this@LevelFiftyThreeActivity, LevelFiftyFourActivity::class.java))
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // Once the ad is shown, the counter is reset to 0, so the next
                        // interstitial needs three more counted levels.
                        if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                            mInterstitialAd?.show()
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                        }
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        // Navigation happens only after the player closes the interstitial.
                        startActivity(Intent(this@LevelFiftyThreeActivity, LevelFiftyFourActivity::class.java))
                        finish()
                    }
                }
            } else {
                startActivity(Intent(this, LevelFiftyFourActivity::class.java))
                finish()
            }
            // Dismissed right away, while an interstitial may still be loading; the activity stays
            // open until one of the ad callbacks navigates.
            alertDialog.dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            // The video path unlocks the level and bumps the interstitial counter the same way,
            // but never checks the counter itself.
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 54", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "54")
            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
            alertDialog.dismiss()
            // If no ad is loaded, a load is requested, but show is still attempted at once on
            // whatever ad object exists. The next level starts only from the close or
            // failed-to-show callbacks.
            if (RewardedAdsManager.getRewardedAd() == null || !RewardedAdsManager.getRewardedAd()!!.isLoaded) RewardedAdsManager.loadRewarded(this)
            RewardedAdsManager.getRewardedAd()?.show(
                this,
                object : RewardedAdCallback() {
                    override fun onUserEarnedReward(reward: RewardItem) {
                        // Watching to the end grants one hint on top of moving on to the next
                        // level.
                        SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                        RewardedAdsManager.loadRewarded(this@LevelFiftyThreeActivity)
                    }

                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(Intent(this@LevelFiftyThreeActivity, LevelFiftyFourActivity::class.java))
                        finish()
                    }

                    // Failing to show also moves on, so an ad error doesn't leave the player on
                    // this level.
                    override fun onRewardedAdFailedToShow(error: AdError) {
                        super.onRewardedAdFailedToShow(error)
                        startActivity(Intent(this@LevelFiftyThreeActivity, LevelFiftyFourActivity::class.java))
                        finish()
                    }
                })
        }
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Marks the cleaned virus: a saturation of 0 turns the image gray, and imageAlpha 128 out of
     * 255 draws it at about half opacity.
     */
    fun grayScale(v: AppCompatImageView) {
        val cm = ColorMatrix()
        cm.setSaturation(0f)

        val f = ColorMatrixColorFilter(cm)
        v.colorFilter = f
        v.imageAlpha = 128
    }
}
