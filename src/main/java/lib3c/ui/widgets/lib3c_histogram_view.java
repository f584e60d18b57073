/*
 * Draws a bar chart with one bar per entry in times, each scaled against the largest value and
 * colored from colors or a built-in palette. setTimes builds both arrays from lists of {key,
 * value} pairs: it sums the values per key across frames, subtracts matching filter entries and
 * orders the bars by ascending key. setSingleTimes and setGPUTimes wrap a single list into that
 * form, and setGPUTimes keys the values by position. Every setter ends with invalidate, so onDraw
 * renders the new data.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings("unused")
public class lib3c_histogram_view extends View {
	/**
	 * 24 entries; colorFor cycles through them by bar index.
	 */
	public static int[] darkPalette = new int[] {
			0xffff8080,
			0xff80ff80,
			0xff8080ff,
			0xffff80ff,

			0xffffff80,
			0xff80ffff,
			0xff8f0000,
			0xff008f00,

			0xff00008f,
			0xff8f008f,
			0xff8f8f00,
			0xff008f8f,

			0xffff008f,
			0xff8f00ff,
			0xffff8f00,
			0xff8fff00,

			0xff00ff8f,
			0xff008fff,
			0xffff0000,
			0xff00ff00,

			0xff0000ff,
			0xffff00ff,
			0xffffff00,
			0xff00ffff,
	};
	/**
	 * Palette used when the light theme is active.
	 */
	public static int[] lightPalette = new int[] {
			0xffcc8080,
			0xff80cc80,
			0xff8080cc,
			0xffcc80cc,

			0xffcccc80,
			0xff80cccc,
			0xff8f0000,
			0xff008f00,

			0xff00008f,
			0xff8f008f,
			0xff8f8f00,
			0xff008f8f,

			0xffcc008f,
			0xff8f00cc,
			0xffcc8f00,
			0xff8ccf00,

			0xff00cc8f,
			0xff008ccf,
			0xffcc0000,
			0xff00cc00,

			0xff0000cc,
			0xffcc00cc,
			0xffcccc00,
			0xff00cccc
	};
	public Paint fillPaint = new Paint();
	public Paint strokePaint = new Paint();
	/**
	 * Bar heights in key order; null until a setter runs, which keeps onDraw blank.
	 */
	public long[] times = null;
	/**
	 * Per-bar colors, filled together with times.
	 */
	public int[] colors = null;
	public boolean useLightPalette;
	
	public RectF bounds = new RectF();
	
	public lib3c_histogram_view(Context context) {
		super(context);
	}
	
	public lib3c_histogram_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode())
			useLightPalette = AppPrefs.isLightTheme();
	}
	
	public static int colorFor(int p, boolean light) {
		// Negative indices are mirrored and then wrapped, so both p = 25 and p = -25 pick entry 1.
		if (p < 0) p = -p;
		return (light ? lightPalette[p % lightPalette.length] : darkPalette[p % darkPalette.length]);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn before any data is set.
		if (times == null) return;
		
		float width = getWidth();
		float height = getHeight();
		
		// The drawing cache background color is painted only when it is non-zero.
		int color = getDrawingCacheBackgroundColor();
		if (color != 0) {
			canvas.drawColor(color);
		}
		
		// setup white background fill paint
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0x88ffffff);
		fillPaint.setStrokeWidth(0.5f);
		
		// setup black stroke paint
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(0.5f);
		
		// get maximum value
		int n = times.length;
		long max = 0;
		for (long time : times) {
			if (time > max) {
				max = time;
			}
		}
		// When every value is zero or there are no bars, scaling would divide by zero, so drawing
		// stops after the background.
		if (max == 0 || n == 0) return;

		float len = width / n;
		
		// draw max marker
		fillPaint.setColor(0x80808080);
		// A line along the top edge marks the maximum, the height that a bar with the max value
		// reaches.
		canvas.drawLine(0, 0, len * n, 0, fillPaint);

		// draw scaled bars
		for (int i = 0; i < n; i++) {
			// scale bar
			long amount = times[i];
			bounds.left = i * len;
			// Bars grow up from the bottom: with height 100, max 200 and amount 50, the top is at
			// 75.
			bounds.top = height - amount * height / max;
			bounds.right = (i + 1) * len;
			bounds.bottom = height;
			
			// Explicit colors win; otherwise the palette is used by position.
			fillPaint.setColor(colors != null ? colors[i] : colorFor(i, useLightPalette));
			canvas.drawRect(bounds, fillPaint);
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// use the full given size in every mode
		//Measure Width
		if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			width = widthSize;
		}

		//Measure Height
		if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			height = heightSize;
		}

		setMeasuredDimension(width, height);
	}

	public void setGPUTimes(long[] gpu, ArrayList<long[]> earlier) {
		ArrayList<ArrayList<long[]>> frames = new ArrayList<>();
		ArrayList<ArrayList<long[]>> flts = new ArrayList<>();
		ArrayList<long[]> jobs = new ArrayList<>();

		// key each value by its position (multiples of 1024)
		int index = 0;
		for (long gpu_freq : gpu) {
			long[] value = new long[2];
			// Keys run 1024, 2048 and so on by position, so sorting in setTimes keeps the input
			// order; gpu {50, 30} with earlier [[1024, 20], [2048, 10]] yields bars of 30 and 20.
			value[0] = 1024 * (index + 1);
			value[1] = gpu_freq;
			jobs.add(value);
			index++;
		}
		
		frames.add(jobs);
		// The earlier list becomes the only filter, subtracted from the values by position.
		if (earlier != null) flts.add(earlier);
		
		// display
		setTimes(frames, flts, null);
	}
	
	public void setSingleTimes(ArrayList<long[]> times, ArrayList<long[]> neutral, HashMap<Long, Integer> colorMap) {
		ArrayList<ArrayList<long[]>> frames = new ArrayList<>();
		ArrayList<ArrayList<long[]>> flts = new ArrayList<>();

		frames.add(times);
		if (neutral != null) flts.add(neutral);

		setTimes(frames, flts, colorMap);
	}

	@SuppressLint("UseSparseArrays")
	public void setTimes(ArrayList<ArrayList<long[]>> frames, ArrayList<ArrayList<long[]>> flts, HashMap<Long, Integer> colorMap) {
		// The ArrayList copy constructor copies only the outer lists; the inner lists and arrays
		// are shared with the caller.
		ArrayList<ArrayList<long[]>> mFrames = new ArrayList<ArrayList<long[]>>(frames);
		ArrayList<ArrayList<long[]>> mFlts = null;
		if (flts != null) mFlts  = new ArrayList<ArrayList<long[]>>(flts);

		int numFrames = mFrames.size();
		if (numFrames == 0) {
			// nothing to show
			return;
		}
		// The first frame's length bounds the job index, so later frames that are longer are cut
		// to it.
		int numJobs = mFrames.get(0).size();

		// Get all frames and flts contents
		HashMap<Long, Long> jobs = new HashMap<>();
		for (int jobIndex = 0; jobIndex < numJobs; jobIndex++) {
			for (int frameIndex = 0; frameIndex < numFrames; frameIndex++) {
				ArrayList<long[]> frame = mFrames.get(frameIndex);

				if (frame.size() <= jobIndex)
					continue;

				// Element 0 is the key that groups values across frames; element 1 is the value.
				long time = frame.get(jobIndex)[0];
				Long oldJobTime = jobs.get(time);
				if (oldJobTime == null)
					oldJobTime = 0L;
				long jobTime = frame.get(jobIndex)[1];

				// Subtract filtered values from the main frame
				if (mFlts != null && mFlts.size() > frameIndex) {
					// Filters are matched by frame and position, not by key.
					ArrayList<long[]> flt = mFlts.get(frameIndex);
					if (flt.size() > jobIndex) {
						jobTime -= flt.get(jobIndex)[1];
					}
				}

				// Add the resulting job time to the map
				jobs.put(time, oldJobTime + jobTime);
			}
		}

		// Convert map to a sorted list
		SortedSet<Long> sorted = new TreeSet<>(jobs.keySet());
		// TreeSet orders the keys ascending, and that order fixes the bar positions.
		int index = 0;

		colors = new int[sorted.size()];
		times = new long[sorted.size()];
		for (Long nextTime : sorted) {
			Long time = jobs.get(nextTime);
			if (time == null)
				continue;
			times[index] = time;

			// Colors are looked up by key, not by position; keys without a mapping fall back to
			// the palette by bar index.
			Integer color = colorMap != null ? colorMap.get(nextTime) : null;
			if (colorMap == null || color == null) {
				colors[index] = colorFor(index, useLightPalette);
			} else {
				colors[index] = color;
			}

			index++;
		}
		
		// draw results if possible
		invalidate();
	}
}
