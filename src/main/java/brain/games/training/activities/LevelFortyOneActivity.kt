/*
 * Runs one drag puzzle level in which the player moves five star images with a finger, and a star
 * brought near the hole image vanishes and comes back to its start point a second later. onCreate
 * wires the toolbar icons, a skip dialog, a hint button and one touch listener per star, and every
 * listener calls checkStars when the finger lifts. checkStars shows a success dialog once all five
 * stars lie close to textView2. Both that dialog and the skip path save progress to "level 42" and
 * "recent", then open LevelFortyTwoActivity. The hint count lives in
 * SharedPreferenceUtils.instance under "hints" with a default of 3, so that instance must exist
 * before this activity is created.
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

/**
 * A single activity holds the whole level; all state beyond the stored preferences is the touch
 * anchor and the five home positions below.
 */
class LevelFortyOneActivity : AppCompatActivity() {


    /**
     * The touch-down point in the dragged star's own coordinates. All five star listeners share
     * it, and each ACTION_DOWN overwrites it, so it always belongs to the star last touched.
     */
    private var downX:Float  = 0f
    private var downY:Float = 0f
    /**
     * The laid-out start position of each star, used to put a star back after it falls into the
     * hole; each stays 0 until the post blocks in onCreate fill it.
     */
    private var star1X :Float= 0f
    private var  star1Y:Float = 0f
    private var star2X :Float= 0f
    private var  star2Y:Float = 0f
    private var star3X :Float= 0f
    private var  star3Y:Float = 0f
    private var star4X :Float= 0f
    private var  star4Y:Float= 0f
    private var star5X :Float= 0f
    private var  star5Y:Float= 0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_forty_one)

        // Preloads a rewarded ad so the video buttons below can show one without waiting.
        RewardedAdsManager.loadRewarded(this)
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                .show()
        }
        // The popup is only inflated and shown; no item click listener is attached here.
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }

        // Skipping costs two hints; the dialog cannot be dismissed by tapping outside, so only its
        // own buttons close it.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val alertDialog = AlertDialog.Builder(this).create()
            val v = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alertDialog.setView(v)
            alertDialog.setCancelable(false)
            alertDialog.show()

            // Fewer than two hints makes the difference negative: with 1 hint, 1 - 2 = -1, so a
            // video is offered in place of the shop; with 2 hints, 2 - 2 = 0, so the skip button
            // is shown.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
                v.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                v.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                v.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }

            v.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                alertDialog.dismiss()
            }

            v.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                    .show()
            }

            // The ad is shown only when one is loaded; otherwise the dialog just closes. A watched
            // ad adds one hint, refreshes the button label and starts loading the next ad, so a
            // later tap has one ready.
            v.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.instance!!.saveInt(
                                "hints",
                                SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                            )
                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()


                            RewardedAdsManager.loadRewarded(this@LevelFortyOneActivity)
                        }
                    })
                }
            }

            // Skipping records the same progress as solving the level, takes two hints, counts
            // toward the interstitial tally, and finishes this activity so Back does not return to
            // it.
            v.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()
                SharedPreferenceUtils.instance!!.saveBoolean("level 42", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "42")
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2
                )
                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.instance!!.saveInt(
                    "interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                )

                startActivity(Intent(this, LevelFortyTwoActivity::class.java))
                finish()
            }

        }

        // Shows the stored hint count when the level opens; 3 is shown if nothing has been saved
        // yet.
        findViewById<AppCompatButton>(R.id.btnHint).text =
            SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

        // hint
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            // With at least one hint, one is spent before the hint text is shown, for example 3
            // becomes 2, and the button label is updated at once.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )


                val alertDialog = AlertDialog.Builder(this).create()
                val v = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                alertDialog.setView(v)
                v.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_forty_one)

                alertDialog.setCancelable(false)

                v.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    alertDialog.dismiss()
                }


                findViewById<AppCompatButton>(R.id.btnHint).text =
                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()


                alertDialog.show()

            } else {
                // With no hints left, this dialog offers a rewarded video or the shop in place of
                // the hint.
                val alertDialog = AlertDialog.Builder(this).create()
                val v = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(v)
                alertDialog.setCancelable(false)


                // Works like the skip dialog's video button: nothing happens unless an ad is
                // loaded, and a reward adds one hint and loads the next ad.
                v.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertDialog.dismiss()
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()


                                RewardedAdsManager.loadRewarded(this@LevelFortyOneActivity)
                            }
                        })
                    }
                }

                v.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alertDialog.dismiss()
                }

                // This button adds one hint, refreshes the label and then shows the coming-soon
                // message.
                v.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertDialog.dismiss()
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                        .show()
                }
                alertDialog.show()
            }
        }

        // post runs after the view has been laid out, so x and y hold its real placed position;
        // reading them straight away in onCreate would give 0.
        findViewById<AppCompatImageView>(R.id.ivStar1).post {
            star1X = findViewById<AppCompatImageView>(R.id.ivStar1).x
            star1Y = findViewById<AppCompatImageView>(R.id.ivStar1).y
        }
        findViewById<AppCompatImageView>(R.id.ivStar2).post {
            star2X = findViewById<AppCompatImageView>(R.id.ivStar2).x
            star2Y = findViewById<AppCompatImageView>(R.id.ivStar2).y
        }
        findViewById<AppCompatImageView>(R.id.ivStar3).post {
            star3X = findViewById<AppCompatImageView>(R.id.ivStar3).x
            star3Y = findViewById<AppCompatImageView>(R.id.ivStar3).y
        }
        findViewById<AppCompatImageView>(R.id.ivStar4).post {
            star4X = findViewById<AppCompatImageView>(R.id.ivStar4).x
            star4Y = findViewById<AppCompatImageView>(R.id.ivStar4).y
        }
        findViewById<AppCompatImageView>(R.id.ivStar5).post {
            star5X = findViewById<AppCompatImageView>(R.id.ivStar5).x
            star5Y = findViewById<AppCompatImageView>(R.id.ivStar5).y
        }




        // The first star's drag handler; the other four repeat this logic with their own view and
        // home fields.
        findViewById<AppCompatImageView>(R.id.ivStar1).setOnTouchListener { v, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // event.x and event.y are relative to the star itself, so this records where
                    // on the star the finger grabbed it.
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moving the view by the finger's offset from the grab point keeps that point
                    // under the finger. For example, a grab at 40 and a move to 50 shifts x by 10,
                    // after which the finger is again 40 into the star.
                    findViewById<AppCompatImageView>(R.id.ivStar1).x += event.x - downX
                    findViewById<AppCompatImageView>(R.id.ivStar1).y += (event.y - downY)

                    // Compares top-left corners, and both axes must be within 150 px. A star at
                    // (500, 800) and the hole at (600, 900) differ by 100 on each axis, so the
                    // star is swallowed.
                    if (Math.abs(findViewById<AppCompatImageView>(R.id.ivHole).x - findViewById<AppCompatImageView>(R.id.ivStar1).x) <= 150f && Math.abs(findViewById<AppCompatImageView>(R.id.ivHole).y - findViewById<AppCompatImageView>(R.id.ivStar1).y) <= 150f) {
                        findViewById<AppCompatImageView>(R.id.ivStar1).visibility = View.GONE
                        // After 1000 ms on the main thread, the star returns to the home position
                        // captured after layout and becomes visible again.
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.ivStar1).x = star1X
                            findViewById<AppCompatImageView>(R.id.ivStar1).y = star1Y
                            findViewById<AppCompatImageView>(R.id.ivStar1).visibility = View.VISIBLE
                        }, 1000)
                    }
                }
                // Each finger lift triggers the win test, whichever star was moved.
                MotionEvent.ACTION_UP -> {
                    checkStars()
                }
            }
            // Returning true consumes ACTION_DOWN, which is what makes Android keep delivering the
            // MOVE and UP events of that gesture to this view.
            true
        }

        // Same drag, hole and lift handling as the first star, using the second star's view and
        // home fields.
        findViewById<AppCompatImageView>(R.id.ivStar2).setOnTouchListener { v, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    findViewById<AppCompatImageView>(R.id.ivStar2).x += event.x - downX
                    findViewById<AppCompatImageView>(R.id.ivStar2).y += (event.y - downY)
                    // The operands are swapped compared with the first star, which changes nothing
                    // under abs.
                    if (Math.abs(findViewById<AppCompatImageView>(R.id.ivStar2).x - findViewById<AppCompatImageView>(R.id.ivHole).x) <= 150f && Math.abs(findViewById<AppCompatImageView>(R.id.ivStar2).y - findViewById<AppCompatImageView>(R.id.ivHole).y) <= 150f) {
                        findViewById<AppCompatImageView>(R.id.ivStar2).visibility = View.GONE
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.ivStar2).x = star2X
                            findViewById<AppCompatImageView>(R.id.ivStar2).y = star2Y
                            findViewById<AppCompatImageView>(R.id.ivStar2).visibility = View.VISIBLE
                        }, 1000)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    checkStars()
                }
            }
            true
        }


        // Same handling for the third star.
        findViewById<AppCompatImageView>(R.id.ivStar3).setOnTouchListener { v, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    findViewById<AppCompatImageView>(R.id.ivStar3).x += event.x - downX
                    findViewById<AppCompatImageView>(R.id.ivStar3).y += (event.y - downY)
                    if (Math.abs(findViewById<AppCompatImageView>(R.id.ivStar3).x - findViewById<AppCompatImageView>(R.id.ivHole).x) <= 150f && Math.abs(findViewById<AppCompatImageView>(R.id.ivStar3).y - findViewById<AppCompatImageView>(R.id.ivHole).y) <= 150f) {
                        findViewById<AppCompatImageView>(R.id.ivStar3).visibility = View.GONE
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.ivStar3).x = star3X
                            findViewById<AppCompatImageView>(R.id.ivStar3).y = star3Y
                            findViewById<AppCompatImageView>(R.id.ivStar3).visibility = View.VISIBLE
                        }, 1000)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    checkStars()
                }
            }
            true
        }

        // Same handling for the fourth star.
        findViewById<AppCompatImageView>(R.id.ivStar4).setOnTouchListener { v, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    findViewById<AppCompatImageView>(R.id.ivStar4).x += event.x - downX
                    findViewById<AppCompatImageView>(R.id.ivStar4).y += (event.y - downY)
                    if (Math.abs(findViewById<AppCompatImageView>(R.id.ivStar4).x - findViewById<AppCompatImageView>(R.id.ivHole).x) <= 150f && Math.abs(findViewById<AppCompatImageView>(R.id.ivStar4).y - findViewById<AppCompatImageView>(R.id.ivHole).y) <= 150f) {
                        findViewById<AppCompatImageView>(R.id.ivStar4).visibility = View.GONE
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.ivStar4).x = star4X
                            findViewById<AppCompatImageView>(R.id.ivStar4).y = star4Y
                            findViewById<AppCompatImageView>(R.id.ivStar4).visibility = View.VISIBLE
                        }, 1000)
                    }
                }
                MotionEvent.ACTION_UP -> {
                   checkStars()
                }
            }
            true
        }

        // Same handling for the fifth star.
        findViewById<AppCompatImageView>(R.id.ivStar5).setOnTouchListener { v, event ->
            when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    findViewById<AppCompatImageView>(R.id.ivStar5).x += event.x - downX
                    findViewById<AppCompatImageView>(R.id.ivStar5).y += (event.y - downY)
                    if (Math.abs(findViewById<AppCompatImageView>(R.id.ivStar5).x - findViewById<AppCompatImageView>(R.id.ivHole).x) <= 150f && Math.abs(findViewById<AppCompatImageView>(R.id.ivStar5).y - findViewById<AppCompatImageView>(R.id.ivHole).y) <= 150f) {
                        findViewById<AppCompatImageView>(R.id.ivStar5).visibility = View.GONE
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.ivStar5).x = star5X
                            findViewById<AppCompatImageView>(R.id.ivStar5).y = star5Y
                            findViewById<AppCompatImageView>(R.id.ivStar5).visibility = View.VISIBLE
                        }, 1000)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    checkStars()
                }
            }
            true
        }

    }

    /**
     * Tests whether all five stars sit on textView2's row and, if so, shows the success dialog.
     * The nested posts make the test wait for five trips through the main-thread queue, so it runs
     * after work that was already queued when the finger lifted.
     */
    private fun checkStars(){
        findViewById<AppCompatImageView>(R.id.ivStar1).post {
            findViewById<AppCompatImageView>(R.id.ivStar2).post {
                findViewById<AppCompatImageView>(R.id.ivStar3).post {
                    findViewById<AppCompatImageView>(R.id.ivStar4).post {
                        findViewById<AppCompatImageView>(R.id.ivStar5).post {
                            // Each star's top-left must be within 70 px of textView2 vertically
                            // and under 1000 px horizontally. With the text at y = 300, a star at
                            // y = 350 passes (50) but one at y = 380 fails (80), and a single
                            // failing star blocks success.
                            if (Math.abs(findViewById<TextView>(R.id.textView2).x - findViewById<AppCompatImageView>(R.id.ivStar1).x) < 1000f &&
                                Math.abs(findViewById<TextView>(R.id.textView2).y - findViewById<AppCompatImageView>(R.id.ivStar1).y) < 70f &&
                                Math.abs(findViewById<TextView>(R.id.textView2).x - findViewById<AppCompatImageView>(R.id.ivStar2).x) < 1000f &&
                                Math.abs(findViewById<TextView>(R.id.textView2).y - findViewById<AppCompatImageView>(R.id.ivStar2).y) < 70f &&
                                Math.abs(findViewById<TextView>(R.id.textView2).x - findViewById<AppCompatImageView>(R.id.ivStar3).x) < 1000f &&
                                Math.abs(findViewById<TextView>(R.id.textView2).y - findViewById<AppCompatImageView>(R.id.ivStar3).y) < 70f &&
                                Math.abs(findViewById<TextView>(R.id.textView2).x - findViewById<AppCompatImageView>(R.id.ivStar4).x) < 1000f &&
                                Math.abs(findViewById<TextView>(R.id.textView2).y - findViewById<AppCompatImageView>(R.id.ivStar4).y) < 70f &&
                                Math.abs(findViewById<TextView>(R.id.textView2).x - findViewById<AppCompatImageView>(R.id.ivStar5).x) < 1000f &&
                                Math.abs(findViewById<TextView>(R.id.textView2).y - findViewById<AppCompatImageView>(R.id.ivStar5).y) < 70f) {
                                // The success dialog is built anew on each passing lift;
                                // setCancelable(false) further down forces the player to choose
                                // one of its buttons.
                                val alertDialog = AlertDialog.Builder(this).create()
                                val v = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
                                alertDialog.setView(v)



                                // Next level saves the progress flags and adds one to the shared
                                // interstitial tally before deciding whether to show an ad.
                                v.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {

                                    SharedPreferenceUtils.instance!!.saveBoolean("level 42", true)
                                    SharedPreferenceUtils.instance!!.saveString("recent", "42")
                                    SharedPreferenceUtils.instance!!.saveInt(
                                        "interstitial ads",
                                        SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                                    )


                                    // The ad path starts at a tally of 3 or more: a tally of 2
                                    // becomes 3 and loads an ad, while a tally of 0 becomes 1 and
                                    // goes straight on.
                                    if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {

                                        val interstitialAd = InterstitialAd(this)
                                        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                                        val adRequest = AdRequest.Builder().build()

                                        // The listener is set right after the load request and is
                                        // the only route on to the next level in this branch, so
                                        // every outcome below must start LevelFortyTwoActivity.
                                        interstitialAd.loadAd(adRequest)
                                        interstitialAd.adListener = object : AdListener() {
                                            // A failed load still moves the player on, so a
                                            // missing ad never blocks progress.
                                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                                super.onAdFailedToLoad(adError)
                                                Log.d("TAG", "onAdFailedToLoad: $adError")
                                                startActivity(
                                                    Intent(
                                                        this@LevelFortyOneActivity,
                                                        LevelFortyTwoActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }

                                            override fun onAdOpened() {
                                                super.onAdOpened()

                                            }

                                            // Shows the ad only if the tally is still at the
                                            // threshold, then resets it to 0, so the next ad waits
                                            // for three more increments. The key is shared with
                                            // any other code that updates it.
                                            override fun onAdLoaded() {
                                                super.onAdLoaded()
                                                if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                                                    interstitialAd.show()
                                                    SharedPreferenceUtils.instance!!.saveInt("interstitial ads", 0)
                                                }
                                            }

                                            // Closing the ad is what advances the level in the ad
                                            // path.
                                            override fun onAdClosed() {
                                                super.onAdClosed()
                                                startActivity(Intent(this@LevelFortyOneActivity, LevelFortyTwoActivity::class.java))
                                                finish()
                                            }
                                        }
                                    } else {
                                        startActivity(Intent(this, LevelFortyTwoActivity::class.java))
                                        finish()
                                    }
                                    // Runs in both branches; in the ad path the activity stays
                                    // open until the ad closes or fails to load.
                                    alertDialog.dismiss()
                                }

                                // The video option saves the same progress and tally increment as
                                // Next level, then routes through a rewarded ad that can also give
                                // a hint.
                                v.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {

                                    SharedPreferenceUtils.instance!!.saveBoolean("level 42", true)
                                    SharedPreferenceUtils.instance!!.saveString("recent", "42")

                                    SharedPreferenceUtils.instance!!.saveInt(
                                        "interstitial ads",
                                        SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1
                                    )

                                    alertDialog.dismiss()
                                    // Asks for a new load when an ad object exists but is not
                                    // ready; the show call below still uses whatever rewardedAd
                                    // holds at that moment.
                                    if (RewardedAdsManager.rewardedAd != null && !RewardedAdsManager.rewardedAd!!.isLoaded) {
                                        RewardedAdsManager.loadRewarded(this)
                                    }

                                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                                        // A completed view adds one hint, refreshes the label and
                                        // queues the next rewarded ad.
                                        override fun onUserEarnedReward(reward: RewardItem) {
                                            SharedPreferenceUtils.instance!!.saveInt(
                                                "hints",
                                                SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                                            )
                                            findViewById<AppCompatButton>(R.id.btnHint).text =
                                                SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

                                            RewardedAdsManager.loadRewarded(this@LevelFortyOneActivity)
                                        }

                                        // Closing the ad, whether or not a reward was earned,
                                        // opens the next level and finishes this one.
                                        override fun onRewardedAdClosed() {
                                            super.onRewardedAdClosed()
                                            startActivity(
                                                Intent(
                                                    this@LevelFortyOneActivity,
                                                    LevelFortyTwoActivity::class.java
                                                )
                                            )
                                            finish()
                                        }

                                        // If the ad cannot be shown, the player still moves on to
                                        // the next level.
                                        override fun onRewardedAdFailedToShow(adError: AdError) {
                                            super.onRewardedAdFailedToShow(adError)

                                            startActivity(
                                                Intent(
                                                    this@LevelFortyOneActivity,
                                                    LevelFortyTwoActivity::class.java
                                                )
                                            )
                                            finish()

                                        }
                                    })
                                }

                                // Not cancelable, so the player cannot dismiss the success dialog
                                // without choosing one of its buttons.
                                alertDialog.setCancelable(false)
                                alertDialog.show()
                            }
                        }
                    }
                }
            }
        }
    }
}
