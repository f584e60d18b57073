/*
 * A horizontal control that edits an integer between minValue and maxValue in multiples of step.
 * It holds a hidden label, a minus button, a seek bar, a plus button, a value button that shows
 * the value with its unit, and an optional reset button. The seek bar's progress counts steps from
 * minValue, so setValue and setValueRange turn values into step indices and onProgressChanged
 * turns them back. Clicks, the number-entry dialog and the end of a drag all end in applyValue,
 * which sets the value either at once or after a background task. After that task it notifies the
 * value-changed listener.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Process;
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

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.dialog.ColorPickerDialog;
import app.dialog.ThemedDialogBuilder;
import app.model.DrawableRes;
import app.model.StyleableRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import app.report.CommonUtils;
import app.task.BackgroundTask;
import ccc71.ui.UiUtils;

import java.lang.ref.WeakReference;

/**
 * Children are added in a fixed order: label, minus, seek bar, plus, value button. setDefaultValue
 * relies on the reset button being appended after all of them.
 */
public class lib3c_seek_value_bar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
	public interface OnValueChangedListener
	{
	}

	public interface OnValueChangingListener
	{
	}

	public boolean lightTheme;
	/**
	 * The current value as last passed to setValue; the plus and minus buttons step from it and
	 * the text shows it.
	 */
	public int value;
	/**
	 * The value derived from the last user drag in onProgressChanged.
	 */
	public int progressValue;
	public String unit = "ms";
	public int minValue = 0;
	public int maxValue = 100;
	public TextView valueLabel;
	public AppCompatImageView minusButton;
	public AppCompatImageView plusButton;
	public Button valueButton;
	public SeekBar seekBar;
	/**
	 * Held weakly so the bar does not keep the Activity reachable; onClick needs a live Activity
	 * to show the value dialog.
	 */
	public WeakReference<Activity> dialogContext;
	public OnValueChangedListener onValueChangedListener;
	public OnValueChangingListener onValueChangingListener;
	/**
	 * The value distance per seek bar position and per plus or minus click. It divides the range
	 * in setValue and setValueRange, so it must not be zero. This default of 25 only holds when no
	 * attributes are given; inflated bars default to 100.
	 */
	public int step = 25;
	/**
	 * The value restored by the reset button that setDefaultValue adds.
	 */
	public int defaultValue;

	public lib3c_seek_value_bar(Context context)
	{
		this(context, null);
	}

	public lib3c_seek_value_bar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if (attrs != null)
		{
			final TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.lib3c_seek_value_bar, 0, 0);

			String unit = (String)a.getText(StyleableRes.lib3c_seek_value_bar_unit);
			if (unit != null)
				this.unit = unit;

			this.minValue = a.getInt(StyleableRes.lib3c_seek_value_bar_min, 0);
			this.maxValue = a.getInt(StyleableRes.lib3c_seek_value_bar_max, 100);
			// Read before the seek bar is built.
			this.step = a.getInt(StyleableRes.lib3c_seek_value_bar_step, 100);

			a.recycle();
		}

		// In the layout editor AppPrefs is not read and the dark drawables are used.
		this.lightTheme = !isInEditMode() && AppPrefs.isLightTheme();

		setOrientation(LinearLayout.HORIZONTAL);

		// Label
		valueLabel = new lib3c_text_view(context);
		// The label starts hidden; the value button carries the visible text.
		valueLabel.setVisibility(View.GONE);
		valueLabel.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(5, 0, 2, 0);
		addView(valueLabel, params);

		// minus button
		minusButton = new AppCompatImageView(context);
		minusButton.setId(ViewIds.button_minus);
		minusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (lightTheme)
			minusButton.setImageResource(DrawableRes.holo_minus_light);
		else
			minusButton.setImageResource(DrawableRes.holo_minus);
		minusButton.setOnClickListener(this);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 5dp converted to pixels, e.g. 10 px at density 2; the label and seek bar margins are raw
		// pixels.
		int margin = (int) (5 * getResources().getDisplayMetrics().density);
		buttonParams.setMargins(margin, margin, margin, margin);
		buttonParams.gravity = Gravity.CENTER;
		addView(minusButton, buttonParams);

		// Seek bar
		seekBar = new lib3c_seek_bar(context);
		seekBar.setPadding(0, 0, 0, 0);
		// Progress is measured in steps, so one key press moves the value by one step.
		seekBar.setKeyProgressIncrement(1);
		seekBar.setOnSeekBarChangeListener(this);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(4, 0, 4, 0);
		params.gravity = Gravity.CENTER;
		addView(seekBar, params);

		// plus button, sharing the minus button's layout
		plusButton = new AppCompatImageView(context);
		plusButton.setId(ViewIds.button_plus);
		plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (lightTheme)
			plusButton.setImageResource(DrawableRes.holo_plus_light);
		else
			plusButton.setImageResource(DrawableRes.holo_plus);
		plusButton.setOnClickListener(this);
		// Reuses the minus button's LayoutParams, so both buttons get the same margins and
		// gravity.
		addView(plusButton, buttonParams);

		// Value button
		valueButton = new lib3c_button(context);
		valueButton.setGravity(Gravity.CENTER);
		valueButton.setOnClickListener(this);
		// onClick treats every id other than reset, plus and minus as the value button.
		valueButton.setId(0);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(valueButton, params);

		// In the layout editor, show the middle value
		if (this.isInEditMode())
			setValue((this.maxValue + this.minValue) / 2);
	}

	public void setDialogContext(Activity context)
	{
		// Replaces the reference only when none is held or its Activity was collected, so a later
		// Activity is ignored while the first is alive.
		if (this.dialogContext == null || this.dialogContext.get() == null)
			this.dialogContext = new WeakReference<>(context);
	}

	public void setDefaultValue(int defaultValue)
	{
        // A reset button is appended last, so finding an AppCompatImageButton there means one
        // exists. A repeat call then updates defaultValue and returns.
        this.defaultValue = defaultValue;
        int index = this.getChildCount();
        if (index != 0) {
            View v = this.getChildAt(index - 1);
            if (v instanceof AppCompatImageButton) {
                return;
            }
        }

        // Default value button
        AppCompatImageButton defaultButton = new AppCompatImageButton(getContext());
        if (this.lightTheme)
            defaultButton.setImageResource(DrawableRes.content_undo_light);
        else
            defaultButton.setImageResource(DrawableRes.content_undo);
        defaultButton.setOnClickListener(this);
        // This id routes clicks to the reset branch of onClick.
        defaultButton.setId(ViewIds.button_reset);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        this.addView(defaultButton, params);
        // Styling runs over the whole bar so the new button matches the other children.
        UiUtils.styleViews(this.getContext(), this);
	}

	public void setOnValueChanged(final OnValueChangedListener onValueChangedListener)
	{
		this.onValueChangedListener = onValueChangedListener;
	}

	public void setOnValueChanging(final OnValueChangingListener onValueChangingListener)
	{
		this.onValueChangingListener = onValueChangingListener;
	}

	public void setOnValueChangedBackground(BackgroundListener prepareFunction)
	{
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	/**
	 * A new step takes effect at the next setValue or setValueRange; the seek bar is not rescaled
	 * here.
	 */
	public void setStep(int step)
	{
		// Avoid a division by zero exception
		if (0 != step)
			this.step = step;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		// Only the four built-in children are toggled; a reset button added by setDefaultValue
		// keeps its own enabled state.
		this.minusButton.setEnabled(enabled);
		this.plusButton.setEnabled(enabled);
		this.seekBar.setEnabled(enabled);
		this.valueButton.setEnabled(enabled);
	}

	public int getValue ()
	{
		return value;
	}

	/**
	 * Shows any text without changing value or the seek bar position.
	 */
	public void setValue(String text)
	{
		valueButton.setText(text);
		valueLabel.setText(text);
	}

	@SuppressLint("SetTextI18n")
	public void setValue(int value)
	{
		this.value = value;
		valueButton.setText(this.value + unit);
		valueLabel.setText(this.value + unit);
		// The seek bar is repositioned only when the range is not 0..0 and the value is not below
		// minValue.
		if (this.minValue != 0 || this.maxValue != 0)
		{
			if (this.value >= this.minValue)
			{
				// Both divisions truncate. With min 0, max 100 and step 25 the bar has max 4, and
				// a value of 60 lands at progress 2 while the text reads 60ms.
				seekBar.setMax((maxValue - minValue) / this.step);
				seekBar.setProgress((this.value - minValue) / this.step);
			}
		}
	}

	public void setValueRange (int min, int max)
	{
		this.minValue = min;
		this.maxValue = max;

		if (this.minValue != 0 || this.maxValue != 0)
		{
			// Unlike setValue, this repositions the bar even when value lies below the new
			// minimum.
			seekBar.setMax((maxValue - minValue) / this.step);
			seekBar.setProgress((this.value - minValue) / this.step);
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onClick(View v)
	{
        // Starts from the current value; each branch derives the value that reaches applyValue.
        int val = value;

        if (v.getId() == ViewIds.button_reset) {
            val = defaultValue;
            // Reset updates the display at once and still reaches applyValue below.
            this.setValue(val);
        } else if (v.getId() == ViewIds.button_plus) {
            // Example: value 90 and step 25 give 115, which is clamped to the maximum of 100.
            val += this.step;
            if (val > this.maxValue)
                val = this.maxValue;
        } else if (v.getId() == ViewIds.button_minus) {
            val -= this.step;
            if (val < this.minValue)
                val = this.minValue;
        } else {
            // The value button is clicked
            // Prompt for a (new) value.
            if (dialogContext != null) {
                final Activity context = dialogContext.get();
                if (context != null) {
                    final EditText input = new lib3c_edit_text(context);
                    // Digits only; the OK handler still clamps the entry into minValue..maxValue.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setText(String.valueOf(val));

                    ThemedDialogBuilder dialog = CommonUtils.newProgressDialog(context);
                    dialog.setMessage(ResourceIds.text_select_value);
                    dialog.setCancelable(true);
                    dialog.setView(input);
                    dialog.setPositiveButton(
                            android.R.string.ok,
                            (dialogInterface, whichButton) -> {
                                // OK button
                                try {
                                    // Empty or oversized input throws NumberFormatException, and
                                    // the dialog closes with no change.
                                    int newValue = Integer.parseInt(input.getText().toString());
                                    if (newValue > maxValue)
                                        newValue = maxValue;
                                    else if (newValue < minValue)
                                        newValue = minValue;
                                    applyValue(newValue);
                                } catch (NumberFormatException ignored) {
                                }
                            });
                    dialog.setNegativeButton(android.R.string.cancel, null);
                    dialog.show(true);
                    // selectAll after placing the cursor leaves the whole number selected, so
                    // typing replaces it.
                    input.setSelection(String.valueOf(val).length());
                    input.selectAll();
                }
                // Once a dialog context exists, the method returns here even if its Activity is
                // gone. Only a null dialogContext falls through and re-applies the current value.
                return;
            }
        }
        this.applyValue(val);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser) {
            // progress*step/step equals progress, so this is minValue + progress*step; with
            // minValue 0, step 25 and progress 3 it gives 75. setProgress calls from setValue
            // report fromUser as false, so they do not loop back here.
            this.progressValue = this.minValue + ((Math.round((float)(progress * this.step) / this.step) * this.step));

            this.setValue(this.progressValue);

            // The changing listener is cast to ColorPickerDialog, so it must be one. It is told on
            // every drag step, while the value-changed listener waits for applyValue.
            if (this.onValueChangingListener != null) {
                ((ColorPickerDialog)this.onValueChangingListener).updateColorFromBars();
            }
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// Commits the value reached by the drag once the finger lifts.
		this.applyValue(this.value);
	}

	/**
	 * Only ever cleared, in the onPostExecute of applyValue's task.
	 */
	public boolean busy;
	public BackgroundListener backgroundListener;

	public interface BackgroundListener
	{
	}

	public static void prepareListener(lib3c_seek_value_bar bar)
	{
		BackgroundListener listener = bar.backgroundListener;
	}

	/**
	 * Lets the task in applyValue read the listener at completion, so it notifies whichever
	 * listener is set by then.
	 */
	public static OnValueChangedListener getOnValueChangedListener(lib3c_seek_value_bar bar) {
	    return bar.onValueChangedListener;
    }

	/**
	 * Apply a new value, in a background task when a value-changed listener is set.
	 *
	 * @param target The target value to apply
	 */
	public final void applyValue(final int target)
	{
        // Without a value-changed listener the value is shown synchronously and no one is
        // notified.
        if (onValueChangedListener != null) {
            new BackgroundTask(Process.THREAD_PRIORITY_BACKGROUND) {
                public int pendingValue;

                @Override
                public Object doInBackground(Object[] params) {
                    lib3c_seek_value_bar.prepareListener(lib3c_seek_value_bar.this);

                    // Written on the background thread and read in onPostExecute.
                    pendingValue = target;

                    return null;
                }

                @Override
                public void onPostExecute(Object result) {
                    busy = false;
                    // doInBackground set pendingValue to target, so either branch displays target.
                    if (pendingValue != target) {
                        setValue(pendingValue);
                    } else {
                        setValue(target);
                    }
                    // Re-reads the listener at completion; it must be a ColorPickerDialog for the
                    // cast to succeed.
                    if (lib3c_seek_value_bar.getOnValueChangedListener(lib3c_seek_value_bar.this) != null) {
                        ((ColorPickerDialog)lib3c_seek_value_bar.getOnValueChangedListener(lib3c_seek_value_bar.this)).updateColorFromBars();
                    }
                }
            }.executeParallel(new Void[0]);
        } else {
            setValue(target);
        }
	}

}
