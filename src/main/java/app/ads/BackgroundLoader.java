/*
 * In zzsx, turns the bitmap obtained for overlay.zzdgv.zzdif.zzblb into a Drawable and posts a
 * BackgroundSetter to zzaul.zzdsu, which applies it as the window background of overlay.zzzr.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.internal.overlay.zzc;
import com.google.android.gms.ads.internal.zzq;
import com.google.android.gms.internal.ads.zzauc;
import com.google.android.gms.internal.ads.zzaul;

public final class BackgroundLoader extends zzauc {
    public final zzc overlay;

    public BackgroundLoader(zzc overlay, Placeholder placeholder) {
        super();
        this.overlay = overlay;
    }

    @Override
    public final void zzsx() {
        Bitmap bitmap = zzq.zzlc().zza(overlay.zzdgv.zzdif.zzblb);
        // A null bitmap posts nothing, so the window background stays as it was.
        if (bitmap != null) {
            Drawable background = zzq.zzkl().zza(overlay.zzzr, bitmap, overlay.zzdgv.zzdif.zzbkz, overlay.zzdgv.zzdif.zzbla);
            zzaul.zzdsu.post(new BackgroundSetter(this, background));
        }
    }

}
