/*
 * Serializable per-app power record; the transient icon is not serialized and comes back null
 * after deserialization.
 */
package app.battery;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

import lib3c.battery.utils.ccc71_bs_wl;

public class AppPowerInfo implements Serializable {
    public ccc71_bs_wl stats = new ccc71_bs_wl();
    public int uid;
    public String packageName;
    public transient Drawable icon;
    public ccc71_bs_wl lastStats;
    public int color;
}
