// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads), which no package registry serves.
// It holds only the members this app calls and shows no real ads.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
