/*
 * Implements a dialog that lets the user build an ARGB color with a color wheel, a gradient, an
 * alpha strip and four 0–255 seek bars, all kept in step with each other. When a widget changes,
 * its listener pushes the new color into the other two widgets and then into setColor, which
 * refreshes the bars and the preview swatch. When a bar moves, updateColorFromBars rebuilds the
 * color and pushes it into all three widgets. The working color lives in the color field. It
 * reaches the caller's listener only on OK, a wheel selection or the optional middle button.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.model.LayoutRes;
import app.model.ViewIds;

import lib3c.ui.widgets.lib3c_color_alpha;
import lib3c.ui.widgets.lib3c_color_gradient;
import lib3c.ui.widgets.lib3c_color_view;
import lib3c.ui.widgets.lib3c_seek_value_bar;

public class ColorPickerDialog extends ThemedDialog implements View.OnClickListener, lib3c.ui.widgets.OnValueChangedListener, lib3c.ui.widgets.OnValueChangingListener {

    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    public ColorChangeListener listener;
    public int initialColor = 0;
    public lib3c_color_view colorWheel;
    public lib3c_color_gradient colorGradient;
    public lib3c_color_alpha colorAlpha;
    public lib3c_seek_value_bar redBar;
    public lib3c_seek_value_bar greenBar;
    public lib3c_seek_value_bar blueBar;
    public lib3c_seek_value_bar alphaBar;
    public int color;
    public Integer middleColor = null;

    public ColorPickerDialog(Activity context, ColorChangeListener listener, int initialColor) {
        super(context);
        this.listener = listener;
        this.initialColor = initialColor;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.button_ok) {
            if (listener != null)
                listener.onColorChanged(color);
            dismiss();
        } else if (id == ViewIds.button_cancel) {
            dismiss();
        } else if (id == ViewIds.color_wheel) {
            if (listener != null)
                listener.onColorChanged(color);
            dismiss();
        } else if (id == ViewIds.button_middle) {
            if (middleColor != null && listener != null)
                listener.onColorChanged(middleColor);
            dismiss();
        } else if (id == ViewIds.color_gradient) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each listener below syncs every widget except the one that fired, then records the color
        // through setColor with init false. For example, the gradient-to-wheel listener updates
        // only the wheel and the alpha strip.
        ColorSelectedListener selectListener = new ColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                if (listener != null)
                    listener.onColorChanged(color);
                dismiss();
            }
        };
        ColorChangeListener g2w = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                colorWheel.setInitialColor(color);
                colorAlpha.setInitialColor(color);

                setColor(color, false);
            }
        };
        ColorChangeListener w2g = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                colorGradient.setInitialColor(color);
                colorAlpha.setInitialColor(color);

                setColor(color, false);
            }
        };
        ColorChangeListener a2g = new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                colorGradient.setInitialColor(color);
                colorWheel.setInitialColor(color);

                setColor(color, false);
            }
        };

        setContentView(LayoutRes.color_dialog);

        // let the dialog container wrap its content
        View view = findViewById(ViewIds.color_dialog);
        Object container = view.getParent().getParent();
        if (container instanceof ViewGroup) {
            View popup = (View) container;
            ViewGroup.LayoutParams params = popup.getLayoutParams();
            if (params != null)
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // These lookups must follow setContentView, since the widgets only exist once the layout
        // has been inflated.
        colorWheel = findViewById(ViewIds.color_wheel);
        colorGradient = findViewById(ViewIds.color_gradient);
        colorAlpha = findViewById(ViewIds.color_alpha);
        redBar = findViewById(ViewIds.color_red);
        greenBar = findViewById(ViewIds.color_green);
        blueBar = findViewById(ViewIds.color_blue);
        alphaBar = findViewById(ViewIds.color_a);

        redBar.setDialogContext(activity);
        greenBar.setDialogContext(activity);
        blueBar.setDialogContext(activity);
        alphaBar.setDialogContext(activity);

        // Set limits, unit
        redBar.setUnit("");
        redBar.setValueRange(0, 255);
        redBar.setStep(1);

        greenBar.setUnit("");
        greenBar.setValueRange(0, 255);
        greenBar.setStep(1);

        blueBar.setUnit("");
        blueBar.setValueRange(0, 255);
        blueBar.setStep(1);

        alphaBar.setUnit("");
        alphaBar.setValueRange(0, 255);
        alphaBar.setStep(1);

        colorWheel.setOnColorSelectedListener(selectListener);
        colorWheel.setOnColorChangeUpdater(w2g);
        colorGradient.setOnColorChangeUpdater(g2w);
        colorAlpha.setOnColorChangeUpdater(a2g);

        // Seeds all three widgets with the starting color. The color_cancel swatch keeps that
        // starting color, and setColor paints color_ok with the current one, so the user sees old
        // and new side by side.
        colorGradient.setInitialColor(initialColor);
        colorWheel.setInitialColor(initialColor);
        colorAlpha.setInitialColor(initialColor);

        View viewColorCancel = findViewById(ViewIds.color_cancel);
        viewColorCancel.setBackgroundColor(initialColor);
        findViewById(ViewIds.button_cancel).setOnClickListener(this);
        findViewById(ViewIds.button_ok).setOnClickListener(this);
        findViewById(ViewIds.button_middle).setOnClickListener(this);

        redBar.setOnValueChanged(this);
        greenBar.setOnValueChanged(this);
        blueBar.setOnValueChanged(this);
        alphaBar.setOnValueChanged(this);

        redBar.setOnValueChanging(this);
        greenBar.setOnValueChanging(this);
        blueBar.setOnValueChanging(this);
        alphaBar.setOnValueChanging(this);


        setTitle("Pick a Color");

        // init is true here because the color field starts at 0. With an initialColor of 0 and
        // init false, setColor would see no change and leave the bars and swatch unset.
        setColor(initialColor, true);
    }

    /**
     * The color_middle swatch and button_middle are found only after the layout is set. If the
     * swatch is missing, the button stays hidden, but middleColor is still stored. A resid of 0
     * leaves the dialog unchanged. The method returns this so it can be chained after
     * construction.
     */
    public ColorPickerDialog showMiddleButton(int resid, int initial) {
        if (resid != 0)
        {
            View colorMiddle = findViewById(ViewIds.color_middle);
            if (colorMiddle != null)
            {
                colorMiddle.setVisibility(View.VISIBLE);
                colorMiddle.setBackgroundColor(initial);

                // Now activate
                Button middle = findViewById(ViewIds.button_middle);
                middle.setVisibility(View.VISIBLE);
                middle.setText(resid);
            }
            middleColor = initial;
        }
        return this;
    }

    /**
     * Skips all UI work when the color is unchanged, unless init forces it. When it runs, it
     * splits the color into its four channels for the bars and repaints the color_ok swatch.
     */
    public final void setColor(int color, boolean init) {
        int oldColor = this.color;
        if (oldColor != color || init) {
            this.color = color;
            redBar.setValue(Color.red(color));
            greenBar.setValue(Color.green(color));
            blueBar.setValue(Color.blue(color));
            alphaBar.setValue(Color.alpha(color));

            View viewColorOk = findViewById(ViewIds.color_ok);
            viewColorOk.setBackgroundColor(color);
        }
    }

    /**
     * Reassembles the color from the four bars, for example a=255, r=16, g=32, b=48 gives
     * 0xFF102030. The shifted fields do not overlap, so the additions act as bit ORs, even when
     * a<<24 makes the int negative. Any exception is swallowed, so a bar event never escapes this
     * method.
     */
    public final void updateColorFromBars() {
        try {
            int r = redBar.getValue();
            int g = greenBar.getValue();
            int b = blueBar.getValue();
            int a = alphaBar.getValue();
            if (Color.alpha(color) == 0) {
                color |= 0xFF000000;
            }

            int argb = (a << 24) + (r << 16) + (g << 8) + b;

            colorGradient.setInitialColor(argb);
            colorWheel.setInitialColor(argb);
            colorAlpha.setInitialColor(argb);

            setColor(argb, false);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onValueChanged(lib3c_seek_value_bar ruler, int value) {
        updateColorFromBars();
    }

    @Override
    public void onValueChanging(lib3c_seek_value_bar view, int value) {
        updateColorFromBars();
    }
}
