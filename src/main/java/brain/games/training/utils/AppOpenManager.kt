/*
 * Ties an app-open ad to the process coming to the foreground. The constructor registers this
 * object for every activity's lifecycle and for the process lifecycle. currentActivity therefore
 * follows the latest started or resumed activity, while onStart acts on each process ON_START.
 * appOpenAd is the one piece of state shared between the load callback, onStart and the dismissal
 * callback.
 */
package brain.games.training.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Shows an app-open ad when the app comes to the foreground. AppOpenManager_LifecycleAdapter
 * dispatches the process's ON_START to onStart(): a loaded ad is shown over the current activity,
 * otherwise one is loaded for the next start.
 */
class AppOpenManager(private val myApp: Application) : LifecycleObserver,
    Application.ActivityLifecycleCallbacks {

    /**
     * Only the load callback and the dismissal callback write this; other code can read it, as the
     * tests do, but cannot set it.
     */
    var appOpenAd: AppOpenAd? = null
        private set
    private var currentActivity: Activity? = null

    /**
     * Registration happens in the constructor, so once the object exists the process ON_START
     * reaches onStart with no further setup.
     */
    init {
        myApp.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        val ad = appOpenAd
        val activity = currentActivity
        // An ad is shown only when there is also an activity to draw over. Otherwise the else
        // branch starts a new load, even if an ad is already held.
        if (ad != null && activity != null) {
            ad.show(activity, object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Clearing before fetching means the next onStart cannot show the same ad
                    // again; appOpenAd fills again only when the new load succeeds.
                    appOpenAd = null
                    fetchAd()
                }
            })
        } else {
            fetchAd()
        }
    }

    private fun fetchAd() {
        AppOpenAd.load(myApp, "YOUR_APP_OPEN_AD_UNIT_ID", AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                // Only success is handled, so a failed load leaves appOpenAd as it was.
                override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                }
            })
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Only the tracked activity is forgotten, so destroying some other activity keeps the current
     * one.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity == activity) currentActivity = null
    }
}
