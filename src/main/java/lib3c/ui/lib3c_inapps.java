/*
 * Maps in-app purchase features to product ID strings. Only ad removal, advanced theming and
 * shortcuts have IDs, and every other feature getter returns null.
 */
package lib3c.ui;

import ccc71.billing.InAppProducts;

public class lib3c_inapps implements InAppProducts {
    /**
     * These three constants are the product IDs returned by the matching getters, and their values
     * are repeated in getAllIDs.
     */
    public static final String IA_REMOVE_ADS = "remove_ads_id";
    public static final String IA_ADV_THEMING = "advanced_theming";
    public static final String IA_SHORTCUTS = "add_shorcut";

	@Override
	public String getProURL() {
		return null; 
	}

	@Override
	public String getAdsRemovalID() {
		return IA_REMOVE_ADS;
	}

	public String getFullRecordingID() {
		return null;
	}

	@Override
	public String getManageTabsID() {
		return null;
	}

	@Override
	public String getAdvancedThemeID() {
		return IA_ADV_THEMING;
	}

	public String getMultiSDLinksID() {
		return null;
	}

	public String getWidgetsID() {
		return null;
	}

	public String getFileMultiSelectID() {
		return null;
	}
	
	public String getAppMultiSelectID() {
		return null;
	}

	public String getAutoKillID() {
		return null;
	}

	public String getMultiOverlays() {
		return null;
	}

	public String getMultiNotifs() {
		return null;
	}

	public String getMultiWatches() {
		return null;
	}

	public String getMultiBatteries() {
		return null;
	}

	public String getMultiProfiles() {
		return null;
	}

	public String getPercentMV() {
		return null;
	}

	public String getChargerConfig() {
		return null;
	}

	public String getRateID() {
	    return null;
	}

	public String getAutoMarkers() {
	    return null;
	}

	@Override
	public String[] getAllIDs() {
		// The list spells the three constant values out as literals, so renaming a constant's
		// value means updating this array to keep the two in step.
		return new String[] { "remove_ads_id", "advanced_theming", "add_shorcut" };
	}

	@Override
	public String getShortcutID() {
		return IA_SHORTCUTS;
	}

}
