package app.report;

import com.android.billingclient.api.BillingClientImpl;

// Stand-in for the billing library's acknowledge time-out (obfuscated name).
public class s implements Runnable {
    private final g listener;

    public s(BillingClientImpl client, g listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(new v(-3));
    }
}
