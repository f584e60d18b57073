package ccc71.billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.callback.StateListener;
import app.report.b0;
import app.report.c0;
import app.report.d0;
import app.report.e0;
import app.report.f;
import app.report.g;
import app.report.i;
import app.report.k;
import app.report.l;
import app.report.n;
import app.report.o;
import app.report.r;
import app.report.s;
import app.report.t;
import app.report.u;
import app.report.v;
import app.report.w;
import app.report.x;
import app.report.y;
import app.report.z;
import ccc71.license.LicenseChecker;

import com.android.billingclient.api.BillingClientImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InAppPurchases {
    public static final Object lock = new Object();
    public static boolean inventoryLoaded = false;
    public static boolean ready = false;
    public static boolean serviceConnected = false;
    public static boolean hasPurchaseList = false;
    public static boolean subscriptionsSupported = false;
    public static Set<String> ownedProducts;
    public static HashMap<String, d0> productDetailsMap;
    static {
        ownedProducts = new HashSet<>();
        productDetailsMap = new HashMap<>();
    }
    public static i billingClient = null;

    public static void reset() {}

    /**
     * Check if a product is locked (ie not purchased)
     *
     * @param context   the context to use
     * @param productID the product SKU to check
     * @return true if locked
     */
    public static boolean isLocked(Context context, String productID) {
        // check license
        if (!LicenseChecker.isGenuine(context))
            return true;

        // check if PRO
        if (isProUnlocked(context))
            return false;

        // check if purchased
        return !isProductAvailable(context, productID, true);
    }

    public static Boolean proCached = null;

    /**
     * Check if #Pro is unlocked!
     *
     * @return true if unlocked
     */
    public static boolean isProUnlocked(Context context) {
        // check license
        if (!LicenseChecker.isGenuine(context))
            return false;

        // find the matching pro package
        final Context context2 = context.getApplicationContext();
        String pkgName = context2.getPackageName();
        String proPackage;
        if (pkgName.equals("ccc71.bmw") || pkgName.equals("ccc71.pmw2"))
            proPackage = pkgName + ".pro";
        else if (pkgName.equals("ccc71.at.free"))
            proPackage = "ccc71.at";
        else
            proPackage = null;

        if (proPackage == null) {
            proCached = false;
            return false;
        }

        // pro was not found before, check if it is installed now
        if (proCached != null && !proCached) {
            try {
                final ApplicationInfo packageInfo = context2.getPackageManager().getApplicationInfo(proPackage, 0);
                if (packageInfo != null)
                    proCached = null;
            }
            catch (final PackageManager.NameNotFoundException ignored) { }
        }

        // check in pro package, in case it is installed
        if (proCached == null) {
            try {
                Cursor c = context2.getContentResolver().query(Uri.parse("content://" + proPackage), null, null, null, null);
                if (c != null) {
                    String mySigMd5 = LicenseChecker.getSignature(context2, context2.getPackageName());
                    String pkgSigMd5 = LicenseChecker.getSignature(context2, proPackage);
                    if (c.getCount() == 1) {
                        c.moveToNext();
                        @SuppressWarnings("unused") String cltime = c.getString(c.getColumnIndex("_id"));
                        String sig = c.getString(c.getColumnIndex("sig"));
                        String msg = c.getString(c.getColumnIndex("msg"));
                        c.close();
                        // check if signatures match
                        proCached = mySigMd5.equals(sig) && pkgSigMd5.equals(sig) && msg.equals("true");
                        return proCached;
                    }
                    c.close();
                }
            }
            catch (Exception ignored) {
            }
            proCached = false;
        }

        return proCached;
    }

    /**
     * Get the details of a product once the inventory is loaded.
     *
     * @param productID product ID to check
     * @return product details (name, price, description), or null if not available
     */
    public static String[] getProductDetails(String productID) {
        if (inventoryLoaded) {
            d0 productDetails = productDetailsMap.get(productID);
            if (productDetails != null) {
                // Get details
                String name = productDetails.b.optString("title");
                String price = productDetails.b.optString("price");
                String description = productDetails.b.optString("description");
                description.equals(productDetails.b.optString("title"));
                return new String[]{name, price, description};
            }
        }

        return null;
    }

    /**
     * Check if a product is purchased.
     *
     * @param context   the context to use
     * @param productID the product SKU to check
     * @return true if available
     */
    public static boolean isPurchased(Context context, String productID) {
        return isProductAvailable(context, productID, true);
    }

    /**
     * Check if a product is purchased.
     *
     * @param context          Context to use
     * @param productID        the product SKU to check
     * @param asyncVerify      set to false to skip the pro check
     * @return true if available
     */
    public static boolean isProductAvailable(Context context, String productID, boolean asyncVerify) {
        // check license
        if (!LicenseChecker.isGenuine(context))
            return false;

        // check if PRO
        Context context2 = context.getApplicationContext();
        if (asyncVerify && isProUnlocked(context2))
            return true;

        // check if purchased
        if (!inventoryLoaded) {
            checkPurchases(context, null);

            // not loaded yet, assume available
            return true;
        }

        return ownedProducts.contains(productID);
    }

    /**
     * Load the purchased products
     *
     * @param context  Used to connect to the billing service
     * @param callback Called once the check has finished
     */
    public static void checkPurchases(final Context context, final StateListener callback) {
        // check if its already there
        if (inventoryLoaded) {
            if (callback != null) callback.onChanged(true);
            return;
        }

        // connect, then query the purchases
        connectBilling(context, connected -> {
            if (connected) {
                inventoryLoaded = true;
                z.a list = null;

                // get purchases if there are some
                synchronized (lock) {
                    if (billingClient != null && billingClient.b()) {
                        list = billingClient.a("inapp");
                    }
                }

                if (list != null) {
                    // check results by quering the listener result code
                    if (list.b.a == 0) {
                        processPurchases(list.a);

                        if (callback != null) callback.onChanged(true);
                    }
                    else {
                        if (callback != null) callback.onChanged(false);
                    }
                }
            } else if (callback != null)
                callback.onChanged(false);
        });
    }

    /**
     * Load the in-app product IDs by reflection, or use an empty set if not available
     */
    @NonNull
    public static InAppProducts getProducts() {
        try {
            return (InAppProducts) Class.forName("lib3c.ui.lib3c_inapps").newInstance();
        }
        catch (Exception e) {
            Log.e("3c.ia2", "Failed to get in-apps class", e);
            return new InAppProducts() {
                @Override
                public String getAdsRemovalID() { return null; }

                @Override
                public String getAdvancedThemeID() { return null; }

                @Override
                public String getManageTabsID() { return null; }

                @Override
                public String getShortcutID() { return null; }

                @Override
                public String getProURL() { return null; }

                @Override
                public String[] getAllIDs() { return new String[0]; }
            };
        }
    }

    /**
     * Do the purchase
     *
     * @param activity  context to start the Google Play activity
     * @param productID the product SKU to unlock
     */
    public static void purchase(final Activity activity, final String productID) {
        if (activity == null || activity.isFinishing()) return;
        // we must be connected, else no purchase can be made
        connectBilling(activity.getApplicationContext(), connected -> {
            if (connected && !activity.isFinishing()) {
                // got it already, launch billing flow
                final d0 productDetails = productDetailsMap.get(productID);
                if (productDetails != null) {
                    final u buyParams = new u();
                    buyParams.a = productDetails ;
                    buyParams.b = null;
                    buyParams.c = null;
                    buyParams.d = false;
                    buyParams.e = 0;
                    buyParams.f = null;
                    // Launch the billing flow
                    billingClient.a(activity, buyParams);
                } else {
                    // query the product details first, then launch the billing flow
                    queryProductDetails(activity, new String[]{productID}, new StateListener() {
                        @Override
                        public void onChanged(boolean state) {
                            final d0 productDetails = productDetailsMap.get(productID);
                            if (productDetails != null) {
                                final u buyParams = new u();
                                buyParams.a = productDetails ;
                                buyParams.b = null;
                                buyParams.c = null;
                                buyParams.d = false;
                                buyParams.e = 0;
                                buyParams.f = null;
                                // Launch the billing flow
                                billingClient.a(activity, buyParams);
                            }
                        }
                    });
                }
            }
        });
    }

    public static void queryProductDetails(Context context, String[] skuList, final StateListener callback) {
        connectBilling(context, connected -> {
            if (connected) {
                List<String> skuList1 = Arrays.asList(skuList);
                List<String> productList = new ArrayList<>(skuList1);
                synchronized (lock) {
                    if (billingClient != null && billingClient.b()) {
                        final i localBillingClient = billingClient;
                        final e0 productParams = new e0();
                        productParams.a = "inapp";
                        productParams.b = productList;
                        localBillingClient.a(productParams, (billingResult, prodDetailsList) -> {
                            // Process the result.
                            if (billingResult.a == 0) {
                                for (d0 productDetails : prodDetailsList) {
                                    String sku = productDetails.b.optString("productId");
                                    productDetailsMap.put(sku, productDetails);
                                }
                            }
                            inventoryLoaded = true;
                            if (callback != null) {
                                callback.onChanged(true);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Helper method to process purchase information received.
     *
     * @param purchases purchases to process
     */
    public static void processPurchases(List<z> purchases) {
        // Go over pending purchases
        for (z purchase : purchases) {
            // get SKU
            String sku = purchase.c.optString("productId");
            // check if we own it, purchase state 4 is not counted as owned
            int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
            switch (purchaseState) {
                case 1:
                    break;
                case 2:
                default:
                    ownedProducts.remove(sku);
                    continue;
            }

            // donations are consumed and never owned
            if (sku.startsWith("donate_")) {
                final String token = purchase.a();
                final x params = new x(null);
                params.a = token;
                params.b = null;

                final i localBillingClient = billingClient;
                final y listener = (billingResult, outToken) -> {
                    int responseCode = billingResult.a;
                };
                BillingClientImpl impl = (BillingClientImpl) localBillingClient;
                if (!impl.b()) {
                    listener.a(w.n, null);
                    continue;
                }
                if (impl.a(new k(impl, params, listener), 30000L, new l(impl, listener)) == null) {
                    listener.a(impl.c(), null);
                }
                continue;
            }

            // acknowledge the purchase if not done yet
            if (!purchase.c.optBoolean("acknowledged", true)) {
                final String token = purchase.a();
                final f consumeParams = new f(null);
                consumeParams.a = null;
                consumeParams.b = token;

                final i localBillingClient = billingClient;
                final g listener = billingResult -> {
                    int responseCode = billingResult.a;
                };
                BillingClientImpl impl = (BillingClientImpl) localBillingClient;
                if (!impl.b()) {
                    listener.a(w.n);
                } else if (TextUtils.isEmpty(consumeParams.b)) {
                    ccc71.g.a.c("BillingClient", "Please provide a valid purchase token.");
                    listener.a(w.i);
                } else if (!impl.n) {
                    listener.a(w.b);
                } else if (impl.a(new r(impl, consumeParams, listener), 30000L, new s(impl, listener)) == null) {
                    listener.a(impl.c());
                }
            }
            ownedProducts.add(sku);
        }
    }

    /**
     * Helper method to create and launch the query.
     */
    public static void queryPurchases(final Context context) {
        // connect, then query
        connectBilling(context, finddevices -> {
            synchronized (lock) {
                if (billingClient != null && billingClient.b()) {
                    final i localBillingClient = billingClient;
                    c0 listener = (billingResult, result) -> {
                        if (billingResult.a == 0 && result != null) {
                            for (final b0 purchase : result) {
                            }
                        }
                    };
                    BillingClientImpl impl = (BillingClientImpl) localBillingClient;
                    if (!impl.b()) {
                        listener.a(w.n, null);
                    } else if (impl.a(new n(impl, "inapp", listener), 30000L, new o(impl, listener)) == null) {
                        listener.a(impl.c(), null);
                    }
                }
            }
        });
    }

    /**
     * Connect to the billing service, or reuse the existing connection
     *
     * @param context  context to launch the connection
     * @param callback callback to call once finished
     */
    public static void connectBilling(final Context context, final StateListener callback) {
        synchronized (lock) {
            if (billingClient == null || !billingClient.b()) {
                if (billingClient != null) {
                    // clean previous
                    billingClient.a();
                }
                PurchaseUpdateListener purchaseUpdateListener = new PurchaseUpdateListener();
                if (context == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }
                billingClient = new BillingClientImpl(context, 0, 0, true, purchaseUpdateListener);

                // start the connection, the listener is called once setup completes
                billingClient.a(new t() {
                    @Override
                    public void a(v billingResult) {
                        boolean readyAfterSetup = billingResult.a == 0;
                        if (callback != null) {
                            callback.onChanged(readyAfterSetup);
                        }
                    }

                    @Override
                    public void a() {
                        // disconnected, drop the client
                        synchronized (lock) {
                            InAppPurchases.billingClient = null;
                        }
                    }
                });
            }
            else {
                // already there
                if (callback != null)
                    callback.onChanged(true);
            }
        }
    }
}
