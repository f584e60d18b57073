package app.report;

import org.json.JSONObject;

import java.util.List;

// Stand-in for the billing library's Purchase (obfuscated name): its JSON and its token.
public class z {
    public final JSONObject c;

    public z(JSONObject json) {
        this.c = json;
    }

    /** purchase token */
    public String a() {
        return c.optString("purchaseToken");
    }

    // Stand-in for PurchasesResult.
    public static class a {
        public final List<z> a;
        public final v b;

        public a(List<z> purchases, v result) {
            this.a = purchases;
            this.b = result;
        }
    }
}
