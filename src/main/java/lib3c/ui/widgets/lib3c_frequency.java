/*
 * Lets the user pick one value from a list of frequencies through a drop-down of formatted names
 * and, unless reduced, a row with a minus button, a seek bar and a plus button. The seek bar's
 * progress is the offset from frequencies[0], so the array is expected in ascending order.
 * Dragging only previews a snapped value in pendingFrequency and the drop-down text, and the
 * tracking flag blocks setFrequency and setFrequencies until onStopTrackingTouch commits the value
 * through applyFrequency. Button clicks and drop-down selections also end in applyFrequency, which
 * clears tracking and calls setFrequency. Values below 10000 are multiplied by 1000 before
 * formatting.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;

import app.callback.FormatUtils;
import app.prefs.AppPrefs;
import app.model.DrawableRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import ccc71.shell.ShellCommand;

/**
 * Frequency scaling widget.
 */

public class lib3c_frequency extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, lib3c.ui.widgets.ItemSelectedListener {
	public interface OnFrequencyChangedListener {
	}
	public interface OnFrequencyBackgroundListener {
	}

	public lib3c_drop_down dropDown;
	public SeekBar seekBar;
	public LinearLayout container;
	public AppCompatImageView minusButton, plusButton;
	/**
	 * Starts at -1, so the first value passed to setFrequency always counts as a change and is
	 * applied.
	 */
	public int frequency = -1;
	public int[] frequencies;
	/**
	 * Set only when setFrequencies gets a non-empty array; it shifts drop-down indices by one in
	 * onItemSelected.
	 */
	public boolean hasNoneOption;
	/**
	 * True while the seek bar is being dragged.
	 */
	public boolean tracking = false;
	/**
	 * Snapped value under the finger, committed when the drag stops.
	 */
	public int pendingFrequency;

	public lib3c_frequency(Context context) {
		this(context, null);
	}

