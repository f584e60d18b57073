package app.report;

import java.util.List;

// Stand-in for the billing library's SkuDetailsParams (obfuscated name).
public class e0 {
    public String a;
    public List<String> b;
}
