package app.report;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

// Stand-in for the billing library's acknowledge call (obfuscated name).
public class r implements Callable<Void> {
    private final BillingClientImpl client;
    private final f params;
    private final g listener;

    public r(BillingClientImpl client, f params, g listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.acknowledge(params.b, listener);
        return null;
    }
}
