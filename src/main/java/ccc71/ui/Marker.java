package ccc71.ui;

/**
 * Marker type passed to {@link FeatureModule#addSupportFiles}.
 */
public interface Marker {
}
