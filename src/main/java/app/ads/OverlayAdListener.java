package app.ads;

import com.google.android.gms.ads.internal.overlay.zzc;
import com.google.android.gms.internal.ads.zzbbw;
import com.google.android.gms.internal.ads.zzbdf;

/**
 * Relays the overlay callback to the overlay's listener, if one is set.
 *
 * @see zzc
 */
public final class OverlayAdListener implements zzbdf {
    public final zzc overlay;

    public OverlayAdListener(zzc overlay) {
        // The boolean argument is ignored. The listener is read on every call, so one set after
        // construction is still reached.
        this.overlay = overlay;
    }

    @Override
    public final void zzad(boolean z) {
        zzbbw listener = overlay.zzczi;
        if (listener != null) {
            listener.zzsu();
        }
    }
}
