/*
 * Checkbox that fixes its text at 70% of the app font size in every constructor and can refuse
 * touches through preventTouch. Its button drawable is tinted gray while disabled, and otherwise
 * with the kernel color, or a fixed blue in the layout editor.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.prefs.AppPrefs;

public class lib3c_check_box extends AppCompatCheckBox {
	/**
	 * Left empty so that outside calls cannot change the size the constructors set through
	 * super.setTextSize.
	 */
	@Override
	public void setTextSize(float textSize) {
	}

	public boolean preventTouch = false;

    @SuppressLint("PrivateResource")
	public lib3c_check_box(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
		super.setTextSize(AppPrefs.getFontSize()*0.7f);
	}

    @SuppressLint("PrivateResource")
	public lib3c_check_box(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setTextSize(AppPrefs.getFontSize()*0.7f);
	}

	@SuppressLint("PrivateResource")
	public lib3c_check_box(Context context) {
		super(context);
		super.setTextSize(AppPrefs.getFontSize()*0.7f);
	}

	/**
	 * With preventTouch set, the event is reported as unhandled without reaching the superclass,
	 * so taps do not toggle the box.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !preventTouch && super.onTouchEvent(event);
	}

	/**
	 * drawable must not be null, since it is tinted before being passed on. The first state set
	 * matches when enabled is absent; the second entry covers every other state.
	 */
	@Override
	public void setButtonDrawable(Drawable drawable) {
		drawable.setTintList(new ColorStateList(
				new int[][] {
						new int[]{-android.R.attr.state_enabled},
						new int[]{0}
				},
				new int[] {
						Color.GRAY,
						isInEditMode() ? 0xFF33B5E5 : AppPrefs.getKernelColor()
				})
		);
		super.setButtonDrawable(drawable);
	}

	public void setPreventTouch(boolean prevent) {
		preventTouch  = prevent;
	}
}
