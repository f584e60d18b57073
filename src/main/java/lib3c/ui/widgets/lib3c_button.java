/*
 * Button whose look follows app preferences. The constructor scales the text, picks a background
 * from the buttons style and sets padding and text color; a negative style stops it before any of
 * that except the text size. Under icon theme 0 the flag drawablesHidden is set by setText and by
 * the constructor whenever the button has text. Every compound-drawable setter checks that flag
 * and clears the icons instead of applying them. Once attached to a window the button sets its own
 * margins.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;


import app.prefs.AppPrefs;
import app.report.CommonUtils;
import ccc71.ui.UiUtils;

public class lib3c_button extends lib3c_raw_button implements View.OnAttachStateChangeListener {
	/**
	 * Field initializers run after the superclass constructor returns, so this field has none and
	 * keeps any value setText stored during that constructor.
	 */
	public boolean drawablesHidden;

	/**
	 * Only registered as a listener when the constructor got past the negative-style return. At
	 * density 2 the margins become 2px left, 4px top and 0 right and bottom. Layout params without
	 * margins are left as they are.
	 */
	@Override
	public void onViewAttachedToWindow(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			float scale = getContext().getResources().getDisplayMetrics().density;
			((ViewGroup.MarginLayoutParams)lp).setMargins((int) (1*scale), (int) (2*scale), (int) (0*scale), (int) (0*scale));
		}
	}

	@Override
	public void onViewDetachedFromWindow(View view) {

	}


	public lib3c_button(Context context, AttributeSet attrs) {
		super(context, attrs);

		// setText may already have run inside the superclass constructor and set the flag. This
		// repeats the check so a button built with text starts without icons.
		if (AppPrefs.isIconTheme0(context) && getText() != null && getText().length() != 0) {
			drawablesHidden = true;
			super.setCompoundDrawables(null, null, null, null);
		}

		// 70% of the app font size, e.g. 20 gives 14.
		setTextSize(AppPrefs.getFontSize()*0.7f);

		int style = UiUtils.getButtonsStyle(context);
		// A negative style keeps the inherited background and also skips the padding, the attach
		// listener and the text color below.
		if (style < 0)
			return;
		if (style == 0) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			Log.w("3c.ui", "Changing button background to " + (style-1));
			// buttonBackgrounds is indexed from 0, so style 1 picks entry 0.
			setBackgroundResource(UiUtils.buttonBackgrounds[style - 1]);

			// tint the flat-style backgrounds with the kernel color
			if (style >= 13 && style <= 14) {
				this.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
				this.setSupportBackgroundTintList(ColorStateList.valueOf(AppPrefs.getKernelColor()));
			}
		}

		// Padding is 6dp by 8dp, e.g. 12px left and right and 16px top and bottom at density 2.
		float scale = getContext().getResources().getDisplayMetrics().density;
		setPadding((int) (6*scale), (int) (8*scale), (int) (6*scale), (int) (8*scale));

		addOnAttachStateChangeListener(this);

		// An odd background index (style-1) counts as light. Style 0 gives -1 % 2 = -1 in Java,
		// so it also counts as light.
		boolean isLight = (style - 1) % 2 != 0;
		// if not default colors, use black or white text
		if (isLight == AppPrefs.isLightTheme()) {
			// Text color is forced only when the background's lightness matches the theme; on a
			// mismatch the inherited text color stays.
			if (isLight)
				setTextColor(CommonUtils.getColorCompat(getContext(), android.R.color.primary_text_light));
			else
				setTextColor(CommonUtils.getColorCompat(getContext(), android.R.color.primary_text_dark));
		}
	}

	public lib3c_button(Context context) {
		this(context, null);
	}

	/**
	 * Each setter below applies the same rule. While the flag is set and icon theme 0 is still on,
	 * any icons passed in are replaced by none, so a button with text cannot regain them through a
	 * later call.
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		if (AppPrefs.isIconTheme0(getContext()) && drawablesHidden) {
			super.setCompoundDrawables(null, null, null, null);
		}
		else {
			super.setCompoundDrawables(left, top, right, bottom);
		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		if (AppPrefs.isIconTheme0(getContext()) && drawablesHidden) {
			super.setCompoundDrawables(null, null, null, null);
		}
		else {
			super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		}
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
		if (AppPrefs.isIconTheme0(getContext()) && drawablesHidden) {
			super.setCompoundDrawables(null, null, null, null);
		}
		else {
			super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		}
	}

	@Override
	public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
		if (AppPrefs.isIconTheme0(getContext()) && drawablesHidden) {
			super.setCompoundDrawables(null, null, null, null);
		}
		else {
			// Exceptions from the superclass relative setter are caught and dropped here, as in
			// the two relative overloads below.
			try {
				super.setCompoundDrawablesRelative(start, top, end, bottom);
			}
			catch (Exception ignored) {
			}
		}
	}

	@Override
	public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom) {
		if (AppPrefs.isIconTheme0(getContext()) && drawablesHidden) {
			super.setCompoundDrawables(null, null, null, null);
		}
		else {
			try {
				super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
			}
			catch (Exception ignored) {
			}
		}
	}

	@Override
	public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
		if (AppPrefs.isIconTheme0(getContext()) && drawablesHidden) {
			super.setCompoundDrawables(null, null, null, null);
		}
		else {
			try {
				super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
			}
			catch (Exception ignored) {
			}
		}
	}

	/**
	 * The text is set first. Empty or null text only clears the flag; it does not restore earlier
	 * icons, so the next drawable setter call decides what shows.
	 */
	@Override
	public void setText(final CharSequence txt, BufferType type) {
    	super.setText(txt, type);
		if (AppPrefs.isIconTheme0(getContext()) && txt != null && txt.length() != 0) {
			drawablesHidden = true;
			super.setCompoundDrawables(null, null, null, null);
		}
		else {
			drawablesHidden = false;
		}
	}

}
