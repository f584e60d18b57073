/*
 * Robolectric tests, using native graphics, for the library's buttons, labels, headers and edit
 * text, checking how they follow the preferences for button style, icon theme, font size and
 * colours. Each test sets preferences with pref, builds widgets from attribute sets with attrs and
 * attaches them with add, all inherited from WidgetHost. It then checks the resulting text sizes,
 * padding, tints, colour filters and drawn pixels.
 */
package lib3c.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.model.ResourceIds;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import app.prefs.PrefKeys;
import ccc71.bs.R;
import ccc71.bs.bs_activity;

/**
 * Native mode gives real bitmaps and drawing, which the pixel checks here rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonsTextTest extends WidgetHost {
    /**
     * Reads the pixel at (12, 12). This only works for a BitmapDrawable at least 13 pixels on each
     * side, and any other drawable throws ClassCastException.
     */
    static int pixel(Drawable d) {
        return ((BitmapDrawable) d).getBitmap().getPixel(12, 12);
    }

    @Test
    public void buttonShowsItsStartIconInTheButtonStyle() {
        // The main-button preference is set before the button is built; with it the checks expect
        // text at 0.7 of the font size, a left padding of 6 and the kernel colour as background
        // tint.
        pref(ResourceIds.PREFSKEY_MAIN_BUTTONS, "13");
        lib3c_button button = add(new lib3c_button(activity,
                attrs(android.R.attr.drawableStart, "@drawable/holo_plus", android.R.attr.text, "Go")));
        assertNotNull(button.getCompoundDrawablesRelative()[0]);
        assertEquals(AppPrefs.getFontSize() * 0.7f, button.getTextSize(), 0.01f);
        assertEquals(6, button.getPaddingLeft());
        assertEquals(AppPrefs.getKernelColor(), button.getSupportBackgroundTintList().getDefaultColor());

        // Disabling turns the text gray and puts a colour filter on the icon.
        button.setEnabled(false);
        assertEquals(Color.GRAY, button.getCurrentTextColor());
        assertNotNull(button.getCompoundDrawables()[0].getColorFilter());

        // set in code, as the browse items do
        button = add(new lib3c_button(activity));
        // An icon set in code after construction must be kept just like one given by attributes.
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.holo_plus, 0, 0, 0);
        assertNotNull(button.getCompoundDrawablesRelative()[0]);

        // icon theme 0: no icons while the button has a text
        pref(PrefKeys.PREFSKEY_ICON_THEME, "0");
        button = add(new lib3c_button(activity, attrs(android.R.attr.drawableLeft, "@drawable/holo_plus", android.R.attr.text, "Go")));
        assertNull(button.getCompoundDrawables()[0]);
        // With the text cleared, an icon set afterwards is kept even under icon theme 0.
        button.setText("");
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.holo_plus, 0, 0, 0);
        assertNotNull(button.getCompoundDrawables()[0]);
    }

    @Test
    public void rawButtonTintsItsIconsInTheUsageColour() {
        // Under this icon theme, icons are tinted so their pixels equal the usage colour.
        pref(PrefKeys.PREFSKEY_ICON_THEME, "4");
        lib3c_raw_button button = add(new lib3c_raw_button(activity, attrs(android.R.attr.drawableTop, "@drawable/holo_plus")));
        assertEquals(AppPrefs.getUsageColor(), pixel(button.getCompoundDrawables()[1]));

        // setThemeColor retints icons the button already holds, not just ones added later.
        button.setThemeColor(Color.RED);
        assertEquals(Color.RED, pixel(button.getCompoundDrawables()[1]));
    }

    @Test
    public void easyButtonShowsItsTextsAndOpensItsSettings() {
        // The action names a nested class of the main activity and is handed on as the fragment to
        // show.
        String action = bs_activity.class.getName() + "$battery";
        lib3c_easy_button easy = add(new lib3c_easy_button(activity, attrs(android.R.attr.title, "@string/app_name",
                android.R.attr.text, "@string/text_on", android.R.attr.src, "@drawable/holo_plus", android.R.attr.action, action)));
        assertEquals(activity.getString(R.string.app_name), ((lib3c_text_view) easy.findViewById(ViewIds.title)).getText().toString());
        assertEquals(activity.getString(R.string.text_on), ((lib3c_text_view) easy.findViewById(ViewIds.text)).getText().toString());

        // The settings button starts the main activity with the action in the show_fragment extra.
        easy.settingsButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(bs_activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getStringExtra(":android:show_fragment"));

        View[] clicked = new View[1];
        // A click on the inner button reaches the easy button's own listener with the easy button
        // as its view.
        easy.setOnClickListener(v -> clicked[0] = v);
        easy.button.performClick();
        assertSame(easy, clicked[0]);

        // Disabling shows the disabler overlay instead of only greying the children.
        easy.setEnabled(false);
        assertEquals(View.VISIBLE, easy.findViewById(ViewIds.disabler).getVisibility());
    }

    @Test
    public void imageButtonExplainsItselfOnLongPress() {
        lib3c_image_button button = add(new lib3c_image_button(activity));
        button.setContentDescription("Refresh");
        // A long press shows the content description as a toast and reports the press as handled.
        assertTrue(button.performLongClick());
        assertEquals("Refresh", ShadowToast.getTextOfLatestToast());

        // a long press that the caller handles is consumed, so no click follows
        button.setOnLongClickListener(v -> true);
        assertTrue(button.performLongClick());
        // The toast count stays at one, so a caller's listener takes the place of the toast.
        assertEquals(1, ShadowToast.shownToastCount());

        button.setEnabled(false);
        // A disabled button dims its image with a colour filter, which enabling removes again.
        assertNotNull(button.getColorFilter());
        button.setEnabled(true);
        assertNull(button.getColorFilter());

        pref(PrefKeys.PREFSKEY_ICON_THEME, "4");
        button.setImageResource(R.drawable.holo_plus);
        assertEquals(AppPrefs.getUsageColor(), pixel(button.getDrawable()));
    }

    @Test
    public void textViewsTakeTheFontPreference() {
        pref(PrefKeys.PREFSKEY_FONT_SIZE, "4");
        // With font size preference 4 a plain text view gets 20 pixels, while the label ignores
        // the 40 requested and keeps 14.
        assertEquals(20f, add(new lib3c_text_view(activity)).getTextSize(), 0.01f);

        lib3c_label label = add(new lib3c_label(activity, attrs(android.R.attr.textColor, "#ff112233")));
        label.setTextSize(40);
        assertEquals(14f, label.getTextSize(), 0.01f);
        assertEquals(0xff112233, label.getCurrentTextColor());
        label.setEnabled(false);
        // A disabled label uses a fixed half-transparent gray whatever its own colour was.
        assertEquals(0x80808080, label.getCurrentTextColor());

        lib3c_label_header labelHeader = add(new lib3c_label_header(activity));
        assertEquals(14f, labelHeader.getTextSize(), 0.01f);
        assertEquals(AppPrefs.getUsageColor(), labelHeader.getCurrentTextColor());
        assertEquals(Typeface.BOLD, labelHeader.getTypeface().getStyle());

        lib3c_header header = add(new lib3c_header(activity));
        assertEquals(20f, header.getTextSize(), 0.01f);
        header.setEnabled(false);
        // A disabled header keeps its RGB and caps alpha at 0x80, for example 0xff33b5e5 becomes
        // 0x8033b5e5.
        assertEquals(AppPrefs.getUsageColor() & 0x80ffffff, header.getCurrentTextColor());
    }

    @Test
    public void editTextActsOnceOnBack() {
        // The array lets the anonymous dialog count its dismiss calls instead of actually
        // dismissing.
        int[] dismissed = new int[1];
        lib3c_edit_text edit = add(new lib3c_edit_text(activity));
        edit.setDialogDismissButton(new Dialog(activity) {
            @Override
            public void dismiss() {
                dismissed[0]++;
            }
        });
        // Back is left unhandled on key down and acted on only on key up, so the dialog is
        // dismissed once.
        assertFalse(edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, dismissed[0]);

        // a background is drawn in the usage colour
        edit.setBackgroundColor(Color.WHITE);
        // A 4x4 bitmap is enough to sample one pixel of the drawn background, which shows the
        // usage colour although white was requested.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        edit.getBackground().setBounds(0, 0, 4, 4);
        edit.getBackground().draw(new Canvas(bitmap));
        assertEquals(AppPrefs.getUsageColor(), bitmap.getPixel(1, 1));

        // the activity comes first
        edit.setActivityBackButton(activity);
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The count stays at one, so finishing the activity takes the place of dismissing the
        // dialog.
        assertEquals(1, dismissed[0]);
    }
}
