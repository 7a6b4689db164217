/*
 * Screen that only inflates the level fifty-eight layout and adds no behaviour beyond the base
 * activity.
 */
package brain.games.training.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import brain.games.training.R

class LevelFiftyEightActivity:AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_fifty_eight)
    }
}
