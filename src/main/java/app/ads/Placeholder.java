package app.ads;

/**
 * Marker type taken by the {@link BackgroundLoader} constructor.
 */
public final class Placeholder {
}
