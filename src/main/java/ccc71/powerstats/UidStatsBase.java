/*
 * Base for per-uid statistics entries: it carries a uid, two double values and a lazily built
 * UidInfo that names the uid. On its first call, getUidName asks PackageManager which packages
 * share the uid and builds a display name from them. It then caches the name in uidInfo, so later
 * calls skip those lookups. The cached name is returned as "package.name" when a package was
 * chosen and as the bare name otherwise.
 */
package ccc71.powerstats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.battery.StringResources;

public abstract class UidStatsBase {
    /**
     * -100 means no uid has been set; getUidName returns null for it and caches nothing.
     */
    public int uid = -100;
    public double primaryValue;
    public double secondaryValue;
    /**
     * transient keeps the cached name out of Java serialization, so a deserialized entry rebuilds
     * the name on its next getUidName call.
     */
    public transient UidInfo uidInfo;

    /**
     * Does not clear uidInfo, so a name cached for the old uid is still returned after a change.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setSecondaryValue(double secondaryValue) {
        this.secondaryValue = secondaryValue;
    }

    public double getSecondaryValue() {
        return this.secondaryValue;
    }

    public int getUid() {
        return this.uid;
    }

    public void setPrimaryValue(double primaryValue) {
        this.primaryValue = primaryValue;
    }

    public UidInfo getUidInfo() {
        return this.uidInfo;
    }

    public double getPrimaryValue() {
        return this.primaryValue;
    }

    /**
     * Builds the name once and caches it; ctx supplies both the PackageManager and the string
     * resources. There are three cases, based on getPackagesForUid: no packages (a fixed table of
     * system uids), exactly one package (its application label) or several packages (a shared-user
     * label). Every case ends with uidInfo set, so a second call goes straight to the final
     * return.
     */
    public String getUidName(final Context ctx) {
        if (this.uidInfo == null) {
            final int uid = this.uid;
            if (uid == -100) {
                return null;
            }
            final UidInfo uidInfo = new UidInfo();
            uidInfo.uid = uid;
            uidInfo.uidName = "";
            uidInfo.uidNamePackage = "";
            final PackageManager packageManager = ctx.getPackageManager();
            final String[] packagesForUid = packageManager.getPackagesForUid(uid);
            String uidNamePackage;
            // No package owns the uid, so a string resource picked by the uid value gives the
            // name. The package stays empty, so the return is just the name.
            if (packagesForUid == null) {
                String s;
                // The outer switch handles only uid 0, and every other value drops into the inner
                // switch. Several uids share one resource: 1033, 1034 and 1035 all give
                // uid_name_extmedia. Any uid not listed, such as 1050, gets uid_name_android_os.
                switch (uid) {
                    case 0: {
                        s = ctx.getString(StringResources.uid_name_root);
                        break;
                    }
                    default: {
                        switch (uid) {
                            case 1010:
                                s = ctx.getString(StringResources.uid_name_wifi);
                                break;
                            case 1009:
                                s = ctx.getString(StringResources.uid_name_mount);
                                break;
                            case 1008:
                                s = ctx.getString(StringResources.uid_name_compass);
                                break;
                            case 1006:
                                s = ctx.getString(StringResources.uid_name_camera);
                                break;
                            case 1005:
                                s = ctx.getString(StringResources.uid_name_audio);
                                break;
                            case 1004:
                                s = ctx.getString(StringResources.uid_name_input);
                                break;
                            case 1003:
                                s = ctx.getString(StringResources.uid_name_graphics);
                                break;
                            case 1002:
                                s = ctx.getString(StringResources.uid_name_bluetooth);
                                break;
                            case 1001:
                                s = ctx.getString(StringResources.uid_name_telephony);
                                break;
                            case 1000:
                                s = ctx.getString(StringResources.uid_name_system);
                                break;
                            case 1016:
                                s = ctx.getString(StringResources.uid_name_vpn);
                                break;
                            case 1014:
                                s = ctx.getString(StringResources.uid_name_dhcp);
                                break;
                            case 1021:
                                s = ctx.getString(StringResources.uid_name_gps);
                                break;
                            case 1033:
                            case 1034:
                            case 1035:
                                s = ctx.getString(StringResources.uid_name_extmedia);
                                break;
                            case 1007:
                            case 1036:
                                s = ctx.getString(StringResources.uid_name_log);
                                break;
                            case 9999:
                                s = ctx.getString(StringResources.uid_name_kernel);
                                break;
                            case 2000:
                                s = ctx.getString(StringResources.uid_name_shell);
                                break;
                            case 2001:
                                s = ctx.getString(StringResources.uid_name_cache);
                                break;
                            case 2:
                                s = ctx.getString(StringResources.uid_name_bin);
                                break;
                            case 1:
                                s = ctx.getString(StringResources.uid_name_daemon);
                                break;
                            case 1024:
                                s = ctx.getString(StringResources.uid_name_mtp);
                                break;
                            case 1017:
                                s = ctx.getString(StringResources.uid_name_keystore);
                                break;
                            case 1028:
                                s = ctx.getString(StringResources.uid_name_extr);
                                break;
                            case 1027:
                                s = ctx.getString(StringResources.uid_name_nfc);
                                break;
                            case 1026:
                            case 1019:
                            case 1031:
                                s = ctx.getString(StringResources.uid_name_drm);
                                break;
                            case 2002:
                                s = ctx.getString(StringResources.uid_name_diagnostic);
                                break;
                            case 1012:
                                s = ctx.getString(StringResources.uid_name_install);
                                break;
                            case 1011:
                                s = ctx.getString(StringResources.uid_name_adb);
                                break;
                            case 1015:
                                s = ctx.getString(StringResources.uid_name_extrw);
                                break;
                            case 1013:
                            case 1023:
                                s = ctx.getString(StringResources.uid_name_media);
                                break;
                            case 1018:
                                s = ctx.getString(StringResources.uid_name_usb);
                                break;
                            case 1020:
                                s = ctx.getString(StringResources.uid_name_dns);
                                break;
                            default:
                                s = ctx.getString(StringResources.uid_name_android_os);
                                break;
                        }
                    }
                }
                uidInfo.uidName = s;
            } else {
                String uidName;
                // With one package, the package name is kept as uidNamePackage and its application
                // label replaces uidName. If the package can't be found or has no label, uidName
                // stays the package name. A package com.example.app labelled Example gives
                // "com.example.app.Example".
                if (packagesForUid.length == 1) {
                    uidNamePackage = packagesForUid[0];
                    uidName = packagesForUid[0];
                    final PackageManager pm = ctx.getPackageManager();
                    try {
                        final CharSequence label = pm.getApplicationInfo(uidName, 0).loadLabel(pm);
                        if (label != null) {
                            uidName = label.toString();
                        }
                    }
                    catch (PackageManager.NameNotFoundException ignored) {}
                } else {
                    // With several packages, the winner is the first one in array order whose
                    // PackageInfo has a non-zero sharedUserLabel and whose label resolves. Its
                    // package and label are cached and returned as "package.label", and packages
                    // that can't be found are skipped.
                    int i = 0;
                    String s = "UID";
                    for (int length = packagesForUid.length; i < length; ++i) {
                        try {
                            final PackageInfo packageInfo = packageManager.getPackageInfo(packagesForUid[i], 0);
                            if (packageInfo.sharedUserLabel != 0) {
                                final CharSequence label = packageManager.getText(packagesForUid[i], packageInfo.sharedUserLabel, packageInfo.applicationInfo);
                                if (label != null) {
                                    s = label.toString();
                                    uidNamePackage = packageInfo.packageName;
                                    uidName = s;
                                    uidInfo.uidName = uidName;
                                    uidInfo.uidNamePackage = uidNamePackage;
                                    this.uidInfo = uidInfo;
                                    if (!this.uidInfo.uidNamePackage.equals("")) {
                                        return this.uidInfo.uidNamePackage + "." + this.uidInfo.uidName;
                                    }
                                    return this.uidInfo.uidName;
                                }
                            }
                        }
                        catch (PackageManager.NameNotFoundException ignored) {}
                    }
                    // No package gave a shared-user label, so the name falls back to the literal
                    // "UID" with an empty package, and the return is just "UID".
                    uidNamePackage = "";
                    uidName = s;
                    uidInfo.uidName = uidName;
                    uidInfo.uidNamePackage = uidNamePackage;
                    this.uidInfo = uidInfo;
                    if (!this.uidInfo.uidNamePackage.equals("")) {
                        return this.uidInfo.uidNamePackage + "." + this.uidInfo.uidName;
                    }
                    return this.uidInfo.uidName;
                }
                uidInfo.uidName = uidName;
                uidInfo.uidNamePackage = uidNamePackage;
            }
            this.uidInfo = uidInfo;
        }
        // Joins with a dot only when a package was recorded. The empty string, not null, marks no
        // package, and each path above sets one or the other.
        if (!this.uidInfo.uidNamePackage.equals("")) {
            return this.uidInfo.uidNamePackage + "." + this.uidInfo.uidName;
        }
        return this.uidInfo.uidName;
    }

}
