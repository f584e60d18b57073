/*
 * Passes each touch event to the object zzl.zzb returns for the shared zzl, skipping it when that
 * is null.
 */
package ccc71.ads;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.internal.zzl;

public final class AdTouchListener
  implements View.OnTouchListener
{
  public final zzl adManager;
  
  public AdTouchListener(zzl paramzzl)
  {
    this.adManager = paramzzl;
  }
  
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    if (zzl.zzb(this.adManager) != null) {
      zzl.zzb(this.adManager).zzb(paramMotionEvent);
    }
    // False leaves the event unconsumed.
    return false;
  }
}
