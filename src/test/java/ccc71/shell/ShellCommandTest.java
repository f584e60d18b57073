/*
 * Robolectric tests of running a script and a timed command through the shell, and of checking,
 * reading and removing a file through Lib3c.
 */
package ccc71.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import lib3c.Lib3c;

@RunWith(RobolectricTestRunner.class)
public class ShellCommandTest {
    @Test
    public void scriptsRunThroughTheShellWhenTheNativeLibraryIsMissing() {
        assertEquals(Arrays.asList("one", "two"), Lib3c.runScript(false, "echo one\necho two", 5000));
    }

    @Test
    public void aCommandThatOutlivesItsTimeoutGivesNoOutput() {
        // The command sleeps for five seconds but is given 300 ms, so its output must be null
        // rather than partial.
        assertNull(new ShellCommand("sleep 5").execute(300).getOutput());
    }

    @Test
    public void filesAreReadWithoutTheNativeLibrary() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "keys.txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("app_name\ntext_ok\n");
        }
        assertTrue(Lib3c.exists(file.getPath()));
        // Each line of the file comes back without its line break; remove must report success,
        // after which exists is false.
        assertEquals(Arrays.asList("app_name", "text_ok"), Lib3c.readFile(false, file.getPath()));
        assertTrue(Lib3c.remove(false, file.getPath()));
        assertFalse(Lib3c.exists(file.getPath()));
    }
}
