/*
 * A Robolectric test that switches italic on and off on a TextView and checks both the typeface
 * and the unchanged text.
 */
package ccc71.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiUtilsTest {
    @Test
    public void italicIsSetAndRemovedWithoutTouchingTheText() {
        TextView name = new TextView(RuntimeEnvironment.getApplication());
        name.setText("folder");

        UiUtils.setItalic(name, true);
        assertTrue(name.getTypeface().isItalic());
        UiUtils.setItalic(name, false);

        assertFalse(name.getTypeface().isItalic());
        assertEquals("folder", name.getText().toString());
    }
}
