package app.report;

import java.util.List;

// Stand-in for the billing library's SkuDetailsResponseListener (obfuscated name).
public interface a0 {
    void a(v result, List<d0> details);
}
