package app.report;

// Stand-in for the billing library's fixed results (obfuscated name).
public final class w {
    public static final v b = new v(-2); // feature not supported
    public static final v i = new v(5);  // developer error
    public static final v n = new v(-1); // service disconnected
}
