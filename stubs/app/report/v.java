package app.report;

// Stand-in for the billing library's BillingResult (obfuscated name): the response code alone.
public class v {
    public final int a;

    public v(int responseCode) {
        this.a = responseCode;
    }
}
