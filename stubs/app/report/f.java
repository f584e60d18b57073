package app.report;

// Stand-in for the billing library's AcknowledgePurchaseParams (obfuscated name): b = purchase token.
public class f {
    public String a;
    public String b;

    public f(Object unused) {
    }
}
