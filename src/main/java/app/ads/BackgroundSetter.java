/*
 * Runnable that BackgroundLoader posts; when run, it sets the prepared drawable as the window
 * background of owner.overlay.zzzr.
 */
package app.ads;

import android.graphics.drawable.Drawable;

public final class BackgroundSetter implements Runnable {
    public final BackgroundLoader owner;
    public final Drawable background;

    public BackgroundSetter(BackgroundLoader owner, Drawable background) {
        super();
        this.owner = owner;
        this.background = background;
    }

    @Override
    public final void run() {
        this.owner.overlay.zzzr.getWindow().setBackgroundDrawable(this.background);
    }
}
