package com.google.android.gms.internal.ads;

import android.os.Bundle;

// Stand-in for an ads SDK internal type (an ad request): its ad unit and extras.
public class zztx {
    public AdUnit zzccc;
    public Bundle zzcce;

    public static class AdUnit {
        public String zzblu;
    }
}
