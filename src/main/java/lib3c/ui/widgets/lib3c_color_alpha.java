/*
 * Alpha slider for the color picker. setInitialColor builds a gradient from the color as given to
 * the same RGB at zero alpha, sized to the current viewWidth and viewHeight, and onDraw strokes it
 * over bounds. Touches turn the y position into an alpha and pass color with that alpha to the
 * listener. The default size is 48 by 160 dp; onMeasure replaces the width, height and bounds with
 * the measured size.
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

public class lib3c_color_alpha extends View {
    public int viewWidth;
    public int viewHeight;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Shader gradientShader;
    public Rect bounds;
    /**
     * Starts at 0, so setInitialColor(0) on a new view builds no shader and the gradient stays
     * null.
     */
    public int color;
    public ColorPickerDialog.ColorChangeListener colorChangeListener;

    public lib3c_color_alpha(Context context) {
        this(context, null);
    }

    public lib3c_color_alpha(Context context, AttributeSet attrs) {
        super(context, attrs);

        // At density 2 the default size is 96x320 px.
        viewWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
        viewHeight = (int) (160 * context.getResources().getDisplayMetrics().density);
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
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y;
        // y is clamped to 0..viewHeight, so drags outside the view give alpha 255 or 0.
        if (event.getY() > viewHeight) {
            y = viewHeight;
        }
        else if (event.getY() < 0) {
            y = 0;
        }
        else {
            y = event.getY();
        }

        // The top gives 255 and the bottom 0. At viewHeight 320 and y 80, 255*240 = 61200, and
        // 61200/320 = 191 by integer division.
        int a = (int)(255 * (viewHeight - y)) / viewHeight;

        // The touch alpha replaces color's own top byte; only the RGB is kept.
        int argb = a << 24 | (color & 0x00ffffff);

        // DOWN, MOVE and UP all report the same argb; other actions report nothing. Returning true
        // keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: // set color when touch released
                if (colorChangeListener != null)
                    colorChangeListener.onColorChanged(argb);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: // update color while touching
                if (colorChangeListener != null)
                    colorChangeListener.onColorChanged(argb);
            	break;
            default:
            }
        return true;
    }

    /**
     * The gradient and bounds are rebuilt only when the color changes, using the size known at
     * that moment.
     */
    public void setInitialColor(int col) {
        if (color != col) {
            color = col;
            gradientShader = new LinearGradient(0, 0, viewWidth, viewHeight, // colors from top to bottom
                    new int[]{color, color&0x00ffffff}, null, Shader.TileMode.CLAMP);
            bounds = new Rect(0, 0, viewWidth, viewHeight);
            invalidate();
        }
    }

    /**
     * May be null; touches are then still consumed but report nothing.
     */
    public void setOnColorChangeUpdater(ColorPickerDialog.ColorChangeListener changeListener) {
        colorChangeListener = changeListener;
    }

}
