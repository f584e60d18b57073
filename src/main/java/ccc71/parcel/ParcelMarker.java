/*
 * Declares no members, so implementing it only tags a type.
 */
package ccc71.parcel;

public interface ParcelMarker {
}
