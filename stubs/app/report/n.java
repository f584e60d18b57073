package app.report;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

// Stand-in for the billing library's purchase history call (obfuscated name).
public class n implements Callable<Void> {
    private final BillingClientImpl client;
    private final String skuType;
    private final c0 listener;

    public n(BillingClientImpl client, String skuType, c0 listener) {
        this.client = client;
        this.skuType = skuType;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.history(skuType, listener);
        return null;
    }
}
