/*
 * Robolectric tests that draw the circle chart and histogram into a recording canvas, drive the
 * colour picker dialog with touch events, and check the backgrounds of the gradient views.
 * Recorder logs arc sweeps, rectangle tops and texts in drawing order, so a whole drawing can be
 * compared as one string. The add overload gives each view an explicit size and idles, so layout
 * has run before the view is drawn or touched.
 */
package lib3c.ui.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.dialog.ColorPickerDialog;
import app.model2.CacheRecord;
import app.prefs.AppPrefs;
import app.report.CommonUtils;

public class ChartsColoursTest extends WidgetHost {
    /** Notes the arcs, bar tops and texts that a view draws. */
    static class Recorder extends Canvas {
        /**
         * Entries appear in the order the view calls the three overridden methods, and nothing
         * else is recorded.
         */
        final List<String> drawn = new ArrayList<>();

        Recorder() {
            // A real 100x100 bitmap backs the canvas, even though the overridden calls only record
            // and never paint.
            super(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            drawn.add(String.valueOf(sweepAngle));
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            drawn.add(String.valueOf((int) rect.top));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
        }
    }

    /**
     * Sends a single-pointer event at time zero through the normal dispatch, so the view's own
     * touch handling runs.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    <T extends View> T add(T view, int width, int height) {
        // Fixed dimensions let layout give the view a real size before onDraw or touch coordinates
        // use it.
        root.addView(view, new LinearLayout.LayoutParams(width, height));
        idle();
        return view;
    }

    @Test
    public void circleChartDrawsARingPerRecordAndThePercent() {
        lib3c_circle_chart_view chart = add(new lib3c_circle_chart_view(activity, attrs()), 200, 200);
        List<CacheRecord> records = Arrays.asList(new CacheRecord(0, 25, "Apps"), new CacheRecord(0, 50, null));
        chart.setMax(100);
        // setData assigns a colour to every record; the second one takes colorFor(1) for the
        // current theme.
        chart.setData(records, true);
        assertEquals(lib3c_histogram_view.colorFor(1, AppPrefs.isLightTheme()), records.get(1).color);

        Recorder canvas = new Recorder();
        chart.onDraw(canvas);
        // Sweeps scale to a max of 100, so 25 gives 90 and 50 gives 180 degrees; only the named
        // record adds a label, followed by the first record's share, 25.00%.
        assertEquals("[90.0, 180.0, Apps, 25.00%]", canvas.drawn.toString());
    }

    @Test
    public void histogramDrawsTimesLessTheNeutralPart() {
        lib3c_histogram_view histogram = add(new lib3c_histogram_view(activity, attrs()), 100, 100);
        HashMap<Long, Integer> colours = new HashMap<>();
        colours.put(2L, Color.RED);
        // The neutral entry {1, 30} is subtracted from id 1's time, so 100 becomes 70. Id 1 takes
        // colorFor(0), and id 2 takes red from the map.
        histogram.setSingleTimes(new ArrayList<>(Arrays.asList(new long[]{1, 100}, new long[]{2, 50})),
                new ArrayList<>(Arrays.asList(new long[][]{{1, 30}})), colours);
        assertArrayEquals(new long[]{70, 50}, histogram.times);
        assertArrayEquals(new int[]{lib3c_histogram_view.colorFor(0, AppPrefs.isLightTheme()), Color.RED}, histogram.colors);

        Recorder canvas = new Recorder();
        histogram.onDraw(canvas);
        // The largest time, 70, tops at 0, while 50 tops at 28, matching 100 − 50·100/70 ≈ 28.6
        // cut down by the int cast.
        assertEquals("[0, 28]", canvas.drawn.toString());

        // GPU times replace the array as given, with nothing subtracted.
        histogram.setGPUTimes(new long[]{5, 7}, null);
        assertArrayEquals(new long[]{5, 7}, histogram.times);
    }

    @Test
    public void colourPickerFollowsTheWheelTheShadesAndTheAlpha() {
        int[] chosen = {0};
        ColorPickerDialog dialog = new ColorPickerDialog(activity, colour -> chosen[0] = colour, 0xFF0000FF);
        dialog.show();
        idle();
        lib3c_color_view wheel = dialog.colorWheel;
        // A touch at the wheel's right edge on the centre line picks pure red, and the red slider
        // follows to 255.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 5, wheel.centerY);
        assertEquals(0xFFFF0000, dialog.color);
        assertEquals(255, dialog.redBar.getValue());

        lib3c_color_gradient shades = dialog.colorGradient;
        // Three quarters down the shade bar halves the brightness, so FF becomes 7F.
        touch(shades, MotionEvent.ACTION_DOWN, 5, shades.viewHeight * 3 / 4f);
        assertEquals(0xFF7F0000, dialog.color);

        lib3c_color_alpha alpha = dialog.colorAlpha;
        // Releasing at the bottom of the alpha bar sets alpha to zero while keeping the RGB.
        touch(alpha, MotionEvent.ACTION_UP, 5, alpha.viewHeight);
        assertEquals(0x007F0000, dialog.color);
        assertEquals(0, dialog.alphaBar.getValue());

        // a tap on the centre chooses the colour
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.centerX, wheel.centerY);
        touch(wheel, MotionEvent.ACTION_UP, wheel.centerX, wheel.centerY);
        assertEquals(0x007F0000, chosen[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gradientViewsFillWithTheUsageColour() {
        int usage = AppPrefs.getUsageColor();
        assertEquals(usage, ((ShapeDrawable) add(new lib3c_gradient_view(activity)).getBackground()).getPaint().getColor());

        GradientDrawable gradient = (GradientDrawable) add(new lib3c_gradient_view_transparent(activity)).getBackground();
        // Each transparent gradient view builds its own drawable, so changing one never alters
        // another.
        assertNotSame(gradient, add(new lib3c_gradient_view_transparent(activity)).getBackground());
        assertArrayEquals(new int[]{usage, CommonUtils.adjustColor(usage, 64, 127), CommonUtils.adjustColor(usage, -16, 127)},
                gradient.getColors());
    }
}
