/*
 * Brightness slider for the color picker. setInitialColor builds a three-stop gradient from white
 * through the chosen color to black, and onDraw strokes it over bounds. Touches clamp y to the
 * view and turn it into an opaque color: white at the top, the chosen color at halfHeight and
 * black at the bottom. Each touch sends that color to the listener. onMeasure replaces the default
 * 48 by 160 dp size with the measured one and recomputes halfHeight.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.ColorPickerDialog;

public class lib3c_color_gradient extends View {
    public int viewWidth;
    public int viewHeight;
    public int initialColor;
    /**
     * The y position where a touch returns initialColor unchanged.
     */
    public int halfHeight;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Shader gradientShader;
    public Rect bounds;
    public ColorPickerDialog.ColorChangeListener colorChangeListener;

    public lib3c_color_gradient(Context context) {
        this(context, null);
    }

    public lib3c_color_gradient(Context context, AttributeSet attrs) {
        super(context, attrs);

        // At density 2 this is 96x320 px, with halfHeight 160.
        viewWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
        viewHeight = (int) (160 * context.getResources().getDisplayMetrics().density);
        halfHeight = viewHeight / 2;
        bounds = new Rect(0, 0, viewWidth, viewHeight);

        if (isInEditMode()) {
            setInitialColor(Color.BLUE);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(gradientShader);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(viewWidth);
        if (canvas != null)
            canvas.drawRect(bounds, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = viewWidth;
        int desiredHeight = viewHeight;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(desiredWidth, widthSize);
        }
        else {
            width = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, heightSize);
        }
        else {
            height = desiredHeight;
        }

        bounds.right = width;
        viewWidth = width;
        bounds.bottom = height;
        viewHeight = height;
        // Recomputed here because the touch math divides by it and must match the measured height.
        halfHeight = viewHeight / 2;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y;
        if (event.getY() > viewHeight) {
            y = viewHeight;
        }
        else if (event.getY() < 0) {
            y = 0;
        }
        else {
            y = event.getY();
        }

        // Only the RGB channels are read, so initialColor's alpha has no effect on the result.
        int r = initialColor >> 16 & 0xFF;
        int g = initialColor >> 8 & 0xFF;
        int b = initialColor & 0xFF;

        // interpolate colors
        if (y > halfHeight) {
            // below the half, interpolate to black
            r = (int) ((r * (viewHeight - y)) / halfHeight);
            // Below the half the channels scale to 0: with viewHeight 320, r 200 and y 240, this
            // gives 200*80/160 = 100, and y 320 gives 0.
            g = (int) ((g * (viewHeight - y)) / halfHeight);
            b = (int) ((b * (viewHeight - y)) / halfHeight);
        } else {
            // above the half, interpolate to white
            r = (int) ((r * y + (255 * (halfHeight - y))) / halfHeight);
            // Above the half the channels blend with 255: with r 200 and y 80, (16000 + 20400)/160
            // = 227. y 0 gives 255 and y 160 gives r.
            g = (int) ((g * y + (255 * (halfHeight - y))) / halfHeight);
            b = (int) ((b * y + (255 * (halfHeight - y))) / halfHeight);
        }

        // Alpha is fixed at 255, so every reported color is opaque.
        int color = Color.argb(255, r, g, b);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: // set color when touch released
                if (colorChangeListener != null)
                    colorChangeListener.onColorChanged(color);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: // update color while touching
                if (colorChangeListener != null)
                    colorChangeListener.onColorChanged(color);
            	break;
            default:
            }
        return true;
    }

    /**
     * With null positions the three stops are spread evenly. A new view starts with initialColor
     * 0, so passing 0 first leaves the shader null.
     */
    public void setInitialColor(int col) {
        if (initialColor != col) {
            initialColor = col;
            gradientShader = new LinearGradient(0, 0, viewWidth, viewHeight, // colors from top to bottom
                    new int[]{Color.WHITE, initialColor, Color.BLACK}, null, Shader.TileMode.CLAMP);
            bounds = new Rect(0, 0, viewWidth, viewHeight);
            invalidate();
        }
    }

    public void setOnColorChangeUpdater(ColorPickerDialog.ColorChangeListener changeListener) {
        colorChangeListener = changeListener;
    }

}
