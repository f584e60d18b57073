/*
 * Draws a switch with two or more named states as a row or column of labels, with a sliding track
 * behind the selected one; `checked` holds that label's index. The constructor reads the states,
 * colors and header text, inflates the layout, applies explicit texts, builds the labels and
 * places the track. Each `inflateLayout` or `rebuildLabels` registers a one-shot global layout
 * listener, so `updateTrack` places the track only once the labels have real sizes. Clicks on the
 * container, header or track step to the next state through `toggle`, and `onTouch` lets the user
 * drag the track and drop it on a label.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import app.model.LayoutRes;
import app.model.ResourceIds;
import app.model.StyleableRes;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import ccc71.ui.UiUtils;

import java.util.Arrays;

/**
 * Implements `Checkable` over an int state: `isChecked` is true for any nonzero index, so with
 * three states both 1 and 2 count as checked.
 */
public class lib3c_switch_button extends LinearLayout implements Checkable, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, View.OnTouchListener {

  /**
   * The track slides under the labels. Its left or top margin sets its position and its width or
   * height sets its size, both in `FrameLayout.LayoutParams`, so its parent must be a
   * `FrameLayout`.
   */
  public AppCompatButton track;
  public LinearLayout labelContainer;
  /**
   * One label per entry of `textStates`, at the same index; the array is rebuilt whenever the
   * texts change.
   */
  public TextView[] labels;
  /**
   * Index into `textStates` and `labels` of the selected state, kept in 0..length-1 by
   * `setChecked(int)` and by `setThreeState`.
   */
  public int checked = 0;
  public int orientation = LinearLayout.HORIZONTAL;
  /**
   * Coordinate along the orientation axis where the last press landed, relative to the track.
   */
  public float touchStart;
  /**
   * Set once a move strays more than 10 pixels from `touchStart`, and kept until the next press.
   * It decides whether the release selects a label and whether the click is consumed.
   */
  public boolean dragged = false;
  public String text = null;
  @Nullable public OnCheckedChangeListener listener = null;
  /**
   * Tint per state, at the same indices as `textStates`; a 0 entry is replaced by the usage color
   * in `rebuildLabels`.
   */
  public int[] textColors;
  @Nullable public String[] textStates;
  /**
   * -1 in edit mode, 0 for a transparent background, otherwise one more than the index into
   * `UiUtils.buttonBackgrounds`. Values of 13 and up also tint the track with the usage color;
   * values up to 4 tint it with the state color.
   */
  public int buttonStyle;

  public interface OnCheckedChangeListener {
    void onCheckedChanged(lib3c_switch_button buttonView, boolean isChecked);
  }

  public lib3c_switch_button(@NonNull Context context) {
    this(context,null);
  }

