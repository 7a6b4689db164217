package brain.games.training.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import brain.games.training.R
import brain.games.training.callbacks.OnSwipeLeftListener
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

import kotlinx.android.synthetic.main.activity_level_fifty_five.*

class LevelFiftyFiveActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifty_five)
        RewardedAdsManager.loadRewarded(this)
        ivCollection.setOnClickListener {
            startActivity(Intent(this@LevelFiftyFiveActivity, NavigateLevelActivity::class.java))

        }
        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }
        ivMenu.setOnClickListener {
            val popup = PopupMenu(this@LevelFiftyFiveActivity, it)
            popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
            popup.show()
        }
        ivSkip.setOnClickListener {
            val builder = AlertDialog.Builder(this@LevelFiftyFiveActivity)
            val dialog = builder.create()
            var alertView = LayoutInflater.from(this@LevelFiftyFiveActivity)
                    .inflate(R.layout.alert_skip, null)
            dialog.setView(alertView)
            dialog.setCancelable(false)
            dialog.show()
            // skipping a level costs two hints
            var hints = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
            hints -= 2
            if (hints < 0) {
                alertView.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                alertView.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                alertView.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            alertView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            // go to shop
            alertView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!.isLoaded()) {
                    RewardedAdsManager.getRewardedAd()?.show(this@LevelFiftyFiveActivity, object : RewardedAdCallback() {
                        override fun onUserEarnedReward(rewardItem: RewardItem) {
                            var count: Int = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                            SharedPreferenceUtils.getInstance()!!.saveInt("hints", ++count)
                            btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                            RewardedAdsManager.loadRewarded(this@LevelFiftyFiveActivity)
                        }
                    })
                }
            }
            alertView.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 56", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "56")
                var hints = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                hints -= 2
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", hints)
                btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                var count = SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", ++count)
                startActivity(Intent(this@LevelFiftyFiveActivity, LevelFiftySixActivity::class.java))
                finish()
            }
        }

        var hints = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
        btnHint.setText(hints.toString())
        btnHint.setOnClickListener {
            val hints = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
            if (hints > 0) {
                // hint counter
                SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)

                val builder = AlertDialog.Builder(this@LevelFiftyFiveActivity)
                val dialog = builder.create()
                var alertView = LayoutInflater.from(this@LevelFiftyFiveActivity)
                        .inflate(R.layout.alert_hint, null)
                dialog.setView(alertView)
                alertView.findViewById<TextView>(R.id.tvHint).setText(getString(R.string.hint_level_fifty_five))
                dialog.setCancelable(false)
                alertView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                dialog.show()
            } else {
                // get new key for this particular level
                val builder = AlertDialog.Builder(this@LevelFiftyFiveActivity)
                val dialog = builder.create()
                var alertView = LayoutInflater.from(this@LevelFiftyFiveActivity)
                        .inflate(R.layout.alert_get_new_key, null)
                dialog.setView(alertView)
                dialog.setCancelable(false)
                alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd() != null && RewardedAdsManager.getRewardedAd()!!.isLoaded()) {
                        RewardedAdsManager.getRewardedAd()?.show(this@LevelFiftyFiveActivity, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                var count: Int = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                SharedPreferenceUtils.getInstance()!!.saveInt("hints", ++count)
                                btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                                RewardedAdsManager.loadRewarded(this@LevelFiftyFiveActivity)
                            }
                        })
                    }
                }
                alertView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                alertView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                    btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                dialog.show()
            }
        }
        // vibration
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val view = findViewById<View>(R.id.view12)
        val arrow = findViewById<AppCompatImageView>(R.id.ivArrow)
        val ivWrong = findViewById<AppCompatImageView>(R.id.ivWrong)
        val ivCorrect = findViewById<AppCompatImageView>(R.id.ivCorrect)
        view.setOnTouchListener(object : OnSwipeLeftListener(this@LevelFiftyFiveActivity, arrow, ivWrong, ivCorrect, vibrator) {

        })
    }

    fun successLevel() {
        val builder = AlertDialog.Builder(this@LevelFiftyFiveActivity)
        val dialog = builder.create()
        var alertView = LayoutInflater.from(this@LevelFiftyFiveActivity)
                .inflate(R.layout.alert_success, null)
        dialog.setView(alertView)
        alertView.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
            // save data in SharedPreference
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 56", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "56")
            var count = SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)
            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", ++count)
            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                val interstitialAd: InterstitialAd = InterstitialAd(this)
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID")
                val adRequest = AdRequest.Builder().build()
                interstitialAd.loadAd(adRequest)
                interstitialAd.setAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: ${adError}")
                        startActivity(Intent(this@LevelFiftyFiveActivity, LevelFiftySixActivity::class.java))
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()

                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                            interstitialAd.show()
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                        }
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(Intent(this@LevelFiftyFiveActivity, LevelFiftySixActivity::class.java))
                        finish()
                    }
                })
            } else {
                startActivity(Intent(this@LevelFiftyFiveActivity, LevelFiftySixActivity::class.java))
                finish()
            }
            dialog.dismiss()
        }
        alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            // save data in SharedPreference
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 56", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "56")
            var count = SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0)
            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", ++count)
            dialog.dismiss()
            if (RewardedAdsManager.getRewardedAd() == null || !RewardedAdsManager.getRewardedAd()!!.isLoaded()) {
                RewardedAdsManager.loadRewarded(this)
            }
            RewardedAdsManager.getRewardedAd()?.show(this@LevelFiftyFiveActivity, object : RewardedAdCallback() {
                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    var count: Int = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints", ++count)
                    btnHint.setText(SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString())
                    RewardedAdsManager.loadRewarded(this@LevelFiftyFiveActivity)
                }

                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    startActivity(Intent(this@LevelFiftyFiveActivity, LevelFiftySixActivity::class.java))
                    finish()
                }

                override fun onRewardedAdFailedToShow(adError: AdError?) {
                    super.onRewardedAdFailedToShow(adError)
                    startActivity(Intent(this@LevelFiftyFiveActivity, LevelFiftySixActivity::class.java))
                    finish()
                }
            })
        }
        dialog.setCancelable(false)
        dialog.show()
    }
}
