/*
 * Checks the numeric widgets under Robolectric with native graphics: a seek value bar inside the
 * colour picker dialog, the frequency picker, the temperature slider, the voltage bar, the thin
 * progress bar and the used-and-free usage bar. Values reach them through plus and reset buttons,
 * a typed answer to a prompt, setters, and direct calls to the seek bar callbacks in place of a
 * drag or a tap. Some changes land later, so those asserts poll with TestSupport.waitFor. The
 * frequency and voltage widgets depend on ShellCommand's static shell flags, which tests set
 * before building them and restoreShell puts back.
 */
package lib3c.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.LinearLayoutCompat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.callback.FormatUtils;
import app.dialog.ColorPickerDialog;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import ccc71.bs.R;
import ccc71.bs.TestSupport;
import ccc71.shell.ShellCommand;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValuesTest extends WidgetHost {
    /**
     * JUnit makes a new instance for each test, so these fields capture the flags before that test
     * changes them. Inside this class the name root means this boolean and hides WidgetHost's
     * layout, which add still uses.
     */
    final boolean shell = ShellCommand.available, root = ShellCommand.rootAvailable;

    @After
    public void restoreShell() {
        ShellCommand.available = shell;
        ShellCommand.rootAvailable = root;
    }

    /** Types a number into the latest value prompt and confirms it. */
    static void answer(String value) {
        // The prompt must already be open when this is called; its first lib3c_edit_text takes the
        // value, and idle lets the widget handle the answer before the asserts.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.find(prompt.getWindow().getDecorView(), lib3c_edit_text.class).setText(value);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void seekValueBarsSetTheColourOfThePicker() {
        // The picker colour has red 0x10, so the red bar starts at 16.
        ColorPickerDialog dialog = new ColorPickerDialog(activity, null, 0xFF102030);
        dialog.show();
        idle();
        lib3c_seek_value_bar red = dialog.redBar;
        assertEquals("16", red.valueButton.getText().toString());
        assertEquals(16, red.seekBar.getProgress());

        red.findViewById(ViewIds.button_plus).performClick();
        // Plus raises red by one to 17, which is 0x11; the colour changes after the click returns,
        // hence the poll.
        TestSupport.waitFor(() -> dialog.color == 0xFF112030);

        red.valueButton.performClick();
        // 300 is above the 255 a channel holds, so red ends at 0xFF.
        answer("300");
        TestSupport.waitFor(() -> dialog.color == 0xFFFF2030);

        // a drag shows the value at once, and applies it when the touch ends
        red.onProgressChanged(red.seekBar, 100, true);
        // A user drag to 100 changes the dialog colour at once, to red 0x64, while the bar's own
        // value follows only after the touch stops.
        assertEquals(0xFF642030, dialog.color);
        red.onStopTrackingTouch(red.seekBar);
        TestSupport.waitFor(() -> red.getValue() == 100);

        red.setDefaultValue(5);
        red.findViewById(ViewIds.button_reset).performClick();
        // Reset goes to the default of 5, which is red 0x05.
        TestSupport.waitFor(() -> dialog.color == 0xFF052030);

        // a tap with no move applies the value set by code, not the last dragged one
        red.setValue(64);
        red.onStartTrackingTouch(red.seekBar);
        red.onStopTrackingTouch(red.seekBar);
        TestSupport.waitFor(() -> dialog.color != 0xFF052030);
        // 64 is 0x40, so this colour shows that the tap used the value set by code rather than the
        // 100 dragged earlier.
        assertEquals(0xFF402030, dialog.color);

        // the bar is drawn in the usage colour
        Drawable thumb = red.seekBar.getThumb();
        // The thumb is drawn at its own size into a bitmap. The centre pixel's red, green and blue
        // must match the usage colour, with alpha masked off on both sides.
        Bitmap bitmap = Bitmap.createBitmap(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        thumb.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        thumb.draw(new Canvas(bitmap));
        assertEquals(AppPrefs.getUsageColor() & 0xFFFFFF, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF);
    }

    @Test
    public void frequencySnapsToTheKnownFrequencies() {
        // Set before the widget is built, so anything the widget checks while it is built already
        // sees it.
        ShellCommand.available = true;
        lib3c_frequency frequency = add(new lib3c_frequency(activity));
        frequency.setFrequencies(new int[]{300000, 600000, 900000}, true);
        assertTrue(frequency.isEnabled());
        frequency.setFrequency(600000);
        // The drop-down shows the frequency as FormatUtils formats it.
        assertEquals(FormatUtils.formatFrequency(600000), frequency.dropDown.getText().toString());

        frequency.findViewById(ViewIds.button_plus).performClick();
        // Plus from 600000 goes to the next known frequency, 900000.
        assertEquals(900000, frequency.getFrequency());
        frequency.onStartTrackingTouch(frequency.seekBar);
        frequency.onProgressChanged(frequency.seekBar, 320000, true);
        frequency.onStopTrackingTouch(frequency.seekBar);
        // The asserts fit a bar counted from the lowest frequency: progress 320000 means 300000 +
        // 320000 = 620000, which snaps to 600000, whose progress is 600000 - 300000 = 300000.
        assertEquals(600000, frequency.getFrequency());
        assertEquals(300000, frequency.seekBar.getProgress());
        // a tap with no move keeps the frequency
        frequency.onStartTrackingTouch(frequency.seekBar);
        frequency.onStopTrackingTouch(frequency.seekBar);
        assertEquals(600000, frequency.getFrequency());

        // the leading "n/a" entry stands for none
        frequency.dropDown.onItemClick(null, null, 2, 2);
        // The list opens with n/a, so position 2 is the second frequency, 600000, and position 0
        // gives 0.
        assertEquals(600000, frequency.getFrequency());
        frequency.dropDown.onItemClick(null, null, 0, 0);
        assertEquals(0, frequency.getFrequency());

        frequency = add(new lib3c_frequency(activity, attrs(android.R.attr.tag, "reduced")));
        // The tag reduced hides the container.
        assertEquals(View.GONE, frequency.container.getVisibility());
    }

    @Test
    public void temperatureSliderGivesTheTemperatureItShows() {
        lib3c_temperature temperature = add(new lib3c_temperature(activity));
        temperature.setDisplayDivider(10);
        // Raw temperatures are ten times the shown degrees, and the bar counts from the start of
        // the range, so 300 shows 30°C at progress 30 - 20 = 10.
        temperature.setRange(20, 100);
        temperature.setTemperature(300);
        assertEquals("30°C", temperature.valueText.getText().toString());
        assertEquals(10, temperature.seekBar.getProgress());

        temperature.onStartTrackingTouch(temperature.seekBar);
        temperature.onProgressChanged(temperature.seekBar, 5, true);
        // Progress 5 shows 20 + 5 = 25°C during the drag, and stopping stores 25 × 10 = 250.
        assertEquals("25°C", temperature.valueText.getText().toString());
        temperature.onStopTrackingTouch(temperature.seekBar);
        assertEquals(250f, temperature.getTemperature(), 0);

        temperature.findViewById(ViewIds.button_plus).performClick();
        // Plus adds one shown degree, 10 raw, giving 260 and progress 6.
        assertEquals(260f, temperature.getTemperature(), 0);
        assertEquals(6, temperature.seekBar.getProgress());
    }

    @Test
    public void voltageBarShowsTheOffsetFromTheReference() {
        // Root is granted before building, because the last case shows that without it the voltage
        // can only be viewed.
        ShellCommand.rootAvailable = true;
        lib3c_voltage_bar voltage = add(new lib3c_voltage_bar(activity));
        voltage.setMVRange(800, 1200);
        voltage.setTitle(1000000, 1000);
        voltage.setMV(975);
        assertEquals(FormatUtils.formatVoltage(975), voltage.valueButton.getText().toString());
        // The bar counts from 800, so 975 mV is progress 175.
        assertEquals(175, voltage.seekBar.getProgress());
        String title = FormatUtils.formatFrequency(1000000) + " (" + FormatUtils.formatVoltage(1000);
        // The label shows the frequency, the reference of 1000 mV and how far 975 lies below it,
        // 25.
        assertEquals(title + " - " + FormatUtils.formatVoltage(25) + ")", voltage.label.getText().toString());

        voltage.findViewById(ViewIds.button_plus).performClick();
        // One plus reaches the reference, so the offset part disappears; the asserts fit steps of
        // 25 mV.
        assertEquals(title + ")", voltage.label.getText().toString());

        // The prompt opened by the value button needs the activity as its context.
        voltage.setActivityContext(activity);
        voltage.valueButton.performClick();
        answer("950");
        assertEquals(950, voltage.getVoltage());
        // a tap with no move keeps the voltage; a drag snaps to the nearest step
        voltage.onStartTrackingTouch(voltage.seekBar);
        voltage.onStopTrackingTouch(voltage.seekBar);
        assertEquals(950, voltage.getVoltage());
        voltage.onProgressChanged(voltage.seekBar, 137, true);
        voltage.onStopTrackingTouch(voltage.seekBar);
        // Progress 137 is 800 + 137 = 937 mV, which is nearest the 925 step (12 away, against 13
        // for 950).
        assertEquals(925, voltage.getVoltage());

        // without root the value is only shown
        ShellCommand.rootAvailable = false;
        voltage = add(new lib3c_voltage_bar(activity));
        // Without root the plus button is gone and the value button is disabled.
        assertEquals(View.GONE, voltage.plusButton.getVisibility());
        assertFalse(voltage.valueButton.isEnabled());
    }

    static int fill(lib3c_progress_bar bar, int layer) {
        // The progress layer is a ClipDrawable around a LayerDrawable whose second layer is the
        // coloured shape.
        ClipDrawable clip = (ClipDrawable) ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(layer);
        ShapeDrawable shape = (ShapeDrawable) ((LayerDrawable) clip.getDrawable()).getDrawable(1);
        // Shift binds before &, and & before |, so the paint's red, green and blue are joined with
        // the shape's own alpha as the top byte.
        return shape.getPaint().getColor() & 0xFFFFFF | shape.getAlpha() << 24;
    }

    @Test
    public void progressBarIsAThinBarInOneColour() {
        lib3c_progress_bar bar = add(new lib3c_progress_bar(activity));
        // Expected to measure 6 pixels high.
        assertEquals(6, bar.getMeasuredHeight());
        assertEquals(AppPrefs.getUsageColor(), fill(bar, android.R.id.progress));
        bar.setColor(Color.RED);
        assertEquals(Color.RED, fill(bar, android.R.id.progress));
        // The secondary layer keeps the colour at half alpha, 0x80.
        assertEquals(Color.RED & 0x80FFFFFF, fill(bar, android.R.id.secondaryProgress));
        bar.setIndeterminate(true);
        // The bar refuses indeterminate mode.
        assertFalse(bar.isIndeterminate());
    }

    static float weight(View view) {
        // The view must sit in a LinearLayoutCompat, whose params carry the weight.
        return ((LinearLayoutCompat.LayoutParams) view.getLayoutParams()).weight;
    }

    @Test
    public void usageBarShowsUsedAndFree() {
        lib3c_usage_bar usage = add(new lib3c_usage_bar(activity,
                attrs(android.R.attr.title, "@string/app_name", android.R.attr.color, "#ff00ff00")));
        // The title resolves the string reference, and the color attribute sets the title's text
        // colour.
        assertEquals(activity.getString(R.string.app_name), usage.titleText.getText().toString());
        assertEquals(0xff00ff00, usage.titleText.getCurrentTextColor());

        usage.setUsedFree(300 * 1024, 100 * 1024);
        // Both amounts are shown through FormatUtils.formatMemory.
        assertEquals(FormatUtils.formatMemory(300 * 1024), usage.usedText.getText().toString());
        assertEquals(FormatUtils.formatMemory(100 * 1024), usage.freeText.getText().toString());
        assertEquals(25f, weight(usage.usedBar), 0);
        assertEquals(75f, weight(usage.freeBar), 0);

        usage.setPercent(70);
        assertEquals("70%", usage.percentText.getText().toString());
        // Setting a percent clears the used text, and at 70 the percent is drawn in highColor.
        assertEquals("", usage.usedText.getText().toString());
        assertEquals(usage.highColor, usage.percentText.getCurrentTextColor());

        usage.setBusy(true);
        // While busy, a ProgressBar takes the first child slot; ending the busy state puts the
        // title back in that slot.
        assertTrue(usage.getChildAt(0) instanceof ProgressBar);
        usage.setBusy(false);
        assertSame(usage.titleText, usage.getChildAt(0));
    }
}
