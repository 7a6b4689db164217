// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which no package registry serves.
// It holds only the members this app calls and shows no real ads.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

/**
 * A load succeeds on the main looper. show() on a loaded ad runs opened, reward earned and closed in
 * that order and uses the ad up; on an ad that is not loaded it reports failed to show.
 */
public class RewardedAd {
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(new AdError(1, "The ad is not loaded"));
            return;
        }
        loaded = false;
        // All at once with a fixed reward; the SDK waits for the user.
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem("hint", 1));
        callback.onRewardedAdClosed();
    }
}
