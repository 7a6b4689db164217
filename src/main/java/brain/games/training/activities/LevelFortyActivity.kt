/*
 * Runs one puzzle level: the player moves a counter up or down and submits it, and only the value
 * "1" is accepted. Hints, unlocked levels, the most recent level and an interstitial counter are
 * all stored through SharedPreferenceUtils under the keys "hints", "level 41", "recent" and
 * "interstitial ads". Rewarded videos from RewardedAdsManager each add one hint. Both a correct
 * answer and a paid skip record level 41 as unlocked, increment the interstitial counter, start
 * LevelFortyOneActivity and finish this screen.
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

import android.util.Log

import kotlinx.android.synthetic.main.activity_level_forty.*

class LevelFortyActivity : AppCompatActivity() {
  // Wires every listener at creation; the activity keeps no fields, so all state lives either in
  // preferences or in view text such as tvHour and btnHint.
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_level_forty)
    // Requests a rewarded ad up front so the video buttons can find one loaded; if none is loaded
    // when pressed, those buttons only close their dialog.
    RewardedAdsManager.loadRewarded(this)

    ivCollection.setOnClickListener {
      startActivity(Intent(this, NavigateLevelActivity::class.java))
    }

    ivShop.setOnClickListener {
      Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_SHORT)
        .show()
    }

    ivMenu.setOnClickListener {
      val popup = PopupMenu(this, it)
      popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)
      popup.show()
    }
    ivSkip.setOnClickListener {
      val dialog = AlertDialog.Builder(this).create()
      val layout = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
      dialog.setView(layout)
      dialog.setCancelable(false)
      dialog.show()
      // Skipping costs two hints; without enough hints only the video option is offered
      if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
        layout.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
        layout.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
      } else {
        layout.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
      }

      layout.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
        dialog.dismiss()
      }

      layout.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
        dialog.dismiss()
        Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_SHORT)
          .show()
      }

      layout.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
        dialog.dismiss()
        // The dialog is dismissed first, so with a null or not-yet-loaded ad the press simply
        // closes it and nothing else happens.
        if (RewardedAdsManager.getRewardedAd() != null) {
          if (RewardedAdsManager.getRewardedAd()!!.isLoaded) {
            val activityContext = this
            RewardedAdsManager.getRewardedAd()?.show(
              activityContext,
              object : RewardedAdCallback() {
                // Each earned reward adds exactly one hint, refreshes the label and requests
                // another ad so the next video press can find one loaded.
                override fun onUserEarnedReward(reward: RewardItem) {
                  SharedPreferenceUtils.getInstance()!!
                    .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
                  btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                  RewardedAdsManager.loadRewarded(activityContext)
                }
              }
            )
          }
        }
      }

      // A skip spends two hints (3 becomes 1) and counts as a level transition toward the
      // interstitial threshold, but no interstitial is shown on this path.
      layout.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
        dialog.dismiss()
        SharedPreferenceUtils.getInstance()!!.saveBoolean("level 41", true)
        SharedPreferenceUtils.getInstance()!!.saveString("recent", "41")
        SharedPreferenceUtils.getInstance()!!.saveInt("hints",
          SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
        btnHint.text =
          SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        SharedPreferenceUtils.getInstance()!!.saveInt(
          "interstitial ads",
          SharedPreferenceUtils.getInstance()!!.getInt(
            "interstitial ads",
            0
          ) + 1
        )
        startActivity(Intent(this, LevelFortyOneActivity::class.java))
        finish()
      }
    }
    // Shows the stored hint count, or 3 when none has been saved yet.
    btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
    btnHint.setOnClickListener {
      // The hint is deducted before its dialog opens, so at 1 hint the press shows the hint and
      // leaves 0; the next press falls into the get-new-key dialog instead.
      if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
        SharedPreferenceUtils.getInstance()!!
          .saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)
        val dialog = AlertDialog.Builder(this).create()
        val layout = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
        dialog.setView(layout)
        layout.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_forty)
        dialog.setCancelable(false)
        layout.findViewById<TextView>(R.id.tvOk).setOnClickListener {
          dialog.dismiss()
        }
        btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
        dialog.show()
      } else {
        val dialog = AlertDialog.Builder(this).create()
        val layout = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
        dialog.setView(layout)
        dialog.setCancelable(false)

        // Behaves like the skip dialog's video button: nothing happens beyond dismissing unless a
        // loaded ad exists, and the reward adds one hint.
        layout.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
          dialog.dismiss()
          val activityContext = this
          if (RewardedAdsManager.getRewardedAd() != null) {
            if (RewardedAdsManager.getRewardedAd()!!.isLoaded) {
              RewardedAdsManager.getRewardedAd()?.show(
                activityContext,
                object : RewardedAdCallback() {
                  override fun onUserEarnedReward(reward: RewardItem) {
                    SharedPreferenceUtils.getInstance()!!.saveInt(
                      "hints",
                      SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                    )
                    btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                    RewardedAdsManager.loadRewarded(activityContext)
                  }
                }
              )
            }
          }
        }
        layout.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
          dialog.dismiss()
        }
        layout.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
          dialog.dismiss()
          // The shop button credits one hint directly, with no ad, before showing the "Coming
          // soon" message.
          SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
          btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
          Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_SHORT).show()
        }
        dialog.show()
      }
    }

    // Used only to buzz on a wrong answer.
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    // The counter's text is the answer's only state; the plus and minus handlers parse it back
    // into an Int on each press.
    tvHour.text = "0"
    ivPlus.setOnClickListener {
      tvHour.text = (tvHour.text.toString().toInt() + 1).toString()
    }
    // Decrementing stops at 0, so the counter never goes negative.
    ivMinus.setOnClickListener {
      if (tvHour.text.toString() != "0") {
        tvHour.text = (tvHour.text.toString().toInt() - 1).toString()
      }
    }
    btnSelect.setOnClickListener {
      // The comparison is on text, so only the exact string "1" counts as correct.
      if (tvHour.text.toString() == "1") {
        ivWrong.setImageResource(R.drawable.ic_correct)
        ivWrong.visibility = View.VISIBLE
        ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
        val dialog = AlertDialog.Builder(this).create()
        val layout = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
        dialog.setView(layout)
        layout.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
          // Progress is saved before any ad logic, so the next level stays unlocked even if the ad
          // or the navigation below is interrupted.
          SharedPreferenceUtils.getInstance()!!.saveBoolean("level 41", true)
          SharedPreferenceUtils.getInstance()!!.saveString("recent", "41")
          SharedPreferenceUtils.getInstance()!!.saveInt(
            "interstitial ads",
            SharedPreferenceUtils.getInstance()!!.getInt(
              "interstitial ads",
              0
            ) + 1
          )
          // An interstitial is shown once three level transitions have been counted
          if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
            // A fresh interstitial is built each time the threshold is reached. Navigation is
            // deferred to the ad's close or failure callbacks, while the success dialog is
            // dismissed immediately after this block.
            val mInterstitialAd = InterstitialAd(this)
            mInterstitialAd!!.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
            val adRequest = AdRequest.Builder().build()
            mInterstitialAd!!.loadAd(adRequest)
            mInterstitialAd.adListener = object : AdListener() {
              override fun onAdLoaded() {
                super.onAdLoaded()
                // The counter is rechecked when the ad loads; once the ad is shown the counter is
                // reset to 0, so another three transitions must be counted before the next one.
                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
                  mInterstitialAd!!.show()
                  SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
                }
              }

              // On a load failure the player moves on without an ad. The counter is not reset, so
              // the next transition (3 becomes 4) still meets the threshold and tries again.
              override fun onAdFailedToLoad(adError: LoadAdError?) {
                super.onAdFailedToLoad(adError)
                Log.d("TAG", "onAdFailedToLoad: " + adError);
                startActivity(Intent(this@LevelFortyActivity, LevelFortyOneActivity::class.java))
                finish()
              }

              // Closing the interstitial is what advances to the next level on the success path.
              override fun onAdClosed() {
                super.onAdClosed()
                startActivity(Intent(this@LevelFortyActivity, LevelFortyOneActivity::class.java))
                finish()
              }

              override fun onAdOpened() {
                super.onAdOpened()
              }
            }
          } else {
            startActivity(Intent(this, LevelFortyOneActivity::class.java))
            finish()
          }
          dialog.dismiss()
        }
        layout.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
          // The video option on the success dialog saves the same progress and counter increment
          // as the next-level button before trying to show the ad.
          SharedPreferenceUtils.getInstance()!!.saveBoolean("level 41", true)
          SharedPreferenceUtils.getInstance()!!.saveString("recent", "41")
          SharedPreferenceUtils.getInstance()!!.saveInt(
            "interstitial ads",
            SharedPreferenceUtils.getInstance()!!.getInt(
              "interstitial ads",
              0
            ) + 1
          )
          dialog.dismiss()
          // Requests a new ad when none is loaded. The show below runs only if getRewardedAd
          // returns a non-null value at that moment.
          if (RewardedAdsManager.getRewardedAd() == null || RewardedAdsManager.getRewardedAd()!!.isLoaded == false) {
            RewardedAdsManager.loadRewarded(this)
          }
          if (RewardedAdsManager.getRewardedAd() != null) {
            RewardedAdsManager.getRewardedAd()
              ?.show(this, object : RewardedAdCallback() {
                // Closing the video or failing to show it both advance to the next level, so
                // moving on does not depend on the reward being earned.
                override fun onRewardedAdClosed() {
                  super.onRewardedAdClosed()
                  startActivity(Intent(
                    this@LevelFortyActivity,
                    LevelFortyOneActivity::class.java
                  ))
                  finish()
                }

                override fun onRewardedAdFailedToShow(adError: AdError?) {
                  super.onRewardedAdFailedToShow(adError)
                  startActivity(Intent(
                    this@LevelFortyActivity,
                    LevelFortyOneActivity::class.java
                  ))
                  finish()
                }

                // Earning the reward adds a hint here as well, then requests the next rewarded ad.
                override fun onUserEarnedReward(reward: RewardItem) {
                  SharedPreferenceUtils.getInstance()!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                  )
                  btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                  RewardedAdsManager.loadRewarded(this@LevelFortyActivity)
                }
              })
          }
        }
        dialog.setCancelable(false)
        dialog.show()
      } else {
        // VibrationEffect exists only from API 26; older devices fall back to the duration-only
        // vibrate call, with both lasting 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
          vibrator.vibrate(500)
        }
        ivWrong.visibility = View.VISIBLE
        ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
        // The wrong mark zooms in at once, zooms out after 500 ms and plays the "gone" animation
        // at 750 ms. Both delays count from this press, and the view's visibility stays VISIBLE
        // because only the animations hide it.
        Handler(Looper.getMainLooper()).postDelayed({
          ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
        }, 500)
        Handler(Looper.getMainLooper()).postDelayed({
          ivWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
        }, 750)
      }
    }
  }
}
