package ccc71.billing;

import androidx.annotation.Nullable;

import app.report.v;
import app.report.z;

import java.util.List;

public class PurchaseUpdateListener {

    /**
     * Receives purchase updates from the billing client.
     *
     * @param billingResult result of the update
     * @param purchases     updated purchases, may be null
     */
    public void onPurchasesUpdated(v billingResult, @Nullable List<z> purchases) {
        switch (billingResult.a) {
            case -3:
            case -1:
                // inventory must be loaded again
                InAppPurchases.serviceConnected = true;
                InAppPurchases.inventoryLoaded = false;
                return;
            case 0:
                // purchases may be null if none
                InAppPurchases.serviceConnected = true;
                if ( purchases != null ) {
                    InAppPurchases.hasPurchaseList = true;
                    InAppPurchases.processPurchases(purchases);
                }
                return;
            case 1:
                return;
            case 4:
            case 5:
            case 6:
            case 8:
                InAppPurchases.serviceConnected = true;
                return;
            case 7:
                InAppPurchases.serviceConnected = true;
                InAppPurchases.subscriptionsSupported = true;
                if ( purchases != null ) {
                    for (z purchase : purchases) {
                        String sku = purchase.c.optString("productId");
                        // for all of them, set them as purchased
                        InAppPurchases.ownedProducts.add(sku);
                    }
                }
                return;
            default:
                InAppPurchases.serviceConnected = false;
                InAppPurchases.ready = true;
        }
    }
}
