package app.report;

import android.app.Activity;

// Stand-in for the billing library's BillingClient (obfuscated name): the calls the app makes.
public abstract class i {
    /** isReady */
    public abstract boolean b();

    /** queryPurchases */
    public abstract z.a a(String skuType);

    /** launchBillingFlow */
    public abstract v a(Activity activity, u params);

    /** querySkuDetailsAsync */
    public abstract void a(e0 params, a0 listener);

    /** endConnection */
    public abstract void a();

    /** startConnection */
    public abstract void a(t listener);
}
