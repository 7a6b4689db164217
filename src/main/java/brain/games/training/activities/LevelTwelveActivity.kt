/*
 * Runs a drag-and-drop puzzle level. The player must drop the blue circle onto the yellow one, or
 * the yellow onto the blue; violet is never accepted. Touch listeners on the three circles start a
 * drag, store the touched circle in current and hide it. The drag listeners on blue and yellow
 * read current's tag to choose between a match on ACTION_DROP and a miss on ACTION_DRAG_ENDED. A
 * match sets isMatched and reveals a green circle. Tapping it opens a success dialog that unlocks
 * level 13, possibly through an ad. Hint and skip dialogs spend and earn a "hints" count kept in
 * SharedPreferenceUtils, which defaults to 3.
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
import android.view.DragEvent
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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.material.snackbar.Snackbar

/**
 * All game state lives in the fields below and in closures inside onCreate, so every listener
 * reads and writes the same current and isMatched for the life of one screen.
 */
class LevelTwelveActivity : AppCompatActivity() {
    /**
     * Holds the circle being dragged. Whichever touch listener fires on ACTION_DOWN sets it, and
     * both drag listeners compare its tag with "blue", "yellow" and "violet". It is never cleared,
     * so between drags it still points at the last circle touched.
     */
    private var current: View? = null
    /**
     * Only an ACTION_DROP of blue on yellow or yellow on blue sets this to true, and nothing here
     * sets it back to false. Once it is true, ACTION_DRAG_ENDED no longer restores a hidden blue
     * or yellow circle or shows their wrong marks.
     */
    private var isMatched:Boolean = false
    /**
     * Each ACTION_DOWN writes the touch point, in the touched circle's own coordinates, into this
     * field and the next one.
     */
    private var xDown: Float=0F
    private var yDown: Float=0F
    /**
     * Each ACTION_DOWN writes the wall-clock time in milliseconds here.
     */
    private var currentTime = 0L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_twelve)
        // A rewarded ad starts loading as soon as the screen is created. The video buttons in the
        // skip, hint and success dialogs check RewardedAdsManager.rewardedAd, and each earned
        // reward below starts loading the next one.
        RewardedAdsManager.loadRewarded(this)
        // Opens the level list on top of this activity without finishing it, so going back returns
        // to the same puzzle state.
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener {
            startActivity(Intent(this,NavigateLevelActivity::class.java))
        }
        findViewById<AppCompatImageView>(R.id.ivShop).setOnClickListener {
            Snackbar.make(findViewById(android.R.id.content),"Coming soon",Snackbar.LENGTH_LONG).show()
        }
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener {
            val popup = PopupMenu(this,it)
            popup.menuInflater.inflate(R.menu.popup_menu,popup.menu)
            popup.show()
        }
        // Skipping costs 2 hints. The check hints - 2 < 0 decides which button the player sees.
        // With 1 hint, 1 - 2 = -1, so the video button replaces the shop button. With 2 hints the
        // result is 0, which is not below zero, so the skip button appears, and using it leaves 0
        // hints.
        findViewById<AppCompatImageView>(R.id.ivSkip).setOnClickListener {
            val dialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(R.layout.alert_skip,null)
            dialog.setView(view)
            // The dialog cannot be cancelled, so back presses and outside taps are ignored;
            // tvCancel or one of the action buttons must close it.
            dialog.setCancelable(false)
            dialog.show()
            // The dialog is already showing when these visibility changes run. The layout's
            // default visibility decides what the other buttons look like.
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)-2 < 0){
                view.findViewById<AppCompatButton>(R.id.btnVideo).visibility = View.VISIBLE
                view.findViewById<AppCompatButton>(R.id.btnShop).visibility = View.GONE
            }else{
                view.findViewById<AppCompatButton>(R.id.btnSkip).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                dialog.dismiss()
                Snackbar.make(findViewById(android.R.id.content),"Coming soon",Snackbar.LENGTH_LONG).show()
            }
            // Closes the dialog and plays the shared rewarded ad only when it is already loaded.
            // Otherwise the tap just closes the dialog. An earned reward adds one hint, refreshes
            // the count on the hint button and starts loading the next ad.
            view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                dialog.dismiss()
                if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
                    RewardedAdsManager.rewardedAd?.show(
                        this,
                        object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {

                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                                // Inside the anonymous callback, findViewById resolves on the
                                // activity, so this updates the hint button in the main layout,
                                // not a view in the dialog.
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                        .toString()
                                RewardedAdsManager.loadRewarded(this@LevelTwelveActivity)

                            }
                        }
                    )
                }
            }
            // Does everything a solved level does: unlocks level 13, marks "13" as the recent
            // level and bumps the interstitial counter that the success dialog tests against 3. It
            // also deducts the 2 hints, then replaces this activity with level 13. No interstitial
            // is shown on this path.
            view.findViewById<AppCompatButton>(R.id.btnSkip).setOnClickListener {
                dialog.dismiss()
                SharedPreferenceUtils.getInstance()!!.saveBoolean("level 13", true)
                SharedPreferenceUtils.getInstance()!!.saveString("recent","13")
                SharedPreferenceUtils.getInstance()!!.saveInt("hints",SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)-2)
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints", 3).toString()
                SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0)+1)
                startActivity(Intent(this,LevelThirteenActivity::class.java))
                finish()
            }

        }
        // The hint button also shows the hint count. Every path that changes "hints" rewrites this
        // text from storage.
        findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints",3).toString()
        // With at least one hint, one hint is spent before the hint dialog opens, so the count
        // drops even if the player only reads the hint and taps OK. At zero hints the get-new-key
        // dialog opens instead. For example, 1 hint becomes 0 and the hint is shown; the next tap
        // finds 0 and offers a video.
        findViewById<AppCompatButton>(R.id.btnHint).setOnClickListener {
            if (SharedPreferenceUtils.getInstance()!!.getInt("hints",3) > 0){
                SharedPreferenceUtils.getInstance()!!.saveInt("hints",SharedPreferenceUtils.getInstance()!!.getInt("hints",3)-1)
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_hint,null)
                dialog.setView(view)
                // The hint text comes from a string resource specific to this level; the
                // alert_hint layout is shared.
                view.findViewById<TextView>(R.id.tvHint).text = getString(R.string.hint_level_twelve)
                dialog.setCancelable(false)
                view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                    dialog.dismiss()
                }
                findViewById<AppCompatButton>(R.id.btnHint).text = SharedPreferenceUtils.getInstance()!!.getInt("hints",3).toString()
                dialog.show()
            }else{
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_get_new_key,null)
                dialog.setView(view)
                dialog.setCancelable(false)
                // Same rewarded-video flow as the skip dialog: it plays only if an ad is already
                // loaded, grants one hint on reward and reloads.
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    dialog.dismiss()
                    if (RewardedAdsManager.rewardedAd?.isLoaded == true) {
                        RewardedAdsManager.rewardedAd?.show(
                            this,
                            object : RewardedAdCallback() {
                                override fun onUserEarnedReward(reward: RewardItem) {

                                    SharedPreferenceUtils.getInstance()!!.saveInt(
                                        "hints",
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                    )
                                    findViewById<AppCompatButton>(R.id.btnHint).text =
                                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                            .toString()
                                    RewardedAdsManager.loadRewarded(this@LevelTwelveActivity)

                                }
                            }
                        )
                    }
                }
                view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
                    dialog.dismiss()
                }
                view.findViewById<AppCompatButton>(R.id.btnShop).setOnClickListener {
                    dialog.dismiss()
                    SharedPreferenceUtils.getInstance()!!.saveInt("hints",SharedPreferenceUtils.getInstance()!!.getInt("hints",3)+1)
                    findViewById<AppCompatButton>(R.id.btnHint).text =
                        SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                            .toString()
                    Snackbar.make(findViewById(android.R.id.content),"Coming soon",Snackbar.LENGTH_LONG).show()
                }
                dialog.show()
            }

        }

        // The vibrator is fetched once and captured by every wrong-drop branch in both drag
        // listeners.
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // These tags are how the drag listeners identify the dragged circle through current?.tag.
        // The strings must match the literals compared in those listeners exactly.
        findViewById<View>(R.id.blueCircle).tag = "blue"
        findViewById<View>(R.id.yellowCircle).tag = "yellow"
        findViewById<View>(R.id.violetCircle).tag = "violet"
        // Only ACTION_DOWN does anything. It starts a system drag with the touched view as local
        // state and no ClipData, then hides the original so only the drag shadow moves. The
        // listener returns true for every event, so the view keeps getting the rest of the
        // gesture. The three touch listeners differ only in which circle they store in current.
        findViewById<View>(R.id.blueCircle).setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event?.actionMasked){
                    MotionEvent.ACTION_DOWN ->{
                        currentTime = System.currentTimeMillis()
                        xDown = event!!.x
                        yDown = event.y
                        val shadowBuilder = View.DragShadowBuilder(v)
                        // startDragAndDrop exists from API 24 (N). Older devices use the
                        // deprecated startDrag with the same arguments.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            v?.startDragAndDrop(
                                null,
                                shadowBuilder,
                                v,
                                0
                            )
                        } else {

                            v?.startDrag(
                                null,
                                shadowBuilder,
                                v,
                                0
                            )
                        }
                        // The drag listeners identify the dragged circle through this field, not
                        // through the drag event's local state.
                        current = findViewById(R.id.blueCircle)
                        current?.visibility = View.INVISIBLE
                    }
                }
                return  true
            }
        })
        // Violet gets the same drag start as blue but has no drag listener of its own. Dropping it
        // anywhere ends in the violet wrong mark from the ended handlers.
        findViewById<View>(R.id.violetCircle).setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event?.actionMasked){
                    MotionEvent.ACTION_DOWN ->{
                        currentTime = System.currentTimeMillis()
                        xDown = event!!.x
                        yDown = event.y
                        val shadowBuilder = View.DragShadowBuilder(v)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            v?.startDragAndDrop(
                                null,
                                shadowBuilder,
                                v,
                                0
                            )
                        } else {

                            v?.startDrag(
                                null,
                                shadowBuilder,
                                v,
                                0
                            )
                        }
                        current = findViewById(R.id.violetCircle)
                        current?.visibility = View.INVISIBLE

                    }
                }
                return  true
            }
        })
        // Yellow's drag start mirrors blue's. Yellow scores when dropped on blue, whose listener
        // accepts only yellow.
        findViewById<View>(R.id.yellowCircle).setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event?.actionMasked){
                    MotionEvent.ACTION_DOWN ->{
                        currentTime = System.currentTimeMillis()
                        xDown = event!!.x
                        yDown = event.y
                        val shadowBuilder = View.DragShadowBuilder(v)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            v?.startDragAndDrop(
                                null,
                                shadowBuilder,
                                v,
                                0
                            )
                        } else {

                            v?.startDrag(
                                null,
                                shadowBuilder,
                                v,
                                0
                            )
                        }
                        current = findViewById(R.id.yellowCircle)
                        current?.visibility = View.INVISIBLE

                    }
                }
                return  true
            }
        })
        // Yellow is the drop target for blue. The lambda returns true for every event, including
        // ACTION_DRAG_STARTED, so yellow stays registered for the rest of the drag and receives
        // ACTION_DROP and ACTION_DRAG_ENDED.
        findViewById<View>(R.id.yellowCircle).setOnDragListener{v, event ->
            when(event?.action){
                // ACTION_DRAG_ENDED is handled on every drag, whatever the drop result. Once
                // isMatched is true, a finished blue/yellow drag no longer restores the dragged
                // circle or shows a wrong mark.
                DragEvent.ACTION_DRAG_ENDED ->{
                    // isMatched stays false until an ACTION_DROP below or on blue accepts the pair.
                    // So any release before then counts as a miss: the hidden circle comes back
                    // and its wrong mark plays.
                    if (!isMatched) {
                        // Brings back the circle the touch listener hid, so a missed drag leaves
                        // the board as it was.
                        current?.visibility = View.VISIBLE
                        if (current?.tag == "yellow") {
                            findViewById<AppCompatImageView>(R.id.yellowCircleWrong).visibility =
                                View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.yellowCircleWrong)?.startAnimation(
                                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                            )
                            // The wrong mark grows with zoom_in immediately, starts zoom_out after
                            // 500 ms and gets the gone animation at 600 ms. The same timing is
                            // used for every wrong mark in this file.
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.yellowCircleWrong)?.startAnimation(
                                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                                )
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.yellowCircleWrong)?.startAnimation(
                                    AnimationUtils.loadAnimation(this, R.anim.gone)
                                )
                            }, 600)
                            // VibrationEffect exists from API 26 (O). Older versions use the
                            // deprecated overload that takes milliseconds. Both paths vibrate for
                            // 500 ms.
                            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                            } else {
                                vibrator.vibrate(500)
                            }

                        }else{
                            // Blue reaches this branch when it is released anywhere other than on
                            // yellow before a match.
                            if (current?.tag == "blue") {
                                findViewById<AppCompatImageView>(R.id.blueCircleWrong).visibility =
                                    View.VISIBLE
                                findViewById<AppCompatImageView>(R.id.blueCircleWrong)?.startAnimation(
                                    AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                                )
                                Handler(Looper.getMainLooper()).postDelayed({
                                    findViewById<AppCompatImageView>(R.id.blueCircleWrong)?.startAnimation(
                                        AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                                    )
                                }, 500)
                                Handler(Looper.getMainLooper()).postDelayed({
                                    findViewById<AppCompatImageView>(R.id.blueCircleWrong)?.startAnimation(
                                        AnimationUtils.loadAnimation(this, R.anim.gone)
                                    )
                                }, 600)
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                                } else {
                                    vibrator.vibrate(500)
                                }

                            }
                        }

                    }
                    // Violet is checked outside the isMatched branch. It always reappears with a
                    // wrong mark, even after the blue/yellow pair is solved.
                    if (current?.tag == "violet"){
                        current?.visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.violetCircleWrong).visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.violetCircleWrong)?.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.violetCircleWrong)?.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.violetCircleWrong)?.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 600)
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            vibrator.vibrate(500)
                        }

                    }
                }
                // The system sends ACTION_DROP to the view under the release point before it sends
                // ACTION_DRAG_ENDED. So after a successful drop, isMatched is already true when
                // the ended branches run. Only blue counts as a match here; a violet drop on
                // yellow changes nothing at this step.
                DragEvent.ACTION_DROP ->{
                    if (current?.tag == "blue"){
                        // greenCircle1 becomes the tap target for finishing the level. Blue stays
                        // hidden, because the ended branch skips restoring circles once isMatched
                        // is set.
                        findViewById<View>(R.id.greenCircle1).visibility = View.VISIBLE
                        isMatched = true
                    }
                }

            }
            true
        }
        // Mirrors yellow's listener with the roles swapped: here a yellow circle dropped onto blue
        // is the match. The ACTION_DRAG_ENDED branch repeats yellow's miss handling line for line,
        // so a change to one belongs in both.
        findViewById<View>(R.id.blueCircle).setOnDragListener{v, event ->
            when(event?.action){
                DragEvent.ACTION_DRAG_ENDED ->{
                    if (!isMatched){
                        current?.visibility = View.VISIBLE
                        if (current?.tag == "yellow") {
                            findViewById<AppCompatImageView>(R.id.yellowCircleWrong).visibility = View.VISIBLE
                            findViewById<AppCompatImageView>(R.id.yellowCircleWrong)?.startAnimation(
                                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                            )
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.yellowCircleWrong)?.startAnimation(
                                    AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                                )
                            }, 500)
                            Handler(Looper.getMainLooper()).postDelayed({
                                findViewById<AppCompatImageView>(R.id.yellowCircleWrong)?.startAnimation(
                                    AnimationUtils.loadAnimation(this, R.anim.gone)
                                )
                            }, 600)
                            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                            } else {
                                vibrator.vibrate(500)
                            }

                        }else{
                            if (current?.tag == "blue") {
                                findViewById<AppCompatImageView>(R.id.blueCircleWrong).visibility = View.VISIBLE
                                findViewById<AppCompatImageView>(R.id.blueCircleWrong)?.startAnimation(
                                    AnimationUtils.loadAnimation(this, R.anim.zoom_in)
                                )
                                Handler(Looper.getMainLooper()).postDelayed({
                                    findViewById<AppCompatImageView>(R.id.blueCircleWrong)?.startAnimation(
                                        AnimationUtils.loadAnimation(this, R.anim.zoom_out)
                                    )
                                }, 500)
                                Handler(Looper.getMainLooper()).postDelayed({
                                    findViewById<AppCompatImageView>(R.id.blueCircleWrong)?.startAnimation(
                                        AnimationUtils.loadAnimation(this, R.anim.gone)
                                    )
                                }, 600)
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                                } else {
                                    vibrator.vibrate(500)
                                }

                            }
                        }

                    }
                    if (current?.tag == "violet"){
                        current?.visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.violetCircleWrong).visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.violetCircleWrong)?.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.zoom_in
                            )
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.violetCircleWrong)?.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.zoom_out
                                )
                            )
                        }, 500)
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<AppCompatImageView>(R.id.violetCircleWrong)?.startAnimation(
                                AnimationUtils.loadAnimation(
                                    this,
                                    R.anim.gone
                                )
                            )
                        }, 600)
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            vibrator.vibrate(500)
                        }

                    }

                }
                // Yellow onto blue reveals greenCircle2 instead of greenCircle1. Both matches set
                // the same isMatched flag.
                DragEvent.ACTION_DROP ->{
                    if (current?.tag == "yellow"){
                        findViewById<View>(R.id.greenCircle2).visibility = View.VISIBLE
                        isMatched = true
                    }
                }


            }
            true
        }



        // Acts 500 ms after the tap. The isFinishing/isDestroyed check keeps the delayed block
        // from touching views or showing a dialog once the activity is leaving, because a dialog
        // needs a live activity window to show.
        findViewById<View>(R.id.greenCircle1).setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isFinishing || isDestroyed) return@postDelayed
                // The green tick over greenCircle1 appears and zooms in, and the success dialog
                // opens in the same posted block.
                findViewById<AppCompatImageView>(R.id.greenCircle1Correct).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.greenCircle1Correct).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_in
                    )
                )
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_success,null)
                dialog.setView(view)
                // Progress is saved first, so level 13 stays unlocked whichever path follows. The
                // interstitial counter is incremented and then tested. With 2 stored it becomes 3
                // and an interstitial is requested; with 1 it becomes 2 and level 13 opens at
                // once.
                view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 13", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent","13")
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0)+1)
                    if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0) >= 3){
                        val interstitial = InterstitialAd(this)
                        interstitial.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                        val adRequest = AdRequest.Builder().build()
                        interstitial.loadAd(adRequest)
                        // The activity moves to level 13 only in onAdFailedToLoad or onAdClosed,
                        // so a failed load still lets the player continue. onAdLoaded checks the
                        // counter again, shows the ad and resets the counter to 0, so three more
                        // completions are needed before the next interstitial.
                        interstitial.adListener = object :AdListener(){
                            override fun onAdFailedToLoad(adError: LoadAdError?) {
                                super.onAdFailedToLoad(adError)
                                Log.d("TAG", "onAdFailedToLoad: $adError")
                                startActivity(Intent(this@LevelTwelveActivity,LevelThirteenActivity::class.java))
                                finish()
                            }

                            override fun onAdOpened() {
                                super.onAdOpened()
                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0) >= 3){
                                    interstitial.show()
                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",0)
                                }
                            }

                            override fun onAdClosed() {
                                super.onAdClosed()
                                startActivity(Intent(this@LevelTwelveActivity,LevelThirteenActivity::class.java))
                                finish()
                            }

                        }
                    }else{
                        startActivity(Intent(this,LevelThirteenActivity::class.java))
                        finish()
                    }
                    // The dialog closes right away, even while the interstitial is still loading.
                    // On the ad path the activity stays open until an ad callback finishes it.
                    dialog.dismiss()
                }
                // Saves the same progress and counter increment as the next-level button, but
                // moves on through a rewarded ad instead of an interstitial. An earned reward adds
                // one hint.
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 13", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent","13")
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0)+1)
                    if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                        RewardedAdsManager.loadRewarded(this)
                    }
                    RewardedAdsManager.rewardedAd?.show(
                        this,
                        object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                        .toString()
                                RewardedAdsManager.loadRewarded(this@LevelTwelveActivity)

                            }

                            // When the ad is closed or fails to show, level 13 replaces this
                            // activity, so the player moves on whether or not a reward was earned.
                            override fun onRewardedAdClosed() {
                                super.onRewardedAdClosed()
                                startActivity(Intent(this@LevelTwelveActivity,LevelThirteenActivity::class.java))
                                finish()
                            }

                            override fun onRewardedAdFailedToShow(adError: AdError?) {
                                super.onRewardedAdFailedToShow(adError)
                                startActivity(Intent(this@LevelTwelveActivity,LevelThirteenActivity::class.java))
                                finish()
                            }
                        }
                    )
                    dialog.dismiss()
                }
                // The success dialog cannot be cancelled, so the player must choose one of its two
                // buttons to leave.
                dialog.setCancelable(false)
                dialog.show()
            },500)
        }
        // Same flow as greenCircle1's tap, for the yellow-onto-blue match. Both handlers write the
        // same keys, so a change to one must be copied to the other.
        findViewById<View>(R.id.greenCircle2).setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed({
                if (isFinishing || isDestroyed) return@postDelayed
                // Shows the tick over greenCircle2, the circle revealed when yellow is dropped on
                // blue.
                findViewById<AppCompatImageView>(R.id.greenCircle2Correct).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.greenCircle2Correct).startAnimation(
                    AnimationUtils.loadAnimation(
                        this,
                        R.anim.zoom_in
                    )
                )
                val dialog = AlertDialog.Builder(this).create()
                val view = LayoutInflater.from(this).inflate(R.layout.alert_success,null)
                dialog.setView(view)
                view.findViewById<AppCompatButton>(R.id.btnNextLevel).setOnClickListener {
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 13", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent","13")
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0)+1)
                    if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0) >= 3){
                        val interstitial = InterstitialAd(this)
                        interstitial.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                        // The counter has just reached 3 or more here. onAdLoaded sets it back to
                        // 0 before the ad is shown.
                        val adRequest = AdRequest.Builder().build()
                        interstitial.loadAd(adRequest)
                        interstitial.adListener = object :AdListener(){
                            override fun onAdFailedToLoad(adError: LoadAdError?) {
                                super.onAdFailedToLoad(adError)
                                Log.d("TAG", "onAdFailedToLoad: $adError")
                                startActivity(Intent(this@LevelTwelveActivity,LevelThirteenActivity::class.java))
                                finish()
                            }

                            override fun onAdOpened() {
                                super.onAdOpened()
                            }

                            override fun onAdLoaded() {
                                super.onAdLoaded()
                                if (SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0) >= 3){
                                    interstitial.show()
                                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",0)
                                }
                            }

                            override fun onAdClosed() {
                                super.onAdClosed()
                                startActivity(Intent(this@LevelTwelveActivity,LevelThirteenActivity::class.java))
                                finish()
                            }

                        }
                    }else{
                        startActivity(Intent(this,LevelThirteenActivity::class.java))
                        finish()
                    }
                    dialog.dismiss()
                }
                // Same rewarded-ad path as greenCircle1's video button. Level 13 is already
                // unlocked before the ad plays.
                view.findViewById<AppCompatButton>(R.id.btnVideo).setOnClickListener {
                    SharedPreferenceUtils.getInstance()!!.saveBoolean("level 13", true)
                    SharedPreferenceUtils.getInstance()!!.saveString("recent","13")
                    SharedPreferenceUtils.getInstance()!!.saveInt("interstitial ads",SharedPreferenceUtils.getInstance()!!.getInt("interstitial ads",0)+1)
                    if (RewardedAdsManager.rewardedAd?.isLoaded == false) {
                        RewardedAdsManager.loadRewarded(this)
                    }
                    RewardedAdsManager.rewardedAd?.show(
                        this,
                        object : RewardedAdCallback() {
                            override fun onUserEarnedReward(reward: RewardItem) {
                                SharedPreferenceUtils.getInstance()!!.saveInt(
                                    "hints",
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3) + 1
                                )
                                findViewById<AppCompatButton>(R.id.btnHint).text =
                                    SharedPreferenceUtils.getInstance()!!.getInt("hints", 3)
                                        .toString()
                                RewardedAdsManager.loadRewarded(this@LevelTwelveActivity)

                            }

                            override fun onRewardedAdClosed() {
                                super.onRewardedAdClosed()
                                startActivity(Intent(this@LevelTwelveActivity,LevelThirteenActivity::class.java))
                                finish()
                            }

                            override fun onRewardedAdFailedToShow(adError: AdError?) {
                                super.onRewardedAdFailedToShow(adError)
                                startActivity(Intent(this@LevelTwelveActivity,LevelThirteenActivity::class.java))
                                finish()
                            }
                        }
                    )
                    dialog.dismiss()
                }
                dialog.setCancelable(false)
                dialog.show()
            },500)
        }



    }

}