  public lib3c_switch_button(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    try {
      if (attrs != null) {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
          attrs, StyleableRes.lib3c_switch_button, 0, 0);

        orientation = a.getInt(StyleableRes.lib3c_switch_button_orientation, LinearLayout.HORIZONTAL);

        // Implicit texts
        int res = a.getResourceId(StyleableRes.lib3c_switch_button_states, 0);
        if (res != 0)
          textStates = getResources().getStringArray(res);

        res = a.getResourceId(StyleableRes.lib3c_switch_button_colors, 0);
        if (res != 0) {
          String[] colors = getResources().getStringArray(res);
          int length = colors.length;
          textColors = new int[length];
          for (int i = 0; i < length; i++) {
            // Entries not starting with '#' stay 0 and later get the default color.
            if (colors[i].startsWith("#")) {
              textColors[i] = Color.parseColor(colors[i]);
            }
          }
        }
        a.recycle();

        String namespace = "http://schemas.android.com/apk/res/android";
        // The header text comes from the standard `android:text` attribute, not from the styleable
        // set.
        text = attrs.getAttributeValue(namespace, "text");
        // Resolve a text given as a resource reference
        if (text != null && text.startsWith("@")) {
          try {
            // The attribute's resource id is tried first; if it is 0, the digits after '@' are
            // parsed as an id. Any failure leaves no header text.
            res = attrs.getAttributeResourceValue(namespace, "text", 0);
            if (res == 0)
              res = Integer.parseInt(text.substring(1));

            text = context.getString(res);
          }
          catch (Exception e) {
            text = null;
          }
        }
      }

      // Without a states array the switch has two states: off at index 0 and on at index 1.
      if (textStates == null)
        textStates = new String[]{
          context.getString(ResourceIds.text_off),
          context.getString(ResourceIds.text_on)
        };

      int states = textStates.length;
      // Zero-filled, so every state takes the default color.
      if (textColors == null)
        textColors = new int[states];

      setOnClickListener(this);
      // The layout is inflated before `setAttributes` because the text setters call
      // `rebuildLabels`, which needs `labelContainer`.
      inflateLayout(context);

      // attributes
      setAttributes(context, attrs);

      rebuildLabels(context);

      updateTrack();
    }
    catch (Exception e) {
      // Any failure during setup is logged, and the view stays partly built.
      Log.e("3c.ui", "Failed to initialize ccc71_switch_button", e);
    }
  }

  public void setThreeState(boolean threeState) {
    int texts = textStates.length;
    // Acts only when the request differs from whether there are exactly three states. Turning it
    // on grows both arrays to three, with the third text from `text_initd` and color 0. Turning it
    // off cuts them to two and moves a selection of 2 back to 1, so `checked` stays in range.
    if (threeState != (texts == 3)) {
      if (threeState) {
        if (texts < 3) {
          // Increase size of state array
          textStates = Arrays.copyOf(textStates, 3);
          textColors = Arrays.copyOf(textColors, 3);
          textStates[2] = getContext().getString(ResourceIds.text_initd);
        }
      } else {
        // Shrink array to not reference initd state anymore
        textStates = Arrays.copyOf(textStates, 2);
        textColors = Arrays.copyOf(textColors, 2);
        if (checked > 1)
          checked = 1;
      }
      // Re-create labels
      rebuildLabels(getContext());
    }
  }

  @SuppressLint({"RestrictedApi", "ClickableViewAccessibility"})
  public final void inflateLayout(@NonNull Context context) {
    // remove previous layout
    this.removeAllViews();

    // inflate layout
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without attaching; its children are then moved into this layout so no extra
    // `LinearLayout` sits in between.
    LinearLayout view = (LinearLayout)
      inflater.inflate(orientation == VERTICAL ? LayoutRes.at_switch_button_vertical : LayoutRes.at_switch_button_horizontal, this, false);

    int count = view.getChildCount();
    for (int i = 0; i < count; i++) {
      // always the first child, as each one is removed before being moved
      View child = view.getChildAt(0);
      // remove view
      view.removeViewAt(0);
      // add view
      this.addView(child);
    }

    AppCompatButton button = findViewById(ViewIds.button);
    // The button only draws a background; it takes neither focus nor clicks, so it never consumes
    // presses itself.
    button.setFocusable(false);
    button.setClickable(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      button.setElevation(0f);
    }
    // Edit mode skips the style lookup; -1 keeps the inflated look.
    buttonStyle = isInEditMode() ? -1 : UiUtils.getButtonsStyle(context);
    if (buttonStyle >= 0) {
      if (buttonStyle == 0) {
        button.setBackgroundColor(Color.TRANSPARENT);
      } else {
        // Styles from 1 upward index `buttonBackgrounds` at `buttonStyle` - 1, so style 1 takes
        // entry 0. Above API 20 the background is multiplied by gray.
        button.setBackgroundResource(UiUtils.buttonBackgrounds[buttonStyle - 1]);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
          button.setSupportBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
          button.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
        }
      }
      // Padding is 6dp on three sides and 8dp at the bottom; at density 2 that is 12 and 16
      // pixels.
      float scale = context.getResources().getDisplayMetrics().density;
      button.setPadding((int)(6 * scale),(int)(6 * scale),(int)(6 * scale),(int)(8 * scale));

      ViewGroup.LayoutParams params = button.getLayoutParams();
      if (params instanceof MarginLayoutParams) {
        if (buttonStyle != 0) {
          MarginLayoutParams marginParams = (MarginLayoutParams) params;
          // The margin is 0 above API 20 and 2dp below.
          int margin = (int) (scale * (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? 0 : 2));
          marginParams.setMargins(margin, margin, margin, margin);
          button.setLayoutParams(marginParams);
        }
      }
    }

    TextView textView = findViewById(ViewIds.switch_header);
    textView.setText(this.text);
    textView.setOnClickListener(this);

    track = findViewById(ViewIds.track);

    track.setOnClickListener(this);
    track.setOnTouchListener(this);
    // Losing focus clears any pressed look left on the track.
    track.setOnFocusChangeListener((v, hasFocus) -> {
      if (!hasFocus) {
        v.setPressed(false);
      }
    });

    // Set up the track theme
    if (buttonStyle > 0) {
      track.setBackgroundResource(UiUtils.buttonBackgrounds[buttonStyle - 1]);
      // Styles 13 and up take the usage color as tint; `setEnabled` reapplies the same tint.
      if (buttonStyle >= 13) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
          track.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
          track.setSupportBackgroundTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
        }
      }
    }

    labelContainer = findViewById(ViewIds.ll);
    labelContainer.setBackgroundColor(Color.TRANSPARENT);

    // Keep the labels above the track
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      labelContainer.setZ(10000f);
    }
    track.setZ(9999f);

    // Update layout when it is ready
    getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  public int getChecked() {
    return checked;
  }

  public String getText() {
    TextView textView = findViewById(ViewIds.switch_header);
    return textView.getText().toString();
  }

  @Override
  public boolean isChecked() {
    return (checked != 0);
  }

  @Override
  public void onClick(View v) {
    toggle();
  }

  @Override
  public void onGlobalLayout() {
    // This listener runs once per inflateLayout or rebuildLabels. It is removed on the first layout, when the
    // labels have real sizes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      getViewTreeObserver().removeGlobalOnLayoutListener(this);
    } else {
      getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    // In horizontal mode the button's params take the parent's current width. The field is changed
    // in place and takes effect on the next layout pass.
    if (orientation == LinearLayout.HORIZONTAL) {
      // Fix button width by copying parent's width
      View button = findViewById(ViewIds.button);
      View parent = (View) button.getParent();
      ViewGroup.LayoutParams params = button.getLayoutParams();
      params.width = parent.getWidth();
    }

    updateTrack();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    int action = event.getActionMasked();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        dragged = false;
        // Only the start point is recorded. Returning false lets the track's own touch handling
        // see the press, so a plain tap still reaches `onClick`.
        touchStart = (orientation == HORIZONTAL ? event.getX() : event.getY());
        return false;
      case MotionEvent.ACTION_MOVE:
        float deltaX = (orientation == HORIZONTAL ? event.getX() : event.getY()) - touchStart;
        int currentX = (orientation == HORIZONTAL ? track.getLeft() : track.getTop());

        // Once past 10 pixels, `dragged` stays set for the rest of the gesture.
        dragged |= Math.abs(deltaX) > 10;

        // Find MIN and MAX positions to avoid scrolling out of range
        View parent = (View) track.getParent();
        final int maxX;
        if (orientation == HORIZONTAL) {
          // `maxX` is the farthest the track's start can go: the parent size minus the track size.
          maxX = parent.getWidth() - track.getWidth();
        } else {
          maxX = parent.getHeight() - track.getHeight();
        }
        final int minX = 0;

        // Clamp example: with parent 300, track 100, start 180 and delta +50, the result 230
        // exceeds 200, so delta becomes 20 and the start becomes 200.
        if (currentX+deltaX < minX) {
          deltaX = minX - currentX;
        } else if (currentX+deltaX > maxX) {
          deltaX = maxX - currentX;
        }

        // Getting layout params
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) track.getLayoutParams();

        if (orientation == VERTICAL) {
          // Changing margin
          lp.setMargins(0, (int) (currentX + deltaX), 0, 0);
        } else {
          // Changing margin
          lp.setMargins((int) (currentX + deltaX), 0, 0, 0);
        }

        // Keep the parent from intercepting the drag
        requestDisallowInterceptTouchEvent(true);

        // `idx` is the label under the track's current leading edge, or the checked index when no
        // label is there.
        int idx = indexAt(orientation == HORIZONTAL ? track.getLeft() : track.getTop());
        int newX = (int) (currentX+deltaX);
        int newSize = 0;
        if (idx < labels.length-1) {
          // take whole weight in between labels
          View view1 = labels[idx];
          View view2 = labels[idx + 1];
          int size1 = (orientation == VERTICAL ? view1.getHeight() : view1.getWidth()) + 2 * (orientation == VERTICAL ? labelContainer.getTop() : labelContainer.getLeft());
          int size2 = (orientation == VERTICAL ? view2.getHeight() : view2.getWidth()) + 2 * (orientation == VERTICAL ? labelContainer.getTop() : labelContainer.getLeft());
          int pos1 = (orientation == VERTICAL ? view1.getTop() : view1.getLeft());
          int pos2 = (orientation == VERTICAL ? view2.getTop() : view2.getLeft());
          float totalWeight = pos2 - pos1;
          // The track size blends the two neighbours' sizes by how far `newX` lies from `pos1`
          // toward `pos2`. Example: with `pos1` 0, `pos2` 100, sizes 80 and 120 and `newX` 25, the
          // size is 0.75*80 + 0.25*120 = 90.
          newSize = (int) (((pos2 - newX) / totalWeight) * size1 + ((newX - pos1) / totalWeight) * size2);
        }

        // On the last label there is no neighbour, so `newSize` stays 0 and the track keeps its
        // size.
        if (newSize != 0) {
          if (orientation == HORIZONTAL) {
            lp.width = newSize;
          } else {
            lp.height = newSize;
          }
        }

        track.requestLayout();

        // Moves are consumed here, so the track's own touch handling does not see them.
        return true;
      case MotionEvent.ACTION_UP:
        if (dragged) {
          int pos = (orientation == HORIZONTAL ? track.getLeft() : track.getTop());
          int size = (orientation == HORIZONTAL ? track.getWidth() : track.getHeight());
          // The label under the track's centre wins: a start of 200 and width of 90 test x = 245.
          int down = pos + size / 2;
          int which = indexAt(down);
          setChecked(which);
          // `updateTrack` runs even when the index is unchanged, because `setChecked` then skips
          // it and the track would stay where the drag left it.
          updateTrack();
        }
        // After a drag, true consumes the release, so no click toggles the state on top of the
        // drop. After a plain tap, false lets the click through.
        return dragged;
    }

    return false;
  }

  public void setAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
    if (attrs == null)
      return;

    // Load attributes
    final TypedArray a = context.obtainStyledAttributes(
      attrs, StyleableRes.lib3c_switch_button, 0, 0);

    // Explicit texts
    String textOn = (String) a.getText(StyleableRes.lib3c_switch_button_textOn);
    String textOnBis = (String) a.getText(StyleableRes.lib3c_switch_button_textOnBis);
    String textOff = (String) a.getText(StyleableRes.lib3c_switch_button_textOff);

    if (textOff != null) setTextOff(textOff);
    // Explicit texts override the defaults one by one, each setter rebuilding the labels. A second
    // on-text turns on three states and fills indices 1 and 2; `textOn` may then be null.
    if (textOnBis != null) {
      setThreeState(true);
      setTextOn(textOn, textOnBis);
    }
    else if (textOn != null)
      setTextOn(textOn);
    a.recycle();
  }

  @Override
  public void setChecked(boolean checked) {
    // Changes only when the boolean disagrees with the current state, mapping true to 1 and false
    // to 0. With `checked` at 2, `setChecked(true)` leaves it at 2, while `setChecked(false)` sets
    // 0.
    if ((this.checked == 0) == checked) {
      this.checked = checked ? 1 : 0;
      if (listener != null)
        listener.onCheckedChanged(this,checked);
      updateTrack();
    }
  }

  @SuppressLint("RestrictedApi")
  @Override
  public void setEnabled(boolean enabled) {
    // Acts only on a real change. Disabling drops the track tint; enabling restores the style tint
    // and lets `updateTrack` reapply the state color.
    if (isEnabled() != enabled) {
      super.setEnabled(enabled);

      Button button = findViewById(ViewIds.button);
      button.setEnabled(enabled);

      TextView textView = findViewById(ViewIds.switch_header);
      textView.setEnabled(enabled);

      if (!enabled) {
        track.setSupportBackgroundTintList(null);
      }
      else {
        if (buttonStyle >= 13) {
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            track.setSupportBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
            track.setSupportBackgroundTintList(ColorStateList.valueOf(AppPrefs.getUsageColor()));
          }
        }
        updateTrack();
      }

      track.setEnabled(enabled);
    }
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void setOrientation(int orientation) {
    // The value only picks which layout `inflateLayout` loads; it is kept in the field and not
    // passed to `LinearLayout`. Labels are rebuilt because inflating replaces `labelContainer`.
    if (this.orientation != orientation) {
      this.orientation = orientation;
      inflateLayout(getContext());
      rebuildLabels(getContext());
    }
  }

  public void setText(int resId) {
    // The field is kept in step, so a later `inflateLayout` restores the header.
    this.text = getContext().getString(resId);
    TextView textView = findViewById(ViewIds.switch_header);
    textView.setText(resId);
  }

  public void setText(String txt) {
    this.text = txt;
    TextView textView = findViewById(ViewIds.switch_header);
    textView.setText(txt);
  }

  public void setTextOff(String txt) {
    // Does nothing unless index 0 exists; `setTextOn` likewise needs index 1.
    if (textStates != null && textStates.length > 0) {
      textStates[0] = txt;
      rebuildLabels(getContext());
    }
  }

  public void setTextOn(String txt) {
    if (textStates != null && textStates.length > 1) {
      textStates[1] = txt;
      rebuildLabels(getContext());
    }
  }

  public void setTextOnOff(String txtOn, String txtOff) {
    if (textStates != null && textStates.length > 1) {
      textStates[0] = txtOff;
      textStates[1] = txtOn;
      rebuildLabels(getContext());
    }
  }

  /**
   * Grows both arrays to three when shorter, as `setThreeState` does, but puts the two given texts
   * at indices 1 and 2 instead of using `text_initd`.
   */
  public void setTextOn(String txt1, String txt2) {
    if (textStates != null) {
      if (textStates.length > 2) {
        textStates[1] = txt1;
        textStates[2] = txt2;
      }
      else {
        textStates = Arrays.copyOf(textStates, 3);
        textColors = Arrays.copyOf(textColors, 3);
        textStates[1] = txt1;
        textStates[2] = txt2;
      }
      rebuildLabels(getContext());
    }
  }

  @Override
  public void toggle() {
    // Steps to the next state and wraps to 0 after the last, through `setChecked(int)`.
    setChecked(checked+1);
  }

  public void setChecked(int value) {
    int length = textStates.length;
    // Wraps by repeated subtraction: with three states, 3 becomes 0 and 7 becomes 1. Negative
    // values become 0.
    while (value >= length) {
      value -= length;
    }

    if (value < 0) {
      value = 0;
    }

    if (this.checked != value) {
      this.checked = value;
      // Listeners see only whether the new index is nonzero, so a move from 1 to 2 reports true
      // again.
      if (listener != null)
        listener.onCheckedChanged(this, value != 0);

      updateTrack();
    }

    // Stacking order and pressed state are reset on every call, even when nothing changed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      labelContainer.setZ(10000f);
    }
    track.setZ(9999f);
    track.setPressed(false);
  }

  public final int indexAt(int x) {
    int selected = this.checked;
    View view;
    int count = labels.length;
    // Returns the first label whose span along the axis contains x, edges included, so a shared
    // edge picks the lower index. With no match, the current selection is returned.
    for (int i = 0; i < count; i++) {
      view = labels[i];
      if ((orientation == HORIZONTAL) && (view.getLeft() <= x) && (view.getRight() >= x)) {
        selected = i;
        break;
      }
      if ((orientation == VERTICAL) && (view.getTop() <= x) && (view.getBottom() >= x)) {
        selected = i;
        break;
      }
    }
    return selected;
  }

  public final void rebuildLabels(@NonNull Context context) {
    float textSize;
    // Labels use 70% of the preferred font size (10 in edit mode), with 10dp of side padding.
    if (isInEditMode())
      textSize = 10f;
    else
      textSize = AppPrefs.getFontSize() * 0.7f;

    float scale = context.getResources().getDisplayMetrics().density;
    int padding = (int) (10 * scale);

    labelContainer.removeAllViews();
    // Labels are recreated from `textStates` each time, clearing the container first.
    int count = textStates.length;
    labels = new lib3c_text_view[count];
    for (int i = 0; i < count; i++) {
      labels[i] = new lib3c_text_view(context);
      labels[i].setTextSize(textSize);
      labels[i].setText(textStates[i]);
      labels[i].setTypeface(Typeface.DEFAULT, Typeface.BOLD);
      labels[i].setPadding(padding, 0, padding, 0);
      labelContainer.addView(labels[i]);
    }

    int defaultColor = isInEditMode() ? 0xFF33B5E5 : AppPrefs.getUsageColor();
    // Zero colors are filled in here, so states added later by the setters also get the default.
    for (int i = 0; i < count; i++) {
      if (textColors[i] == 0)
        textColors[i] = defaultColor;
    }

    // The track is not moved here; the listener calls `updateTrack` after the new labels are
    // measured.
    requestLayout();
    // Place the track once the new labels are measured
    getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  @SuppressLint("RestrictedApi")
  public final void updateTrack() {
    // There is nothing to place before the first `rebuildLabels`.
    if (labels == null)
      return;

    int count = labels.length;
    for (int i = 0; i < count; i++) {
      if (checked == i) {
        // Adjust margin
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) track.getLayoutParams();
        if (orientation == VERTICAL) {
          // The track covers the label plus twice the container's offset inside its parent, and
          // starts at the label's edge.
          lp.height = labels[i].getHeight() + 2 * (labelContainer.getTop());
          lp.setMargins(0, labels[i].getTop(), 0, 0);
        } else {
          lp.width = labels[i].getWidth() + 2 * (labelContainer.getLeft());
          lp.setMargins(labels[i].getLeft(), 0, 0, 0);
        }

        // Labels not measured yet, retry later
        if (lp.height == 0|| lp.width == 0)
          postDelayed(() -> {
                  // The retry repeats every 100 ms only while the view is shown; a hidden view
                  // stops retrying.
                  if (isShown())
                    updateTrack();
          }, 100);

        int color = textColors[i];
        // The track takes the state color only for styles up to 4, including -1 and 0; higher
        // styles keep their own background tint.
        if (buttonStyle <= 4) {
          if (isEnabled()) {
            track.setSupportBackgroundTintList(ColorStateList.valueOf(color));
          } else {
            track.setSupportBackgroundTintList(null);
          }
        }

        // Update text color
        if (!isInEditMode() && AppPrefs.isLightTheme()) {
          // Text on the selected label is white or black depending on the sum of the color's RGB
          // compared with 384. Only a sum of exactly 384 differs by theme: gray 128,128,128 gives
          // black on a light theme and white on a dark one.
          int sum = Color.red(color) + Color.green(color) + Color.blue(color);
          if (sum < 128 * 3)
            labels[i].setTextColor(Color.WHITE);
          else
            labels[i].setTextColor(Color.BLACK);
        } else {
          int sum = Color.red(color) + Color.green(color) + Color.blue(color);
          if (sum > 128 * 3)
            labels[i].setTextColor(Color.BLACK);
          else
            labels[i].setTextColor(Color.WHITE);
        }

        track.requestLayout();
      } else {
        // Every label except the selected one gets the same fixed color.
        labels[i].setTextColor(0x80808080);
      }
    }
  }
}
