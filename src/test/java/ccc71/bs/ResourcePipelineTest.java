/*
 * Checks that resource ids written as plain numbers in the app's constant classes still resolve to
 * the resources in the built app, and that a shared string constant equals the generated R id.
 */
package ccc71.bs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The numbers written in the code's constant classes reach the resources that aapt built.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void pinnedNumbersReadTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // app.model.ResourceIds.app_name, ArrayRes.settings_temperature_values, app.storage.ResourceIds.file
        assertEquals("Battery Stats", res.getString(2131755063));
        assertArrayEquals(new String[] {"0", "1", "2"}, res.getStringArray(2130903061));
        assertEquals("file", res.getResourceEntryName(2131230958));
        // A second constant class must carry the same id as R for this string.
        assertEquals(R.string.text_not_available, ccc71.strings.StringIds.text_not_available);
    }
}
