package com.google.ads.mediation.admob;

// Stand-in for the ads SDK's AdMob adapter: only its name is used, as the key of the network extras.
public final class AdMobAdapter {
}
