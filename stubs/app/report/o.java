package app.report;

import com.android.billingclient.api.BillingClientImpl;

// Stand-in for the billing library's purchase history time-out (obfuscated name).
public class o implements Runnable {
    private final c0 listener;

    public o(BillingClientImpl client, c0 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(new v(-3), null);
    }
}
