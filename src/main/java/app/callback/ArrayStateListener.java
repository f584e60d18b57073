package app.callback;

public abstract class ArrayStateListener extends StateListenerBase {
    /**
     * Defaults to enabled; subclasses override this to report otherwise.
     */
    public boolean isEnabled() {
        return true;
    }

    public abstract void onChangedWithArgs(boolean checked, Object[] objects);

    /**
     * Called once when a file operation has ended; nothing by default.
     */
    public void onCompleted() {
    }
}
