package ccc71.billing;

// in-app product IDs, loaded by reflection in InAppPurchases.getProducts()
public interface InAppProducts {
    String getAdsRemovalID();
    String getAdvancedThemeID();
    String getManageTabsID();
    String getShortcutID();
    String getProURL();
    String[] getAllIDs();
}
