/*
 * Draws a horizontal usage meter: an optional title, then a frame that stacks two weighted colored
 * bars, a row with the used and free amounts at either end, and a percent label on top. The
 * two-argument constructor builds every child view and reads theme, font size and color from
 * AppPrefs, and the XML title and color attributes then override them. Callers drive the meter
 * either through setUsedFree, which sizes the bars from amounts and shows them formatted, or
 * through a setPercent method, which sizes the bars from a percentage and clears the amount texts.
 * Each of these blanks the other's labels. setBusy can insert a spinner as the first child and
 * later remove it.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.prefs.AppPrefs;
import app.callback.FormatUtils;
import ccc71.ui.IconDrawables;

public class lib3c_usage_bar  extends LinearLayoutCompat {
	/**
	 * The two-argument constructor builds all six children, and the one-argument constructor
	 * delegates to it, so every setter can use them.
	 */
	public lib3c_text_view titleText = null;
	public lib3c_text_view usedBar = null;
	public lib3c_text_view freeBar = null;
	public lib3c_text_view usedText = null;
	public lib3c_text_view freeText = null;
	public lib3c_text_view percentText = null;
	
	public float textSize;
	public int color;
	public String title;
	/**
	 * highColor colors the percent label at 50 and above and the used amount; lowColor colors the
	 * percent label below 50 and the free amount. The constructor picks both from the theme.
	 */
	public int highColor;
    public int lowColor;
    public boolean lightTheme = false;
	
	public lib3c_usage_bar(Context context) {
		this(context, null);
	}
	
	public void setBusy(boolean on) {
		if (on) {
			// The title view never gets an id, so child 0 reporting NO_ID means no spinner is
			// present. A spinner carries this view's hash code as its id, so a repeated call adds
			// nothing.
			if (getChildCount() != 0 && getChildAt(0).getId() == View.NO_ID) { // already there?
				ProgressBar spinner = new ProgressBar(getContext());
				spinner.setIndeterminate(true);
				spinner.setId(hashCode());
        		// The spinner is a square whose side is the small font size times the screen
        		// density; for example, 12 at density 2.0 gives 24 pixels.
        		int spinnerSize = (int) (AppPrefs.getSmallFontSize() * getContext().getResources().getDisplayMetrics().density);
        		LinearLayoutCompat.LayoutParams spinnerLayout = new LinearLayoutCompat.LayoutParams(spinnerSize, spinnerSize);
        		spinnerLayout.gravity = Gravity.CENTER;
        		spinnerLayout.setMargins(2, 2, 2, 2);
        		addView(spinner, 0, spinnerLayout);
			}
		}
		else if (getChildCount() != 0) {
			View spinner = getChildAt(0);
			// Only a child tagged with this view's hash code is removed, so turning busy off when
			// no spinner exists leaves the title in place.
			if (spinner.getId() == hashCode()) {
				removeView(spinner);
			}
		}
	}

	public void setColor(int color) {
		this.color = color;
		titleText.setTextColor(this.color);
		// The free bar takes the themed drawable and the used bar the inverted one, the same
		// pairing the constructor sets.
		freeBar.setBackgroundDrawable(IconDrawables.getThemedDrawable(this.color));
		usedBar.setBackgroundDrawable(IconDrawables.getInvertedDrawable(this.color));
	}
	
	@SuppressLint("SetTextI18n")
    public void setPercent(int percent) {
		percentText.setText(percent + "%");
		
		if (percent >= 50)
			percentText.setTextColor(highColor);
		else
			percentText.setTextColor(lowColor);

		// freeBar comes first in its row, so the free share sits on the left: percent 30 gives
		// freeBar weight 30 and usedBar weight 70. Clearing the amount texts leaves the percent
		// label as the only text over the bars.
		usedBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100 - percent));
		freeText.setText("");
		freeBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, percent));
		usedText.setText("");
	}
	
	public void setTextSize(float textSize) {
    	this.textSize = textSize;

		freeBar.setTextSizeInternal(this.textSize);
		usedBar.setTextSizeInternal(this.textSize);
		titleText.setTextSizeInternal(this.textSize);
		percentText.setTextSizeInternal(this.textSize);
		usedText.setTextSizeInternal(this.textSize);
		freeText.setTextSizeInternal(this.textSize);
	}
	
	public void setTitle(String title) {
		this.title = title;
		if (title == null || title.length() == 0) {
			// An empty title is set to GONE so it takes no width in the row.
			titleText.setVisibility(GONE);
			titleText.setText("");
		}
		else {
			titleText.setVisibility(VISIBLE);
			titleText.setText(title);
		}
	}
	
	public void setUsedFree(long used, long free) {
		// A zero total would divide by zero, so free becomes 1; used 0 with free 0 then yields
		// percent 100.
		if ((used + free) == 0)
			free = 1;
		
		// This is the integer share of the total that is free; for example, used 300 and free 100
		// give 100*100/400 = 25. That value becomes usedBar's weight, and 100 - 25 = 75 becomes
		// freeBar's.
		long percent = (free * 100) / (used + free);
		// Clearing the percent label leaves the used and free amounts as the only text over the
		// bars.
		percentText.setText("");
		
		// A zero free amount shows nothing on the right, while the used amount is always shown.
		if (free == 0)
			freeText.setText("");
		else
			freeText.setText(FormatUtils.formatMemory(free));

		usedText.setText(FormatUtils.formatMemory(used));
		
		usedBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, percent));
		freeBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100 - percent));
	}
	
	/**
	 * Creator from XML
	 */
	@SuppressLint("RtlHardcoded")
	public lib3c_usage_bar(Context context, AttributeSet attrs) {
		super(context, attrs);

    	// isInEditMode is true in the layout editor preview, where the app preferences are not
    	// read and the fields keep their defaults.
    	if (!isInEditMode()) {
    		lightTheme = AppPrefs.isLightTheme();
        	// A light theme pairs black low text with white high text; a dark theme swaps them.
        	if (lightTheme) {
        		lowColor = Color.BLACK;
        		highColor = Color.WHITE;
        	}
        	else {
        		lowColor = Color.WHITE;
        		highColor = Color.BLACK;
        	}

        	textSize = AppPrefs.getSmallFontSize();

        	color = AppPrefs.getUsageColor();    		
    		if (lightTheme) {
    			// The sum of the RGB channels ranges from 0 to 765. Below 384 (an average channel
    			// under 128), the usage color is dark, so on light themes the low text turns white
    			// instead of black.
    			int color_value = Color.red(color) + Color.green(color) + Color.blue(color);
    			if (color_value < 384)
    				lowColor = Color.WHITE;
    		}
    	}
		
    	if (attrs != null) {
        	title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
        	// A title given as a resource reference arrives as '@' followed by the numeric id,
        	// which is resolved to its string. Any parse or lookup failure leaves an empty title.
        	if (title != null && title.startsWith("@")) {
                //Named resource
                try {
                    int res_id = Integer.parseInt(title.substring(1));
                    title = context.getResources().getString(res_id);
                } catch (Exception ex) {
                    title = "";
                }
            }
        	
        	String attrColor = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "color");
            if (attrColor != null) {
            	try {
    				// An unparsable color string is ignored, and the color read from preferences
    				// stays.
    				color = Color.parseColor(attrColor);
    			} catch (Exception ignored) { }
            }
    	}
    	
		titleText = new lib3c_text_view(context);
		titleText.setTextSizeInternal(textSize);
		titleText.setTextColor(color);
		titleText.setGravity(Gravity.CENTER);
		// This follows the same show-or-hide rule as setTitle.
		if (title == null || title.length() == 0) {
			titleText.setVisibility(GONE);
		}
		else {
			titleText.setVisibility(VISIBLE);
			titleText.setText(title);
		}
		
		addView(titleText, new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		((LinearLayoutCompat.LayoutParams) titleText.getLayoutParams()).setMargins(5, 0, 5, 0);
		((LinearLayoutCompat.LayoutParams) titleText.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		
		// The FrameLayout stacks its three children in one area: the bars, then the amounts row,
		// then the percent label. The label is added last and so draws on top.
		FrameLayout infoLayout = new FrameLayout(context);
		infoLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		infoLayout.setPadding(2,2,2,2);
		
		addView(infoLayout);
		((LinearLayoutCompat.LayoutParams) infoLayout.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		
		ViewGroup usedFreeLayout = new LinearLayoutCompat(context);
		usedFreeLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		usedFreeLayout.setPadding(2,2,2,2);
		
		freeBar = new lib3c_text_view(context);
		freeBar.setGravity(Gravity.CENTER);
		freeBar.setTextSizeInternal(textSize);
		if (!isInEditMode())
			freeBar.setBackgroundDrawable(IconDrawables.getThemedDrawable(color));
		// freeBar and usedBar both start at weight 1 and split the row evenly until setUsedFree or
		// a setPercent call sets real weights.
		usedFreeLayout.addView(freeBar, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		
		usedBar = new lib3c_text_view(context);
		usedBar.setGravity(Gravity.CENTER);
		usedBar.setTextSizeInternal(textSize);
		if (!isInEditMode())
			usedBar.setBackgroundDrawable(IconDrawables.getInvertedDrawable(color));
		usedFreeLayout.addView(usedBar, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

		infoLayout.addView(usedFreeLayout);
		
		percentText = new lib3c_text_view(context);
		percentText.setTextSizeInternal(textSize);
		percentText.setGravity(Gravity.CENTER);
		// The percent label stays on one line, and a long description from setPercent(int, String)
		// ends in an ellipsis instead of wrapping.
		percentText.setLines(1);
		percentText.setMaxLines(1);
		percentText.setEllipsize(TextUtils.TruncateAt.END);
		
		ViewGroup infoWidget = new LinearLayoutCompat(context);
		infoWidget.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		infoWidget.setPadding(2,2,2,2);
		
		usedText = new lib3c_text_view(context);
		usedText.setTextSizeInternal(textSize);
		usedText.setLines(1);
		usedText.setEllipsize(TextUtils.TruncateAt.END);
		usedText.setTextColor(highColor);
		// The used amount sits at the left edge and the free amount at the right edge, each taking
		// half the row through equal weights.
		usedText.setGravity(Gravity.LEFT | Gravity.CENTER);
		usedText.setPadding(5,0,0,0);
		infoWidget.addView(usedText, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

		freeText = new lib3c_text_view(context);
		freeText.setEllipsize(TextUtils.TruncateAt.END);
		freeText.setLines(1);
		freeText.setTextSizeInternal(textSize);
		freeText.setTextColor(lowColor);
		freeText.setGravity(Gravity.RIGHT | Gravity.CENTER);
		freeText.setPadding(0,0,5,0);
		infoWidget.addView(freeText, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

		infoLayout.addView(infoWidget);

		infoLayout.addView(percentText, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public void setPercent(int percent, String desc) {
		// Unlike setPercent(int), this shows the caller's description instead of a number.
		percentText.setText(desc);
		
		if (percent >= 50)
			percentText.setTextColor(highColor);
		else
			percentText.setTextColor(lowColor);

		// A percent of -1 hides the free bar so the used bar alone fills the row; its weight
		// becomes 100 - (-1) = 101. Because -1 is below 50, the label uses lowColor.
		if (percent == -1) {
			usedBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100 - percent));
			freeText.setText("");
			freeBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, percent));
			freeBar.setVisibility(View.GONE);
			usedText.setText("");
		}
		else {
			// Any other value gives the same weights as setPercent(int) and also shows freeBar
			// again after an earlier -1; for example, 80 gives usedBar weight 20 and freeBar
			// weight 80.
			usedBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100 - percent));
			freeText.setText("");
			freeBar.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, percent));
			freeBar.setVisibility(View.VISIBLE);
			usedText.setText("");
		}
	}
}
