/*
 * Runs one puzzle screen: tapping ivCrow moves ivCheese, dragging ivCheese onto hole reveals
 * ivRat, and dragging ivRat onto ivHouse finishes the level and unlocks LevelTwentyFiveActivity.
 * Every counter lives in SharedPreferenceUtils under string keys: "hints" (read with a default of
 * 3), "interstitial ads", "level 25" and "recent". The hint label, skip dialog and success dialog
 * each re-read the stored value rather than caching it. Each rewarded ad from RewardedAdsManager
 * grants one hint, and an interstitial is shown once the stored counter reaches three on the way
 * to the next level. The two drag listeners share the xDown and yDown fields, so each drag resets
 * them on ACTION_DOWN.
 */
package brain.games.training.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.util.Log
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

import kotlinx.android.synthetic.main.activity_level_twenty_four.*

class LevelTwentyFourActivity : AppCompatActivity() {
    // Set on the first crow tap and never cleared, so the cheese animation runs at most once per
    // activity instance.
    private var isAnimated = false
    // Touch point inside the dragged view, recorded on ACTION_DOWN. The cheese and rat listeners
    // share it, which works because each gesture begins with its own ACTION_DOWN.
    private var xDown = 0f
    private var yDown = 0f
    // Apart from loading a rewarded ad, showing the hint count and fetching the vibrator,
    // everything here is wired as listeners and runs only on taps or drags.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_twenty_four)

        //rewarded ads
        RewardedAdsManager.loadRewarded(this)

        //collection
        ivCollection.setOnClickListener {
            // Opens the level picker without finishing this activity, so back returns to this
            // puzzle.
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        //shop
        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }

