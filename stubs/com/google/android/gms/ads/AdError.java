// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which no package registry serves.
// It holds only the members this app calls and shows no real ads.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ", " + message + ")";
    }
}
