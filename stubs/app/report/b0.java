package app.report;

import org.json.JSONObject;

// Stand-in for the billing library's PurchaseHistoryRecord (obfuscated name).
public class b0 {
    public final JSONObject a;

    public b0(JSONObject json) {
        this.a = json;
    }
}
