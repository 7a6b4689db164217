/*
 * Runs one puzzle level: the player types an answer, it is checked against a fixed value, and a
 * correct answer opens a dialog that leads to the next level. A wrong answer shows a cross and
 * vibrates. State shared by all the listeners lives in SharedPreferenceUtils under string keys:
 * the hint count (default 3), the "level 26" unlock flag, the "recent" level and an "interstitial
 * ads" counter. RewardedAdsManager holds one rewarded ad that every video button shows and that is
 * reloaded after each reward. Every path that changes the hint count also rewrites btnHint's text
 * so the button matches the stored value.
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
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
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

import kotlinx.android.synthetic.main.activity_level_twenty_five.*

class LevelTwentyFiveActivity : AppCompatActivity() {
    // All wiring happens here, and nothing is rebuilt on resume. A hint count changed on another
    // screen shows up only when this activity is created again.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_twenty_five)
        // Preloads the shared rewarded ad at start so the video buttons below may find it already
        // loaded.
        RewardedAdsManager.loadRewarded(this@LevelTwentyFiveActivity)

        // Opens the level navigation screen without finishing this one, so Back returns to this
        // level.
        ivCollection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }

        // The popup only inflates and shows popup_menu; no item click listener is set, so choosing
        // an item runs nothing from here.
        ivMenu.setOnClickListener {
            val popup = PopupMenu(this, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }

        // Skipping costs two hints; the dialog offers a video when the player cannot pay.
        ivSkip.setOnClickListener {
            val alertDialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            alertDialog.setView(view)
            // Non-cancelable, so the dialog closes only through its own buttons.
            alertDialog.setCancelable(false)
            alertDialog.show()
            // Subtracting 2 and testing below zero means fewer than two hints: with 1 stored, 1 -
            // 2 = -1, so the video button appears and shop is hidden; with 2, 2 - 2 = 0, so
            // btnSkip is made visible.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }

            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                alertDialog.dismiss()
            }

            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                alertDialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }

            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                alertDialog.dismiss()
                // A null rewardedAd counts as not loaded through the elvis fallback. The dialog is
                // already dismissed, so the tap then ends with nothing shown.
                if (RewardedAdsManager.rewardedAd?.isLoaded ?: false) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            // Adds one hint per earned reward and refreshes the label. It then
                            // starts loading a fresh ad, since a shown rewarded ad cannot be shown
                            // again.
                            SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                            btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelTwentyFiveActivity)
                        }
                    })
                }
            }

            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                alertDialog.dismiss()

                // Save progress
                SharedPreferenceUtils.instance!!.saveBoolean("level 26", true)
                SharedPreferenceUtils.instance!!.saveString("recent", "26")
                // Deducts the skip cost: 3 hints become 1. The button is offered only when at
                // least two hints remain, so the count stays at zero or above.
                SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2)
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                // Advances the interstitial counter as a solved level does. No interstitial is
                // shown on this path; the counter is only checked when a later success dialog is
                // used.
                SharedPreferenceUtils.instance!!.saveInt("interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1)
                startActivity(Intent(this, LevelTwentySixActivity::class.java))
                // Finishing removes this level from the back stack, so Back from level 26 does not
                // return here.
                finish()
            }
        }


        // Shows the stored hint count on the button, or 3 when nothing has been saved yet.
        btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()

        btnHint.setOnClickListener {
            // With hints left, one is spent before the hint text is shown. Otherwise the dialog
            // offering a video or the shop appears.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1)
                val alertDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_twenty_five)
                alertDialog.setView(view)
                alertDialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    alertDialog.dismiss()
                }
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                alertDialog.show()
            } else {
                val alertDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                alertDialog.setView(view)
                alertDialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    alertDialog.dismiss()
                    if (RewardedAdsManager.rewardedAd?.isLoaded ?: false) {
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelTwentyFiveActivity)
                            }
                        })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    alertDialog.dismiss()
                }

                // Adds one hint and refreshes the label before showing the "Coming soon" message.
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    alertDialog.dismiss()
                    SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                    btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                alertDialog.show()
            }
        }

        // Fetched once and captured by the Ok listener below for wrong-answer feedback.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        btnOk.setOnClickListener {
            // Exact string match with no trimming. "4" is accepted, but " 4" or "04" counts as
            // wrong.
            if (etInput.text.toString() == "4") {

                ivWrong.setImageResource(R.drawable.ic_correct)
                ivWrong.visibility = View.VISIBLE
                ivWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyFiveActivity, R.anim.zoom_in))
                // Both delays are timed from the same tap: zoom_out starts at 500 ms and the gone
                // animation at 600 ms. Both run on the main looper, so they may touch the view.
                Handler(Looper.getMainLooper()).postDelayed({
                    ivWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyFiveActivity, R.anim.zoom_out))
                }, 500)

                Handler(Looper.getMainLooper()).postDelayed({
                    ivWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyFiveActivity, R.anim.gone))
                }, 600)

                // success dialog
                val alertDialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
                alertDialog.setView(view)
                // save progress
                view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                    SharedPreferenceUtils.instance!!.saveBoolean("level 26", true)
                    SharedPreferenceUtils.instance!!.saveString("recent", "26")
                    SharedPreferenceUtils.instance!!.saveInt("interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1)
                    // An interstitial is loaded once the counter reaches 3. For example, a stored
                    // 2 becomes 3 here, so the ad path is taken; a stored 0 becomes 1 and
                    // navigates at once.
                    if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                        // interstitial ads
                        val interstitialAd: InterstitialAd? = InterstitialAd(this)
                        interstitialAd?.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                        val adRequest: AdRequest = AdRequest.Builder().build()
                        interstitialAd?.loadAd(adRequest)
                        interstitialAd?.adListener = object : AdListener() {
                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                super.onAdFailedToLoad(adError)
                                Log.d("TAG", "onAdFailedToLoad: ${adError}")
                                startActivity(Intent(this@LevelTwentyFiveActivity, LevelTwentySixActivity::class.java))
                                finish()
                            }

                            override fun onAdOpened() {
                                super.onAdOpened()
                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                // Re-checks the counter when loading finishes, then resets it to 0
                                // after showing, so the next interstitial needs three more levels.
                                if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                                    interstitialAd?.show()
                                    SharedPreferenceUtils.instance!!.saveInt("interstitial ads", 0)
                                }
                            }

                            override fun onAdClosed() {
                                super.onAdClosed()
                                startActivity(Intent(this@LevelTwentyFiveActivity, LevelTwentySixActivity::class.java))
                                finish()
                            }
                        }
                    } else {
                        startActivity(Intent(this, LevelTwentySixActivity::class.java))
                        finish()
                    }
                    // Dismissed right after the branch, while any interstitial may still be
                    // loading; this activity stays open until a callback navigates.
                    alertDialog.dismiss()
                }

                // Saves the same progress as btnNextLevel but takes the rewarded-video route. Here
                // the counter is raised without any interstitial check.
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    SharedPreferenceUtils.instance!!.saveBoolean("level 26", true)
                    SharedPreferenceUtils.instance!!.saveString("recent", "26")
                    SharedPreferenceUtils.instance!!.saveInt("interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) + 1)
                    alertDialog.dismiss()
                    // reward ads
                    if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                        RewardedAdsManager.loadRewarded(this@LevelTwentyFiveActivity)
                    }
                    // Navigation to level 26 happens in onRewardedAdClosed or
                    // onRewardedAdFailedToShow. onUserEarnedReward only grants the hint and
                    // preloads the next ad.
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            // earn hint
                            SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1)
                            btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelTwentyFiveActivity)
                        }

                        override fun onRewardedAdClosed() {
                            super.onRewardedAdClosed()
                            startActivity(Intent(this@LevelTwentyFiveActivity, LevelTwentySixActivity::class.java))
                            finish()
                        }

                        override fun onRewardedAdFailedToShow(adError: AdError) {
                            super.onRewardedAdFailedToShow(adError)
                            startActivity(Intent(this@LevelTwentyFiveActivity, LevelTwentySixActivity::class.java))
                            finish()
                        }
                    })
                }
                // Set before show so the player cannot back out of the success dialog without
                // choosing a path.
                alertDialog.setCancelable(false)
                alertDialog.show()
            } else {
                // The same image view serves as both marks: ic_correct on success and ic_close
                // here, with the same 500/600 ms animation timing.
                ivWrong.setImageResource(R.drawable.ic_close)
                ivWrong.visibility = View.VISIBLE
                ivWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyFiveActivity, R.anim.zoom_in))
                Handler(Looper.getMainLooper()).postDelayed({
                    ivWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyFiveActivity, R.anim.zoom_out))
                }, 500)

                Handler(Looper.getMainLooper()).postDelayed({
                    ivWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyFiveActivity, R.anim.gone))
                }, 600)

                // API 26 and up use VibrationEffect for a 500 ms one-shot at default amplitude.
                // Older versions fall back to the long-duration overload with the same 500 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(500)
                }
            }
        }

        // Any change to the input, clearing included, reveals the Ok button. Once shown it never
        // goes back to hidden from here.
        etInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                btnOk.visibility = View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
}
