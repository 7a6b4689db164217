package brain.games.training.activities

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

import brain.games.training.R
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.RewardedAdsManager
import brain.games.training.callbacks.OnSwipeListener

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_level_fifty_two.*

class LevelFiftyTwoActivity : AppCompatActivity() {
    companion object {
        var count: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifty_two)

        RewardedAdsManager.loadRewarded(this@LevelFiftyTwoActivity)
        ivCollection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))
        }

        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
        }

        ivMenu.setOnClickListener {
            val popup = PopupMenu(this, ivMenu)

            popup.menuInflater
                .inflate(R.menu.popup_menu, popup.menu)

            popup.show()
        }
        ivSkip.setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val skipView = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(skipView)
            dialog.setCancelable(false)
            dialog.show()

            if (SharedPreferenceUtils.getInstance()!!
                    .getInt("hints", 3) - 2 < 0
            ) {
                skipView.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                skipView.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            } else {
                skipView.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            skipView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            skipView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
            }
            skipView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                    RewardedAdsManager.getRewardedAd()?.show(
                        this@LevelFiftyTwoActivity,
                        object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!
                                        .getInt("hints", 3) + 1
                                )
                                btnHint.text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                        .toString()
                                RewardedAdsManager.loadRewarded(this@LevelFiftyTwoActivity)
                            }

                        })
                }
            }
            skipView.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 53", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent", "53")
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!
                        .getInt("hints", 3) - 2
                )
                btnHint.text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "interstitial ads",
                    SharedPreferenceUtils.getInstance()!!
                        .getInt("interstitial ads", 0) + 1
                )
                startActivity(
                    Intent(
                        this@LevelFiftyTwoActivity,
                        LevelFiftyThreeActivity::class.java
                    )
                )
                finish()
            }
        }
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        btnHint.setOnClickListener {
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1
                )
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_fifty_two)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }

                btnHint.text =
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                val dialog = AlertDialog.Builder(this).create()
                val view1 = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view1)
                dialog.setCancelable(false)

                view1.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.getRewardedAd()?.isLoaded == true) {
                        RewardedAdsManager.getRewardedAd()?.show(
                            this@LevelFiftyTwoActivity,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {
                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt(
                                            "hints",
                                            3
                                        ) + 1
                                    )
                                    btnHint.text = SharedPreferenceUtils.getInstance()!!
                                        .getInt("hints", 3).toString()
                                    RewardedAdsManager.loadRewarded(this@LevelFiftyTwoActivity)
                                }
                            })
                    }
                }
                view1.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                view1.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                        "hints",
                        SharedPreferenceUtils.getInstance()!!.getInt(
                            "hints",
                            3
                        ) + 1
                    )
                    btnHint.text = SharedPreferenceUtils.getInstance()!!
                        .getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                dialog.show()


            }

        }
        val arrayList = ArrayList<String>()
        arrayList.add("left")
        arrayList.add("top")
        arrayList.add("bottom")
        arrayList.add("right")
        arrayList.add("bottom")
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        root.setOnTouchListener(
            object : OnSwipeListener(
                this@LevelFiftyTwoActivity, arrayList, ivArrowLeft,
                ivArrowRight, ivArrowTop, ivArrowBottom, ivWrong, vibrator
            ) {}
        )
    }

    fun successLevel() {
        val dialog = AlertDialog.Builder(this).create()
        val alertView = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
        dialog.setView(alertView)
        alertView.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 53", true)
            SharedPreferenceUtils.getInstance()!!.saveString("recent", "53")
            SharedPreferenceUtils.getInstance()!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
            )
            if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                var mInterstitialAd: InterstitialAd? = null
                mInterstitialAd = InterstitialAd(this)
                mInterstitialAd?.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd?.loadAd(adRequest)
                mInterstitialAd?.adListener = object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: $adError")
                        startActivity(Intent(this@LevelFiftyTwoActivity, LevelFiftyThreeActivity::class.java))
                        finish()
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()

                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        if (SharedPreferenceUtils.getInstance()!!
                                .getInt("interstitial ads", 0) >= 3
                        ) {
                            mInterstitialAd?.show()
                            SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                        }

                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(Intent(this@LevelFiftyTwoActivity, LevelFiftyThreeActivity::class.java))
                        finish()
                    }

                }
            } else {
                startActivity(Intent(this@LevelFiftyTwoActivity, LevelFiftyThreeActivity::class.java))
                finish()
            }
            dialog.dismiss()

        }
        alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            SharedPreferenceUtils.getInstance()!!.saveBoolean("level 53", true)

            SharedPreferenceUtils.getInstance()!!.saveString("recent", "53")

            SharedPreferenceUtils.getInstance()!!.saveInt(
                "interstitial ads",
                SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1
            )
            dialog.dismiss()
            if (RewardedAdsManager.getRewardedAd()?.isLoaded == false) RewardedAdsManager.loadRewarded(this@LevelFiftyTwoActivity)
            RewardedAdsManager.getRewardedAd()?.show(
                this@LevelFiftyTwoActivity,
                object : RewardedAdCallback() {
                    override fun onUserEarnedReward(reward: RewardItem) {
                        SharedPreferenceUtils.getInstance()!!.saveInt(
                            "hints",
                            SharedPreferenceUtils.getInstance()!!
                                .getInt("hints", 3) + 1
                        )
                        btnHint.text =
                            SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                        RewardedAdsManager.loadRewarded(this@LevelFiftyTwoActivity)
                    }

                    override fun onRewardedAdClosed() {
                        super.onRewardedAdClosed()
                        startActivity(Intent(this@LevelFiftyTwoActivity, LevelFiftyThreeActivity::class.java))
                        finish()
                    }

                    override fun onRewardedAdFailedToShow(adError: AdError?) {
                        super.onRewardedAdFailedToShow(adError)
                        startActivity(Intent(this@LevelFiftyTwoActivity, LevelFiftyThreeActivity::class.java))
                        finish()
                    }
                })
        }
        dialog.setCancelable(false)
        dialog.show()
    }
}
