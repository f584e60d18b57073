package app.report;

// Stand-in for the billing library's AcknowledgePurchaseResponseListener (obfuscated name).
public interface g {
    void a(v result);
}
