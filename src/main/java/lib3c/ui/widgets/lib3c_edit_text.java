/*
 * An EditText that can turn a Back key release into the host activity's onBackPressed or a
 * dialog's dismiss before the keyboard sees it, and that recolors any background drawable to the
 * app's usage color.
 */
package lib3c.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import app.prefs.AppPrefs;

public class lib3c_edit_text extends AppCompatEditText {
    public Activity activity;
    public Dialog dialog;
    public ColorFilter colorFilter;

    public lib3c_edit_text(Context context) {
        super(context);
    }

    public lib3c_edit_text(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the release of Back is handled here. A set activity wins over a set dialog, and
        // with neither set the default handling, such as closing the keyboard, runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (activity != null) {
                activity.onBackPressed();
                return true;
            }
            else if (dialog != null) {
                dialog.dismiss();
                return true;
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setActivityBackButton(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        try {
            if (!isInEditMode()) {
                // Setup the color filter to tint the background with the usage color
                if (colorFilter == null) {
                    int color = AppPrefs.getUsageColor();
                    // Each channel is 0 to 255; for example 0xFF3366CC gives 51, 102 and 204.
                    float red = (color & 0x00FF0000) >> 16;
                    float green = (color & 0x0000FF00) >> 8;
                    float blue = color & 0x000000FF;
                    // Create the color matrix that applies specified color
                    float[] mat = new float[]{
                            0, 0, 0, 0, red,
                            0, 0, 0, 0, green,
                            0, 0, 0, 0, blue,
                            0, 0, 0, 1, 0
                    };
                    // The matrix zeroes every input color, adds the usage color as an offset and
                    // passes alpha through, so each pixel turns that color and keeps its own
                    // transparency. The filter is built once and reused, so a later change of
                    // usage color is not picked up.
                    colorFilter = new ColorMatrixColorFilter(mat);
                }

                // Any failure, such as a null background, skips the tint and the drawable is set
                // as it is.
                background.setColorFilter(colorFilter);
            }
        } catch (Exception e) {
            // Ignore exception and use regular drawable
        }

        super.setBackgroundDrawable(background);
    }

    public void setDialogDismissButton(Dialog dialog) {
        this.dialog = dialog;
    }
}
