/*
 * Runs the level 48 puzzle screen, where tapping view7 reveals the correct mark and an OK button,
 * and tapping view9 vibrates and briefly animates a wrong mark. A hint counter in shared
 * preferences under "hints" (default 3) is shown on btnHint and changes in several places: a hint
 * costs one, a skip costs two, and a rewarded video adds one. Finishing the level, by skip or by
 * the success dialog, stores "level 49" as unlocked and "recent" as "49", then opens
 * LevelFortyNineActivity and finishes this one. Each way of leaving also raises an "interstitial
 * ads" counter that successLevel uses to decide when to show a full-screen ad.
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
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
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
import kotlinx.android.synthetic.main.activity_level_forty_eight.*
import kotlinx.android.synthetic.main.alert_hint.view.tvHint
import kotlinx.android.synthetic.main.alert_hint.view.tvOk
import kotlinx.android.synthetic.main.alert_skip.view.btnShop
import kotlinx.android.synthetic.main.alert_skip.view.btnSkip
import kotlinx.android.synthetic.main.alert_skip.view.btnVideo
import kotlinx.android.synthetic.main.alert_skip.view.tvCancel
import kotlinx.android.synthetic.main.alert_success.view.btnNextLevel

class LevelFortyEightActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_forty_eight)
        // Starts loading a rewarded ad now, so that the video buttons in the later dialogs can
        // find it already loaded.
        RewardedAdsManager.loadRewarded(this)
        ivCollection.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    NavigateLevelActivity::class.java
                )
            )
        }

        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }
        // The popup menu only inflates and shows its items; no click listener is attached here.
        ivMenu.setOnClickListener { v ->
            val popupMenu = PopupMenu(this, v)
            popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
            popupMenu.show()
        }

        // The skip dialog offers either a paid skip or a video, chosen by whether two hints can be
        // spent.
        ivSkip.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            val dialog = builder.create()
            val layoutView = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(layoutView)

            // Not cancelable, so it closes only through its own buttons.
            dialog.setCancelable(false)

            dialog.show()



            // Skipping costs two hints. With 3 hints, 3 - 2 = 1 is not below zero, so btnSkip is
            // shown; with 1 hint, 1 - 2 = -1, so btnVideo is shown and btnShop is hidden.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
                layoutView.btnVideo.visibility = View.VISIBLE
                layoutView.btnShop.visibility = View.GONE
            } else {
                layoutView.btnSkip.visibility = View.VISIBLE

            }

            layoutView.tvCancel.setOnClickListener {
                dialog.dismiss()
            }

            layoutView.btnShop.setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }

            layoutView.btnVideo.setOnClickListener {
                dialog.dismiss()

                // If no rewarded ad has finished loading, the tap just closes the dialog and
                // grants nothing.
                if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
                    RewardedAdsManager.rewardedAd?.show(
                        this,
                        object : RewardedAdCallback() {
                            // The reward adds one hint and refreshes the button label from the
                            // stored value, not from a local copy.
                            override fun onUserEarnedReward(rewardItem: RewardItem) {

                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                                btnHint.text = SharedPreferenceUtils.getInstance()!!
                                    .getInt("hints", 3).toString()

                                // A rewarded ad is used once, so the next one is requested right
                                // after the reward.
                                RewardedAdsManager.loadRewarded(this@LevelFortyEightActivity)

                            }

                        })

                }


            }

            // Goes through the same unlock steps as the success dialog, but spends two hints, for
            // example 3 → 1.
            layoutView.btnSkip.setOnClickListener {

                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 49", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "49")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2
                )
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                // The skip counts toward the interstitial counter, but no interstitial is shown on
                // this path.
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
                )
                startActivity(Intent(this, LevelFortyNineActivity::class.java))
                // Finishing removes level 48 from the back stack, so Back from level 49 does not
                // return here.
                finish()
            }
        }


        // The label is set from the stored count at startup; every handler that changes the count
        // rewrites it.
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

        btnHint.setOnClickListener {

            // A hint is spent before its text is shown. With 1 hint, the count becomes 0, and the
            // next tap opens the get-new-key dialog instead.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {

                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )

                val builder = AlertDialog.Builder(this)
                val dialog = builder.create()
                val layoutView = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(layoutView)
                layoutView.tvHint.text = getString(R.string.hint_level_forty_eight)
                dialog.setCancelable(false)
                layoutView.tvOk.setOnClickListener {
                    dialog.dismiss()
                }

                // The label is refreshed only after the decrement above has been saved.
                btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

                dialog.show()

            } else {

                // Reached when no hints are left; it offers a video, a shop button or cancel, and
                // shows no hint text.
                val builder = AlertDialog.Builder(this)
                val dialog = builder.create()
                val layoutView =
                    LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(layoutView)


                dialog.setCancelable(false)

                // Same reward flow as the skip dialog's video button: one hint per watched ad,
                // then a fresh ad is loaded.
                layoutView.btnVideo.setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
                        RewardedAdsManager.rewardedAd?.show(
                            this,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(rewardItem: RewardItem) {

                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                    )
                                    btnHint.text = SharedPreferenceUtils.getInstance()!!
                                        .getInt("hints", 3).toString()

                                    RewardedAdsManager.loadRewarded(this@LevelFortyEightActivity)


                                }

                            })

                    }

                }


                layoutView.tvCancel.setOnClickListener {
                    dialog.dismiss()
                }

                // Dismisses the dialog, adds one hint and updates the label before showing the
                // "Coming soon" message.
                layoutView.btnShop.setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                    )
                    btnHint.text = SharedPreferenceUtils.getInstance()!!
                        .getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG)
                        .show()

                }

                dialog.show()


            }

        }


        // Fetched once and shared by the wrong-answer handler below.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // view7 is the correct answer: it reuses ivWrong to show the correct icon and reveals
        // textView12 and btnOk, but does not end the level by itself.
        view7.setOnClickListener {
            ivWrong.setImageResource(R.drawable.ic_correct)
            ivWrong.visibility = View.VISIBLE
            textView12.visibility = View.VISIBLE
            btnOk.visibility = View.VISIBLE


        }
        // The level is completed only when the player confirms through btnOk.
        btnOk.setOnClickListener {
            successLevel()
        }

        // view9 is a wrong answer and changes no stored state; it only gives feedback.
        view9.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 500 is the time in milliseconds to vibrate for
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                // deprecated in API 26
                vibrator.vibrate(500)
            }
            // Timeline of the feedback: zoom_in starts at 0 ms while the 500 ms vibration runs,
            // zoom_out starts at 500 ms, and gone starts at 750 ms.
            ivWrong2.visibility = View.VISIBLE
            ivWrong2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))

            // Posted on the main looper because these callbacks change views.
            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }, 500)

            Handler(Looper.getMainLooper()).postDelayed({
                ivWrong2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
            }, 750)


        }


    }

    /**
     * Builds the level-complete dialog with two ways to continue; both unlock level 49 and raise
     * the interstitial counter before leaving.
     */
    private fun successLevel() {
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        val layoutView = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
        dialog.setView(layoutView)

        // Counter example: if "interstitial ads" was 2, it becomes 3 here, so an interstitial is
        // loaded instead of moving straight to level 49.
        layoutView.btnNextLevel.setOnClickListener {

            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 49", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "49")
            SharedPreferenceUtils.getInstance()!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
            )

            // An interstitial is shown once the ad counter reaches three
            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {

                // The ad is created and loaded on demand, each time the counter threshold is
                // reached.
                val interstitialAd = InterstitialAd(this)
                interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                val adRequest = AdRequest.Builder().build()
                interstitialAd.loadAd(adRequest)
                // Navigation to level 49 waits for this listener: a load failure or the close of
                // the shown ad both start it, so the player moves on either way.
                interstitialAd.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: $adError")

                        startActivity(
                            Intent(
                                this@LevelFortyEightActivity,
                                LevelFortyNineActivity::class.java
                            )
                        )
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()

                        // The counter is checked again when the ad arrives. After the ad is shown
                        // it is reset to 0, so three more completions are needed before the next
                        // interstitial.
                        if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                            interstitialAd.show()
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                        }
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(
                            Intent(
                                this@LevelFortyEightActivity,
                                LevelFortyNineActivity::class.java
                            )
                        )
                        finish()
                    }

                }

            } else {
                startActivity(Intent(this, LevelFortyNineActivity::class.java))
                finish()
            }
            // Runs right after the branch; on the interstitial path the dialog closes while the ad
            // is still loading.
            dialog.dismiss()
        }

        // The video path counts toward the interstitial counter but never shows an interstitial
        // itself.
        layoutView.btnVideo.setOnClickListener {
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 49", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "49")
            SharedPreferenceUtils.getInstance()!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
            )
            dialog.dismiss()

            // Requests a new ad when the current one is not loaded yet; the show call below still
            // uses whatever rewardedAd holds at that moment.
            if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                RewardedAdsManager.loadRewarded(this)
            }

            // If rewardedAd is null, the safe call does nothing and none of the navigation
            // callbacks run.
            RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                    )
                    btnHint.text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    RewardedAdsManager.loadRewarded(this@LevelFortyEightActivity)
                }

                // Leaving happens on close, not on reward, so the player moves on whether or not
                // the reward was earned.
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    startActivity(
                        Intent(
                            this@LevelFortyEightActivity,
                            LevelFortyNineActivity::class.java
                        )
                    )
                    finish()
                }

                // A failed show still moves the player on to level 49.
                override fun onRewardedAdFailedToShow(adError: AdError?) {
                    super.onRewardedAdFailedToShow(adError)
                    startActivity(
                        Intent(
                            this@LevelFortyEightActivity,
                            LevelFortyNineActivity::class.java
                        )
                    )
                    finish()
                }

            })

        }

        // Not cancelable, so the player must pick one of the two buttons, and both of them lead to
        // level 49.
        dialog.setCancelable(false)
        dialog.show()

    }
}
