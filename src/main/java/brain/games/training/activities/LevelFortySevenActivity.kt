/*
 * Runs a puzzle with four match images in which the player lights every match, one correct tap at
 * a time, by always tapping the unlit match whose list entry comes last. onCreate tags each image
 * with the number of the arrayList entry at its position. Each tap looks up the last unlit entry;
 * a hit marks it burned and calls shuffleImages, which reshuffles the list, retags the images,
 * redraws lit and unlit art, and opens successLevel after the fourth hit, while a miss only
 * vibrates and flashes a cross. Hint, skip and reward flows read and write the "hints" count in
 * SharedPreferenceUtils, and both the skip button and the success dialog record level 48 as
 * unlocked before starting LevelFortyEightActivity.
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
import androidx.appcompat.widget.AppCompatImageView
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
import android.util.Log
import java.util.Collections
import kotlinx.android.synthetic.main.activity_level_forty_seven.*

class LevelFortySevenActivity : AppCompatActivity() {
    // Counts correct taps. shuffleImages raises it and opens the success dialog when it reaches 4,
    // which is one hit per match; nothing in this class resets it.
    var correct = 0
    // One entry per match image, built in onCreate with numbers 1 to 4, all unburned. After each
    // shuffle, entry i holds the number tagged on the i-th image (ivMatchStick for 0 through
    // ivMatchStick4 for 3), so list order and image order stay the same.
    val arrayList = ArrayList<Matches>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_forty_seven)
        // Requests a rewarded ad when the screen opens. The video buttons in the skip and no-hint
        // dialogs only show RewardedAdsManager.rewardedAd if it is non-null and already loaded at
        // tap time.
        RewardedAdsManager.loadRewarded(this)
        // Starts NavigateLevelActivity on top without finishing this level, so going back returns
        // to the puzzle.
        ivCollection.setOnClickListener {
            startActivity(Intent(this, NavigateLevelActivity::class.java))

        }
        ivShop.setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()

        }
        ivMenu.setOnClickListener {
            var popupMenu=PopupMenu(this,it)
            popupMenu.menuInflater.inflate(R.menu.popup_menu,popupMenu.menu)
            popupMenu.show()
        }
        // Skipping costs two hints. With fewer than two, the dialog offers a rewarded video and
        // hides the shop button; otherwise it reveals the skip button. Buttons not touched here
        // keep the visibility set in alert_skip.
        ivSkip.setOnClickListener {
            var dialog = AlertDialog.Builder(this).create()
            var view = LayoutInflater.from(this).inflate(R.layout.alert_skip, null)
            dialog.setView(view)
            dialog.setCancelable(false)
            dialog.show()
            // Example: with 1 hint, 1 - 2 = -1 < 0, so only the video route is offered. With 2
            // hints, 0 is not below zero and the skip button appears; using it would leave 0
            // hints.
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2 < 0) {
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
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()

                // The ad plays only when it is already loaded; otherwise the tap just closes the
                // dialog and nothing else happens.
                if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                    RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                        // Each earned reward adds one hint and refreshes btnHint, then asks for a
                        // new ad, since a rewarded ad can be shown only once.
                        override fun onUserEarnedReward(reward: RewardItem) {
                            SharedPreferenceUtils.instance!!.saveInt(
                                "hints",SharedPreferenceUtils.instance!!.getInt("hints",3)+1
                            )
                            btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                            RewardedAdsManager.loadRewarded(this@LevelFortySevenActivity)
                        }

                    })
                }
            }
            // Skipping records the same progress as finishing the level (level 48 unlocked, recent
            // "48", one more interstitial count), takes two hints and moves to
            // LevelFortyEightActivity. finish() removes this level from the back stack.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.instance!!.saveBoolean("level 48",true)
                SharedPreferenceUtils.instance!!.saveString("recent","48")
                SharedPreferenceUtils.instance!!.saveInt("hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) - 2)
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                // "interstitial ads" counts level exits, and successLevel shows an interstitial
                // once it reaches 3. This path only raises the count and never shows an ad itself.
                SharedPreferenceUtils.instance!!.saveInt("interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads",0)+1)
                startActivity(Intent(this, LevelFortyEightActivity::class.java))
                finish()
            }
        }

        // The button shows the stored hint count. Every change to "hints" in this class is
        // followed by refreshing this text.
        btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
        // A hint is spent before its text is shown, and the hint dialog is non-cancelable with
        // only the OK button. Example: 3 stored hints become 2, and btnHint reads "2" when the
        // dialog appears.
        btnHint.setOnClickListener {
            if (SharedPreferenceUtils.instance!!.getInt("hints", 3) > 0) {
                SharedPreferenceUtils.instance!!.saveInt(
                    "hints",
                    SharedPreferenceUtils.instance!!.getInt("hints", 3) - 1
                )
                var dialog = AlertDialog.Builder(this).create()
                var view = LayoutInflater.from(this).inflate(R.layout.alert_hint, null)
                dialog.setView(view)
                view.findViewById<TextView>(R.id.tvHint).text =getString(R.string.hint_level_forty_seven)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                dialog.show()
            } else {
                // With zero hints, the player is offered a rewarded video or the shop path instead
                // of the hint text. No hint is shown in this branch, even after a reward; btnHint
                // has to be tapped again.
                var dialog = AlertDialog.Builder(this).create()
                var view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key, null)
                dialog.setView(view)
                dialog.setCancelable(false)
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    // As in the skip dialog, nothing plays unless the ad is already loaded.
                    if (RewardedAdsManager.rewardedAd != null && RewardedAdsManager.rewardedAd!!.isLoaded) {
                        RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.instance!!.saveInt(
                                    "hints", SharedPreferenceUtils.instance!!.getInt(
                                        "hints"
                                    ,3) + 1
                                )
                                btnHint.text =
                                    SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                                RewardedAdsManager.loadRewarded(this@LevelFortySevenActivity)
                            }

                        })
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    // This adds a hint to the stored count and refreshes btnHint.
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints",SharedPreferenceUtils.instance!!.getInt("hints",3)+1
                    )
                    btnHint.text =
                        SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    Snackbar.make(findViewById(android.R.id.content), "Coming soon", Snackbar.LENGTH_LONG).show()
                }
                dialog.show()
            }
        }
        // Fetched once and captured by all four tap handlers for the 500 ms buzz on a wrong tap.
        var vibrator= getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Tags start as 1 to 4, matching arrayList's initial order. The first target is therefore
        // entry 4, which sits on ivMatchStick4.
        ivMatchStick.tag="1"
        ivMatchStick2.tag="2"
        ivMatchStick3.tag="3"
        ivMatchStick4.tag="4"
        arrayList.add(Matches(1,false))
        arrayList.add(Matches(2,false))
        arrayList.add(Matches(3,false))
        arrayList.add(Matches(4,false))

        // The last unlit match in the list is the one that has to be tapped next
        ivMatchStick.setOnClickListener {
           // withIndex keeps the original positions while walking the list from its end, so index
           // still addresses arrayList when the entry is marked burned. Only the first unlit entry
           // met is checked, and return@loop leaves run after either outcome. Once all four
           // entries are burned, none passes the check and a tap does nothing.
           run loop@{arrayList.withIndex().reversed().forEach { (index, matches) ->
                if(!matches.isBurn){
                    // Example: after one shuffle the list might be [2 unlit, 4 burned, 1 unlit, 3
                    // unlit], tagging the images 2, 4, 1, 3. The target is entry 3 at index 3, so
                    // only ivMatchStick4 matches, and tapping ivMatchStick (tag 2) is a miss. A
                    // burned image's number never equals the target, so tapping a lit match always
                    // counts as a miss.
                    if(ivMatchStick.tag.toString().toInt()==matches.num){
                        ivMatchStickWrong.setImageResource(R.drawable.ic_correct)
                        ivMatchStickWrong.visibility = View.VISIBLE
                        ivMatchStickWrong.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        // The result icon zooms in right away, zooms out at 500 ms and plays the
                        // gone animation at 750 ms. Both later steps are posted on the main
                        // looper, so they run on the UI thread after the tap returns; this class
                        // never resets the overlay's visibility.
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 750)
                        // The flag has to be set before shuffleImages, which draws lit art from
                        // isBurn and counts the level as won on its fourth call.
                        arrayList[index].isBurn=true
                        shuffleImages()
                        return@loop
                    }else{
                        // VibrationEffect exists only from API 26 (Android O). Older devices use
                        // the deprecated vibrate(long), which takes milliseconds.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            vibrator.vibrate(VibrationEffect.createOneShot(500,VibrationEffect.DEFAULT_AMPLITUDE))
                        }else{
                            vibrator.vibrate(500)
                        }
                        // Same timed sequence as the correct case, but with the cross icon.
                        // Nothing in the list changes, so the target stays the same entry after a
                        // miss.
                        ivMatchStickWrong.setImageResource(R.drawable.ic_close)
                        ivMatchStickWrong.visibility = View.VISIBLE
                        ivMatchStickWrong.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 750)
                        return@loop
                    }
                }
            }}
        }

        // Same logic as ivMatchStick's handler, reading ivMatchStick2's tag and animating
        // ivMatchStickWrong2.
        ivMatchStick2.setOnClickListener {
            run loop@{arrayList.withIndex().reversed().forEach { (index, matches) ->
                if(!matches.isBurn){
                    if(ivMatchStick2.tag.toString().toInt()==matches.num){
                        ivMatchStickWrong2.setImageResource(R.drawable.ic_correct)
                        ivMatchStickWrong2.visibility = View.VISIBLE
                        ivMatchStickWrong2.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong2.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong2.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 750)
                        arrayList[index].isBurn=true

                        shuffleImages()
                        return@loop
                    }else{
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            vibrator.vibrate(VibrationEffect.createOneShot(500,VibrationEffect.DEFAULT_AMPLITUDE))
                        }else{
                            vibrator.vibrate(500)
                        }
                        ivMatchStickWrong2.setImageResource(R.drawable.ic_close)
                        ivMatchStickWrong2.visibility = View.VISIBLE
                        ivMatchStickWrong2.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong2.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong2.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 750)
                        return@loop
                    }
                }
            }}
        }

        // Same logic as ivMatchStick's handler, reading ivMatchStick3's tag and animating
        // ivMatchStickWrong3.
        ivMatchStick3.setOnClickListener {
            run loop@{arrayList.withIndex().reversed().forEach { (index, matches) ->
                if(!matches.isBurn){
                    if(ivMatchStick3.tag.toString().toInt()==matches.num){
                        ivMatchStickWrong3.setImageResource(R.drawable.ic_correct)
                        ivMatchStickWrong3.visibility = View.VISIBLE
                        ivMatchStickWrong3.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong3.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong3.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 750)
                        arrayList[index].isBurn=true

                        shuffleImages()
                        return@loop
                    }else{
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            vibrator.vibrate(VibrationEffect.createOneShot(500,VibrationEffect.DEFAULT_AMPLITUDE))
                        }else{
                            vibrator.vibrate(500)
                        }
                        ivMatchStickWrong3.setImageResource(R.drawable.ic_close)
                        ivMatchStickWrong3.visibility = View.VISIBLE
                        ivMatchStickWrong3.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong3.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong3.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 750)
                        return@loop
                    }
                }
            }}
        }

        // Same logic as ivMatchStick's handler, reading ivMatchStick4's tag and animating
        // ivMatchStickWrong4.
        ivMatchStick4.setOnClickListener {
            run loop@{arrayList.withIndex().reversed().forEach { (index, matches) ->
                if(!matches.isBurn){
                    if(ivMatchStick4.tag.toString().toInt()==matches.num){
                        ivMatchStickWrong4.setImageResource(R.drawable.ic_correct)
                        ivMatchStickWrong4.visibility = View.VISIBLE
                        ivMatchStickWrong4.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong4.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong4.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 750)
                        arrayList[index].isBurn=true

                        shuffleImages()
                        return@loop
                    }else{
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            vibrator.vibrate(VibrationEffect.createOneShot(500,VibrationEffect.DEFAULT_AMPLITUDE))
                        }else{
                            vibrator.vibrate(500)
                        }
                        ivMatchStickWrong4.setImageResource(R.drawable.ic_close)
                        ivMatchStickWrong4.visibility = View.VISIBLE
                        ivMatchStickWrong4.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong4.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            ivMatchStickWrong4.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 750)
                        return@loop
                    }
                }
            }}
        }
    }

    // Called after each correct tap. It counts the hit, shuffles the list, and rewrites each
    // image's tag and art from the entry now at its position. Lit matches therefore move around,
    // and the rule of tapping the last unlit entry applies to the new order.
    private fun shuffleImages() {
        correct++
        Collections.shuffle(arrayList)
        // Tags are stored as strings and parsed back with toInt() in the tap handlers. Indexes 0
        // to 3 rely on the list holding exactly four entries.
        ivMatchStick.tag=arrayList[0].num.toString()
        ivMatchStick2.tag=arrayList[1].num.toString()
        ivMatchStick3.tag=arrayList[2].num.toString()
        ivMatchStick4.tag=arrayList[3].num.toString()

        // Lit art comes only from isBurn, so an image shows a lit match exactly when its tag names
        // a burned entry.
        if(arrayList[0].isBurn)
            ivMatchStick.setImageResource(R.drawable.ic_matchstick_lighted)
        else
            ivMatchStick.setImageResource(R.drawable.ic_matchstick)

        if(arrayList[1].isBurn)
            ivMatchStick2.setImageResource(R.drawable.ic_matchstick_lighted)
        else
            ivMatchStick2.setImageResource(R.drawable.ic_matchstick)

        if(arrayList[2].isBurn)
            ivMatchStick3.setImageResource(R.drawable.ic_matchstick_lighted)
        else
            ivMatchStick3.setImageResource(R.drawable.ic_matchstick)

        if(arrayList[3].isBurn)
            ivMatchStick4.setImageResource(R.drawable.ic_matchstick_lighted)
        else
            ivMatchStick4.setImageResource(R.drawable.ic_matchstick)
        // The fourth hit is the last possible one, since each hit burns a different entry. The
        // success dialog opens right after that tap's icon starts animating.
        if(correct==4){
            successLevel()
        }
    }

    // Opens a non-cancelable dialog with two ways on to level 48: the next-level button, possibly
    // through an interstitial, or a rewarded video that also grants a hint. Both buttons save the
    // same progress first.
    private fun successLevel() {
        var dialog = AlertDialog.Builder(this).create()
        var view = LayoutInflater.from(this).inflate(R.layout.alert_success, null)
        dialog.setView(view)

        view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
            SharedPreferenceUtils.instance!!.saveBoolean("level 48",true)
            SharedPreferenceUtils.instance!!.saveString("recent","48")
            // Example: a count of 2 becomes 3 here and the interstitial path is taken; a count of
            // 0 becomes 1 and the next level opens at once.
            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads",0)+1)
            if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                // The next level opens only from onAdClosed or onAdFailedToLoad, so the player
                // stays on this screen while the ad loads.
                val interstitialAd = InterstitialAd(this)
                interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                val adRequest = AdRequest.Builder().build()
                interstitialAd.loadAd(adRequest)
                interstitialAd.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The count is checked again when the ad arrives and set to 0 only when
                        // the ad is actually shown. A failed load keeps it at 3 or more, so the
                        // next finish tries again.
                        if (SharedPreferenceUtils.instance!!.getInt("interstitial ads", 0) >= 3) {
                            interstitialAd.show()
                            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", 0)
                        }
                    }

                    override fun onAdOpened() {
                        super.onAdOpened()
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        startActivity(Intent(this@LevelFortySevenActivity, LevelFortyEightActivity::class.java))
                        finish()
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError?) {
                        super.onAdFailedToLoad(adError)
                        Log.d("TAG", "onAdFailedToLoad: $adError")
                        startActivity(
                            Intent(
                                this@LevelFortySevenActivity,
                                LevelFortyEightActivity::class.java
                            )
                        )
                        finish()
                    }
                }
            } else {
                startActivity(Intent(this, LevelFortyEightActivity::class.java))
                finish()
            }
            // Runs right after the ad request or the start of the next activity, so the dialog
            // closes whether or not an ad is pending.
            dialog.dismiss()
        }
        // This button records progress before any ad plays. Moving on to level 48 is left to the
        // callback's closed and failed-to-show handlers.
        view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
            SharedPreferenceUtils.instance!!.saveBoolean("level 48",true)
            SharedPreferenceUtils.instance!!.saveString("recent","48")
            SharedPreferenceUtils.instance!!.saveInt("interstitial ads", SharedPreferenceUtils.instance!!.getInt("interstitial ads",0)+1)
            dialog.dismiss()
            // The comparison with false holds only when an ad object exists but has not loaded; a
            // new load is then requested before show is called.
            if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                RewardedAdsManager.loadRewarded(this)
            }
            RewardedAdsManager.rewardedAd?.show(this, object : RewardedAdCallback() {
                // The hint is added and btnHint refreshed, even though this screen is finished
                // once the ad closes.
                override fun onUserEarnedReward(reward: RewardItem) {
                    SharedPreferenceUtils.instance!!.saveInt(
                        "hints", SharedPreferenceUtils.instance!!.getInt("hints", 3) + 1
                    )
                    btnHint.text = SharedPreferenceUtils.instance!!.getInt("hints", 3).toString()
                    RewardedAdsManager.loadRewarded(this@LevelFortySevenActivity)
                }

                // Closing the ad and failing to show it both lead to level 48, so earning the
                // reward is not needed to move on.
                override fun onRewardedAdClosed() {
                    super.onRewardedAdClosed()
                    startActivity(Intent(this@LevelFortySevenActivity, LevelFortyEightActivity::class.java))
                    finish()
                }

                override fun onRewardedAdFailedToShow(adError: AdError?) {
                    super.onRewardedAdFailedToShow(adError)
                    startActivity(Intent(this@LevelFortySevenActivity, LevelFortyEightActivity::class.java))
                    finish()
                }

            })
        }
        dialog.setCancelable(false)
        dialog.show()
    }
}
