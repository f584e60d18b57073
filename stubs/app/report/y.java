package app.report;

// Stand-in for the billing library's ConsumeResponseListener (obfuscated name).
public interface y {
    void a(v result, String token);
}
