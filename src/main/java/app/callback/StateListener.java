/*
 * Single-method listener told a boolean state whenever it changes.
 */
package app.callback;

public interface StateListener {
    void onChanged(boolean checked);
}
