/*
 * A button whose text lists the weekdays set in a bitmask, where bit i stands for dayNames[i] and
 * FormatUtils.weekDays[i]. Clicking it builds a popup that holds a DaysAdapter list and an OK
 * button. The OK click comes back to the same onClick, which turns the adapter's checked rows into
 * a new mask. setSelectedDays turns a mask into checkedDays, the adapter's checked array and the
 * label text, and the popup reference is cleared by its dismiss listener.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import app.widgets.adapters.DaysAdapter;
import app.model.DrawableRes;
import app.prefs.AppPrefs;
import ccc71.ui.UiUtils;
import app.callback.FormatUtils;

/**
 * A button that opens a drop-down popup to select days of the week.
 */
public class lib3c_drop_days extends AppCompatButton implements View.OnClickListener {
	public interface OkListener {
	}

	/**
	 * Day labels from FormatUtils; their count sets how many mask bits are read and how many rows
	 * the list shows.
	 */
	public String[] dayNames;
	public boolean[] checkedDays;
	public PopupWindow dropPopup;
	public ListView dayList;
	public DaysAdapter adapter;
	public int[] selectedColors;
	/**
	 * Bitmask of selected days; bits at or above dayNames.length are stored but ignored when the
	 * text is built.
	 */
	public int selectedDaysMask;

	public void setOnOKListener(OkListener listener) {
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			Context context = getContext();

			LinearLayout dropLayout = new LinearLayout(context);
			dropLayout.setOrientation(LinearLayout.VERTICAL);
			dropLayout.setPadding(1, 1, 1, 1);

			dayList = new ListView(context);
			// The adapter must exist before setSelectedDays runs so that call hands it the current
			// checkedDays.
			adapter = new DaysAdapter(this, dayNames, selectedColors);
			setSelectedDays(selectedDaysMask);
			dayList.setAdapter(adapter);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			dropLayout.addView(dayList, lp);

			// The OK button shares this listener, which is how onClick tells it apart from the
			// button itself.
			Button okButton = new lib3c_button(context);
			okButton.setText(android.R.string.ok);
			okButton.setOnClickListener(this);

			dropLayout.addView(okButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			float size = AppPrefs.getFontSize();
			Paint paint = new Paint();
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, dm));

