package com.google.android.gms.ads.rewarded;

// Stand-in for the ads SDK's RewardItem.
public interface RewardItem {
    int getAmount();

    String getType();
}
