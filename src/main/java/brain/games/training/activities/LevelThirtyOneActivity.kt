/*
 * Runs one counting puzzle whose hint balance and progress live in SharedPreferenceUtils under the
 * keys "hints", "level 32", "recent" and "interstitial ads". onCreate wires up every control. A
 * skip dialog spends two hints or offers a rewarded video, and the hint button spends one hint or
 * offers ways to get one. Two overlays can be dragged, a +/- counter holds the answer, and a
 * select button checks it. A count of exactly "6" opens a success dialog that unlocks level 32 and
 * moves to LevelThirtyTwoActivity, possibly after an interstitial or rewarded ad. Any other count
 * animates ivCorrect and vibrates.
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
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_level_thirty_one.*

class LevelThirtyOneActivity : AppCompatActivity() {
    // Touch-down position inside the dragged view. It is shared by the view3 and view4 drag
    // listeners, and each ACTION_DOWN overwrites it, so only one drag at a time is tracked.
    private var yDown: Float = 0f
    private var xDown: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_thirty_one)
        // Asks RewardedAdsManager for a rewarded ad at startup so the video buttons in the skip,
        // hint and success dialogs may find one already loaded.
        RewardedAdsManager.loadRewarded(this)
        ivCollection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }

        ivMenu.setOnClickListener { v ->
            val popupMenu = PopupMenu(this, v)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }
        // The skip dialog's buttons depend on whether the stored hint balance can pay the two-hint
        // cost.
        ivSkip.setOnClickListener {
            val alert = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alert.setView(view)
            alert.setCancelable(false)
            alert.show()
            // With the default of 3 when "hints" is unset, 3 - 2 = 1, so skipping is offered. With
            // 1 hint, 1 - 2 = -1 < 0, so the video button is shown and the shop button is hidden.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                // btnSkip is only made visible in this branch; otherwise its visibility stays as
                // alert_skip defines it.
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { alert.dismiss() }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alert.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                    .show()
            }
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alert.dismiss()
                // The video plays only when the cached ad reports isLoaded; otherwise the dialog
                // simply closes.
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()
                        ?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                // A completed video adds one hint, refreshes the label and
                                // requests a fresh rewarded ad for the next video button.
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) +1)
                                btnHint.text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelThirtyOneActivity)
                            }
                        })
                }
            }
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alert.dismiss()
                // Skipping unlocks level 32, marks it as most recent, charges two hints (e.g. 3
                // becomes 1) and increments the interstitial counter. It then opens
                // LevelThirtyTwoActivity directly with no ad and finishes this activity.
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 32", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "32")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)-2)
                btnHint.text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)+1)
                startActivity(Intent(this, LevelThirtyTwoActivity::class.java))
                finish()
            }
        }

        // The label shows the stored balance, which defaults to 3 on first run.
        btnHint.run {
            text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        }
        btnHint.setOnClickListener {
            // Spending a hint decrements the balance before the dialog with hint_level_thirty_one
            // is shown, e.g. 3 becomes 2. The label is refreshed to match.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)>0) {
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)-1)
                val alert = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                alert.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_thirty_one)
                alert.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener { alert.dismiss() }
                btnHint.text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                alert.show()
            }else {
                // With zero hints the get-new-key dialog offers a rewarded video worth one hint, a
                // shop button and a cancel link.
                val alert = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alert.setView(view)
                alert.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alert.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()
                            ?.show(this, object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) +1)
                                    btnHint.text =
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelThirtyOneActivity)
                                }
                            })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { alert.dismiss() }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alert.dismiss()
                    // The shop button also grants one hint directly and refreshes the label before
                    // showing the coming-soon message.
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)+1)
                    btnHint.text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                        .show()
                }
                alert.show()
            }
        }
        // Dragging view3 moves it and ivStanding by the same offset, so the two stay aligned on
        // screen.
        view3.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event!!.x
                        yDown = event.y

                    }
                    MotionEvent.ACTION_MOVE -> {
                        // event.x is relative to view3, which moves with the finger, so the offset
                        // from the touch-down point is the movement since the last reposition. For
                        // example, a touch at 40 that moves to 55 shifts both views by 15, after
                        // which the finger is again at 40 within view3.
                        ivStanding.x = ivStanding.x + (event!!.x - xDown)
                        ivStanding.y = ivStanding.y + (event.y - yDown)
                        view3.x = view3.x + (event.x - xDown)
                        view3.y = view3.y + (event.y - yDown)
                    }
                }
                return true

            }
        })
        // Same drag behaviour for view4 and ivSleeping, reusing the shared xDown and yDown.
        view4.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {

                    MotionEvent.ACTION_DOWN -> {
                        xDown = event!!.x
                        yDown = event.y

                    }
                    MotionEvent.ACTION_MOVE -> {
                        ivSleeping.x = ivSleeping.x + (event!!.x - xDown)
                        ivSleeping.y = ivSleeping.y + (event.y - yDown)
                        view4.x = view4.x + (event.x - xDown)
                        view4.y = view4.y + (event.y - yDown)
                    }
                }
                // Returning true keeps the rest of the gesture, including MOVE events, coming to
                // this listener.
                return true

            }
        })
        // The counter's only state is the text of tvCount, which is parsed back to an Int on each
        // tap.
        tvCount.text = "0"
        ivAdd.setOnClickListener {
            val count = tvCount.text.toString().toInt() + 1
            tvCount.text = count.toString()
        }
        ivMinus.setOnClickListener {
            // Keeps the count from going below zero. Comparing with "0" works because the text is
            // only ever set from an Int's toString.
            if (tvCount.text.toString() != "0") {
                val count = tvCount.text.toString().toInt() - 1
                tvCount.text = count.toString()
            }
        }
        // Fetched once and shared by every wrong-answer click.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        btnSelect.setOnClickListener {
            // Exactly 6 is the accepted answer, and it is checked against the displayed text.
            if (tvCount.text.toString() == "6") {
                ivCorrect.setImageResource(R.drawable.ic_correct)
                ivCorrect.visibility = View.VISIBLE
                val alert = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
                alert.setView(view)
                view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                    // Progress is written before any ad is loaded: level 32 is unlocked, recorded
                    // as recent, and the interstitial counter goes up by one.
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 32", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "32")
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)+1)
                    // Every third counted completion triggers an interstitial. For example, a
                    // stored counter of 2 becomes 3 here, an ad is requested, and navigation waits
                    // for the ad's callbacks. Below 3 the activity moves on at once.
                    if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)>=3){
                        val mInterstitialAd = InterstitialAd(this)
                        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                        val adRequest: AdRequest = AdRequest.Builder().build()
                        mInterstitialAd.loadAd(adRequest)
                        // The listener is set right after loadAd is called. Either a failed load
                        // or the closing of the shown ad opens LevelThirtyTwoActivity and finishes
                        // this activity.
                        mInterstitialAd.setAdListener(object : AdListener() {
                            override fun onAdFailedToLoad(adError: LoadAdError?) {
                                super.onAdFailedToLoad(adError)
                                Log.d("TAG", "onAdFailedToLoad: $adError")
                                startActivity(Intent(this@LevelThirtyOneActivity, LevelThirtyTwoActivity::class.java))
                                finish()
                            }

                            override fun onAdOpened() {
                                super.onAdOpened()

                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                // The counter resets to 0 only when the loaded ad is actually
                                // shown, so the next interstitial comes three completions later.
                                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)>=3) {
                                    mInterstitialAd.show()
                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                                }
                            }

                            override fun onAdClosed() {
                                super.onAdClosed()
                                startActivity(Intent(this@LevelThirtyOneActivity, LevelThirtyTwoActivity::class.java))
                                finish()
                            }
                        })
                    }else {
                        startActivity(Intent(this, LevelThirtyTwoActivity::class.java))
                        finish()
                    }
                    // The dialog closes as soon as loading starts, so the level stays on screen
                    // without a dialog until an ad callback navigates away.
                    alert.dismiss()
                }
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    // This writes the same progress as the next-level button. Navigation is left
                    // to the rewarded ad's close or failure callbacks.
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 32", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "32")
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)+1)
                    alert.dismiss()
                    val ad = RewardedAdsManager.getRewardedAd()
                    // Only an ad reporting isLoaded == false triggers a new load. show is then
                    // called on whatever getRewardedAd returns at that moment, and a null result
                    // skips the call.
                    if (ad?.isLoaded == false) {
                        RewardedAdsManager.loadRewarded(this)
                    }
                    RewardedAdsManager.getRewardedAd()
                        ?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) +1)
                                btnHint.text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelThirtyOneActivity)
                            }
                            // Closing the ad and failing to show it both lead to
                            // LevelThirtyTwoActivity, so the reward only changes the hint balance.
                            override fun onRewardedAdClosed() {
                                super.onRewardedAdClosed()
                                startActivity(Intent(this@LevelThirtyOneActivity, LevelThirtyTwoActivity::class.java))
                                finish()
                            }

                            override fun onRewardedAdFailedToShow(adError: AdError?) {
                                super.onRewardedAdFailedToShow(adError)
                                startActivity(Intent(this@LevelThirtyOneActivity, LevelThirtyTwoActivity::class.java))
                                finish()
                            }
                        })
                }
                alert.setCancelable(false)
                alert.show()
            } else {
                // On a wrong count, ivCorrect plays zoom_in at once, zoom_out at 500 ms and gone
                // at 600 ms, while the device vibrates for 500 ms.
                ivCorrect.visibility = View.VISIBLE
                ivCorrect.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
                // gone starts once the 100 ms zoom_out has played.
                Handler(Looper.getMainLooper()).postDelayed({
                    ivCorrect.startAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                    )
                }, 500)
                Handler(Looper.getMainLooper()).postDelayed({
                    ivCorrect.startAnimation(
                        AnimationUtils.loadAnimation(this, R.anim.gone)
                    )
                }, 600)
                // VibrationEffect exists from API 26; older devices use the plain duration
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //deprecated in API 26
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vibrator.vibrate(500)
                }
            }
        }
    }

}