			// One extra row is counted for the OK button; each row is the font size plus 20,
			// dividers sit between rows, and the total is read as dp. Example: 7 days, font 14 and
			// divider 2 give 8 * 34 + 7 * 2 = 286 dp, or 572 px at density 2.
			int nb = dayNames == null ? 1 : dayNames.length;
			nb += 1;
			float ddh = size + 20;
			ddh *= nb;
			ddh += (nb - 1) * dayList.getDividerHeight();
			ddh = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ddh, dm);

			dropPopup = new PopupWindow(dropLayout, this.getWidth(), (int) ddh, true);
			// Shrinks the popup to the height the window has available at the anchor so it is not
			// cut off.
			int dh = dropPopup.getMaxAvailableHeight(this);
			if (dh < ddh)
				dropPopup.setHeight(dh);
			dropPopup.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					// A touch outside the popup closes it; returning false leaves the event to the
					// popup's default handling.
					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
						if (dropPopup != null)
							dropPopup.dismiss();
						return false;
					}
					return false;
				}
			});
			dropPopup.setTouchable(true);
			dropPopup.setFocusable(true);
			dropPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			// The layout background contrasts with the list's, so the one-pixel layout padding
			// shows as a border around the list; a zero color resource falls back to plain white
			// or black.
			if (AppPrefs.isLightTheme()) {
				dropPopup.setBackgroundDrawable(
						context.getResources().getDrawable(android.R.color.background_light));
				dropLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
				int col = context.getResources().getColor(android.R.color.background_light);
				if (col != 0)
					dayList.setBackgroundColor(col);
				else
					dayList.setBackgroundColor(Color.WHITE);
			} else {
				dropPopup.setBackgroundDrawable(
						context.getResources().getDrawable(android.R.color.background_dark));
				dropLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
				int col = context.getResources().getColor(android.R.color.background_dark);
				if (col != 0)
					dayList.setBackgroundColor(col);
				else
					dayList.setBackgroundColor(Color.BLACK);
			}
			dropPopup.setClippingEnabled(false);
			dropPopup.setOutsideTouchable(false);
			dropPopup.showAsDropDown(this);
			// Clearing the field on dismiss lets the OK branch and the outside-touch handler skip
			// a popup that is already gone.
			dropPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					dropPopup = null;
				}
			});
		} else {
			// Any click from a view other than this button, such as the OK button, commits the
			// checked rows. Example: rows 0 and 2 checked give mask 1 | 4 = 5.
			if (adapter != null) {
				// The checked rows become the new mask, which also updates the text.
				int mask = 0;
				for (int i = 0; i < adapter.checked.length; i++)
					if (adapter.checked[i]) mask |= 1 << i;
				setSelectedDays(mask);
			}
			if (dropPopup != null)
				dropPopup.dismiss();
		}
	}

	public lib3c_drop_days(Context context) {
		this(context, null);
	}

	public lib3c_drop_days(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// checkedDays is sized to the day count up front so it matches dayNames before any mask is
		// set.
		dayNames = FormatUtils.getDaysOfWeek();
		checkedDays = new boolean[dayNames.length];
		int pad = (int) (10 * getResources().getDisplayMetrics().density);

		// Outside the layout editor the arrow icon follows the theme and, from Android M on, is
		// tinted with the usage color; the editor preview uses av_down.
		if (!isInEditMode()) {
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					AppPrefs.isLightTheme() ? DrawableRes.av_down_light : DrawableRes.av_down, 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.setCompoundDrawableTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
			}
		} else {
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.av_down, 0);
		}
		setMaxLines(1);
		setCompoundDrawablePadding(pad);
		setPadding(pad, 0, pad, 0);
		setMinHeight(0);
		setTextSize(AppPrefs.getFontSize() * 0.7f);

		setOnClickListener(this);

		if (attrs != null) {
			// An android:src of the form @<number> replaces the arrow with that resource id;
			// anything that fails to parse keeps the arrow.
			String src = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "src");
			if (src != null && src.startsWith("@")) {
				try {
					setCompoundDrawablesWithIntrinsicBounds(0, 0, Integer.parseInt(src.substring(1)), 0);
				} catch (Exception ex) {
					// keep the default drawable
				}
			}
		}

		this.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

		if (!isInEditMode()) {
			// handle global setting
			int style = UiUtils.getButtonsStyle(context);
			// Button style 0 drops the background. A positive style picks buttonBackgrounds[style
			// - 1], 5dp padding, 1dp margins and a fixed 29 or 25 dp height, and styles from 13 up
			// are multiply-tinted with the usage color.
			if (style == 0)
				setBackgroundColor(Color.TRANSPARENT);
			else if (style > 0 && getBackground() != null) {
				float scale = getContext().getResources().getDisplayMetrics().density;

				setBackgroundResource(UiUtils.buttonBackgrounds[style - 1]);
				pad = (int) (5.0f * scale);
				setPadding(pad, pad, pad, pad);
				ViewGroup.LayoutParams blp = getLayoutParams();
				if (blp instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) blp;
					int margins = (int) (1 * scale);
					mlp.setMargins(margins, margins, margins, margins);
					mlp.height = (int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									AppPrefs.isIconTheme14() ? 29.0f : 25.0f, context
											.getResources().getDisplayMetrics());
				}
				if (style >= 13) {
					// amend tint
					setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
					setSupportBackgroundTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
				}
			}
		}
	}

	public void setSelectedDays(int selectedDaysMask) {
		this.selectedDaysMask = selectedDaysMask;
		// A new array is built on each call, so the adapter receives a new checked array rather
		// than an edit of the old one.
		checkedDays = new boolean[dayNames.length];
		String text = "";
		for (int i = 0; i < dayNames.length; i++) {
			int bit = (1 << i);
			if ((selectedDaysMask & bit) != 0) {
				// Each set bit adds its day's long name and a separator. Example: mask 5 on seven
				// days gives the names for weekDays[0] and weekDays[2] joined by a comma.
				text += DateUtils.getDayOfWeekString(FormatUtils.weekDays[i], DateUtils.LENGTH_LONG) + ", ";
				checkedDays[i] = true;
			} else {
				checkedDays[i] = false;
			}
		}
		if (text.length() != 0) {
			// Drops the trailing separator; an empty mask leaves the text empty.
			text = text.substring(0, text.length() - 2);
		}
		if (adapter != null) {
			adapter.checked = checkedDays;
			adapter.notifyDataSetChanged();
		}
		this.setText(text);
	}
}
