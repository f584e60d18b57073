package app.report;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

// Stand-in for the billing library's consume call (obfuscated name).
public class k implements Callable<Void> {
    private final BillingClientImpl client;
    private final x params;
    private final y listener;

    public k(BillingClientImpl client, x params, y listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.consume(params.a, listener);
        return null;
    }
}
