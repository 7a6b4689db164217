/*
 * Keeps one shared rewarded ad in a companion field and starts loading it through the Google
 * Mobile Ads API. Each call to loadRewarded replaces the stored ad with a new instance before
 * requesting it, so afterwards the field refers to the newest attempt.
 */
package brain.games.training.utils

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdsManager {

    companion object {
        /**
         * Exposed as a static field to Java callers, alongside the accessor methods.
         */
        @JvmField
        var rewardedAd: RewardedAd? = null

        fun getRewardedAd(): RewardedAd? {
            return rewardedAd
        }

        fun setRewardedAd(ad: RewardedAd?) {
            rewardedAd = ad
        }

        fun loadRewarded(mActivity: Context) {
            setRewardedAd(
                RewardedAd(mActivity, "YOUR_REWARDED_AD_UNIT_ID")
            )
            getRewardedAd()?.loadAd(
                AdRequest.Builder().build(),
                object : RewardedAdLoadCallback() {
                    // Keeps retrying with a fresh ad until one loads
                    override fun onRewardedAdFailedToLoad(adError: LoadAdError) {
                        super.onRewardedAdFailedToLoad(adError)
                        // Reuses the same context, and the new call overwrites the shared field
                        // again.
                        loadRewarded(mActivity)
                    }
                }
            )
        }
    }
}
