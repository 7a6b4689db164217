/*
 * When the application is created, initialises the SharedPreferenceUtils instance and the Mobile
 * Ads SDK, then builds an AppOpenManager from this application.
 */
package brain.games.training

import android.app.Application

import brain.games.training.database.SharedPreferenceUtils
import brain.games.training.utils.AppOpenManager

import com.google.android.gms.ads.MobileAds

class MyApp:Application() {
    /**
     * Set in onCreate, so reading it before then throws.
     */
    lateinit var appOpenManager: AppOpenManager

    override fun onCreate() {
        super.onCreate()
        SharedPreferenceUtils.getInstance()!!.init(this)
        MobileAds.initialize(this) {}
        appOpenManager = AppOpenManager(this)
    }
}
