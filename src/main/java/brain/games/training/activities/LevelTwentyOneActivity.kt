/*
 * Runs a puzzle screen of fruit images. Tapping the pineapple wins, tapping any other fruit plays
 * an animated cross with a vibration, and the strawberry can be dragged around. A hint count kept
 * in SharedPreferenceUtils (default 3) pays for the hint button (1 hint) and for skipping (2
 * hints), and rewarded videos from RewardedAdsManager add hints back. Winning or skipping marks
 * "level 22" unlocked, sets "recent" to "22", raises an "interstitial ads" counter, then opens
 * LevelTwentyTwoActivity and finishes this one. On the win path, a counter of 3 or more shows an
 * interstitial and resets the counter to 0.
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
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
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

import android.util.Log

import kotlinx.android.synthetic.main.activity_level_twenty_one.*

class LevelTwentyOneActivity : AppCompatActivity() {

	// Touch point of the last ACTION_DOWN on the strawberry, in the view's own coordinates, used
	// as the anchor for drag deltas.
	private var xDown: Float = 0F
	private var yDown: Float = 0F
	// Set to 1 when a drag moved the strawberry sideways and cleared to 0 on release; if it is
	// still 0 at ACTION_UP, the release counts as a wrong tap.
	private var flag: Int = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_level_twenty_one)

		// Starts loading a rewarded ad early so that the video buttons in the skip, hint and
		// success dialogs can find one already loaded.
		RewardedAdsManager.loadRewarded(this)

		ivCollection.setOnClickListener {
			startActivity(Intent(this, NavigateLevelActivity::class.java))
		}
		ivShop.setOnClickListener {
			Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
		}
		ivMenu.setOnClickListener {
			val popupMenu = PopupMenu(this@LevelTwentyOneActivity, it)
			popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)
			popupMenu.show()
		}
		ivSkip.setOnClickListener {
			val alertDialog = AlertDialog.Builder(this).create()
			val alertView = LayoutInflater.from(this).inflate(R.layout.alert_skip, null, false)
			alertDialog.setView(alertView)
			alertDialog.setCancelable(false)
			alertDialog.show()

			// Skipping costs 2 hints, so with 0 or 1 hints (for example 1 - 2 = -1) the video
			// offer replaces the shop button, and with 2 or more the skip button is shown instead.
			if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2 < 0) {
				alertView.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
				alertView.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
			} else {
				alertView.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
			}

			alertView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
				alertDialog.dismiss()
			}

			alertView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
				alertDialog.dismiss()
				Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
			}
			alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
				alertDialog.dismiss()
				// If no rewarded ad has finished loading, the dialog just closes and nothing else
				// happens.
				if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
					RewardedAdsManager.rewardedAd?.show(this@LevelTwentyOneActivity, object : RewardedAdCallback() {
						override fun onUserEarnedReward(reward: RewardItem) {
							// The reward adds one hint and refreshes the badge, then a new ad is
							// loaded so the next offer has one ready.
							SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
							btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
							RewardedAdsManager.loadRewarded(this@LevelTwentyOneActivity)
						}
					})
				}
			}
			alertView.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
				alertDialog.dismiss()
				// The unlock and the "recent" level are written before navigating, and the stored
				// hints then drop by 2, for example from 3 to 1.
				SharedPreferenceUtils.getInstance()!!.saveBoolean("level 22", true)
				SharedPreferenceUtils.getInstance()!!.saveString("recent", "22")

				SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 2)
				btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()

				// Only the counter is raised here; the threshold check and the interstitial happen
				// only on the pineapple win path, so a later win may be the one that shows the ad.
				SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
				startActivity(Intent(this@LevelTwentyOneActivity, LevelTwentyTwoActivity::class.java))
				// Finishing removes this level from the back stack, so pressing Back in level 22
				// does not return here.
				finish()
			}
		}
		btnHint.setOnClickListener {

			// One hint is spent before the dialog appears, for example 3 becomes 2, and the badge
			// is then set from the stored value.
			if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) > 0) {
				SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) - 1)

				val alertDialog = AlertDialog.Builder(this).create()
				val alertView = LayoutInflater.from(this).inflate(R.layout.alert_hint, null, false)
				alertDialog.setView(alertView)
				alertView.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_twenty_one)
				alertDialog.setCancelable(false)
				alertView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
					alertDialog.dismiss()
				}

				btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
				alertDialog.show()
			} else {
				// With no hints left, this dialog offers a video or the shop instead of the hint
				// text.
				val alertDialog = AlertDialog.Builder(this).create()
				val alertView = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null, false)
				alertDialog.setView(alertView)
				alertDialog.setCancelable(false)
				alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
					alertDialog.dismiss()
					if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
						RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
							override fun onUserEarnedReward(reward: RewardItem) {
								SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
								btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
								RewardedAdsManager.loadRewarded(this@LevelTwentyOneActivity)
							}
						})
					}
				}
				alertView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
					alertDialog.dismiss()
				}
				alertView.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
					alertDialog.dismiss()

					SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
     btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
					Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
				}
				alertDialog.show()
			}
		}

		val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
		// the strawberry can be dragged; releasing it without a drag counts as a wrong tap
		ivStrawberry.setOnTouchListener { view, event ->
			when (event?.actionMasked) {
				// The offset is recorded inside the view, so later moves are measured against
				// where the finger first touched the strawberry.
				MotionEvent.ACTION_DOWN -> {
					// record the X and Y values at the moment the screen is pressed
					xDown = event.x
					yDown = event.y
				}
				// The view is shifted by each delta, so the finger stays at about the same point
				// inside it. That makes event.x - xDown the movement since the last event rather
				// than a running total, and xDown never needs updating.
				MotionEvent.ACTION_MOVE -> {
					// calculate the difference in X and Y values between when the screen is
					// first pressed and now
					val distanceX: Float = event.x - xDown
					val distanceY: Float = event.y - yDown
					// Only horizontal movement marks the gesture as a drag; a purely vertical move
					// leaves flag at 0, so its release also plays the wrong-tap feedback.
					if (distanceX != 0F) {
						flag = 1
					}
					ivStrawberry.x = ivStrawberry.x + distanceX
					ivStrawberry.y = ivStrawberry.y + distanceY
					// The cross overlay moves by the same delta so it stays on top of the
					// strawberry wherever it is dragged.
					ivStrawberryWrong.x = ivStrawberryWrong.x + distanceX
					ivStrawberryWrong.y = ivStrawberryWrong.y + distanceY
					return@setOnTouchListener true
				}
				MotionEvent.ACTION_UP -> {
					if (flag == 1) {
						flag = 0
						return@setOnTouchListener true
					} else {
						// Wrong-tap feedback: the cross zooms in at 0 ms, zooms out at 500 ms and
						// plays the gone animation at 600 ms, while the device vibrates for 500
						// ms.
						ivStrawberryWrong.visibility = View.VISIBLE
						ivStrawberryWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
						Handler(Looper.getMainLooper()).postDelayed({
							ivStrawberryWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
						}, 500)
						Handler(Looper.getMainLooper()).postDelayed({
							ivStrawberryWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
						}, 600)

						// VibrationEffect exists only from API 26 (Android O), so older devices
						// use the plain millisecond overload.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
						} else {
							vibrator.vibrate(500)
						}
					}
				}
				else -> {
					true
				}
			}
			// Every event is consumed so that ACTION_MOVE and ACTION_UP keep arriving after
			// ACTION_DOWN; the value of the when block is discarded.
			true
		}
		// Apple, pear and cherry use the same timed cross animation and 500 ms vibration as a
		// strawberry release without a drag.
		ivApple.setOnClickListener {
			ivAppleWrong.visibility = View.VISIBLE
			ivAppleWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
			Handler(Looper.getMainLooper()).postDelayed({
				ivAppleWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
			}, 500)
			Handler(Looper.getMainLooper()).postDelayed({
				ivAppleWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
			}, 600)

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
			} else {
				vibrator.vibrate(500)
			}
		}
		ivPear.setOnClickListener {
			ivPearWrong.visibility = View.VISIBLE
			ivPearWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
			Handler(Looper.getMainLooper()).postDelayed({
				ivPearWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
			}, 500)
			Handler(Looper.getMainLooper()).postDelayed({
				ivPearWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
			}, 600)

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
			} else {
				vibrator.vibrate(500)
			}
		}
		ivCheery.setOnClickListener {
			ivCheeryWrong.visibility = View.VISIBLE
			ivCheeryWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
			Handler(Looper.getMainLooper()).postDelayed({
				ivCheeryWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))

			}, 500)
			Handler(Looper.getMainLooper()).postDelayed({
				ivCheeryWrong.startAnimation(AnimationUtils.loadAnimation(this, R.anim.gone))
			}, 600)

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
			} else {
				vibrator.vibrate(500)
			}
		}
		// The pineapple is the winning choice: its overlay animates with the same timings, then a
		// success dialog opens that tapping outside cannot dismiss.
		ivPineApple.setOnClickListener {
			ivPineAppleWrong.visibility = View.VISIBLE
			ivPineAppleWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyOneActivity, R.anim.zoom_in))
			Handler(Looper.getMainLooper()).postDelayed({
				ivPineAppleWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyOneActivity, R.anim.zoom_out))

			}, 500)
			Handler(Looper.getMainLooper()).postDelayed({
				ivPineAppleWrong.startAnimation(AnimationUtils.loadAnimation(this@LevelTwentyOneActivity, R.anim.gone))

			}, 600)

			val alertDialog = AlertDialog.Builder(this@LevelTwentyOneActivity).create()
			val alertView = LayoutInflater.from(this@LevelTwentyOneActivity).inflate(R.layout.alert_success, null, false)
			alertDialog.setView(alertView)

			alertView.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
				SharedPreferenceUtils.getInstance()!!.saveBoolean("level 22", true)
				SharedPreferenceUtils.getInstance()!!.saveString("recent", "22")

				// The counter goes up once per completed level. At 3 or more an interstitial is
				// requested, otherwise level 22 opens at once; for example, a counter of 2 becomes
				// 3, so the ad is requested.
				SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
				if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
					var mInterstitialAd = InterstitialAd(this)
					mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
					val adRequest = AdRequest.Builder().build()
					mInterstitialAd.loadAd(adRequest)

					// Navigation to level 22 waits for the ad and happens either when loading
					// fails or when the shown ad is closed.
					mInterstitialAd.adListener = object : AdListener() {
						override fun onAdFailedToLoad(adError: LoadAdError?) {
							super.onAdFailedToLoad(adError)
							Log.d("TAG", "onAdFailedToLoad: $adError")

							startActivity(Intent(this@LevelTwentyOneActivity, LevelTwentyTwoActivity::class.java))
							finish()
						}

						override fun onAdOpened() {
							super.onAdOpened()
						}

						override fun onAdLoaded() {
							super.onAdLoaded()
							// The counter is checked again and reset to 0 once the ad is shown, so
							// the next two wins go straight to level 22.
							if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) >= 3) {
								mInterstitialAd.show()
								SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", 0)
							}
						}

						override fun onAdClosed() {
							super.onAdClosed()
							startActivity(Intent(this@LevelTwentyOneActivity, LevelTwentyTwoActivity::class.java))
							finish()
						}
					}
				} else {
					startActivity(Intent(this, LevelTwentyTwoActivity::class.java))
					finish()
				}
				// The dialog closes right away, while the interstitial may still be loading in the
				// background.
				alertDialog.dismiss()
			}
			alertView.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
				// This button also completes the level and raises the interstitial counter, but it
				// never checks the counter's threshold.
				SharedPreferenceUtils.getInstance()!!.saveBoolean("level 22", true)
				SharedPreferenceUtils.getInstance()!!.saveString("recent", "22")

				SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads", SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads", 0) + 1)
				alertDialog.dismiss()
				// Starts a fresh load when the current ad reports that it is not loaded.
				if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
					RewardedAdsManager.loadRewarded(this)
				}
				// Level 22 opens from either onRewardedAdClosed or onRewardedAdFailedToShow.
				// Earning the reward only adds a hint, so watching the video gives one extra hint
				// on top of advancing.
				RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
					override fun onUserEarnedReward(reward: RewardItem) {
						SharedPreferenceUtils.getInstance()!!.saveInt("hints", SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1)
						btnHint.text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
						RewardedAdsManager.loadRewarded(this@LevelTwentyOneActivity)
					}

					override fun onRewardedAdClosed() {
						super.onRewardedAdClosed()
						startActivity(Intent(this@LevelTwentyOneActivity, LevelTwentyTwoActivity::class.java))
						finish()
					}

					override fun onRewardedAdFailedToShow(adError: AdError?) {
						super.onRewardedAdFailedToShow(adError)
						startActivity(Intent(this@LevelTwentyOneActivity, LevelTwentyTwoActivity::class.java))
						finish()
					}
				})
			}
			alertDialog.setCancelable(false)
			alertDialog.show()
		}
	}
}
