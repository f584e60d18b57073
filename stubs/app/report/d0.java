package app.report;

import org.json.JSONObject;

// Stand-in for the billing library's SkuDetails (obfuscated name): productId, title, price, description.
public class d0 {
    public final JSONObject b;

    public d0(JSONObject json) {
        this.b = json;
    }
}
