/*
 * Shows bold header text in the usage color at the font size from preferences. setTextSize is
 * disabled so callers cannot change the size, and disabling the view dims the color to half alpha.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.prefs.AppPrefs;

public class lib3c_header extends AppCompatTextView {
	public lib3c_header(Context context) {
		this(context, null);
	}
	
	public lib3c_header(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode())
		{
			// Calls the superclass because this class's setTextSize ignores every call.
			super.setTextSize(AppPrefs.getFontSize());
			setTextColor(AppPrefs.getUsageColor());
		}
		else
		{
			// do preview
			super.setTextSize(14f);
			setTextColor(0xff33b5e5);
		}
		setTypeface(Typeface.DEFAULT, Typeface.BOLD);

		// Reapplies the color for the enabled state the view was inflated with.
		setEnabled(isEnabled());
	}

	@Override
	public void setTextSize(float size) {
		// don't do this ever
		// font size is preset using AppPrefs.getFontSize()
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (isEnabled()) {
			if (!isInEditMode()) {
				setTextColor(AppPrefs.getUsageColor());
			}
			else {
				setTextColor(0xff33b5e5);
			}
		} else {
			if (!isInEditMode()) {
				// The mask caps alpha at 0x80, so an opaque 0xff33b5e5 becomes 0x8033b5e5.
				setTextColor(AppPrefs.getUsageColor() & 0x80ffffff);
			}
			else {
				setTextColor(0x8033b5e5);
			}
		}
	}
}
