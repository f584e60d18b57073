/*
 * Draws a hue ring around a filled center circle and turns touches into colors. A touch that
 * starts outside the center circle picks a color from its angle around the center, stores it in
 * selectorPaint and reports it to colorChangeListener. A touch that starts inside the circle
 * highlights it, and if it is lifted there, reports the current color to colorSelectedListener.
 * onMeasure and onDraw both recompute centerX, centerY and radius, and onTouchEvent reads them, so
 * hit tests follow the last layout or draw. Until setInitialColor runs, onDraw paints the circle
 * with the ring's paint.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.ColorPickerDialog;

/**
 * A color wheel view that lets the user pick a color by touching the ring
 * and confirm it by tapping the center circle.
 */
public class lib3c_color_view extends View {

    /**
     * True while a gesture that began on the center circle is still over that circle; onDraw then
     * draws the outline at full alpha instead of half.
     */
    public boolean highlighted;
    /**
     * True only for a gesture that began inside the center circle; it sends ACTION_MOVE to
     * highlight tracking instead of color picking and gates the selection callback on ACTION_UP.
     */
    public boolean touching;
    /**
     * Radius in pixels of the center circle, recomputed as centerX / 2.5; the initial 30 matters
     * only because the constructor uses it as the ring's stroke width before recomputing it.
     */
    public int radius = 30;
    
    public ColorPickerDialog.ColorChangeListener colorChangeListener;
    public ColorPickerDialog.ColorSelectedListener colorSelectedListener;
    
    /**
     * Holds the current color and paints the center circle; it is null until setInitialColor runs.
     */
    public Paint selectorPaint;

    public int centerX, centerY;

    public Paint ringPaint;

    public RectF ringBounds;
    
    /**
     * Hue stops shared by the sweep shader and the touch lookup; the first and last are equal so
     * the wheel closes without a seam, and with null positions the six gaps each span 60 degrees.
     */
    public final int[] gradientColors = new int[] {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
            0xFFFFFF00, 0xFFFF0000
    };
    
