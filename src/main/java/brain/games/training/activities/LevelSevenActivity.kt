/*
 * Runs the level-seven screen. The player must tap the one balloon that differs: the four other
 * balloons flash a wrong mark and vibrate, and the different balloon opens a success dialog that
 * unlocks level 8 and moves on. A hint count is kept in SharedPreferenceUtils under "hints" with a
 * default of 3. The hint button spends one hint, skipping spends two, and a watched rewarded video
 * adds one. Level completion and skipping both raise an "interstitial ads" counter, and the
 * next-level path shows an interstitial once it reaches 3. The only in-memory state is the touch
 * anchor shared by the three draggable cloud images.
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
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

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

import kotlinx.android.synthetic.main.activity_level_seven.*

class LevelSevenActivity : AppCompatActivity() {

    // Finger position inside the touched cloud at the last ACTION_DOWN, in that view's own
    // coordinates. The three cloud listeners share it, and each ACTION_DOWN overwrites it.
    private var xDown = 0F
    private var yDown = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_seven)


        // Starts loading the shared rewarded ad early so it may be ready when a dialog offers a
        // video. Every video button below checks isLoaded or calls show on the shared instance.
        RewardedAdsManager.loadRewarded(this)

        ivCollection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        ivShop.setOnClickListener {
            Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()

        }

        // Shows the popup menu anchored to the menu icon. No item click listener is set here.
        ivMenu.setOnClickListener { view ->
            //Creating the instance of PopupMenu
            val popup = PopupMenu(this, view)
            //Inflating the Popup using xml file
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }

        // Builds the skip dialog. It is not cancelable, so only its own buttons close it.
        ivSkip.setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()

            // Skipping costs two hints. With hints=1 the check is 1-2=-1<0, so the video button is
            // shown and the shop button hidden. With hints=2 or more, the skip button is made
            // visible instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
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
                Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()

            }

            // The video plays only if the shared rewarded ad exists and has finished loading.
            // Otherwise the dialog just closes and nothing else happens.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        // On reward, adds one hint (for example 1 → 2), refreshes the label and
                        // starts loading another rewarded ad for later use.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                            btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelSevenActivity)
                        }
                    })
                }
            }

            // Skip unlocks level 8, records "8" as the recent level and takes two hints (for
            // example 3 → 1). It also adds one to the interstitial counter, but no interstitial is
            // shown on this path. It then opens level eight and finishes this activity so Back
            // does not return here.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 8", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "8")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                startActivity(Intent(this, LevelEightActivity::class.java))
                finish()
            }

        }

        // The label shows the stored count, or 3 when nothing has been saved yet.
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            // With at least one hint, one is deducted before the hint text is shown (for example 1
            // → 0), so closing the dialog does not refund it. With zero hints, the branch below
            // offers ways to get more instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_seven)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // Out-of-hints dialog, also not cancelable. It offers a rewarded video, a shop
                // button and cancel.
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    // Same guard as the skip dialog: no loaded ad means the tap only dismisses the
                    // dialog.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelSevenActivity)
                            }
                        })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                // Here the shop button adds one hint and updates the label before showing the
                // "Coming soon" message.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()

                }
                dialog.show()
            }
        }

        // Drags the cloud. ACTION_DOWN stores where the finger touched inside the view, and each
        // ACTION_MOVE shifts the view by the finger's offset from that point. Because event.x is
        // relative to the moving view, the anchor stays under the finger. For example, down at
        // x=40 and a move at x=55 shift the cloud 15 px right, after which the finger reads x=40
        // again.
        ivCloud.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                // A null event gives a null actionMasked, which matches no branch and is ignored.
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event!!.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {

                        val xMove = event!!.x - xDown
                        val yMove = event.y - yDown
                        ivCloud.setX(ivCloud.x + xMove)
                        ivCloud.setY(ivCloud.y + yMove)
                    }

                }

                // Returning true consumes ACTION_DOWN, which is what makes the later ACTION_MOVE
                // events arrive at this listener.
                return true
            }
        })

        // Same drag logic for the second cloud. It uses the shared xDown/yDown, which are reset by
        // this cloud's own ACTION_DOWN.
        ivCloud1.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event!!.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {

                        val xMove = event!!.x - xDown
                        val yMove = event.y - yDown
                        ivCloud1.setX(ivCloud1.x + xMove)
                        ivCloud1.setY(ivCloud1.y + yMove)
                    }

                }

                return true
            }
        })

        // Same drag logic for the third cloud.
        ivCloud2.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event!!.x
                        yDown = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {

                        val xMove = event!!.x - xDown
                        val yMove = event.y - yDown
                        ivCloud2.setX(ivCloud2.x + xMove)
                        ivCloud2.setY(ivCloud2.y + yMove)
                    }

                }

                return true
            }
        })


        // Looked up once and shared by the four wrong-balloon listeners.
        val vibrator = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Wrong balloon feedback: the mark is made visible and zooms in, zooms out at 500 ms, then
        // plays the "gone" animation at 600 ms. A 500 ms vibration runs at the same time. Each
        // Handler posts to the main looper, so the animations run on the UI thread.
        ivBalloon1.setOnClickListener {
            ivBalloon1Wrong.visibility = View.VISIBLE
            ivBalloon1Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                ivBalloon1Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                ivBalloon1Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            // API 26 and above use a one-shot VibrationEffect at default amplitude. Older versions
            // fall back to the plain duration call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }

        // Same wrong-balloon feedback for the second balloon.
        ivBalloon2.setOnClickListener {
            ivBalloon2Wrong.visibility = View.VISIBLE
            ivBalloon2Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                ivBalloon2Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                ivBalloon2Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }

        // Same wrong-balloon feedback for the third balloon.
        ivBalloon3.setOnClickListener {
            ivBalloon3Wrong.visibility = View.VISIBLE
            ivBalloon3Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                ivBalloon3Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                ivBalloon3Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }

        // Same wrong-balloon feedback for the fourth balloon.
        ivBalloon4.setOnClickListener {
            ivBalloon4Wrong.visibility = View.VISIBLE
            ivBalloon4Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            Handler(Looper.getMainLooper()).postDelayed({
                ivBalloon4Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)
            Handler(Looper.getMainLooper()).postDelayed({
                ivBalloon4Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }

        // Correct balloon: shows its check mark and a non-cancelable success dialog whose two
        // buttons both lead to level eight.
        ivBalloonDiff.setOnClickListener {
            ivBalloonDiffCorrect.visibility = View.VISIBLE
            ivBalloonDiffCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
            dialog.setView(view)

            // Unlocks level 8 and raises the interstitial counter first. Below 3 (for example 1 →
            // 2) it goes straight to level eight. At 3 or more it loads an interstitial, and the
            // navigation then happens in the ad callbacks.
            view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 8", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "8")
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                    val interstitialAd = InterstitialAd(this)
                    interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    val adRequest = AdRequest.Builder().build()
                    interstitialAd.loadAd(adRequest)
                    // Loading is asynchronous. Leaving the screen is driven only by
                    // onAdFailedToLoad and onAdClosed, so this activity stays open until one of
                    // them fires.
                    interstitialAd.adListener = object : AdListener() {
                        override fun onAdFailedToLoad(adError: LoadAdError?) {
                            super.onAdFailedToLoad(adError)
                            Log.d("TAG", "onAdFailedToLoad: " + adError)
                            // A failed load still moves the player on, so an ad error does not
                            // block progress.
                            startActivity(Intent(this@LevelSevenActivity, LevelEightActivity::class.java))
                            finish()
                        }

                        override fun onAdOpened() {
                            super.onAdOpened()
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            // Rechecks the counter, shows the ad and resets the counter to 0, so
                            // the next two completions skip the interstitial.
                            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                interstitialAd.show()
                                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                            }
                        }

                        override fun onAdClosed() {
                            super.onAdClosed()
                            startActivity(Intent(this@LevelSevenActivity, LevelEightActivity::class.java))
                            finish()
                        }
                    }
                } else {
                    startActivity(Intent(this, LevelEightActivity::class.java))
                    finish()
                }
                // The dialog closes at once in both branches, while any ad keeps loading in the
                // background.
                dialog.dismiss()
            }

            // Watching a video also completes the level. It unlocks level 8 and raises the
            // interstitial counter, but never triggers the interstitial itself.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 8", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "8")
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                // Starts a fresh load when the existing ad has not finished loading.
                if (RewardedAdsManager.rewardedAd != null && !RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.loadRewarded(this)
                }
                // Leaving for level eight happens in onRewardedAdClosed or
                // onRewardedAdFailedToShow, not directly after this call.
                RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                    // The reward adds one hint and starts loading the next rewarded ad before the
                    // close callback moves on.
                    override fun onUserEarnedReward(reward: RewardItem) {
                        SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                        RewardedAdsManager.loadRewarded(this@LevelSevenActivity)
                    }

                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(Intent(this@LevelSevenActivity, LevelEightActivity::class.java))
                        finish()
                    }

                    // If showing fails, the player still moves on to level eight.
                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(Intent(this@LevelSevenActivity, LevelEightActivity::class.java))
                        finish()
                    }
                })
                dialog.dismiss()
            }
            // Not cancelable, so a back press or an outside tap cannot dismiss the success dialog.
            dialog.setCancelable(false)
            dialog.show()
        }


    }

}