	public lib3c_frequency(Context context, AttributeSet attrs) {
		super(context, attrs);

		boolean reduced = false;
		boolean rtl = false;
		boolean light = !isInEditMode() && AppPrefs.isLightTheme();

		if (attrs != null) {
			// Read from the raw android namespace attributes: tag "reduced" makes the drop-down
			// fill the width and hides the button row, and layoutDirection "rtl" places the
			// drop-down after the row.
			String attr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
			if (attr != null && attr.equals("reduced")) {
				reduced = true;
			}
			attr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layoutDirection");
			if (attr != null && attr.equals("rtl")) {
				rtl = true;
			}
		}

		dropDown = new lib3c_drop_down(context);
		dropDown.setGravity(Gravity.CENTER);
		dropDown.setId(0);
		dropDown.setOnItemSelectedListener(this);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(reduced ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.gravity = Gravity.CENTER;
		// The drop-down goes before the row here, or after it a few lines below when rtl is set.
		if (!rtl) addView(dropDown, parms);

		container = new LinearLayout(context);
		LinearLayout.LayoutParams containerParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		containerParms.gravity = Gravity.CENTER;
		addView(container, containerParms);

		if (rtl) addView(dropDown, parms);

		/** create minus button */
		minusButton = new AppCompatImageView(context);
		minusButton.setId(ViewIds.button_minus);
		minusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (light) {
			minusButton.setImageResource(DrawableRes.holo_minus_light);
		} else {
			minusButton.setImageResource(DrawableRes.holo_minus);
		}
		minusButton.setOnClickListener(this);
		LinearLayout.LayoutParams buttonParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// 5dp margin, shared by both buttons through buttonParms.
		int pad = (int) (5 * getResources().getDisplayMetrics().density);
		buttonParms.setMargins(pad, pad, pad, pad);
		container.addView(minusButton, buttonParms);

		/** create seek bar */
		seekBar = new lib3c_seek_bar(context);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setPadding(0, 0, 0, 0);
		parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		parms.setMargins(pad, pad, pad, pad);
		parms.gravity = Gravity.CENTER;
		container.addView(seekBar, parms);

		/** create plus button */
		plusButton = new AppCompatImageView(context);
		plusButton.setId(ViewIds.button_plus);
		plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (light) {
			plusButton.setImageResource(DrawableRes.holo_plus_light);
		} else {
			plusButton.setImageResource(DrawableRes.holo_plus);
		}
		plusButton.setOnClickListener(this);
		container.addView(plusButton, buttonParms);

		if (reduced) container.setVisibility(GONE);
		// Stays disabled until setFrequencies receives a non-empty array while
		// ShellCommand.available is true.
		setEnabled(false);
		
		// do preview
		if (isInEditMode()) {
			setFrequencies(new int[] { 102000, 512000, 1012000, 1524000 });
			setFrequency(1012000);
		}
	}

	public final void applyFrequency(int frequency) {
		// Clearing tracking first lets setFrequency accept the value even right after a drag.
		tracking = false;
		setFrequency(frequency);
	}

	public int[] getFrequencies() {
		return frequencies;
	}

	public int getFrequency() {
		return frequency;
	}

	public void onClick(View view) {
		int _frequency = frequency;

		// Plus takes the first entry above the current value: with {102000, 512000, 1012000,
		// 1524000} and 1012000 it moves to 1524000, and at the top nothing changes.
		if (view.getId() == ViewIds.button_plus) {
			if (frequencies != null) {
				for (int cur : frequencies) {
					if (cur > _frequency) {
						_frequency = cur;
						break;
					}
				}
			}
		} else if (view.getId() == ViewIds.button_minus) {
			if (frequencies != null) {
				// Minus finds the first entry at or above the current value and takes the one
				// before it: from 1012000 this gives 512000, and at 102000 it gives 102000 again,
				// so the bottom does not change.
				for (int i = 1; i < frequencies.length; i++) {
					if (frequencies[i] >= _frequency) {
						_frequency = frequencies[i - 1];
						break;
					}
				}
			}
		}

		// setFrequency's equality check drops a value that did not change.
		applyFrequency(_frequency);
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		if (frequencies != null && frequencies.length > 0) {
			int newFrequency = frequencies[0] + progress;
			if (newFrequency != pendingFrequency) {
				if (fromUser) {
					// Snaps to the nearest known value and moves the thumb there: with the list
					// above, progress 500000 means 602000, which snaps to 512000 and sets progress
					// to 410000. Calls to setProgress from code arrive with fromUser false and
					// change nothing here.
					pendingFrequency = findFrequency(newFrequency);
					seekbar.setProgress(pendingFrequency - frequencies[0]);
					if (pendingFrequency < 10000)
						dropDown.setText(FormatUtils.formatFrequency(pendingFrequency * 1000));
					else
						dropDown.setText(FormatUtils.formatFrequency(pendingFrequency));
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(@SuppressWarnings("unused") SeekBar seekbar) {
		if (frequencies != null && frequencies.length > 0) {
			// Until a move snaps it, pendingFrequency stays at the current frequency.
			pendingFrequency = frequency;
			// Only set when the list is non-empty, so an empty or missing list never blocks
			// updates.
			tracking = true;
		}
	}

	@Override
	public void onStopTrackingTouch(@SuppressWarnings("unused") SeekBar seekbar) {
		// Commits the snapped value; applyFrequency also clears tracking.
		applyFrequency(pendingFrequency);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);

		dropDown.setEnabled(isEnabled);
		minusButton.setEnabled(isEnabled);
		plusButton.setEnabled(isEnabled);
		seekBar.setEnabled(isEnabled);
	}

	public void setFrequencies(int[] freqs) {
		setFrequencies(freqs, false);
	}

	public void setFrequency(int new_frequency) {
		// The value is ignored while dragging, before any list is set, or when it equals the
		// current one.
		if (!tracking && frequencies != null && frequency != new_frequency) {
			if (frequencies.length > 0) {
				// Values above the top entry are divided by 1000, so 1524000000 becomes 1524000;
				// if the result is still out of range, as when 2000000 becomes 2000, the top entry
				// is used.
				if (new_frequency > frequencies[frequencies.length - 1]) {
					new_frequency /= 1000;
					if (new_frequency > frequencies[frequencies.length - 1] || new_frequency < frequencies[0])
						new_frequency = frequencies[frequencies.length - 1];
				}
				int progress = new_frequency - frequencies[0];
				seekBar.setProgress(progress);
			}
			frequency = new_frequency;
			if (frequency < 10000)
				dropDown.setText(FormatUtils.formatFrequency(frequency * 1000));
			else
				dropDown.setText(FormatUtils.formatFrequency(frequency));
		}
	}

	public void setOnFrequencyChanged(OnFrequencyChangedListener listener) {
	}

	public void setOnFrequencyChangedBackground(OnFrequencyBackgroundListener listener) {
	}

	public void setRTL(boolean rtl) {
		// With rtl set, the drop-down is appended at the end; otherwise it goes first.
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(!plusButton.isShown() ? LinearLayout.LayoutParams.FILL_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parms.gravity = Gravity.CENTER;
		removeView(dropDown);
		if (rtl) {
			addView(dropDown, parms);
		}
		else {
			addView(dropDown, 0, parms);
		}
	}

	public void setReduced(boolean isReduced) {
		if (container != null) {
			container.setVisibility(isReduced ? GONE : VISIBLE);
		}
	}

	public void setTextSize(float size) {
		dropDown.setTextSize(size);
	}

	public void setFrequencies(int[] freqs, boolean withNoneOption) {
		// The comparison is by array identity, not content, so passing the same array again
		// changes nothing.
		if (tracking || frequencies == freqs) {
			// tweaking frequency or already using the values given
			return;
		}

		frequencies = freqs;
		// An empty array is stored but leaves the entries, the seek bar range and the enabled
		// state as they were.
		if (frequencies.length != 0) {
			int size = frequencies.length;
			// withNoneOption adds a leading "n/a" entry, which shifts every index by one. Selecting that
			// entry applies 0.
			String[] frequencyNames = new String[withNoneOption ? size + 1 : size];
			hasNoneOption = withNoneOption;
			if (withNoneOption) {
				frequencyNames[0] = getContext().getString(ResourceIds.text_n_a);
			}
			for (int i = 0; i < size; i++) {
				int index = i;
				if (withNoneOption) {
					index++;
				}
				if (frequencies[i] < 10000)
					frequencyNames[index] = FormatUtils.formatFrequency(frequencies[i] * 1000);
				else
					frequencyNames[index] = FormatUtils.formatFrequency(frequencies[i]);
			}
			dropDown.setEntries(frequencyNames);
			// The range is the last entry minus the first; for the preview list it is 1422000.
			seekBar.setMax(frequencies[frequencies.length - 1] - frequencies[0]);

			// Enabling depends on ShellCommand.available, so without it the widget stays disabled.
			if (ShellCommand.available) {
				setEnabled(true);
			}
		}
	}

	// returns the known frequency closest to the given one
	private int findFrequency(int curFrequency) {
		// Returns 0 when no list is set or the list is empty.
		int dfreq = 0;
		if (frequencies != null) {
			if (frequencies.length > 0) {
				int minDistance = Math.abs(frequencies[0] - curFrequency);
				int j = 0;

				for (int i = 1; i < frequencies.length; i++) {
					// The strict comparison keeps the earlier entry on a tie: 307000 lies exactly
					// between 102000 and 512000 and returns 102000.
					if (Math.abs(frequencies[i] - curFrequency) < minDistance) {
						minDistance = Math.abs(frequencies[i] - curFrequency);
						j = i;
					}
				}
				dfreq = frequencies[j];
			}
		}

		return dfreq;
	}

	@Override
	public void onItemSelected(@SuppressWarnings("unused") lib3c_drop_down view, int selected) {
		if (hasNoneOption) {
			// first entry is not available
			if (selected == 0) {
				applyFrequency(0);
			}
			// user wants to set a specific frequency
			if (selected > 0 && selected < frequencies.length + 1) {
				applyFrequency(frequencies[selected - 1]);
			}
		} else if (selected >= 0 && selected < frequencies.length) {
			// Without the none option, drop-down indices map one to one onto frequencies.
			applyFrequency(frequencies[selected]);
		}
	}
}
