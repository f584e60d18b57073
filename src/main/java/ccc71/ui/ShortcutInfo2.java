package ccc71.ui;

/**
 * One shortcut or navigation-bar entry. Some data are read under several names by different
 * users; those fields are set together by the constructors and only read afterwards:
 * id = actionId; icon = key = iconRes (the plain icon); darkThemeIcon = altIconRes;
 * lightThemeIcon = altIconLightRes; packageActivity = componentName = externalPackage
 * ("package/class" of another app); activityClass = target (a local class).
 */
public class ShortcutInfo2 {
    public final int id;
    public final int actionId;
    public final int icon;
    public final int key;
    public final int iconRes;
    public final int darkThemeIcon;
    public final int altIconRes;
    public final int lightThemeIcon;
    public final int altIconLightRes;
    public final String packageActivity;
    public final String componentName;
    public final String externalPackage;
    public final Class<?> activityClass;
    public final Class<?> target;
    public final String action;
    public final String extra;
    public final int notificationIcon;
    public final int labelRes;
    public final int summaryRes;
    public final boolean isGroup;
    public String label;
    public String altLabel;
    public String summary;
    public boolean isDefault;
    public boolean expanded;
    /**
     * Bit 0: hidden.
     */
    public int flags;

    public ShortcutInfo2(boolean isGroup, int id, String packageActivity) {
        this(isGroup, id, packageActivity, null, 0, null, null, 0, 0, 0, 0, 0);
    }

    /**
     * An entry of another app, with a fallback name and an extra.
     */
    public ShortcutInfo2(boolean isGroup, int id, String packageActivity, int icon, String altLabel, String extra) {
        this(isGroup, id, packageActivity, null, icon, null, extra, 0, 0, 0, 0, 0);
        this.altLabel = altLabel;
    }

    /**
     * A local entry. A notificationIcon of 0 uses the icon.
     */
    public ShortcutInfo2(boolean isGroup, int id, Class<?> activityClass, int icon, String action, String extra,
                         int notificationIcon, int labelRes, int summaryRes, int darkThemeIcon, int lightThemeIcon) {
        this(isGroup, id, null, activityClass, icon, action, extra, notificationIcon, labelRes, summaryRes, darkThemeIcon, lightThemeIcon);
    }

    public ShortcutInfo2(boolean isGroup, int id, String packageActivity, Class<?> activityClass, int icon, String action,
                         String extra, int notificationIcon, int labelRes, int summaryRes, int darkThemeIcon, int lightThemeIcon) {
        this.isGroup = isGroup;
        this.id = this.actionId = id;
        this.packageActivity = this.componentName = this.externalPackage = packageActivity;
        this.activityClass = this.target = activityClass;
        this.icon = this.key = this.iconRes = icon;
        this.action = action;
        this.extra = extra;
        this.notificationIcon = notificationIcon;
        this.labelRes = labelRes;
        this.summaryRes = summaryRes;
        this.darkThemeIcon = this.altIconRes = darkThemeIcon;
        this.lightThemeIcon = this.altIconLightRes = lightThemeIcon;
    }
}
