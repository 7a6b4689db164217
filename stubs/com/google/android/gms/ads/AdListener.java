// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which no package registry serves.
// It holds only the members this app calls and shows no real ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
