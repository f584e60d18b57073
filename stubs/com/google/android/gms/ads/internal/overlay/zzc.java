package com.google.android.gms.ads.internal.overlay;

import android.app.Activity;

import com.google.android.gms.internal.ads.zzbbw;

// Stand-in for an ads SDK internal type (the ad overlay): the fields the app's files read.
public class zzc {
    public Activity zzzr;
    public zzbbw zzczi;
    public Info zzdgv;

    public static class Info {
        public Background zzdif;
    }

    public static class Background {
        public String zzblb;
        public boolean zzbkz;
        public float zzbla;
    }
}
