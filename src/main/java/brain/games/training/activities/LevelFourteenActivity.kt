/*
 * Runs one puzzle level: the player drags a bag image over six money images to collect them, while
 * tapping a money image directly counts as a wrong move and plays a cross animation with a
 * vibration. Once all six are hidden and a drag ends, a success dialog marks level 15 as unlocked
 * and opens LevelFifteenActivity, sometimes after an interstitial or rewarded ad. Hints are a
 * count stored under "hints" in SharedPreferenceUtils, read with a default of 3. Showing a hint
 * costs 1 and skipping costs 2, while a watched rewarded ad or the get-key dialog's shop button
 * adds 1. The "interstitial ads" counter goes up by one on each way out of the level, and only the
 * success dialog's next-level button compares it against 3.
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
import androidx.annotation.NonNull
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
import kotlinx.android.synthetic.main.activity_level_fourteen.*
import kotlinx.android.synthetic.main.alert_hint.view.*

class LevelFourteenActivity : AppCompatActivity() {

    // Where the finger first touched the bag, in the bag's own coordinates, since MotionEvent.x/y
    // are relative to the view that receives the touch. It is written on ACTION_DOWN and kept
    // fixed during the drag, so each ACTION_MOVE measures the finger's offset from that anchor
    // point.
    var xDown = 0f
    var yDown = 0f

    // Sets all listeners at once; all game state lives in view visibility, the two anchor fields
    // and the shared preferences, so nothing needs restoring from savedInstanceState.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fourteen)

        // Starts loading a rewarded ad at once, because the video buttons in the skip and get-key
        // dialogs only show an ad that already reports isLoaded.
        RewardedAdsManager.loadRewarded(this)

        // Opens the level list on top of this screen without finishing it, so Back returns to the
        // level as it was.
        ivCollection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        ivShop.setOnClickListener {
            Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }

        // The popup is anchored at the tapped icon (`it`) and inflated from popup_menu; no item
        // click listener is set on it here.
        ivMenu.setOnClickListener {
            val popup = PopupMenu(this, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }

        // Each tap builds a new skip dialog. Whether it offers the skip or the video option
        // depends on the hint count read when the dialog opens.
        ivSkip.setOnClickListener {
            // Setting the view before show lets it display the inflated skip layout.
            val alertDialog = AlertDialog.Builder(this).create()
            val inflater = LayoutInflater.from(this)
            @SuppressLint("InflateParams") val alertView =
                inflater.inflate(R.layout.alert_skip, null)
            alertDialog.setView(alertView)
            alertDialog.setCancelable(false)
            alertDialog.show()

            // The `!!` makes this throw if SharedPreferenceUtils.getInstance() returns null, so
            // the preferences singleton must be set up before this screen opens.
            val sharedPreferenceUtils = SharedPreferenceUtils.getInstance()!!
            // A player with no saved value is treated as holding 3 hints, and every read of
            // "hints" in this class uses the same default.
            val currentHint = sharedPreferenceUtils.getInt("hints", initialValue = 3)

            // Skipping costs two hints
            val newHint = currentHint - 2
            // Example: with 1 hint, newHint is -1, so the video button is shown and the shop
            // button is hidden. With 2 hints, newHint is 0, so the skip button is shown. Buttons
            // not touched here keep the visibility set in the alert_skip layout.
            if (newHint < 0) {
                alertView.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                alertView.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                alertView.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }

            alertView.findViewById<TextView>(R.id.tvCancel).setOnClickListener { alertDialog.dismiss() }
            alertView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alertDialog.dismiss()

                Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            // The dialog is dismissed first. If no rewarded ad is loaded, the tap does nothing
            // else and the player stays on the level.
            alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                    val activityContext: Activity = this
                    RewardedAdsManager.getRewardedAd()?.show(activityContext, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(@NonNull rewardItem: RewardItem) {
                            val pref = SharedPreferenceUtils.getInstance()!!
                            // Reads the stored count again instead of using currentHint, so the
                            // reward adds to whatever value is saved when the ad finishes.
                            pref.saveInt("hints", pref.getInt("hints", initialValue = 3) + 1)

                            btnHint.text = pref.getInt("hints", initialValue = 3).toString()

                            // Requests the next rewarded ad right after a reward, so a later video
                            // button can find a loaded one.
                            RewardedAdsManager.loadRewarded(this@LevelFourteenActivity)
                        }
                    })
                }
            }
            // Skipping records the same progress as solving the level: level 15 unlocked, "recent"
            // set to "15", and the interstitial counter raised by one. That counter is not checked
            // here, so any ad it triggers waits for a later next-level tap.
            alertView.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 15", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "15")
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt(key = "interstitial ads", initialValue = 0) + 1)
                // Takes 2 from the stored value, for example 3 becomes 1. This button is only made
                // visible when the count was at least 2 when the dialog opened.
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", initialValue = 3) - 2)
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", initialValue = 3).toString()
                startActivity(Intent(this, LevelFifteenActivity::class.java))
                // Finishing this activity keeps Back on the next level from returning to a level
                // that is already skipped.
                finish()
            }
        }

        // Shows the stored hint count on the hint button when the screen opens. Later changes
        // refresh this text right after they write the preference.
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", initialValue = 3).toString()

        btnHint.setOnClickListener {
            // A hint is only given while the stored count is above zero. At zero or below, the
            // get-key dialog opens instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", initialValue = 3) > 0) {

                // The hint is paid for before the dialog opens, so closing it with OK still costs
                // the hint. Example: 3 becomes 2.
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", initialValue = 3) - 1)

                // Show Hint Alert
                val alertDialog = AlertDialog.Builder(this).create()
                val inflater = LayoutInflater.from(this)
                @SuppressLint("InflateParams") val alertView =
                    inflater.inflate(R.layout.alert_hint, null)
                alertDialog.setView(alertView)
                // alert_hint is shared across levels, so the level-specific hint text is set here
                // through the synthetic tvHint view of the inflated layout.
                alertView.tvHint.text = getString(R.string.hint_level_fourteen)
                alertDialog.setCancelable(false)
                alertView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    alertDialog.dismiss()
                }

                // Refreshes the label before show() so it already shows the lowered count while
                // the dialog is open.
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", initialValue = 3).toString()

                alertDialog.show()
            } else {
                // Show Get Key Alert

                val alertDialog = AlertDialog.Builder(this).create()
                val inflater = LayoutInflater.from(this)
                @SuppressLint("InflateParams") val alertView =
                    inflater.inflate(
                        R.layout.alert_get_new_key,
                        null
                    )
                // The get-key dialog cannot be closed with Back or an outside tap; it only closes
                // through its cancel, video or shop buttons.
                alertDialog.setView(alertView)
                alertDialog.setCancelable(false)

                alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {

                    alertDialog.dismiss()

                    // Same rewarded flow as the skip dialog: one hint is added only when
                    // onUserEarnedReward fires, and nothing happens if no ad is loaded yet.
                    if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!.isLoaded) {

                        val activityContext: Activity = this
                        RewardedAdsManager.getRewardedAd()?.show(activityContext, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(@NonNull rewardItem: RewardItem) {
                                val pref = SharedPreferenceUtils.getInstance()!!
                                pref.saveInt("hints", pref.getInt("hints", initialValue = 3) + 1)

                                btnHint.text = pref.getInt("hints", initialValue = 3).toString()

                                RewardedAdsManager.loadRewarded(this@LevelFourteenActivity)
                            }
                        })
                    }
                }

                alertView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {

                    alertDialog.dismiss()
                }

                alertView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {

                    alertDialog.dismiss()

                    // 1 hint add & show coming soon
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", initialValue = 3) + 1)
                    // Updates the label from storage so the extra hint shows at once, for example
                    // 0 becomes 1.
                    btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", initialValue = 3).toString()
                    Snackbar.make(findViewById<View>(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }

                alertDialog.show()
            }
        }

        // One Vibrator is fetched here and shared by all six money tap listeners below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Returning true for every event makes the bag consume the whole gesture, so it keeps
        // getting MOVE and UP after DOWN. It also means ivBag gets no click handling.
        ivBag.setOnTouchListener { _, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    xDown = event.x
                    yDown = event.y
                }
                // This check runs on every release of the bag. It only passes once all six money
                // images are INVISIBLE, which happens only through the distance checks in
                // ACTION_MOVE.
                MotionEvent.ACTION_UP -> {
                    if (ivMoney.visibility == View.INVISIBLE && ivMoney1.visibility == View.INVISIBLE && ivMoney2.visibility == View.INVISIBLE && ivMoney3.visibility == View.INVISIBLE && ivMoney4.visibility == View.INVISIBLE && ivMoney5.visibility == View.INVISIBLE) {
                        // ivBagCorrect is the bag's success overlay; ACTION_MOVE moves it by the
                        // same offsets so it sits exactly over the bag.
                        ivBagCorrect.visibility = View.VISIBLE
                        ivBagCorrect.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        // Keeps a named reference to the Activity, because inside the object
                        // expressions below `this` means the ad listener or callback, not the
                        // screen.
                        val activity = this
                        val alertDialog = AlertDialog.Builder(activity).create()
                        val inflater = LayoutInflater.from(activity)
                        @SuppressLint("InflateParams") val alertView =
                            inflater.inflate(R.layout.alert_success, null)
                        alertDialog.setView(alertView)
                        val next = alertView.findViewById<AppCompatButton>(R.id.btnNextLevel)
                        // The next-level button saves progress first, then decides between opening
                        // the next level at once or going through an interstitial ad, based on the
                        // updated counter.
                        next.setOnClickListener {
                            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 15", true)
                            SharedPreferenceUtils.getInstance()!!.saveString("recent", "15")
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt(key = "interstitial ads", initialValue = 0) + 1)
                            // Example: the counter was 2 before this tap, so it is now 3 and an
                            // interstitial is requested. If it was 0, it becomes 1 and the next
                            // level opens at once.
                            if (SharedPreferenceUtils.getInstance()!!.getInt(key = "interstitial ads", initialValue = 0) >= 3) {
                                var mInterstitialAd: InterstitialAd? = null

                                // A new InterstitialAd is built on every qualifying tap. loadAd is
                                // asynchronous, so the listener below decides when the screen
                                // changes.
                                mInterstitialAd = InterstitialAd(activity)
                                mInterstitialAd?.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

                                val adRequest = AdRequest.Builder().build()
                                mInterstitialAd?.loadAd(adRequest)
                                mInterstitialAd?.adListener = object : AdListener() {
                                    // If the ad fails to load, the player still moves on to level
                                    // 15, so they are not left on the finished level.
                                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                        super.onAdFailedToLoad(loadAdError)
                                        Log.d("TAG", "onAdFailedToLoad: $loadAdError")
                                        activity.startActivity(Intent(activity, LevelFifteenActivity::class.java))
                                        activity.finish()
                                    }

                                    override fun onAdOpened() {
                                        super.onAdOpened()
                                    }

                                    // Shows the ad only if the counter is still at least 3, then
                                    // resets it to 0 so the next interstitial needs three more
                                    // completions. Navigation waits for onAdClosed.
                                    override fun onAdLoaded() {
                                        super.onAdLoaded()
                                        if (SharedPreferenceUtils.getInstance()!!.getInt(key = "interstitial ads", initialValue = 0) >= 3) {
                                            mInterstitialAd?.show()
                                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                                        }
                                    }

                                    // After the player closes the interstitial, the next level
                                    // opens and this screen finishes.
                                    override fun onAdClosed() {
                                        super.onAdClosed()
                                        activity.startActivity(Intent(activity, LevelFifteenActivity::class.java))
                                        activity.finish()
                                    }
                                }
                            } else {
                                activity.startActivity(Intent(activity, LevelFifteenActivity::class.java))
                                activity.finish()
                            }
                            // The dialog closes right away on both branches. In the ad branch, the
                            // activity stays open until one of the listener callbacks above runs.
                            alertDialog.dismiss()
                        }

                        val btnVideo = alertView.findViewById<AppCompatButton>(R.id.btnVideo)
                        // The video button also saves level-15 progress and raises the
                        // interstitial counter before any ad plays. Here the counter is not
                        // compared against 3.
                        btnVideo.setOnClickListener {

                            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 15", true)
                            SharedPreferenceUtils.getInstance()!!.saveString("recent", "15")
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt(key = "interstitial ads", initialValue = 0) + 1)
                            alertDialog.dismiss()

                            // If the held ad has not finished loading, a new load is requested;
                            // show() below is still called on the object that getRewardedAd()
                            // returns at that moment.
                            if (RewardedAdsManager.getRewardedAd() != null && !RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                                RewardedAdsManager.loadRewarded(activity)
                            }

                            val activityContext: Activity = activity
                            RewardedAdsManager.getRewardedAd()?.show(activityContext, object : RewardedAdCallback() {
                                // A finished video adds one hint. The label is updated even though
                                // this screen is about to be replaced, because onRewardedAdClosed
                                // handles the navigation.
                                override fun onUserEarnedReward(rewardItem: RewardItem) {
                                    val pref = SharedPreferenceUtils.getInstance()!!
                                    pref.saveInt("hints", pref.getInt("hints", initialValue = 3) + 1)
                                    btnHint.text = pref.getInt("hints", initialValue = 3).toString()

                                    RewardedAdsManager.loadRewarded(activity)
                                }

                                // Closing the rewarded ad opens the next level whether or not a
                                // reward was earned.
                                override fun onRewardedAdClosed() {
                                    super.onRewardedAdClosed()
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            LevelFifteenActivity::class.java
                                        )
                                    )
                                    activity.finish()
                                }

                                // If the ad cannot be shown, the player still moves on, the same
                                // as in the interstitial load-failure path.
                                override fun onRewardedAdFailedToShow(adError: AdError) {
                                    super.onRewardedAdFailedToShow(adError)
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            LevelFifteenActivity::class.java
                                        )
                                    )
                                    activity.finish()
                                }
                            })
                        }

                        // Non-cancelable, so the dialog closes only through one of its buttons,
                        // and each of them dismisses it.
                        alertDialog.setCancelable(false)
                        alertDialog.show()
                    }
                }
                // Moves the bag by the finger's offset from the ACTION_DOWN anchor. Example:
                // touched at x=40 inside the bag, then the finger is at x=50, so dX=10 and the bag
                // shifts 10px right, putting the finger back at x=40 inside the bag.
                MotionEvent.ACTION_MOVE -> {
                    // Move the bag; money within 25px of it is collected
                    val x = event.x
                    val y = event.y
                    val dX = x - xDown
                    val dY = y - yDown
                    findViewById<AppCompatImageView>(R.id.ivBag).x =
                        findViewById<AppCompatImageView>(R.id.ivBag).x + dX
                    findViewById<AppCompatImageView>(R.id.ivBag).y =
                        findViewById<AppCompatImageView>(R.id.ivBag).y + dY
                    // The success overlay gets the same offsets so it stays on top of the bag,
                    // ready for ACTION_UP to reveal it.
                    findViewById<AppCompatImageView>(R.id.ivBagCorrect).x =
                        findViewById<AppCompatImageView>(R.id.ivBagCorrect).x + dX
                    findViewById<AppCompatImageView>(R.id.ivBagCorrect).y =
                        findViewById<AppCompatImageView>(R.id.ivBagCorrect).y + dY

                    // The overlap test is posted to run after this event, once the new bag
                    // position is set. It compares the top-left corners as whole pixels. Example:
                    // money at (300,400) and bag at (280,420) give d1=20 and d2=-20, so the money
                    // is hidden; a bag at x=270 gives d1=30, so it is not.
                    findViewById<AppCompatImageView>(R.id.ivMoney).post {
                        val d1 =
                            findViewById<AppCompatImageView>(R.id.ivMoney).x.toInt() - findViewById<AppCompatImageView>(
                                R.id.ivBag
                            ).x.toInt()
                        val d2 =
                            findViewById<AppCompatImageView>(R.id.ivMoney).y.toInt() - findViewById<AppCompatImageView>(
                                R.id.ivBag
                            ).y.toInt()

                        // Both offsets must be within -25 to 25 inclusive. Once hidden, a money
                        // image is never made visible again in this class, so collection only goes
                        // one way.
                        if (d1 <= 25 && d1 >= -25 && d2 <= 25 && d2 >= -25) {
                            findViewById<AppCompatImageView>(R.id.ivMoney).visibility =
                                View.INVISIBLE
                        }
                    }
                    // Same corner-distance test for the second money image; each of the six images
                    // is checked on its own during every move.
                    findViewById<AppCompatImageView>(R.id.ivMoney1).post {
                        val d1 =
                            findViewById<AppCompatImageView>(R.id.ivMoney1).x.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).x.toInt()
                        val d2 =
                            findViewById<AppCompatImageView>(R.id.ivMoney1).y.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).y.toInt()

                        if (d1 <= 25 && d1 >= -25 && d2 <= 25 && d2 >= -25) {
                            findViewById<AppCompatImageView>(R.id.ivMoney1).visibility =
                                View.INVISIBLE
                        }
                    }
                    // Same test for the third money image against the bag's updated position.
                    findViewById<AppCompatImageView>(R.id.ivMoney2).post {
                        val d1 =
                            findViewById<AppCompatImageView>(R.id.ivMoney2).x.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).x.toInt()
                        val d2 =
                            findViewById<AppCompatImageView>(R.id.ivMoney2).y.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).y.toInt()

                        if (d1 <= 25 && d1 >= -25 && d2 <= 25 && d2 >= -25) {
                            findViewById<AppCompatImageView>(R.id.ivMoney2).visibility =
                                View.INVISIBLE
                        }
                    }
                    // Same test for the fourth money image.
                    findViewById<AppCompatImageView>(R.id.ivMoney3).post {
                        val d1 =
                            findViewById<AppCompatImageView>(R.id.ivMoney3).x.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).x.toInt()
                        val d2 =
                            findViewById<AppCompatImageView>(R.id.ivMoney3).y.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).y.toInt()

                        if (d1 <= 25 && d1 >= -25 && d2 <= 25 && d2 >= -25) {
                            findViewById<AppCompatImageView>(R.id.ivMoney3).visibility =
                                View.INVISIBLE
                        }
                    }
                    // Same test for the fifth money image.
                    findViewById<AppCompatImageView>(R.id.ivMoney4).post {
                        val d1 =
                            findViewById<AppCompatImageView>(R.id.ivMoney4).x.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).x.toInt()
                        val d2 =
                            findViewById<AppCompatImageView>(R.id.ivMoney4).y.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).y.toInt()

                        if (d1 <= 25 && d1 >= -25 && d2 <= 25 && d2 >= -25) {
                            findViewById<AppCompatImageView>(R.id.ivMoney4).visibility =
                                View.INVISIBLE
                        }
                    }
                    // Same test for the sixth money image. After this one is hidden along with the
                    // others, the next ACTION_UP opens the success dialog.
                    findViewById<AppCompatImageView>(R.id.ivMoney5).post {
                        val d1 =
                            findViewById<AppCompatImageView>(R.id.ivMoney5).x.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).x.toInt()
                        val d2 =
                            findViewById<AppCompatImageView>(R.id.ivMoney5).y.toInt() - findViewById<AppCompatImageView>(R.id.ivBag).y.toInt()

                        if (d1 <= 25 && d1 >= -25 && d2 <= 25 && d2 >= -25) {
                            findViewById<AppCompatImageView>(R.id.ivMoney5).visibility =
                                View.INVISIBLE
                        }
                    }
                }
            }
            // Consuming the event here is what keeps the drag going; returning false on
            // ACTION_DOWN would stop the later MOVE and UP events from reaching this listener.
            true
        }

        // Tapping money instead of dragging the bag is a mistake. Its cross overlay zooms in at
        // once, zooms out at 500 ms and runs the gone animation at 600 ms, while the phone
        // vibrates for 500 ms.
        ivMoney.setOnClickListener {
            ivMoneyWrong.visibility = View.VISIBLE
            ivMoneyWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            // Both delays are measured from the tap, so the gone animation starts 100 ms after the
            // zoom-out begins. Repeated taps queue separate runnables that overlap.
            Handler(Looper.getMainLooper()).postDelayed({
                ivMoneyWrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoneyWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)

            // VibrationEffect only exists from API 26 (O). Older devices use the deprecated
            // vibrate(long) overload with the same 500 ms length.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        500,
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                // Hides the deprecation warning for the pre-O path only, which is the only place
                // that overload runs.
                @Suppress("DEPRECATION")
                vibrator.vibrate(500)
            }
        }

        // Same wrong-tap feedback for the second money image, using its own ivMoney1Wrong overlay
        // and the same 500/600 ms timing.
        ivMoney1.setOnClickListener {
            ivMoney1Wrong.visibility = View.VISIBLE
            ivMoney1Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney1Wrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney1Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)

            // Same API-level split as the first money image, so the vibration feels the same on
            // every Android version.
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

        // Same wrong-tap feedback for the third money image and its ivMoney2Wrong overlay.
        ivMoney2.setOnClickListener {
            ivMoney2Wrong.visibility = View.VISIBLE
            ivMoney2Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney2Wrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney2Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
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

        // Same wrong-tap feedback for the fourth money image and its ivMoney3Wrong overlay.
        ivMoney3.setOnClickListener {
            ivMoney3Wrong.visibility = View.VISIBLE
            ivMoney3Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney3Wrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney3Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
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

        // Same wrong-tap feedback for the fifth money image and its ivMoney4Wrong overlay.
        ivMoney4.setOnClickListener {
            ivMoney4Wrong.visibility = View.VISIBLE
            ivMoney4Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney4Wrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney4Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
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

        // Same wrong-tap feedback for the sixth money image and its ivMoney5Wrong overlay; each
        // money image always uses the overlay with its own index.
        ivMoney5.setOnClickListener {
            ivMoney5Wrong.visibility = View.VISIBLE
            ivMoney5Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney5Wrong.startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_out
                    )
                )
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivMoney5Wrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 600)

            // Last copy of the vibration branch. A change to the vibration length or amplitude has
            // to be made in all six listeners.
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