        //menu
        ivMenu.setOnClickListener {
            // The popup menu is only inflated and shown; no item click listener is attached here.
            val popupMenu = PopupMenu(this@LevelTwentyFourActivity, it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        //skip
        ivSkip.setOnClickListener {
            // Skipping costs two hints, and the dialog picks which buttons to show from the
            // current balance.
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()
            // Hints minus 2 below zero means fewer than two hints. With 1 hint, 1 - 2 = -1, so the
            // video button replaces the shop button. With 2 hints, 0 is not below zero, so the
            // skip button is shown instead.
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
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            // A rewarded video earns one hint; when no ad is loaded, the tap only closes the
            // dialog.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                    RewardedAdsManager.getRewardedAd()?.show(
                        this,
                        object : RewardedAdCallback() {
                            // Adds one hint, refreshes the label from the stored value, and loads
                            // the next ad so a later tap can find one ready.
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                btnHint.text = (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)).toString()
                                RewardedAdsManager.loadRewarded(this@LevelTwentyFourActivity)
                            }

                        })
                }
            }
            // Unlocks level 25, marks it as the recent level, charges the two hints and counts
            // toward the interstitial threshold. It then moves on without checking that threshold.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 25", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "25")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
                btnHint.text = (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)).toString()
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                startActivity(Intent(this, LevelTwentyFiveActivity::class.java))
                // Finishing removes this level from the back stack, so back does not return to it.
                finish()
            }
        }

        //hint
        btnHint.text = (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)).toString()
        // Each tap spends one hint before showing the text, so dismissing the dialog does not
        // refund it. At zero hints, the get-a-key dialog opens instead.
        btnHint.setOnClickListener {
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                // The balance is decremented and stored first, and the label update below reads
                // the stored value back; for example, 3 becomes 2 and the button shows 2.
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_twenty_four)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                btnHint.text = (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)).toString()
                dialog.show()
            } else {
                // Reached only when the balance is zero or below: the rewarded video and the shop
                // button each add one hint.
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                        RewardedAdsManager.getRewardedAd()?.show(
                            this,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                    btnHint.text = (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelTwentyFourActivity)
                                }

                            })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                // The shop button grants one hint directly and then shows the coming-soon message.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    btnHint.text = (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                dialog.show()
            }
        }

        // Fetched once and captured by the hole click listener below.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        // Tapping the hole itself counts as wrong. The cross image zooms in, zooms out at 500 ms
        // and runs the gone animation at 600 ms, while the phone vibrates for 500 ms.
        hole.setOnClickListener {
            ivHoleWrong.visibility = View.VISIBLE
            ivHoleWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            // Both delays are counted from the tap on the main looper, so the zoom-out starts 100
            // ms before the gone animation.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    ivHoleWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
                }, 500
            )
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    ivHoleWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
                }, 600
            )
            // VibrationEffect exists from API 26, so older devices fall back to the millisecond
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
        }

        // The crow tap starts the cheese animation, and the isAnimated flag makes later taps do
        // nothing.
        ivCrow.setOnClickListener {
            if (!isAnimated) {
                isAnimated = true
                val animation = AnimationUtils.loadAnimation(
                    this@LevelTwentyFourActivity,
                    R.anim.cheese
                )
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    // A view animation does not move the view itself, so the cheese's real
                    // position and size are changed after the animation ends.
                    override fun onAnimationEnd(animation: Animation?) {
                        //root
                        root.post(Runnable {
                            //cheese
                            ivCheese.setX(ivCheese.getX() + (root.getWidth() * 0.08).toFloat())
                            // Shifts the cheese by fixed fractions of the root size. On a 1080 x
                            // 1920 root, that is 1080 * 0.08 = 86.4 px right and 1920 * 0.28 =
                            // 537.6 px down.
                            ivCheese.setY(ivCheese.getY() + (root.getHeight() * 0.28).toFloat())
                            // Shrinks the cheese to 40 dp square; requestLayout makes the new size
                            // take effect.
                            ivCheese.layoutParams.height = dpToPx(40)
                            ivCheese.layoutParams.width = dpToPx(40)
                            ivCheese.requestLayout()
                        })
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
                ivCheese.startAnimation(animation)
            }
        }

        // Drags the cheese with the finger. Returning true for every event keeps the view
        // receiving the MOVE and UP events of the gesture.
        ivCheese.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                if (motionEvent == null) {
                    return true
                }
                when (motionEvent.actionMasked) {
                    // motionEvent.x and y are relative to the view, so this stores where inside
                    // the cheese the finger landed.
                    MotionEvent.ACTION_DOWN -> {
                        xDown = motionEvent.x
                        yDown = motionEvent.y
                    }
                    // Moving the view by the finger's offset from that stored point keeps the same
                    // spot of the cheese under the finger. For example, a finger at 60 after
                    // pressing at 50 moves the view 10 px right.
                    MotionEvent.ACTION_MOVE -> {
                        val x = motionEvent.x
                        val y = motionEvent.y
                        val diffX = x - xDown
                        val diffY = y - yDown
                        ivCheese.x = ivCheese.x + diffX
                        ivCheese.y = ivCheese.y + diffY
                    }
                    // Posted to the hole's message queue, so the check runs after this event
                    // returns; it compares the top-left corners of the hole and the cheese.
                    MotionEvent.ACTION_UP -> {
                        hole.post(Runnable {
                            val diffX = Math.abs(hole.x.toInt() - ivCheese.x.toInt())
                            val diffY = Math.abs(hole.y.toInt() - ivCheese.y.toInt())
                            // Both axes must be within 150 px: hole.x 400 and cheese.x 520 give
                            // 120, which passes. A pass hides the cheese and reveals the rat.
                            if (diffX <= 150 && diffY <= 150) {
                                ivCheese.visibility = View.INVISIBLE
                                ivRat.visibility = View.VISIBLE
                            }
                        })
                    }
                }
                return true
            }
        })

        // Uses the same drag scheme as the cheese, reusing the shared xDown and yDown fields.
        ivRat.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                if (motionEvent == null) {
                    return true
                }
                when (motionEvent.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        xDown = motionEvent.x
                        yDown = motionEvent.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val x = motionEvent.x
                        val y = motionEvent.y
                        val diffX = x - xDown
                        val diffY = y - yDown
                        ivRat.x = ivRat.x + diffX
                        ivRat.y = ivRat.y + diffY
                    }
                    MotionEvent.ACTION_UP -> {
                        hole.post(Runnable {
                            // Measures the rat's top-left corner against the house, not the hole,
                            // with a looser 200 px tolerance on each axis.
                            val diffX = Math.abs(ivHouse.x.toInt() - ivRat.x.toInt())
                            val diffY = Math.abs(ivHouse.y.toInt() - ivRat.y.toInt())
                            if (diffX <= 200 && diffY <= 200) {
                                ivRat.visibility = View.INVISIBLE
                                // On success the cat replaces the rat, and the cat's cross plays
                                // the same zoom-in, zoom-out and gone sequence as the hole. The
                                // success dialog then opens.
                                ivCat.visibility = View.VISIBLE
                                ivCatWrong.visibility = View.VISIBLE
                                ivCatWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyFourActivity, R.anim.zoom_in))
                                Handler(Looper.getMainLooper()).postDelayed(
                                    {
                                        ivCatWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyFourActivity, R.anim.zoom_out))
                                    }, 500
                                )
                                Handler(Looper.getMainLooper()).postDelayed(
                                    {
                                        ivCatWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyFourActivity, R.anim.gone))
                                    }, 600
                                )
                                val dialog = AlertDialog.Builder(this@LevelTwentyFourActivity).create()
                                val view = LayoutInflater.from(this@LevelTwentyFourActivity).inflate(R.layout.alert_success, null)
                                dialog.setView(view)
                                // Unlocks level 25, records it as recent and increments the
                                // interstitial counter, then decides whether an ad must be shown
                                // first.
                                view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 25", true)
                                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "25")
                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                                    // A counter of three or more triggers an interstitial. For
                                    // example, a stored 2 plus 1 gives 3, so the ad loads, while 1
                                    // plus 1 gives 2 and the player moves on at once.
                                    if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                        val interstitialAd = InterstitialAd(this@LevelTwentyFourActivity)
                                        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                                        val adRequest: AdRequest = AdRequest.Builder().build()
                                        interstitialAd.loadAd(adRequest)
                                        // Failing to load goes straight to
                                        // LevelTwentyFiveActivity, and closing the shown ad goes
                                        // there too.
                                        interstitialAd.adListener = object : AdListener() {
                                            override fun onAdFailedToLoad(adError: LoadAdError?) {
                                                super.onAdFailedToLoad(adError)
                                                Log.d("TAG", "onAdFailedToLoad: $adError")
                                                startActivity(Intent(this@LevelTwentyFourActivity, LevelTwentyFiveActivity::class.java))
                                                finish()
                                            }

                                            override fun onAdOpened() {
                                                super.onAdOpened()
                                            }

                                            override fun onAdLoaded() {
                                                super.onAdLoaded()
                                                // Showing resets the counter to 0, so the next two
                                                // completions skip the ad and the third shows it
                                                // again.
                                                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                                                    interstitialAd.show()
                                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                                                }
                                            }

                                            override fun onAdClosed() {
                                                super.onAdClosed()
                                                startActivity(Intent(this@LevelTwentyFourActivity, LevelTwentyFiveActivity::class.java))
                                                finish()
                                            }
                                        }
                                    } else {
                                        startActivity(Intent(this@LevelTwentyFourActivity, LevelTwentyFiveActivity::class.java))
                                        finish()
                                    }
                                    // Dismissed right away; loading is asynchronous, so the
                                    // activity stays open until the listener navigates.
                                    dialog.dismiss()
                                }
                                // The video button also unlocks the level and counts toward the
                                // interstitial, then plays a rewarded ad before moving on.
                                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 25", true)
                                    SharedPreferenceUtils.getInstance()!!.saveString("recent", "25")
                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
                                    dialog.dismiss()
                                    // A load is requested when no ad is ready. Show is reached
                                    // through ?., so it runs only when the manager returns an ad
                                    // at this moment.
                                    if (RewardedAdsManager.getRewardedAd() == null || !RewardedAdsManager.getRewardedAd()!!.isLoaded) {
                                        RewardedAdsManager.loadRewarded(this@LevelTwentyFourActivity)
                                    }
                                    RewardedAdsManager.getRewardedAd()?.show(
                                        this@LevelTwentyFourActivity,
                                        object : RewardedAdCallback() {
                                            // The reward adds one hint and preloads the next ad.
                                            // Navigation happens only in the closed or
                                            // failed-to-show callbacks below.
                                            override fun onUserEarnedReward(reward: RewardItem) {
                                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                                                btnHint.text = (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)).toString()
                                                RewardedAdsManager.loadRewarded(this@LevelTwentyFourActivity)
                                            }

                                            // Closing the ad, whether a reward was earned or not,
                                            // leads to level 25.
                                            override fun onRewardedAdClosed() {
                                                super.onRewardedAdClosed()
                                                startActivity(Intent(this@LevelTwentyFourActivity, LevelTwentyFiveActivity::class.java))
                                                finish()
                                            }

                                            override fun onRewardedAdFailedToShow(adError: AdError?) {
                                                super.onRewardedAdFailedToShow(adError)
                                                startActivity(Intent(this@LevelTwentyFourActivity, LevelTwentyFiveActivity::class.java))
                                                finish()
                                            }
                                        })
                                }
                                // Not cancelable, so the player must pick one of the two buttons
                                // to leave the dialog.
                                dialog.setCancelable(false)
                                dialog.show()
                            }
                        })
                    }
                }
                return true
            }
        })
    }

    // Converts density-independent pixels to pixels by rounding dp times the screen density; 40 dp
    // at density 2.75 gives 110 px.
    fun dpToPx(dp: Int): Int {
        return Math.round(dp * resources.displayMetrics.density)
    }
}
