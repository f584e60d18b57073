/*
 * updateLayout, called from the attrs constructor and from onSizeChanged, fills the geometry
 * fields that onDraw reads. ringStep is one twentieth of the square's side, and bounds is the
 * outer arc rectangle, centered by extra padding on the longer axis. setData stores the list, can
 * recolor it, and redraws. setMax only sets the divisor. onMeasure always reports a square of the
 * smaller requested side.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.callback.FormatUtils;
import app.model2.CacheRecord;
import app.prefs.AppPrefs;

import java.util.List;

/**
 * Concentric ring chart. Each CacheRecord draws one ring, colored by item.color, with an arc
 * proportional to item.value / max. The center shows the first item's label and percentage.
 */
public class lib3c_circle_chart_view extends View {
	public Paint arcPaint = new Paint();
	public Paint borderPaint = new Paint();
	public Paint textPaint = new Paint();
	public Rect textBounds = new Rect();

	/**
	 * Stroke width of each ring. A 400px square with no padding gives 20.
	 */
	public float ringStep;
	public float halfStroke;
	public RectF bounds;

	/**
	 * Null until setData; onDraw draws nothing while it is null.
	 */
	public List<CacheRecord> entries = null;
	public int width;
	public int height;
	public int paddingLeft;
	public int paddingRight;
	/**
	 * The value that fills a whole ring; at 0 every ring is drawn full and the center shows 0
	 * percent.
	 */
	public long max;

	public lib3c_circle_chart_view(Context context) {
		super(context);
	}

	public lib3c_circle_chart_view(Context context, AttributeSet attrs) {
		super(context, attrs);

		updateLayout();
	}

	public final void updateLayout() {
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStrokeWidth(0.5f);

		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);

		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		// These fields are reloaded from the view on each call, so the centering added below never
		// builds up over repeated layouts.
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();

		// draw a doughnut graph
		width = getWidth();
		height = getHeight();

		// A 600x400 view with no padding adds 100 to the left and right padding, so the arcs sit
		// in the centered 400x400 square.
		if (width > height) {
			// transversal padding
			paddingLeft += (width - height) / 2;
			paddingRight += (width - height) / 2;

			ringStep = (float) (height - paddingTop - paddingBottom) / 20;
		}
		else {
			// transversal padding
			paddingTop += (height - width) / 2;
			paddingBottom += (height - width) / 2;

			ringStep = (float) (width - paddingLeft - paddingRight) / 20;
		}

		halfStroke = ringStep / 2;
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Style.STROKE);
		arcPaint.setColor(0x88FF0000);
		arcPaint.setStrokeWidth(ringStep);

		// set the arc bounds
		bounds = new RectF(paddingLeft + halfStroke, paddingTop + halfStroke,
				   width - paddingRight - halfStroke, height - paddingBottom - halfStroke);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (entries == null)
			return;

		// Copied because inset changes the rectangle in place, and this.bounds must stay intact
		// for the next draw.
		RectF bounds = new RectF(this.bounds);
		int k = 0;

		for (int i = 0, j = entries.size(); i < j; i++) {
			CacheRecord item = entries.get(i);

			arcPaint.setColor(item.color);
			float sweep;
			// A value of 25 against a max of 100 gives a 90° arc, drawn clockwise from the top
			// (-90).
			if (max != 0)
				sweep = (float) item.value / max * 360;
			else
				sweep = 360;

			// draw the arc
			bounds.inset(ringStep + halfStroke, ringStep + halfStroke);
			canvas.drawArc(bounds, -90, sweep, false, arcPaint);
			k++;
		}

		// draw text in the center for the first item
		if (entries.size() > 0) {
			CacheRecord item = entries.get(0);

			String text = item.label;
			if (text != null) {
				// One extra ring's width of margin around the text, so three entries give k = 4
				// and ringsWidth = 6 ringSteps.
				k++;

				// width taken by the rings
				float ringsWidth = (ringStep + halfStroke) * k;
				int percent;
				// In hundredths of a percent: value 1 of max 3 gives 3333, and anything above max
				// is clamped to 10000.
				if (this.max != 0)
					percent = (int) (item.value * 10000L/this.max);
				else
					percent = 0;
				if (percent > 10000)
					percent = 10000;
				String percentText = FormatUtils.formatPercentage(percent);


				// Text font size that will fit
				textPaint.setColor(item.color);

				// Room for the text inside the innermost ring, after a further 6 ringSteps of
				// margin.
				float textWidth = (width - paddingLeft - paddingRight - ringStep*6 - ringsWidth);
				float size = Math.max(textPaint.measureText(text), textPaint.measureText(percentText));

				// Measured widths scale with text size, so dividing by the ratio makes the wider
				// string fit textWidth. For example, 200px against 100px gives a scale of 2 and
				// halves the size, and the size carries over to the next draw.
				float scale = size/textWidth;
				textPaint.setTextSize(textPaint.getTextSize()/scale);
				textPaint.getTextBounds(text, 0, text.length(), textBounds);
				// Both strings are centered horizontally. The label's baseline sits half a stroke
				// above the middle, and the percentage starts half a stroke below it.
				canvas.drawText(text, (width - textBounds.width())/2f, height/2f - halfStroke, textPaint);
				textPaint.getTextBounds(percentText, 0, percentText.length(), textBounds);
				canvas.drawText(percentText, (width - textBounds.width())/2f, height/2f + halfStroke + textBounds.height(), textPaint);
			}
		}
	}

	/**
	 * Both mode branches read the same spec sizes again, so the result is the smaller side
	 * squared: 500x300 gives 300x300.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/* default square size */
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		if ((wMode == MeasureSpec.AT_MOST) || (wMode == MeasureSpec.UNSPECIFIED)) {
			w = MeasureSpec.getSize(widthMeasureSpec);
		}

		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		if ((hMode == MeasureSpec.AT_MOST) || (hMode == MeasureSpec.UNSPECIFIED)) {
			h = MeasureSpec.getSize(heightMeasureSpec);
		}

		int size;
		if (w > h)
			size = h;
		else
			size = w;

		setMeasuredDimension(size, size);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout();
	}

	/**
	 * newEntries must be non-null. With setColor, item.color is overwritten with the palette color
	 * for its index, since color holds the ring color.
	 */
	public void setData(List<CacheRecord> newEntries, boolean setColor) {
		boolean isLightTheme = AppPrefs.isLightTheme();
		entries = newEntries;
		for (int i = 0, j = entries.size(); i < j; i++) {
			CacheRecord item = entries.get(i);

			if (setColor)
				item.color = lib3c_histogram_view.colorFor(i, isLightTheme);
		}

		invalidate();
	}

	/**
	 * Does not redraw. The new max shows on the next draw, e.g. after setData.
	 */
	public void setMax(long max) {
		this.max = max;
	}
}
