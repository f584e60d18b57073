/*
 * Callback receiving a checked flag together with an arbitrary value.
 */
package app.callback;

public abstract class ObjectCallback {
    public abstract void onChangedWithValue(boolean checked, Object value);
}
