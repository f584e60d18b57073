/*
 * Provides a voltage editor row made of a value button, a minus button, a label above a seek bar,
 * and a plus button. The plus and minus buttons, the seek bar and the manual-entry dialog all end
 * in setMV. setMV stores the voltage, shows it on the value button, moves the seek bar when a
 * range is known, and refreshes the label once setTitle has stored a reference voltage. Seek bar
 * progress 0 maps to minVoltage, so setMVRange must supply two nonzero limits before the slider
 * follows the value. Without root, the constructor hides the step buttons and disables the slider
 * and the value button.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.model.DrawableRes;
import app.model.ViewIds;
import app.model.ResourceIds;
import app.dialog.ThemedDialogBuilder;
import app.callback.FormatUtils;
import ccc71.shell.ShellCommand;

public class lib3c_voltage_bar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	public int voltage = 0;
	public int minVoltage = 0;
	public int maxVoltage = 0;
	/**
	 * This is the running slider value, adjusted on each user drag event and passed to setMV.
	 */
	public int sliderVoltage = 0;
	/**
	 * Because it is static, all instances share it. setMicroV on any bar changes it, and
	 * onProgressChanged uses it to cap each slider jump at 1000 times this value.
	 */
	public static int voltageStep = 1000 / 40;
	/**
	 * This is the per-instance step for the plus and minus buttons and for slider rounding: 1000 /
	 * 40 = 25 by default, or 12500 in microvolt mode.
	 */
	public int step = 1000 / 40;
	/**
	 * The manual entry dialog needs this; while it is null, clicks on the value button change
	 * nothing.
	 */
	public Activity activity = null;
	/**
	 * setTitle stores this so that setMV can rebuild the label with the new offset.
	 */
	public int referenceVoltage;
	public int labelFrequency;
	public TextView label;
	public SeekBar seekBar;
	public AppCompatImageView plusButton;
	public AppCompatImageView minusButton;
	public Button valueButton;
	
    public interface VoltageChangeListener {        
    }

	public int getVoltage() {
		return voltage;
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onClick(View v) {
		int newVoltage = voltage;
		int id = v.getId();
		// Plus and minus move by one step, so 1000 becomes 1025 with the default step. Any other
		// id, such as the value button's 0, opens manual entry instead.
		if (id == ViewIds.button_plus) {
			newVoltage += step;
		} else if (id == ViewIds.button_minus) {
			newVoltage -= step;
		} else {
			if (activity != null) {
				final EditText et = new lib3c_edit_text(activity);
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setText(String.valueOf(newVoltage));
				
				ThemedDialogBuilder builder = CommonUtils.newProgressDialog(activity);

				builder.setMessage(ResourceIds.text_select_voltage);
				builder.setCancelable(true);
				builder.setView(et);
				builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					try {
						setMV(Integer.parseInt(et.getText().toString()));
					} catch (NumberFormatException ignored) {
						// empty or invalid entry leaves the voltage unchanged
					}
				});
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create(true);
				// The cursor goes after the prefilled digits so typing appends to them.
				et.setSelection(String.valueOf(newVoltage).length());
			}
			return;
		}
		
		setMV(newVoltage);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags count; setMV's own setProgress calls report fromUser as false, so they
		// do not feed back here.
		if (fromUser) {
			// Progress is rounded to the nearest step multiple. For example, step 25 and progress
			// 137 give round(5.48)*25 = 125, so with minVoltage 800 the result is 925.
			int newProgress = Math.round((float) progress / step) * step;
			
			int newMVVoltage = minVoltage + newProgress;
			// This is the change from the last slider value. It is clamped to at most 1000 *
			// voltageStep in either direction (25000 by default) before being added to
			// sliderVoltage.
			int newVoltage = newMVVoltage - sliderVoltage;
			if (Math.abs(newVoltage) > (1000 * voltageStep)) {
				if (newVoltage < 0)
					newVoltage = - (1000 * voltageStep);
				else
					newVoltage = (1000 * voltageStep);				
			}
			sliderVoltage += newVoltage;
			
			setMV(sliderVoltage);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The current voltage is reapplied when the drag ends.
		setMV(voltage);
	}
	
	public void setActivityContext(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Passes the state to each child control so the whole row is enabled or disabled together.
		super.setEnabled(enabled);
		label.setEnabled(enabled);
		minusButton.setEnabled(enabled);
		plusButton.setEnabled(enabled);
		seekBar.setEnabled(enabled);
		valueButton.setEnabled(enabled);
	}
	
	public void setMV(int mv) {
		voltage = mv;
		valueButton.setText(FormatUtils.formatVoltage(voltage));
		// The seek bar is updated only when both limits are nonzero and the voltage is at least
		// the minimum, because progress is voltage minus minVoltage.
		if (minVoltage != 0 && maxVoltage != 0 && voltage >= minVoltage) {
			seekBar.setMax(maxVoltage - minVoltage);
			if (seekBar.getProgress() != (voltage - minVoltage)) {
				seekBar.setProgress(voltage - minVoltage);
			}
		}
		// A zero reference means setTitle never stored one, so the label is left as it is.
		if (referenceVoltage != 0)
			setTitle(labelFrequency, referenceVoltage, voltage);
	}
	
	public void setMVRange(int minMV, int maxMV) {
		minVoltage = minMV;
		maxVoltage = maxMV;

		// If either limit is zero, the values are stored but the seek bar is untouched. For
		// example, 800 and 1400 give a max of 600, and a voltage of 1000 then sets progress 200.
		if (minVoltage == 0 || maxVoltage == 0)
			return;
		
		if (voltage >= minVoltage) {
			seekBar.setMax(maxVoltage - minVoltage);
			seekBar.setProgress(voltage - minVoltage);
		}
	}
	
	public void setMicroV(boolean isMicroV) {
		// This also writes the static voltageStep, which changes the slider clamp for every
		// instance.
		step = isMicroV ? 12500 : 1000 / 40;
		voltageStep = step;
	}
	
	public void setMulti(int current, final int[] allValues) {
    	StringBuilder builder = new StringBuilder();
    	// Index 0 is skipped, and the entry at index current is bracketed. For example, current 2
    	// with values a, b, c at indexes 1 to 3 gives "a [b] c ", each value formatted by
    	// formatVoltage.
    	for (int index = 1; index < allValues.length; index++) {
    		if (index == current) {
    			builder.append("[");
    			builder.append(FormatUtils.formatVoltage(allValues[index]));
    			builder.append("] ");
    		} else {
    			builder.append(FormatUtils.formatVoltage(allValues[index]));
	    		builder.append(" ");
    		}
    	}
    	valueButton.setText(builder.toString());
	}
	
	public void setOnVoltageChanged(VoltageChangeListener callback) {
	}
	
	public void setTextSize(float textSize) {
		label.setTextSize(textSize);
	}
	
	public void setTitle(int frequency, int refMV) {
		setTitle(frequency, refMV, 0);
	}
	
	@SuppressLint("SetTextI18n")
	public void setTitle(int frequency, int refMV, int curMV) {
		// A zero reference shows only the frequency and keeps any reference and frequency stored
		// earlier.
		if (refMV == 0)
			label.setText(FormatUtils.formatFrequency(frequency));
		else {
			referenceVoltage = refMV;
			labelFrequency = frequency;
			// An offset is shown only when curMV is nonzero and differs from the reference. For
			// example, reference 1050 and current 1000 give diff -50, shown as the reference minus
			// 50.
			if (curMV != 0 && curMV != referenceVoltage) {
				int diff = curMV - referenceVoltage;
				if (diff < 0) {
					label.setText(FormatUtils.formatFrequency(frequency) + " (" + FormatUtils.formatVoltage(referenceVoltage) + " - " + FormatUtils.formatVoltage(-diff) + ")");
				} else {
					label.setText(FormatUtils.formatFrequency(frequency) + " (" + FormatUtils.formatVoltage(referenceVoltage) + " + " + FormatUtils.formatVoltage(diff) + ")");
				}
			} else {
				label.setText(FormatUtils.formatFrequency(frequency) + " (" + FormatUtils.formatVoltage(referenceVoltage) + ")");
			}
		}
	}

	/**
	 * A constructor from code.
	 * 
	 * @param context the parent context
	 */
	public lib3c_voltage_bar(Context context) {
		this(context, null);
	}
	/**
	 * A constructor from XML.
	 * 
	 * @param context the parent context
	 * @param attrs the creation attributes
	 */
	public lib3c_voltage_bar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		boolean lightTheme = AppPrefs.isLightTheme();
		
		// The row ends up holding the value button, minus, the label-and-slider column and plus,
		// in that order; the column takes the remaining width through weight 1.
		setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		label = new lib3c_label(context);
		label.setGravity(Gravity.CENTER);
		layout.addView(label, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		LinearLayout seeks = new LinearLayout(context);
		seeks.setOrientation(LinearLayout.HORIZONTAL);
		
		minusButton = new AppCompatImageView(context);
		minusButton.setId(ViewIds.button_minus);
		minusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (lightTheme)
			minusButton.setImageResource(DrawableRes.holo_minus_light);
		else
			minusButton.setImageResource(DrawableRes.holo_minus);
		minusButton.setOnClickListener(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// This converts five density-independent pixels to pixels; the minus and plus buttons
		// share this params object.
		int margins = (int) (5 * getResources().getDisplayMetrics().density);
		layoutParams.setMargins(margins, margins, margins, margins);
		layoutParams.gravity = Gravity.CENTER;
		
		seekBar = new lib3c_seek_bar(context);
		if (!ShellCommand.rootAvailable) 
			seekBar.setEnabled(false);
		seekBar.setPadding(0, 0, 0, 0);
        // Key presses move the slider by the step that is set at construction time, 25 by default.
        seekBar.setKeyProgressIncrement(step);
        seekBar.setOnSeekBarChangeListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(4, 0, 4, 0);
        params.gravity = Gravity.CENTER;
		seeks.addView(seekBar, params);
		
		plusButton = new AppCompatImageView(context);
		plusButton.setId(ViewIds.button_plus);
		plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (lightTheme)
			plusButton.setImageResource(DrawableRes.holo_plus_light);
		else
			plusButton.setImageResource(DrawableRes.holo_plus);
		plusButton.setOnClickListener(this);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.setMargins(10, 0, 10, 10);
		layout.addView(seeks, layoutParams1);
		
		valueButton = new AppCompatButton(context);
		valueButton.setGravity(Gravity.CENTER);
		valueButton.setOnClickListener(this);
		// Id 0 matches neither plus nor minus, so onClick routes clicks on this button to the
		// manual entry dialog.
		valueButton.setId(0);
		// read-only display when root is not available
		if (!ShellCommand.rootAvailable) {
			plusButton.setVisibility(GONE);
			minusButton.setVisibility(GONE);
			seekBar.setEnabled(false);
			valueButton.setEnabled(false);
		}

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.CENTER;
		addView(valueButton, params2);
		addView(minusButton, layoutParams);
        addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        addView(plusButton, layoutParams);
	}
}
