/*
 * Fills its whole area with one color. The constructor and setColor build a rectangle
 * ShapeDrawable painted with that color and set it as the background, using the usage color from
 * preferences or a fixed color in edit mode. onMeasure takes the size the parent offers and falls
 * back to the suggested minimum when that size is unspecified.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.prefs.AppPrefs;

public class lib3c_gradient_view extends View {
	public lib3c_gradient_view(Context context) {
		this(context, null);
	}

	public lib3c_gradient_view(Context context, AttributeSet attrs) {
		super(context, attrs);

		setColor(isInEditMode() ? 0xff33b5e5 : AppPrefs.getUsageColor());
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int mWidth;
		int mHeight;

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			mWidth = getSuggestedMinimumWidth();
		} else {
			mWidth = widthSize;
		}

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			mHeight = getSuggestedMinimumHeight();
		} else {
			mHeight = heightSize;
		}

		setMeasuredDimension(mWidth, mHeight);
	}

	public void setColor(int color) {
		// Each call builds a new drawable that replaces any earlier background.
		ShapeDrawable sd = new ShapeDrawable(new RectShape());
		Paint p = sd.getPaint();
		p.setColor(color);

		// setBackground exists from Jelly Bean on; older releases use the deprecated setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(sd);
		} else {
			//noinspection deprecation
			setBackgroundDrawable(sd);
		}

	}
}
