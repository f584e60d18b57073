package app.report;

// Stand-in for the billing library's BillingFlowParams (obfuscated name).
public class u {
    public d0 a;
    public String b;
    public String c;
    public boolean d;
    public int e;
    public String f;
}
