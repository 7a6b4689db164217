// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which no package registry serves.
// It holds only the members this app calls and shows no real ads.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
