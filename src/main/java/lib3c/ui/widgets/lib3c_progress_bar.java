/*
 * Horizontal progress bar with a fixed 6 dp height. Outside the layout editor, its track drawable
 * is replaced by a cached two-layer drawable built in the theme usage color. Once the layers
 * exist, setProgressDrawable ignores its argument and reuses them. setColor clears the cache and
 * calls setProgressDrawable again, so the layers are rebuilt in the new color. Indeterminate mode
 * is switched off by an empty override.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import ccc71.drawables.DrawableUtils;
import ccc71.theme.ThemeSettings;

public class lib3c_progress_bar extends ProgressBar {

    public lib3c_progress_bar(Context context)
    {
        this(context, null);
    }


    public LayerDrawable layers;

    /**
     * @see android.view.View#measure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int dps = 6; // fixed bar height in dp
        // Only the height is overridden and the measured width is kept; at density 2.0 the bar
        // measures 6 * 2 = 12 px tall, whatever the height spec asked for.
        setMeasuredDimension(getMeasuredWidth(),
                (int) (dps * getContext().getResources().getDisplayMetrics().density));
        
    }

    public lib3c_progress_bar(Context context, AttributeSet attrs)
    {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
    
    public int color;

    /**
     * Setting the same color does nothing. A new color drops the cached layers, so the following
     * setProgressDrawable call builds fresh ones.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            layers = null;
            setProgressDrawable(getProgressDrawable());
        }
    }

    @Override
    public synchronized void setIndeterminate(boolean b) {
        // indeterminate mode is not supported
    }

    // Replaces the supplied drawable by layers tinted with the theme color.
    @Override
    @SuppressLint("InlinedApi")
    public void setProgressDrawable(Drawable drawable) {
        if (!isInEditMode()) {
            // 0 means no color has been chosen, so a color of 0 falls back to the theme usage
            // color here.
            if (color == 0)
                color = ThemeSettings.getUsageColor();

            if (layers == null) {
                // One dp in pixels, truncated to an int: density 1.5 gives 1 px and density 3.0
                // gives 3 px.
                int width = (int) (getContext().getResources().getDisplayMetrics().density * 1.0F);
                // Each ClipDrawable reveals its layer from the start edge in proportion to its
                // level. The two layers differ only in the value 255 versus 128 passed with the
                // color.
                ClipDrawable progress = new ClipDrawable(DrawableUtils.createLayeredDrawable(color, 255, width), Gravity.START, ClipDrawable.HORIZONTAL);
                ClipDrawable secondary = new ClipDrawable(DrawableUtils.createLayeredDrawable(color, 128, width), Gravity.START, ClipDrawable.HORIZONTAL);
                layers = new LayerDrawable(new Drawable[]{progress, secondary});
                // The ids let ProgressBar find the layers whose levels it sets for progress and
                // secondary progress.
                layers.setId(0, android.R.id.progress);
                layers.setId(1, android.R.id.secondaryProgress);
            }
        }
        // In the layout editor no layers are built, so the supplied drawable is used as is.
        super.setProgressDrawable(layers != null ? layers : drawable);
    }
    

}
