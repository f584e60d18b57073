/*
 * Shows a temperature as a row of text, minus button, seek bar and plus button. Values are stored
 * scaled by `displayDivider`: the bar's progress is temperature / `displayDivider` - `minValue`,
 * and the text shows temperature / `displayDivider` truncated to a whole number. While the user
 * drags the bar, `tracking` makes `setTemperature` ignore outside updates, and the chosen value
 * waits in `pendingTemperature` until release commits it.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.model.DrawableRes;
import app.model.ViewIds;
import app.prefs.AppPrefs;

public class lib3c_temperature extends LinearLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

  /**
   * Range in display units; the seek bar spans `maxValue` - `minValue` steps.
   */
  public int minValue = 0;
  public int maxValue = 100;
  /**
   * Scale between the stored temperature and the shown value; one step of the buttons or the bar
   * is one divider.
   */
  public int displayDivider = 1;
  public float temperature;
  /**
   * Value picked by an ongoing drag, committed on release.
   */
  public float pendingTemperature;
  /**
   * True between the start and stop of a bar drag; `setTemperature` returns early while it is set.
   */
  public boolean tracking = false;
  public SeekBar seekBar;
  public TextView valueText;
  public AppCompatImageView plusButton;
  public AppCompatImageView minusButton;

  public interface OnTemperatureChangedListener {
  }

  public lib3c_temperature(@NonNull Context context) {
    this(context,null);
  }

  public lib3c_temperature(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    final boolean lightBackground = !isInEditMode() && AppPrefs.isLightTheme();

    setOrientation(LinearLayout.HORIZONTAL);

    // add text
    valueText = new lib3c_text_view(context);
    valueText.setGravity(Gravity.CENTER);
    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    lp.gravity = Gravity.CENTER;
    lp.setMargins(5, 0, 2, 0);
    addView(valueText, lp);

    // add button minus
    minusButton = new AppCompatImageView(context);
    minusButton.setId(ViewIds.button_minus);
    minusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    if (lightBackground)
      minusButton.setImageResource(DrawableRes.holo_minus_light);
    else
      minusButton.setImageResource(DrawableRes.holo_minus);
    minusButton.setOnClickListener(this);
    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    // 5dp margin on all sides of each button.
    int margin = (int) (5 * getResources().getDisplayMetrics().density);
    lp.setMargins(margin, margin, margin, margin);
    lp.gravity = Gravity.CENTER;
    addView(minusButton, lp);

    // add seekbar
    seekBar = new lib3c_seek_bar(context);
    seekBar.setOnSeekBarChangeListener(this);
    seekBar.setPadding(0, 0, 0, 0);
    seekBar.setMax(maxValue - minValue);
    // Weight 1 lets the bar fill the width left over by the text and buttons.
    LayoutParams seekLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
    seekLp.setMargins(4, 0, 4, 0);
    seekLp.gravity = Gravity.CENTER;
    addView(seekBar, seekLp);

    // add button plus
    plusButton = new AppCompatImageView(context);
    plusButton.setId(ViewIds.button_plus);
    plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    if (lightBackground)
      plusButton.setImageResource(DrawableRes.holo_plus_light);
    else
      plusButton.setImageResource(DrawableRes.holo_plus);
    plusButton.setOnClickListener(this);
    addView(plusButton, lp); // same lp as minus is fine

    minusButton.setVisibility(VISIBLE);
    plusButton.setVisibility(VISIBLE);

    if (isInEditMode()) {
      // Edit mode shows a sample value, rendered as 32.0°C by the branch in `setTemperature`.
      setTemperature(32.5f);
    }
  }

  public float getTemperature() {
    return temperature;
  }

  @Override
  public void onClick(View v) {
    float temp = temperature;
    int id = v.getId();
    if (id == ViewIds.button_plus)
      temp += displayDivider;
    else if (id == ViewIds.button_minus)
      temp -= displayDivider;
    tracking = false;
    // A press moves one divider up or down, then truncates toward zero to a multiple of the
    // divider: with divider 10, 255 plus gives 265, then 260. Clearing `tracking` lets the value
    // apply.
    setTemperature((int) (temp / displayDivider) * displayDivider);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
     // Inverse of the mapping in `setTemperature`. Only user moves update `pendingTemperature` and
     // the text; moves caused by `setProgress` leave them alone.
     float newTemperature = (progress + minValue) * displayDivider;
    if (newTemperature != pendingTemperature) {
      if (fromUser) {
        pendingTemperature = newTemperature;
        valueText.setText(AppPrefs.formatTemperature(getContext(), (int) (pendingTemperature / displayDivider)));
       }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Starts from the committed value, so a touch without movement commits that value, truncated
    // to the divider.
    pendingTemperature = temperature;
    tracking = true;
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // The commit truncates as `onClick` does; `tracking` is cleared first, or `setTemperature`
    // would return early.
    int temp = (int) (pendingTemperature / displayDivider) * displayDivider;
    tracking = false;
    setTemperature(temp);
  }

  public void setDisplayDivider(int divider) {
    if (displayDivider != divider) {
      // Only the field changes; the bar and text are recomputed in the new scale on the next
      // `setTemperature` or `setRange`.
      displayDivider = divider;
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    valueText.setEnabled(enabled);
    minusButton.setEnabled(enabled);
    plusButton.setEnabled(enabled);
    seekBar.setEnabled(enabled);
  }

  public void setOnTemperatureChanged(OnTemperatureChangedListener onTemperatureChanged) {
  }

  public void setRange(int min, int max) {
    minValue = min;
    maxValue = max;
    seekBar.setMax(maxValue - minValue);
    // Reapplying the current temperature recomputes the progress for the new minimum.
    setTemperature(temperature);
  }

  public void setTemperature(float temp) {
    if (tracking)
      return;

    temperature = temp;
    // Example with divider 10 and `minValue` 20: 255 gives progress (int)(25.5 - 20) = 5.
    seekBar.setProgress((int) (temp / displayDivider - minValue));
    if (isInEditMode()) {
      // Edit mode skips preferences and shows the truncated value as a float with a fixed unit.
      valueText.setText((float) (int) (temp / displayDivider) + "°C");
    }
    else {
      valueText.setText(AppPrefs.formatTemperature(getContext(), (int) (temp / displayDivider)));
    }
  }

  public void setTextSize(float textSize) {
    valueText.setTextSize(textSize);
  }
}
