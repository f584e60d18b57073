package app.report;

// Stand-in for the billing library's ConsumeParams (obfuscated name): a = purchase token.
public class x {
    public String a;
    public String b;

    public x(Object unused) {
    }
}
