package brain.games.training.database

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's progress ("hints", "interstitial ads", "level N", "recent") in one SharedPreferences file.
 * MyApp calls init before any screen reads it.
 */
class SharedPreferenceUtils {
    /**
     * Set only by init; any getter or save called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("brain_games_training", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? = preferences.getString(key, null)

    fun getInt(key: String, initialValue: Int): Int = preferences.getInt(key, initialValue)

    fun getBoolean(key: String, initialValue: Boolean): Boolean = preferences.getBoolean(key, initialValue)

    fun saveInt(key: String, value: Int) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save sees the new value.
        preferences.edit().putInt(key, value).apply()
    }

    fun saveBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun saveString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        // The screens read the one instance both as `instance` and as `getInstance()`.
        @JvmField
        val instance: SharedPreferenceUtils? = SharedPreferenceUtils()

        fun getInstance(): SharedPreferenceUtils? = instance
    }
}
