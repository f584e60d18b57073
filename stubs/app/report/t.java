package app.report;

// Stand-in for the billing library's BillingClientStateListener (obfuscated name).
public interface t {
    /** setup finished */
    void a(v result);

    /** service disconnected */
    void a();
}
