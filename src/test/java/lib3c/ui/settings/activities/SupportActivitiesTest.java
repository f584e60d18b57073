/*
 * Robolectric tests that drive the version history screen and the translation editor, which is
 * reached through its adapter, edit dialog, search, save on stop and mail sending. The tests share
 * the application's queue of started activities, and nextStarted drains that queue as it searches.
 * The adapter and row helpers wait for the adapter, which is attached from background work, and
 * map a key to a displayed row. tearDown joins the workers before it resets state, so no
 * background task writes into state after it has been cleared.
 */
package lib3c.ui.settings.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import app.model.ArrayRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import app.prefs.AppPrefs;
import ccc71.bs.TestSupport;
import ccc71.bs.bs_activity;
import ccc71.ui.UiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SupportActivitiesTest {
    /**
     * The Robolectric application, whose shadow records started activities and which supplies the
     * resources, assets and data directory used by every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Workers are joined before the reset so a late task cannot refill state that reset has
        // just cleared.
        TestSupport.joinWorkers();
        TestSupport.reset();
        // The flag is static, so clearing it makes the next test run the UiUtils setup again
        // instead of inheriting this one.
        UiUtils.initialized = false;
    }

    /**
     * Pops started intents until one names cls as its component class, returning null once the
     * queue is empty; intents that don't match are consumed, so a later call will not see them.
     */
    private Intent nextStarted(Class<?> cls) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents without a component, such as choosers, are skipped rather than matched.
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    @Test
    public void newVersionShowsItsHistoryOnceAtStart() throws Exception {
        TestSupport.joinWorkers();
        // Recording an older installed version makes the main activity launch the history; once
        // started, the installed version must read 1.0 as asserted below.
        lib3c_versioning.setInstalledVersion("0.9");
        Robolectric.buildActivity(bs_activity.class).setup();
        // A one-element array lets the lambda hand the found intent back, since captured locals
        // must be effectively final.
        Intent[] shown = new Intent[1];
        // The history is started from background work, so the test polls instead of checking once.
        TestSupport.waitFor(() -> (shown[0] = nextStarted(lib3c_versioning.class)) != null);
        assertEquals("1.0", lib3c_versioning.getInstalledVersion());

        // Building the screen from the captured intent reproduces the launch at start, in which
        // the middle button stays visible.
        lib3c_versioning screen = Robolectric.buildActivity(lib3c_versioning.class, shown[0]).setup().get();
        ListView list = TestSupport.find(screen.getWindow().getDecorView(), ListView.class);
        lib3c_versioning.VersionEntry header = (lib3c_versioning.VersionEntry) list.getAdapter().getItem(0);
        lib3c_versioning.VersionEntry content = (lib3c_versioning.VersionEntry) list.getAdapter().getItem(1);
        // Each versions_array line holds pipe-separated parts: for "X|Y" the header takes title X
        // and text Y, and content lines show their second part after a bullet and a space.
        String[] lines = app.getResources().getStringArray(ArrayRes.versions_array);
        assertTrue(header.isHeader);
        // split takes a regular expression, so the pipe is escaped; a bare pipe would split
        // between every character.
        assertEquals(lines[0].split("\\|")[0], header.title);
        assertEquals(lines[0].split("\\|")[1], header.text);
        assertEquals("\u2022 " + lines[1].split("\\|")[1], content.text);
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.button_middle).getVisibility());

        // the box stops the history for later versions, and the same version never shows it
        TestSupport.find(screen.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        // Ticking the box is read back through doNotKeepInformed straight away, with no dialog
        // button involved.
        assertTrue(lib3c_versioning.doNotKeepInformed());
        // After opting out, an older installed version no longer asks for the history, yet
        // showVersioning still records the current version.
        lib3c_versioning.setInstalledVersion("0.9");
        assertFalse(lib3c_versioning.shouldShowVersioning(app));
        lib3c_versioning.showVersioning(app, false);
        assertEquals("1.0", lib3c_versioning.getInstalledVersion());
        // With keeping informed turned back on, the stored version already equals the current one,
        // so nothing is started.
        lib3c_versioning.setKeepInformed(true);
        lib3c_versioning.showVersioning(app, false);
        assertNull(nextStarted(lib3c_versioning.class));
    }

    /**
     * Reads the bundled key file as UTF-8, one key per line in file order, skipping blank lines so
     * they never become empty keys.
     */
    private static List<String> assetKeys(Application app) throws Exception {
        List<String> keys = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("at_translation.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) if (!line.isEmpty()) keys.add(line);
        }
        return keys;
    }

    private static lib3c_translate.TranslationAdapter adapter(lib3c_translate screen) {
        ListView list = screen.findViewById(ViewIds.translation_table);
        // The adapter is set only after the translations load, so the helper polls until the list
        // has one.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return (lib3c_translate.TranslationAdapter) list.getAdapter();
    }

    /**
     * positions maps a displayed row to an index into keys; this returns the first row whose key
     * matches, or throws with the key as its message. Example: positions {2,0,1} with keys[2] =
     * "app_name" returns row 0.
     */
    private static int row(lib3c_translate.TranslationAdapter adapter, String key) {
        for (int r = 0; r < adapter.positions.length; r++) {
            if (adapter.keys[adapter.positions[r]].equals(key)) return r;
        }
        throw new AssertionError(key);
    }

    @Test
    public void translationIsEditedSavedOnStopAndReloaded() throws Exception {
        ActivityController<lib3c_translate> controller = Robolectric.buildActivity(lib3c_translate.class).setup();
        lib3c_translate.TranslationAdapter adapter = adapter(controller.get());
        // the keys come from the bundled key file
        assertEquals(assetKeys(app), List.of(adapter.keys));

        ListView list = controller.get().findViewById(ViewIds.translation_table);
        // A null convertView makes getView inflate a fresh row, and clicking that row opens the
        // edit dialog.
        View item = adapter.getView(row(adapter, "app_name"), null, list);
        item.performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // the hyphen of a format flag is kept as typed
        ((EditText) edit.findViewById(ViewIds.translation)).setText("Statistiques %-5d");
        // The positive button stores the text; idling the main looper runs the posted work that
        // refreshes the row.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Statistiques %-5d", ((EditText) item.findViewById(ViewIds.translation)).getText().toString());

        // Pausing and stopping triggers the save, which runs on a worker, so the worker is joined
        // before the file is read.
        controller.pause().stop();
        TestSupport.joinWorkers();
        Locale locale = app.getResources().getConfiguration().locale;
        // The file name adds language and country to the asset name, for example
        // at_translation.txt.fr-FR.txt, and its first line records the installed version.
        File saved = new File(app.getApplicationInfo().dataDir, "at_translation.txt." + locale.getLanguage() + "-" + locale.getCountry() + ".txt");
        assertEquals("version:" + lib3c_versioning.getInstalledVersion(), Files.readAllLines(saved.toPath()).get(0));

        // A fresh activity instance must read the edited value back from the saved file.
        lib3c_translate.TranslationAdapter reloaded = adapter(Robolectric.buildActivity(lib3c_translate.class).setup().get());
        assertEquals("Statistiques %-5d", reloaded.translations[List.of(reloaded.keys).indexOf("app_name")]);
    }

    @Test
    public void recycledRowKeepsItsTextEvenForTheFirstKey() {
        lib3c_translate screen = Robolectric.buildActivity(lib3c_translate.class).setup().get();
        lib3c_translate.TranslationAdapter adapter = adapter(screen);
        ListView list = screen.findViewById(ViewIds.translation_table);
        // The row that shows keys[0] need not be row 0, because positions can reorder the keys.
        int first = row(adapter, adapter.keys[0]);
        View item = adapter.getView(first, null, list);
        ((EditText) item.findViewById(ViewIds.translation)).setText("typed");
        // Passing the row as convertView for a different row recycles it, and the text typed into
        // it must first land in translations of its previous key, index 0.
        adapter.getView(first == 0 ? 1 : 0, item, list);
        assertEquals("typed", adapter.translations[0]);
    }

    @Test
    public void searchGoesToTheNextMatchOrSaysNothingFound() {
        lib3c_translate screen = Robolectric.buildActivity(lib3c_translate.class).setup().get();
        lib3c_translate.TranslationAdapter adapter = adapter(screen);
        // Creates the options menu, as the activity would, before a search is submitted.
        screen.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(screen));
        ListView list = screen.findViewById(ViewIds.translation_table);
        String original = app.getString(ResourceIds.text_search_nothing_found);

        // The query is the upper-cased text of a string that exists among the originals, which
        // checks that matching ignores case.
        screen.onQueryTextSubmit(original.toUpperCase(Locale.US));
        shadowOf(Looper.getMainLooper()).idle();
        // The selected list position is mapped through positions back to the original text it
        // shows.
        assertEquals(original, adapter.originals[adapter.positions[list.getSelectedItemPosition()]]);

        screen.onQueryTextSubmit("no such text anywhere");
        shadowOf(Looper.getMainLooper()).idle();
        // A query that matches nothing shows a toast instead of moving the selection.
        assertEquals(app.getString(ResourceIds.text_search_nothing_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMailsTheChangedStrings() throws Exception {
        lib3c_translate screen = Robolectric.buildActivity(lib3c_translate.class).setup().get();
        lib3c_translate.TranslationAdapter adapter = adapter(screen);
        int appName = List.of(adapter.keys).indexOf("app_name");
        // Editing the array directly makes app_name the only changed string, which the written
        // file reports as one update.
        adapter.translations[appName] = "Stats & co";

        // Sending works in the background and then starts a chooser, so the loop drains the queue
        // until a chooser intent appears.
        screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_send));
        Intent[] chooser = new Intent[1];
        TestSupport.waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
                if (Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            return chooser[0] != null;
        });
        // The chooser carries the mail itself as its EXTRA_INTENT.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String lang = screen.locale.getLanguage() + "-" + screen.locale.getCountry();
        assertEquals("Translation Request - " + lang, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The exported file sits in the support folder of the data directory, named after the same
        // language-country pair used in the subject.
        File xml = new File(AppPrefs.getDataDirectory(app), "support/translation_" + lang + ".xml");
        String written = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("<!-- update 1 translations -->"));
        // The ampersand typed into the translation must be written escaped as an XML entity.
        assertTrue(written.contains("<string name=\"app_name\">Stats &amp; co</string>"));
        assertNotNull(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
