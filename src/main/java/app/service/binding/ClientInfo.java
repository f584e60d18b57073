package app.service.binding;

import androidx.annotation.NonNull;

/**
 * Holds two names and a fixed flags value; the boolean argument is not used.
 */
public final class ClientInfo {

    @NonNull
    public final String packageName;

    @NonNull
    public final String name;

    public final int flags;

    public ClientInfo(@NonNull String packageName, @NonNull String name, boolean z) {
        this.packageName = packageName;
        this.name = name;
        // Always 129; none of the constructor arguments change it.
        this.flags = 129;
    }
}
