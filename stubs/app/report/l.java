package app.report;

import com.android.billingclient.api.BillingClientImpl;

// Stand-in for the billing library's consume time-out (obfuscated name).
public class l implements Runnable {
    private final y listener;

    public l(BillingClientImpl client, y listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(new v(-3), null);
    }
}
