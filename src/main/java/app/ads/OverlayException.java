/*
 * Checked exception that carries only a message.
 */
package app.ads;

public final class OverlayException extends Exception {
    public OverlayException(String message) {
        super(message);
    }
}
