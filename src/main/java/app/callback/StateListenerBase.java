/*
 * Abstract StateListener that keeps onChanged abstract for its subclasses.
 */
package app.callback;

public abstract class StateListenerBase implements StateListener {
    @Override
    public abstract void onChanged(boolean value);
}
