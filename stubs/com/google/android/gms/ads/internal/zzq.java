/*
 * Each getter makes a fresh helper: bitmap lookups always give null, settings JSON is dropped, and
 * the tiling and scale arguments are ignored.
 */
package com.google.android.gms.ads.internal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

// Stand-in for an ads SDK internal type (its service getters). Nothing is cached or stored here.
public class zzq {
    public static BitmapStore zzlc() {
        return new BitmapStore();
    }

    public static Drawables zzkl() {
        return new Drawables();
    }

    public static Caches zzkn() {
        return new Caches();
    }

    public static class BitmapStore {
        public Bitmap zza(String key) {
            return null;
        }
    }

    public static class Drawables {
        public Drawable zza(Activity activity, Bitmap bitmap, boolean tiled, float scale) {
            return new BitmapDrawable(activity.getResources(), bitmap);
        }
    }

    public static class Caches {
        public Settings zzuh() {
            return new Settings();
        }
    }

    public static class Settings {
        public void zzeb(String json) {
        }
    }
}
