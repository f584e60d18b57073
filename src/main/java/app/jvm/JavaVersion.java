package app.jvm;

/**
 * Major version of the running Java runtime, e.g. 8 for "1.8.0" and 11 for "11.0.2".
 */
public class JavaVersion {

    public static final int version;

    static {
        // Splitting on both dots and underscores separates update suffixes too, e.g. "1.8.0_292"
        // gives 1, 8, 0, 292.
        String[] parts = System.getProperty("java.version").split("[._]");
        int major = Integer.parseInt(parts[0]);
        // legacy "1.x" versions carry the major version in the second part
        version = major == 1 && parts.length > 1 ? Integer.parseInt(parts[1]) : major;
    }
}
