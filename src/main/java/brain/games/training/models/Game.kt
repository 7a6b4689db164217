package brain.games.training.models

import android.content.Intent

/** One cell of the level grid: the level's number, whether it is open, and the screen it starts. */
data class Game(val level: String, val unlockLevels: Boolean, val intent: Intent)