    /**
     * Linear blend of one 0-255 channel, where unit 0 gives src and 1 gives dst. Example: src 255,
     * dst 0, unit 0.5 gives round(-127.5) + 255 = -127 + 255 = 128.
     */
    public final int interpolate(int src, int dst, float unit) {
        float value = unit * (dst - src);
        return Math.round(value) + src;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // The center is taken from the real size here, so centerX and centerY differ when the view
        // is not square; the ring radius uses centerX only.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        
        radius = (int)(centerX / 2.5);
        
        // The oval radius is inset by half the stroke so the stroke's outer edge lands centerX
        // from the center. Example: centerX 160 and stroke 30 give r 145.
        float r = centerX - ringPaint.getStrokeWidth() * 0.5f;

        if (ringBounds == null) {
            ringBounds = new RectF(-r, -r, r, r);
        }
        if (ringBounds.left != r) {
            ringBounds.left = ringBounds.top = -r;
            ringBounds.bottom = ringBounds.right = r;
        }
        // After this translate everything is drawn around the origin, which is why ringBounds and
        // both circles are centered on (0, 0).
        canvas.translate(centerX, centerY);
        canvas.drawOval(ringBounds, ringPaint);
        if (selectorPaint == null)
            selectorPaint = ringPaint;
        canvas.drawCircle(0, 0, radius, selectorPaint);

        if (touching) {
            // The outline reuses selectorPaint, so its color, which carries the alpha, is saved
            // and restored afterwards; setAlpha alone would leave the fill semi-transparent on
            // later draws.
            int color = selectorPaint.getColor();
            selectorPaint.setStyle(Paint.Style.STROKE);

            if (highlighted)
                selectorPaint.setAlpha(0xFF);
            else
                selectorPaint.setAlpha(0x80);

            final float strokeWidth = selectorPaint.getStrokeWidth();
            // The outline sits one stroke width outside the filled circle.
            canvas.drawCircle(0, 0, radius + strokeWidth, selectorPaint);

            selectorPaint.setStyle(Paint.Style.FILL);
            selectorPaint.setColor(color);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Width rules: UNSPECIFIED asks for the current diameter 2 * centerX (160dp from the
        // constructor on the first pass), AT_MOST caps at that diameter, and EXACTLY copies the
        // width to the height to keep the view square.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                measureWidth = centerX * 2;
                break;
            case MeasureSpec.AT_MOST:
                if (measureWidth >= centerX * 2)
                    measureWidth = centerX * 2;
                break;
            case MeasureSpec.EXACTLY:
                measureHeight = measureWidth;
                break;
        }

        // Height follows the same rules; an exact height wins over an exact width because this
        // switch runs second.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                measureHeight = centerX * 2;
                break;

            case MeasureSpec.AT_MOST:
                if (measureHeight >= centerX * 2)
                    measureHeight = centerX * 2;
                break;

            case MeasureSpec.EXACTLY:
                measureWidth = measureHeight;
                break;
        }
        // The center is a quarter of width plus height, which is half the side when the view is
        // square. Example: 320 x 320 gives 160 and a circle radius of (int)(160 / 2.5) = 64.
        centerX = centerY = (measureWidth + measureHeight) >> 2;
        
        radius = (int)(centerX / 2.5);
        
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch point relative to the center; c is its distance. pointInside means the center
        // circle, not the ring, so any touch outside the circle, even past the ring, picks by
        // angle.
        float x = event.getX() - centerX;
        float y = event.getY() - centerY;
        double c = Math.sqrt(x * x + y * y);
        boolean pointInside = c <= radius;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the circle falls through to the ACTION_MOVE case, so the color
                // under the finger is picked at once.
                touching = pointInside;
                if (pointInside) {
                    highlighted = true;
                    invalidate();
                    break;
                }
                // otherwise pick the color under the finger

            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    // Redraws only when the finger crosses the circle's edge.
                    if (highlighted != pointInside) {
                        highlighted = pointInside;
                        invalidate();
                    }
                } else {
                    // atan2 works in screen coordinates with y pointing down, so the angle grows
                    // clockwise from the 3 o'clock direction; negative results are shifted up by
                    // one to give [0, 1).
                    float angle = (float) Math.atan2(y, x);
                    // need to turn angle [-PI ... PI] into unit [0....1]
                    float unit = angle / 6.283185F;
                    if (unit < 0) {
                        unit += 1;
                    }

                    int color;
                    if (unit <= 0) {
                        color = gradientColors[0];
                    } else if (unit >= 1) {
                        color = gradientColors[gradientColors.length - 1];
                    } else {
                        // Scales to the six segments and splits into index and fraction. Example:
                        // a finger straight below the center gives angle PI/2, unit 0.25 and p
                        // 1.5, so i 1 blends 0xFFFF00FF and 0xFF0000FF halfway into red 128, green
                        // 0, blue 255, i.e. 0xFF8000FF.
                        float p = unit * (gradientColors.length - 1);
                        int i = (int) p;
                        p -= i;

                        // now p is just the fractional part [0...1) and i is
                        // the index
                        int c0 = gradientColors[i];
                        // i is at most 5 because unit is below 1 in this branch, so i + 1 stays
                        // inside the array.
                        int c1 = gradientColors[i + 1];
                        int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
                        int r = interpolate(Color.red(c0), Color.red(c1), p);
                        int g = interpolate(Color.green(c0), Color.green(c1), p);
                        int b = interpolate(Color.blue(c0), Color.blue(c1), p);

                        color = Color.argb(a, r, g, b);
                    }
                    // The picked color becomes the center circle's fill and is pushed to the
                    // listener on every move.
                    selectorPaint.setColor(color);
                    if (colorChangeListener != null) {
                        colorChangeListener.onColorChanged(selectorPaint.getColor());
                    }
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Selection fires only when the gesture both started and ended on the center
                // circle; clearing touching then removes the outline.
                if (touching) {
                    if (pointInside)
                        if (colorSelectedListener != null)
                            colorSelectedListener.onColorSelected(selectorPaint.getColor());
                    touching = false;
                    invalidate();
                }
                break;
        }

        return true;
    }

    /**
     * Replaces selectorPaint with a fresh anti-aliased paint whose stroke width of 5 sets both the
     * outline's thickness and its gap from the circle.
     */
    public void setInitialColor(int color) {
        selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectorPaint.setColor(color);
        selectorPaint.setStrokeWidth(5);
        invalidate();
    }

    /**
     * provide a updater to receive color change events
     */
    public void setOnColorChangeUpdater(ColorPickerDialog.ColorChangeListener listener) {
        colorChangeListener = listener;
    }

    /**
     * provide a listener to receive color selected events
     */
    public void setOnColorSelectedListener(ColorPickerDialog.ColorSelectedListener listener) {
        colorSelectedListener = listener;
    }

    /**
     * create a new color selector
     */
    public lib3c_color_view(Context context) {
        this(context, null);
    }

    public lib3c_color_view(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The shader is centered at (0, 0) to match the canvas translate in onDraw.
        SweepGradient shader = new SweepGradient(0, 0, gradientColors, null);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(shader);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Ring thickness comes from radius while it still holds its default 30, so the ring is 30
        // pixels wide.
        ringPaint.setStrokeWidth(radius);

        // An initial center of 80dp gives onMeasure a 160dp preferred diameter before any layout.
        centerX = (int)(80 * context.getResources().getDisplayMetrics().density);
        centerY = (int)(80 * context.getResources().getDisplayMetrics().density);
        
        radius = (int)(centerX / 2.5);
        float r = centerX - ringPaint.getStrokeWidth() * 0.5f;

        ringBounds = new RectF(-r, -r, r, r);
    }
}
