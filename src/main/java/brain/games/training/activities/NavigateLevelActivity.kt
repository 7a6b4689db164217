/*
 * Builds the level-select screen: a two-column grid of 57 entries, each pairing a level label, an
 * unlocked flag and an Intent for that level's activity. Level 1 is always open, and levels 2 to
 * 57 take their flag from the boolean stored under "level N" in SharedPreferenceUtils, which
 * defaults to false. The list and the onClick callback go to LevelAdapters, and onClick either
 * clears the task and opens the chosen level or shows a "Locked" snackbar. A banner ad is
 * requested on entry and requested again whenever loading fails.
 */
package brain.games.training.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import brain.games.training.R
import brain.games.training.adapters.LevelAdapters
import brain.games.training.callbacks.OnClick
import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.models.Game
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_navigate_level.*

class NavigateLevelActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before adView, ivBack and rvLevels are used below, because
        // the synthetic properties look those views up in the inflated content and would be null
        // before this call.
        setContentView(R.layout.activity_navigate_level)
        // The same AdRequest object is reused for the first load and for every retry in
        // onAdFailedToLoad.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // Only onAdFailedToLoad adds behaviour; the other overrides just call the base class.
        adView.adListener = object : AdListener(){
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // Requests the banner again right away with no delay or retry limit, so a banner that
            // keeps failing keeps sending new requests for as long as the view is alive.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                adView.loadAd(adRequest)
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdClicked() {
                super.onAdClicked()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }
        }
        // The back icon acts like the system back button, finishing this screen through the normal
        // back handling.
        ivBack.setOnClickListener {
            onBackPressed()
        }
        // Entries are added in level order, so index 0 is level 1 and index 56 is level 57, and
        // the grid shows them in that order.
        val list = ArrayList<Game>().apply {
            // Level 1 is passed true directly instead of being read from preferences, so a fresh
            // install with no stored flags still has exactly one playable level.
            add(Game("1", true, Intent(this@NavigateLevelActivity, LevelOneActivity::class.java)))
            // The !! throws a NullPointerException if SharedPreferenceUtils has not set up its
            // instance before this screen opens. The key string, space included, must match the
            // key that stores the flag, because a missing key reads as false and keeps the level
            // locked.
            add(Game("2",SharedPreferenceUtils.getInstance()!!.getBoolean("level 2", false), Intent(this@NavigateLevelActivity, LevelTwoActivity::class.java)))
            add(Game("3",SharedPreferenceUtils.getInstance()!!.getBoolean("level 3", false), Intent(this@NavigateLevelActivity, LevelThreeActivity::class.java)))
            add(Game("4",SharedPreferenceUtils.getInstance()!!.getBoolean("level 4", false), Intent(this@NavigateLevelActivity, LevelFourActivity::class.java)))
            add(Game("5",SharedPreferenceUtils.getInstance()!!.getBoolean("level 5", false), Intent(this@NavigateLevelActivity, LevelFiveActivity::class.java)))
            add(Game("6",SharedPreferenceUtils.getInstance()!!.getBoolean("level 6", false), Intent(this@NavigateLevelActivity, LevelSixActivity::class.java)))
            add(Game("7",SharedPreferenceUtils.getInstance()!!.getBoolean("level 7", false), Intent(this@NavigateLevelActivity, LevelSevenActivity::class.java)))
            add(Game("8",SharedPreferenceUtils.getInstance()!!.getBoolean("level 8", false), Intent(this@NavigateLevelActivity, LevelEightActivity::class.java)))
            add(Game("9",SharedPreferenceUtils.getInstance()!!.getBoolean("level 9", false), Intent(this@NavigateLevelActivity, LevelNineActivity::class.java)))
            add(Game("10",SharedPreferenceUtils.getInstance()!!.getBoolean("level 10", false), Intent(this@NavigateLevelActivity, LevelTenActivity::class.java)))

            // Levels 11 to 57 follow the same pattern: the label "N", the flag under key "level N"
            // with default false, and an Intent for that level's activity.
            add(Game("11",SharedPreferenceUtils.getInstance()!!.getBoolean("level 11", false), Intent(this@NavigateLevelActivity, LevelElevenActivity::class.java)))
            add(Game("12",SharedPreferenceUtils.getInstance()!!.getBoolean("level 12", false), Intent(this@NavigateLevelActivity, LevelTwelveActivity::class.java)))
            add(Game("13",SharedPreferenceUtils.getInstance()!!.getBoolean("level 13", false), Intent(this@NavigateLevelActivity, LevelThirteenActivity::class.java)))
            add(Game("14",SharedPreferenceUtils.getInstance()!!.getBoolean("level 14", false), Intent(this@NavigateLevelActivity, LevelFourteenActivity::class.java)))
            add(Game("15",SharedPreferenceUtils.getInstance()!!.getBoolean("level 15", false), Intent(this@NavigateLevelActivity, LevelFifteenActivity::class.java)))
            add(Game("16",SharedPreferenceUtils.getInstance()!!.getBoolean("level 16", false), Intent(this@NavigateLevelActivity, LevelSixteenActivity::class.java)))
            add(Game("17",SharedPreferenceUtils.getInstance()!!.getBoolean("level 17", false), Intent(this@NavigateLevelActivity, LevelSeventeenActivity::class.java)))
            add(Game("18",SharedPreferenceUtils.getInstance()!!.getBoolean("level 18", false), Intent(this@NavigateLevelActivity, LevelEighteenActivity::class.java)))
            add(Game("19",SharedPreferenceUtils.getInstance()!!.getBoolean("level 19", false), Intent(this@NavigateLevelActivity, LevelNineteenActivity::class.java)))
            add(Game("20",SharedPreferenceUtils.getInstance()!!.getBoolean("level 20", false), Intent(this@NavigateLevelActivity, LevelTwentyActivity::class.java)))
            add(Game("21",SharedPreferenceUtils.getInstance()!!.getBoolean("level 21", false), Intent(this@NavigateLevelActivity, LevelTwentyOneActivity::class.java)))
            add(Game("22",SharedPreferenceUtils.getInstance()!!.getBoolean("level 22", false), Intent(this@NavigateLevelActivity, LevelTwentyTwoActivity::class.java)))
            add(Game("23",SharedPreferenceUtils.getInstance()!!.getBoolean("level 23", false), Intent(this@NavigateLevelActivity, LevelTwentyThreeActivity::class.java)))
            add(Game("24",SharedPreferenceUtils.getInstance()!!.getBoolean("level 24", false), Intent(this@NavigateLevelActivity, LevelTwentyFourActivity::class.java)))
            add(Game("25",SharedPreferenceUtils.getInstance()!!.getBoolean("level 25", false), Intent(this@NavigateLevelActivity, LevelTwentyFiveActivity::class.java)))
            add(Game("26",SharedPreferenceUtils.getInstance()!!.getBoolean("level 26", false), Intent(this@NavigateLevelActivity, LevelTwentySixActivity::class.java)))
            add(Game("27",SharedPreferenceUtils.getInstance()!!.getBoolean("level 27", false), Intent(this@NavigateLevelActivity, LevelTwentySevenActivity::class.java)))
            add(Game("28",SharedPreferenceUtils.getInstance()!!.getBoolean("level 28", false), Intent(this@NavigateLevelActivity, LevelTwentyEightActivity::class.java)))
            add(Game("29",SharedPreferenceUtils.getInstance()!!.getBoolean("level 29", false), Intent(this@NavigateLevelActivity, LevelTwentyNineActivity::class.java)))
            add(Game("30",SharedPreferenceUtils.getInstance()!!.getBoolean("level 30", false), Intent(this@NavigateLevelActivity, LevelThirtyActivity::class.java)))
            add(Game("31",SharedPreferenceUtils.getInstance()!!.getBoolean("level 31", false), Intent(this@NavigateLevelActivity, LevelThirtyOneActivity::class.java)))
            add(Game("32",SharedPreferenceUtils.getInstance()!!.getBoolean("level 32", false), Intent(this@NavigateLevelActivity, LevelThirtyTwoActivity::class.java)))
            add(Game("33",SharedPreferenceUtils.getInstance()!!.getBoolean("level 33", false), Intent(this@NavigateLevelActivity, LevelThirtyThreeActivity::class.java)))
            add(Game("34",SharedPreferenceUtils.getInstance()!!.getBoolean("level 34", false), Intent(this@NavigateLevelActivity, LevelThirtyFourActivity::class.java)))
            add(Game("35",SharedPreferenceUtils.getInstance()!!.getBoolean("level 35", false), Intent(this@NavigateLevelActivity, LevelThirtyFiveActivity::class.java)))
            add(Game("36",SharedPreferenceUtils.getInstance()!!.getBoolean("level 36", false), Intent(this@NavigateLevelActivity, LevelThirtySixActivity::class.java)))
            add(Game("37",SharedPreferenceUtils.getInstance()!!.getBoolean("level 37", false), Intent(this@NavigateLevelActivity, LevelThirtySevenActivity::class.java)))
            add(Game("38",SharedPreferenceUtils.getInstance()!!.getBoolean("level 38", false), Intent(this@NavigateLevelActivity, LevelThirtyEightActivity::class.java)))
            add(Game("39",SharedPreferenceUtils.getInstance()!!.getBoolean("level 39", false), Intent(this@NavigateLevelActivity, LevelThirtyNineActivity::class.java)))
            add(Game("40",SharedPreferenceUtils.getInstance()!!.getBoolean("level 40", false), Intent(this@NavigateLevelActivity, LevelFortyActivity::class.java)))
            add(Game("41",SharedPreferenceUtils.getInstance()!!.getBoolean("level 41", false), Intent(this@NavigateLevelActivity, LevelFortyOneActivity::class.java)))
            add(Game("42",SharedPreferenceUtils.getInstance()!!.getBoolean("level 42", false), Intent(this@NavigateLevelActivity, LevelFortyTwoActivity::class.java)))
            add(Game("43",SharedPreferenceUtils.getInstance()!!.getBoolean("level 43", false), Intent(this@NavigateLevelActivity, LevelFortyThreeActivity::class.java)))
            add(Game("44",SharedPreferenceUtils.getInstance()!!.getBoolean("level 44", false), Intent(this@NavigateLevelActivity, LevelFortyFourActivity::class.java)))
            add(Game("45",SharedPreferenceUtils.getInstance()!!.getBoolean("level 45", false), Intent(this@NavigateLevelActivity, LevelFortyFiveActivity::class.java)))
            add(Game("46",SharedPreferenceUtils.getInstance()!!.getBoolean("level 46", false), Intent(this@NavigateLevelActivity, LevelFortySixActivity::class.java)))
            add(Game("47",SharedPreferenceUtils.getInstance()!!.getBoolean("level 47", false), Intent(this@NavigateLevelActivity, LevelFortySevenActivity::class.java)))
            add(Game("48",SharedPreferenceUtils.getInstance()!!.getBoolean("level 48", false), Intent(this@NavigateLevelActivity, LevelFortyEightActivity::class.java)))
            add(Game("49",SharedPreferenceUtils.getInstance()!!.getBoolean("level 49", false), Intent(this@NavigateLevelActivity, LevelFortyNineActivity::class.java)))
            add(Game("50",SharedPreferenceUtils.getInstance()!!.getBoolean("level 50", false), Intent(this@NavigateLevelActivity, LevelFiftyActivity::class.java)))
            add(Game("51",SharedPreferenceUtils.getInstance()!!.getBoolean("level 51", false), Intent(this@NavigateLevelActivity, LevelFiftyOneActivity::class.java)))
            add(Game("52",SharedPreferenceUtils.getInstance()!!.getBoolean("level 52", false), Intent(this@NavigateLevelActivity, LevelFiftyTwoActivity::class.java)))
            add(Game("53",SharedPreferenceUtils.getInstance()!!.getBoolean("level 53", false), Intent(this@NavigateLevelActivity, LevelFiftyThreeActivity::class.java)))
            add(Game("54",SharedPreferenceUtils.getInstance()!!.getBoolean("level 54", false), Intent(this@NavigateLevelActivity, LevelFiftyFourActivity::class.java)))
            add(Game("55",SharedPreferenceUtils.getInstance()!!.getBoolean("level 55", false), Intent(this@NavigateLevelActivity, LevelFiftyFiveActivity::class.java)))
            add(Game("56",SharedPreferenceUtils.getInstance()!!.getBoolean("level 56", false), Intent(this@NavigateLevelActivity, LevelFiftySixActivity::class.java)))
            // This is the last entry. Adding a level needs a new line here with its label, its
            // preference key and its activity class.
            add(Game("57",SharedPreferenceUtils.getInstance()!!.getBoolean("level 57", false), Intent(this@NavigateLevelActivity, LevelFiftySevenActivity::class.java)))
        }
        // With 2 columns, the 57 entries fill 29 rows (57 / 2 = 28.5, rounded up), so the last row
        // holds only level 57.
        rvLevels.layoutManager = GridLayoutManager(this, 2)
        // onClick is already set here even though it is declared below onCreate, because property
        // initializers run when the activity is constructed, before onCreate.
        rvLevels.adapter = LevelAdapters(this, list, onClick)
    }

    // This callback is handed to LevelAdapters and receives the Game whose entry was tapped.
    private val onClick: OnClick = object : OnClick {
        override fun onClick(game: Game) {
            // The decision rests only on the flag captured when the list was built in onCreate. A
            // level unlocked elsewhere after this screen opened still shows as locked until
            // onCreate runs again.
            if (game.unlockLevels) {
                // Finishing this activity and the ones below it in the task before launching the
                // level means back from the level does not return to this grid or earlier screens.
                finishAffinity()
                // The Activity context is still usable right after finishAffinity, because
                // finishing only takes effect once the current callback returns.
                startActivity(game.intent)
                finish()
            } else {
                // The snackbar is attached to the root content view, so it appears at the bottom
                // of the whole layout. Nothing is launched and the grid stays as it is.
                Snackbar.make(findViewById(android.R.id.content), "Locked", Snackbar.LENGTH_LONG).show()
            }
        }
    }
}
