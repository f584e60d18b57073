/*
 * Gives every instance a diagonal, three-stop gradient background derived from the usage color. A
 * single GradientDrawable is kept in a static field and shared by all instances. Each constructor
 * rebuilds it only when the color differs from gradientColor, then gives its own view a mutated
 * copy.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import app.report.CommonUtils;
import app.prefs.AppPrefs;

public class lib3c_gradient_view_transparent extends View {
	public lib3c_gradient_view_transparent(Context context) {
		this(context, null);
	}

	/**
	 * This one drawable object is the template that all instances copy.
	 */
	public static GradientDrawable gradient = null;
	/**
	 * Color the shared gradient was last built from, compared by each new instance.
	 */
	public static int gradientColor;
	
	public lib3c_gradient_view_transparent(Context context, AttributeSet attrs) {
		super(context, attrs);

		int color = isInEditMode() ? 0xff33b5e5 : AppPrefs.getUsageColor();
		// the shared gradient is rebuilt only when the color changes
		if (gradient == null || color != gradientColor) {
			gradientColor = color;
			int startColor = gradientColor;
			// The middle and end stops are shifted variants of the start color, produced by
			// CommonUtils.adjustColor.
			int midColor = CommonUtils.adjustColor(gradientColor, 64, 127);
			int endColor = CommonUtils.adjustColor(gradientColor, -16, 127);
			gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {
					startColor, midColor, endColor });
		}

		// Copying from the constant state and mutating gives each view its own drawable, so
		// changes to one background do not reach the template or the other views.
		Drawable background = gradient.getConstantState().newDrawable().mutate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(background);
		} else {
			//noinspection deprecation
			setBackgroundDrawable(background);
		}
	}
}
