package app.report;

import java.util.List;

// Stand-in for the billing library's PurchaseHistoryResponseListener (obfuscated name).
public interface c0 {
    void a(v result, List<b0> history);
}
