/*
 * Lets the user review and edit the app's strings for the current locale and send the changed ones
 * as an Android string-resource XML attachment. onCreate starts a background task that reads the
 * key list, loads the per-locale file saved earlier (if its version line matches the installed
 * version), fetches US English originals and current-locale strings, and orders the rows;
 * onPostExecute then installs a TranslationAdapter. The adapter's keys, translations, originals
 * and positions arrays are shared by everything else. Rows and the edit dialog write into
 * translations, while the send menu item and onStop read from it. Search walks the displayed order
 * and wraps around.
 */
package lib3c.ui.settings.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.ui.AdsHost;
import app.ui.DrawerActivity;
import app.dialog.ConfirmDialog;
import app.dialog.ThemedDialogBuilder;
import app.callback.FormatUtils;
import ccc71.license.LicenseChecker;
import ccc71.ui.SupportMailer;
import app.prefs.AppPrefs;
import ccc71.progress.ProgressTask;
import app.model.Confirmation;
import app.model.DrawableRes;
import app.model.LayoutRes;
import app.model.MenuRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import ccc71.shell.ShellCommand;
import app.task.BackgroundTask;
import app.task.WorkerThread2;
import app.report.CommonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import lib3c.lib3c_2;
import lib3c.ui.widgets.lib3c_search_view;

/**
 * Activity to edit and send translations of the application's strings
 */
public class lib3c_translate extends DrawerActivity implements SearchView.OnQueryTextListener, AdsHost {
    /**
     * Adapter for translations list.
     */
    public static class TranslationAdapter extends BaseAdapter implements View.OnClickListener {
        // weak reference to the parent activity

        public WeakReference<lib3c_translate> activity;
        /**
         * String resource names; translations and originals use the same indexes as this array.
         */
        public String[]                         keys;
        /**
         * User translations per key index; an empty string means the user has not translated that
         * key.
         */
        public String[]                         translations;
        /**
         * US English text per key index, or null when the key has no string resource.
         */
        public String[]                         originals;
        /**
         * Maps a displayed row to a key index, so row r shows key positions[r].
         */
        public int[]                            positions;
        /**
         * Text colors of the first inflated translation field, kept so that a custom translation
         * can get its theme color back in the edit dialog's OK handler.
         */
        public ColorStateList                   textColors;

        /**
         * Keeps the caller's array references rather than copies, so edits made through the
         * adapter change the same arrays that onStop and the send task read.
         */
        public TranslationAdapter(lib3c_translate activity, String[] keys, String[] translations, String[] originals, int[] positions) {
            this.activity = new WeakReference<>(activity);
            this.keys = keys;
            this.translations = translations;
            this.originals = originals;
            this.positions = positions;
        }

        @Override
        public int getCount() {
            // Assumes positions has the same length as keys, which holds for arrays built by the
            // onCreate task.
            return keys.length;
        }

        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // With the activity gone, no resources can be read, so the row is returned empty: the
            // recycled view if there is one, or a new blank View.
            lib3c_translate activity = this.activity.get();
            if (activity == null) {
                if (convertView == null && parent != null)
                    convertView = new View(parent.getContext());
                return convertView;
            }

            EditText text;
            TextView original;
            // get view
            if (convertView == null) {
                // For a new row, the translation field is made non-focusable so a tap reaches the
                // click listener and opens the edit dialog instead of editing inline. The row's
                // tag holds the EditText, and the EditText's own tag later holds the key index it
                // shows.
                convertView = activity.getLayoutInflater().inflate(LayoutRes.at_translate_item, parent, false);

                text = convertView.findViewById(ViewIds.translation);
                text.setFocusable(false);
                text.setFocusableInTouchMode(false);
                convertView.setTag(text);
                // Captured only once, from the first row that is inflated.
                if (textColors == null)
                    textColors = text.getTextColors();
                original = convertView.findViewById(ViewIds.original);
                original.setTextColor(AppPrefs.getUsageColor());
            } else {
                // get the text edit view from saved tag
                text = (EditText) convertView.getTag();
                // A recycled row still shows its previous key, so its text is saved back first.
                // For example, a field tagged 7 that shows "Hola" stores "Hola" in translations[7]
                // before it is rebound.
                original = convertView.findViewById(ViewIds.original);
                // save translation
                int oldPosition = (Integer) text.getTag();
                // An empty field is not written back, so the previous value in translations is
                // kept; an out-of-range tag is ignored.
                if (oldPosition >= 0 && oldPosition < keys.length && text.length() != 0)
                    translations[oldPosition] = text.getText().toString();
            }

            // save current position in tag
            text.setTag(positions[index]);

            // set texts
            // get identifier
            int identifier = activity.getResources().getIdentifier(keys[positions[index]], "string", activity.getPackageName());
            // With no string resource for the key, the texts and colors are left as the recycled
            // view had them.
            if (identifier != 0) {
                // orig is the US English text loaded in the background task; current is the string
                // the app resolves in the device locale, left empty if the lookup throws.
                String orig = originals[positions[index]];
                // get current string
                String current = "";
                try {
                    current = activity.getString(identifier);
                } catch (Exception e) {
                    // ignored
                }

                // set original
                original.setText(orig);

                // default is use untranslated
                if (translations[positions[index]].length() == 0) {
                    // use grey
                    text.setTextColor(Color.GRAY);

                    // Untranslated key in grey: if the app's own string is the English original,
                    // the field is left empty; otherwise the app's built-in translation is shown.
                    // For example, orig "Save" with current "Guardar" shows grey "Guardar".
                    if (current.equals(orig))
                        text.setText("");
                    else
                        text.setText(current);
                } else {
                    // show translated
                    text.setText(translations[positions[index]]);

                    // same
                    if (current.equals(translations[positions[index]])) {
                        // equals app is original
                        text.setTextColor(Color.GRAY);
                    } else {
                        // different than app, set modified
                        text.setText(translations[positions[index]]);

                        // using theme's text color
                        if (AppPrefs.isLightTheme())
                            text.setTextColor(Color.BLACK);
                        else
                            text.setTextColor(Color.WHITE);
                    }
                }
            }

            // and click listener to the view too, in case we click the translation view
            convertView.setOnClickListener(this);
            // set click listener
            text.setOnClickListener(this);

            // Both the row and the field get this adapter as click listener, so a tap on either
            // opens the edit dialog.
            return convertView;
        }

        /**
         * Handle click on a text edit to change translation
         *
         * @param t the clicked row or its translation view
         */
        @Override
        public void onClick(View t) {
            // check we have a valid activity
            Activity activity = this.activity.get();
            // Without the activity no dialog can be inflated, so the click is dropped.
            if (activity == null)
                return;

            // get layout for edit dialog
            View layout = activity.getLayoutInflater().inflate(LayoutRes.at_translate_item_edit, null, false);

            // get view used as tag
            if (t instanceof EditText)
                t = (View) t.getParent();
            // A click on the field itself is moved up to its parent row, so both lookups find the
            // row's translation and original views.
            EditText rowTranslation = t.findViewById(ViewIds.translation);
            TextView original = t.findViewById(ViewIds.original);
            // make sure the text color is right
            original.setTextColor(AppPrefs.getUsageColor());

            // get text edit view
            EditText text = layout.findViewById(ViewIds.translation);
            // Unlike the list rows, the dialog's field is focusable so it can be edited.
            text.setFocusable(true);

            // get original string view
            TextView orig = layout.findViewById(ViewIds.original);

            // fill text with current translation, or default of translation is unset
            String currentTranslation = rowTranslation.getText().toString();
            // An empty row field pre-fills the dialog with the English original, so the user edits
            // from the source text.
            if (currentTranslation.length() == 0)
                text.setText(original.getText());
            else
                text.setText(currentTranslation);

            // fill original
            orig.setText(original.getText());
            // make sure the text color is right
            orig.setTextColor(AppPrefs.getUsageColor());

            // then build the dialog
            ThemedDialogBuilder alert = CommonUtils.newProgressDialog(activity);
            // The dialog shows the edit layout; OK stores the text and Cancel discards it.
            alert.setDialogView(layout);
            // set ok and cancel
            alert.setPositiveListener(android.R.string.ok, (dialog, whichButton) -> {
                // The key index comes from the field tag set in getView; a tag outside the
                // translations range leaves the arrays untouched.
                int oldPosition = (Integer) rowTranslation.getTag();
                if (oldPosition < 0 || oldPosition >= translations.length)
                    return;

                // save new translation
                translations[oldPosition] = text.getText().toString();
                // and update current to match translation
                rowTranslation.setText(translations[oldPosition]);

                // now update the color from translated to untranslated to also the styles
                lib3c_translate activity1 = this.activity.get();
                // The new text is already stored; only the color update needs the activity.
                if (activity1 == null)
                    return;
                // and also update the color for the modification
                int identifier = activity1.getResources().getIdentifier(keys[oldPosition], "string", activity1.getPackageName());
                if (identifier != 0) {
                    // Color rules: empty is grey; equal to the English original is grey and the
                    // row is cleared, though translations keeps the English text; equal to the
                    // app's own string is grey; any other text uses the captured theme colors.
                    if (translations[oldPosition].length() == 0) {
                        // nothing translated, so use grey
                        rowTranslation.setTextColor(Color.GRAY);
                    } else {
                        if (translations[oldPosition].equals(originals[oldPosition])) {
                            // using default blank as custom, set gray
                            rowTranslation.setTextColor(Color.GRAY);
                            rowTranslation.setText("");
                        } else if (translations[oldPosition].equals(activity1.getString(identifier))) {

                            // set translation to grey since this is the same as the app translation
                            rowTranslation.setTextColor(Color.GRAY);
                        } else {
                            // something manually translated, so use themes color
                            rowTranslation.setTextColor(textColors);
                        }
                    }
                } else {
                    // A key with no string resource has nothing to compare against, so it always
                    // gets the theme colors.
                    rowTranslation.setTextColor(textColors);
                }
            });
            // will translate later
            alert.setNegativeListener(android.R.string.cancel, null);
            alert.create(true);
        }
    }

    /**
     * Both are set in onCreateOptionsMenu: searchItem is collapsed after each submitted search,
     * and searchView is released in onDestroy.
     */
    public MenuItem         searchItem;
    public lib3c_search_view searchView;
    // current locale
    public Locale           locale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // locale is read here from the configuration and used afterwards for the title, both file
        // names, the mail subject and lowercasing in search.
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.at_translate);

        // get current locale
        locale = getResources().getConfiguration().locale;

        // set the title
        setTitle(getString(ResourceIds.translation) + " - " + locale.getDisplayLanguage());

        // show a warning about providing translations
        new ConfirmDialog(this, Confirmation.TRANSLATION, ResourceIds.yes_no_translation, null, false);

        // run background task
        new BackgroundTask(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
            // Filled in doInBackground and handed to the adapter in onPostExecute.
            public String[] keys;
            public String[] translations;
            public String[] originals;
            public int[] positions;

            @Override
            public Object doInBackground(Object[] params) {
                // params is the one-element array holding this activity, passed to executeParallel
                // below.
                lib3c_translate[] contexts = (lib3c_translate[]) params;
                // translation keys file in our data dir
                String name = getApplicationInfo().dataDir + "/at_translation.txt";
                // CommonUtils.installBinary is asked to provide at_translation.txt at this path
                // before it is read. The saved file for a locale es_ES is that path plus
                // ".es-ES.txt", the same name onStop writes.
                CommonUtils.installBinary(lib3c_translate.this, "at_translation.txt", name);

                // saved translation file for the current locale
                String app_translation_file = name + "." + locale.getLanguage() + "-" + locale.getCountry() + ".txt";

                // read keys
                if (!lib3c_2.exists(name))
                    keys = new String[]{};
                else {
                    // When root is available, the key file is chmodded 666 before reading; paths
                    // under /proc are skipped.
                    if (!name.startsWith("/proc") && lib3c_2.checkRoot())
                        lib3c_2.chmod(ShellCommand.defaultAsRoot, false, "666", name);
                    // The file is read with false first and again with true only if the first read
                    // returns nothing.
                    ArrayList<String> grepped = lib3c_2.readFile(false, name);
                    if (grepped == null || grepped.size() == 0) {
                        grepped = lib3c_2.readFile(true, name);
                    }
                    if (grepped != null && grepped.size() != 0) {
                        // Blank lines are dropped, and each remaining line becomes one key, in
                        // file order.
                        ArrayList<String> lines = new ArrayList<>();
                        for (String temp : grepped) {
                            if (temp.length() != 0) {
                                lines.add(temp);
                            }
                        }
                        keys = lines.toArray(new String[] {});
                    } else {
                        Log.w("3c.files", "Failed to read file " + name);
                        keys = new String[] {};
                    }
                }

                // without keys from the file, every string resource name is a key
                if (keys.length == 0 || app_translation_file.length() == 0) {
                    // get list of string resource names
                    java.lang.reflect.Field[] fields = ResourceIds.class.getFields();
                    // Fallback used when no keys were read (app_translation_file is built by
                    // concatenation, so it is never empty): each public field name of ResourceIds
                    // becomes a key. The annotation loop only logs.
                    keys = new String[fields.length];
                    // save values
                    for (int i = 0; i < fields.length; i++) {
                        // DEBUG
                        java.lang.annotation.Annotation[] annotations = fields[i].getAnnotations();
                        for (java.lang.annotation.Annotation annotation : annotations) {
                            String annotationName = annotation.annotationType().getName();
                            Log.w("3c.ui.settings", "Field " + fields[i].getName() + " annotation: " + annotationName);
                        }
                        keys[i] = fields[i].getName();

                    }
                }

                // load app translation
                File app_file = new File(app_translation_file);
                // Stays null on any IOException, including a missing file, and is then replaced by
                // an empty array.
                String[] app_translation = null;
                BufferedReader inputReader = null;

                // The saved file is read as UTF-8, one array element per line.
                try {
                    // Create BufferedReader object for input file.
                    inputReader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(app_file), StandardCharsets.UTF_8), 20);
                    // Read every line in the file.
                    ArrayList<String> input = new ArrayList<>();
                    String line;
                    while ((line = inputReader.readLine()) != null)
                        input.add(line);
                    app_translation = input.toArray(new String[] {});
                } catch (IOException e) {
                    Log.e("3c.files", "Cannot load array from file " + app_file.getPath());
                } finally {
                    // Close the file.
                    try {
                        if (inputReader != null)
                            inputReader.close();
                    } catch (Exception e) {
                        // Ignore issues during closing
                    }
                }
                if (app_translation == null)
                    app_translation = new String[] {};

                String version = app_translation.length > 0 ? app_translation[0] : null;
                // The first line must be "version:" followed by exactly the installed version
                // string. Otherwise the whole saved file is ignored, so translations saved under
                // another app version start empty.
                if (!(version != null && version.startsWith("version:") && version.substring(8).equals(lib3c_versioning.getInstalledVersion())))
                    app_translation = null;
                // Every entry starts as "", so the adapter and onStop never see null translations
                // from this task.
                translations = new String[keys.length];
                // initialize with default empty text
                for (int i = 0; i < translations.length; i++)
                    translations[i] = "";
                // and also save translation
                if (app_translation != null) {
                    // lines are stored in key order, so the key search continues from the previous match
                    int keyIndex = 0;
                    // Starts at 1 to skip the version line.
                    for (int i = 1; i < app_translation.length; i++) {
                        // Each line is split at its first colon only, so values may contain
                        // colons; lines without a colon are skipped.
                        int index = app_translation[i].indexOf(':');
                        if (index != -1) {
                            String key = app_translation[i].substring(0, index);
                            // keyIndex never moves back, so saved lines must follow key order.
                            // With keys [a,b,c] and lines "b:x" then "a:y", b lands at index 1,
                            // the search for a runs to the end, and later lines are dropped. A
                            // stored "\n" pair becomes a real newline, undoing onStop's encoding.
                            String value = app_translation[i].substring(index + 1);
                            // find key
                            for (; keyIndex < translations.length && !keys[keyIndex].equals(key); keyIndex++) {
                            }
                            // store translation, replacing \n with CR/LF
                            if (keyIndex < translations.length)
                                translations[keyIndex] = value.replace("\\n", "\n");
                        }
                    }
                }

                // get localized
                Resources res_val = contexts[0].getResources();
                // The configuration is copied with Locale.US and a separate Resources is built
                // over the same assets, so the English originals are read whatever the device
                // locale is.
                Configuration conf = new Configuration(res_val.getConfiguration());
                // load the US English originals
                conf.locale = Locale.US;
                Resources res_org = new Resources(res_val.getAssets(), res_val.getDisplayMetrics(), conf);

                // load default strings
                originals = new String[keys.length];

                int identifier;
                for (int i = 0; i < keys.length; i++) {
                    // get identifier
                    identifier = res_org.getIdentifier(keys[i], "string", contexts[0].getPackageName());
                    // A key with no resource leaves originals[i] null, which later checks allow
                    // for; a failing lookup gives "".
                    if (identifier != 0) {
                        // get current string
                        try {
                            originals[i] = res_org.getString(identifier);
                        } catch (Exception e) {
                            // ignored
                            originals[i] = "";
                        }
                    }
                }

                // set back to original locale
                conf.locale = contexts[0].locale;
                res_val = new Resources(res_org.getAssets(), res_org.getDisplayMetrics(), conf);

                // list of equal translations
                ArrayList<Integer> equal = new ArrayList<>();
                // list of translated translations
                ArrayList<Integer> different = new ArrayList<>();
                // list of strings the app translates itself
                ArrayList<Integer> red = new ArrayList<>();

                // Each key goes into one of three groups. No translation, or one equal to the app
                // string: red if the English original differs from the app string, otherwise
                // equal. Any other translation: different. For example, "Save" shown as "Save" is
                // equal, shown as "Guardar" is red, and a user text "Salvar" is different.
                for (int i = 0; i < keys.length; i++) {
                    // get identifier
                    identifier = contexts[0].getResources().getIdentifier(keys[i], "string", contexts[0].getPackageName());
                    String current = "";
                    if (identifier != 0) {
                        // get current string
                        try {
                            current = contexts[0].getString(identifier);
                        } catch (Exception e) {
                            // ignored
                            current = "";
                        }
                    }

                    // check if we have a translation
                    if (translations[i] == null || translations[i].length() == 0 || translations[i].equals(current)) {

                        // check if the app string differs from the original
                        if (originals[i] != null && !originals[i].equals(current)) {
                            red.add(i);
                        } else {
                            // use current value
                            equal.add(i);
                        }
                    } else {
                        // has a translation
                        different.add(i);
                    }

                }

                // fill equal first
                positions = new int[keys.length];
                // Rows list equal keys first, then different, then red, and each key appears
                // exactly once. For example, equal [2,5], different [0] and red [1,3,4] give
                // positions [2,5,0,1,3,4].
                int position = 0;
                for (Integer index : equal) {
                    positions[position++] = index;
                }
                // fill different next
                for (Integer index : different) {
                    positions[position++] = index;
                }
                // fill red next
                for (Integer index : red) {
                    positions[position++] = index;
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // then fill list with default names
                final ListView list = findViewById(ViewIds.translation_table);
                // Rows may still take focus themselves, although getView makes their fields
                // non-focusable.
                list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                // and install translation adapter
                list.setAdapter(new TranslationAdapter(lib3c_translate.this, keys, translations, originals, positions));

                // hide progress
                lib3c_translate.this.findViewById(ViewIds.progress_indicator).setVisibility(View.GONE);

            }
        }.executeParallel(new lib3c_translate[]{this});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.at_menu_translate, menu);
        // This activity is passed as query listener, so submits reach onQueryTextSubmit; submit is
        // enabled because searching happens only on submit.
        searchItem = menu.findItem(ViewIds.menu_search);
        searchView = CommonUtils.setupSearchView(this, null, 0, null, searchItem, this, null, null);
        searchView.setSubmitButtonEnabled(true);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // searchView is null if the options menu was never created.
        if (searchView != null) {
            searchView.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Send writes only the entries that differ from the app's current strings to an XML file,
        // then mails that file as an attachment.
        if (item.getItemId() == ViewIds.menu_send) {
            // prepare translation
            ListView list = findViewById(ViewIds.translation_table);
            if (list != null) {
                TranslationAdapter adapter = (TranslationAdapter) list.getAdapter();
                if (adapter != null) {
                    String[] keys = adapter.keys;
                    String[] translations = adapter.translations;
                    // Filled with the app string per key in the first pass and reused in the
                    // second pass, so resources are looked up only once.
                    String[] current = new String[translations.length];

                    new ProgressTask(this, ResourceIds.text_processing, DrawableRes.share, true, false) {
                        // Set in doWork and read in onPostExecute; failed makes onPostExecute skip
                        // the mail.
                        public Activity activity;
                        public String  outputPath;
                        public int     changeCount;
                        public boolean failed;

                        @Override
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        public void doWork() {
                            activity = lib3c_translate.this;
                            // save
                            outputPath = AppPrefs.getDataDirectory(lib3c_translate.this) + "/support/translation_" + locale.getLanguage() + "-" + locale.getCountry() + ".xml";
                            BufferedWriter writer = null;
                            try {
                                // Writes UTF-8 to the support folder of AppPrefs' data directory;
                                // for example, locale es_ES gives translation_es-ES.xml.
                                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputPath), StandardCharsets.UTF_8), 8 * 1024);
                                // native XML
                                writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
                                writer.write("<resources>\n");

                                // get changes only
                                for (int i = 0; i < keys.length; i++) {
                                    String curr = translations[i];

                                    // A key with no resource, or a lookup that throws
                                    // NotFoundException, compares against "", so any non-empty
                                    // translation counts as a change.
                                    int identifier = activity.getResources().getIdentifier(keys[i], "string", activity.getPackageName());
                                    String orig = null;
                                    if (identifier != 0) {
                                        try {
                                            orig = activity.getString(identifier);
                                        } catch (Resources.NotFoundException e) {
                                            // ignored
                                        }
                                    }
                                    if (orig == null)
                                        orig = "";

                                    current[i] = orig;

                                    // Counts non-empty translations that FormatUtils.collator does
                                    // not rank equal to the app string; the same test picks the
                                    // entries written below.
                                    if (curr != null && curr.length() != 0 && FormatUtils.collator.compare(curr, orig) != 0) {
                                        ++changeCount;
                                    }
                                }

                                // The count goes into an XML comment ahead of the entries.
                                writer.write("<!-- update " + changeCount + " translations -->\n");

                                for (int i = 0; i < keys.length; i++) {
                                    String value = translations[i];
                                    // Strings containing '%' get formatted="false" so Android does
                                    // not read them as format strings.
                                    if (value != null && value.length() != 0 && FormatUtils.collator.compare(value, current[i]) != 0) {
                                        // handle % in strings
                                        if (value.indexOf('%') == -1)
                                            writer.write("<string name=\"" + keys[i] + "\">");
                                        else
                                            writer.write("<string name=\"" + keys[i] + "\" formatted=\"false\">");
                                        // handle ' in strings
                                        value = value.replace("'", "\\'");
                                        // Escaping for Android resource text: an apostrophe
                                        // becomes \', "..." becomes one ellipsis character, a
                                        // newline becomes \n, and & becomes &amp;.
                                        value = value.replace("...", "\u2026");
                                        value = value.replace("\n", "\\n");
                                        value = value.replace("&", "&amp;");
                                        writer.write(value);
                                        writer.write("</string>\n");
                                    }
                                }
                                writer.write("</resources>\n");
                            } catch (Exception e) {
                                // Any exception, including a folder that cannot be opened, marks
                                // failed; the file may be left partly written.
                                Log.e("3c.ui.settings", "Failed to prepare translation", e);
                                failed = true;
                            } finally {
                                try {
                                    if (writer != null)
                                        writer.close();
                                } catch (IOException e) {
                                    // ignored
                                }
                            }
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            // The progress notification is hidden even on failure, before the mail
                            // step is skipped.
                            super.hideNotification((Void) result);
                            if (failed)
                                return;

                            // send email
                            SupportMailer mailer = new SupportMailer(activity);
                            // The subject carries the language-country code, and the XML file is
                            // attached.
                            mailer.subject = "Translation Request - " + locale.getLanguage() + "-" + locale.getCountry();
                            mailer.email = "translations@company.example";
                            mailer.attachments.add(outputPath);
                            // The character after the package name in the body is a space for
                            // licensed installs and a period otherwise.
                            String serial = ".";
                            if (LicenseChecker.isLicensed(activity))
                                serial = " ";
                            String pkg = activity.getPackageName();
                            try {
                                // The body names the package and the installed versionName; if the
                                // lookup fails, "0.1" is written instead.
                                PackageInfo pkg_info = activity.getPackageManager().getPackageInfo(pkg, 0);
                                mailer.body.append("Here is my new/updated translation (").append(pkg).append(serial).append(" - ").append(pkg_info.versionName)
                                        .append(")\r\n\r\n");
                            } catch (Exception e) {
                                mailer.body.append("Here is my new/updated translation (").append(pkg).append(serial).append(" - 0.1)\r\n\r\n");
                            }
                            // ResourceIds.text_request_translation is passed as the text for the
                            // send step.
                            mailer.sendEmail(activity.getString(ResourceIds.text_request_translation));
                        }

                    }.executeParallel(new Void[0]);
                }
            }
            // The send item is consumed even when no list or adapter exists yet.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        ListView list = findViewById(ViewIds.translation_table);
        list.requestFocus();
    }

    /**
     * A submitted query is matched, case-insensitively, against each row's translation (lowercased
     * in the activity locale) or its English original (lowercased in Locale.US).
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // get query, or null in case of no query
        query = query.length() == 0 ? null : query.toLowerCase(Locale.getDefault());
        boolean setSelection = true;

        ListView list = findViewById(ViewIds.translation_table);
        if (list != null) {
            TranslationAdapter adapter = (TranslationAdapter) list.getAdapter();
            if (adapter != null) {
                // get starting point
                int startfrom = list.getFirstVisiblePosition() + 1;
                int match = -1;
                lib3c_translate activity = adapter.activity.get();
                if (activity != null) {
                    String lower_query = query;

                    // search from current forward
                    for (int i = startfrom; i < adapter.keys.length; i++) {
                        // translations holds "" rather than null for keys loaded by the task, and
                        // null originals are skipped.
                        if (adapter.translations[adapter.positions[i]].toLowerCase(activity.locale).contains(lower_query) || (adapter.originals[adapter.positions[i]] != null
                                && adapter.originals[adapter.positions[i]].toLowerCase(Locale.US).contains(lower_query))) {
                            match = i;
                            break;
                        }
                    }
                    // search from start till current
                    if (match == -1) {
                        for (int i = 0; i < startfrom; i++) {
                            if (adapter.translations[adapter.positions[i]].toLowerCase(activity.locale).contains(lower_query) || (adapter.originals[adapter.positions[i]] != null
                                    && adapter.originals[adapter.positions[i]].toLowerCase(Locale.US).contains(lower_query))) {
                                match = i;
                                break;
                            }
                        }
                    }
                    // check for no match
                    if (match == -1)
                        Log.w("3c.ui.settings", "Nothing found!?");
                } else
                    Log.w("3c.ui.settings", "Can't search!");
                // set selection if found
                if (match != -1)
                    list.setSelection(match);
                else {
                    // With no match, the message is shown and no scrolling is done.
                    Log.w("3c.ui.settings", "Translation search:" + query + " not found");
                    setSelection = false;

                    // show no item found
                    CommonUtils.showMessage(this,
                            getString(ResourceIds.text_search_nothing_found), false);
                }
                // scroll the match to the top
                if (setSelection) {
                    // Puts the matched row at the top of the list rather than just in view.
                    list.setSelectionFromTop(match, 0);
                }
            }
        }

        // close search
        searchItem.collapseActionView();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false means typing does nothing; the list is searched only on submit.
        return false;
    }

    @Override
    public void onStop() {
        // On stop, the current translations are saved to the per-locale file that onCreate reads.
        // It holds a version line, then one "key:value" line per key in keys order, which is the
        // order the loader's forward-only search expects.
        super.onStop();

        // save translation on stop
        ListView list = findViewById(ViewIds.translation_table);
        if (list != null) {
            TranslationAdapter adapter = (TranslationAdapter) list.getAdapter();
            if (adapter != null) {
                final String[] keys = adapter.keys;
                final String[] translations = adapter.translations;
                if (translations != null) {
                    new WorkerThread2(1, new Object[] { keys, translations }) {
                        @Override
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        public void work() {
                            // data is the { keys, translations } array passed to the WorkerThread2
                            // constructor.
                            Object[] data = (Object[]) this.data;
                            String[] keys = (String[]) data[0];
                            String[] translations = (String[]) data[1];

                            // Same name that onCreate builds from at_translation.txt and the
                            // locale, for example ".es-ES.txt" for es_ES.
                            String name = getApplicationInfo().dataDir + "/at_translation.txt." + locale.getLanguage() + "-" + locale.getCountry() + ".txt";

                            BufferedWriter writer = null;
                            try {
                                writer = new BufferedWriter(
                                        new OutputStreamWriter(new FileOutputStream(name), StandardCharsets.UTF_8), 8 * 1024);

                                // save version
                                writer.write("version:" + lib3c_versioning.getInstalledVersion() + "\n");
                                // Every key gets a line, even an untranslated one with an empty
                                // value.
                                for (int i = 0; i < translations.length; i++) {
                                    writer.write(keys[i]);
                                    writer.write(":");
                                    String translated = translations[i];
                                    // replace characters before saving, keeping one line per entry
                                    translated = translated.replace("...", "\u2026");
                                    // Newlines are stored as "\n" so each entry stays on one line;
                                    // the loader turns them back. "..." is stored as one ellipsis
                                    // character, which is not turned back.
                                    translated = translated.replace("\n", "\\n");
                                    writer.write(translated);
                                    writer.write("\n");
                                }

                            } catch (Exception e) {
                                // A failed write is only logged; the loss shows up on the next
                                // launch, when fewer entries load.
                                Log.e("3c.ui.settings", "Failed to save translation", e);
                            } finally {
                                try {
                                    if (writer != null) {
                                        writer.close();
                                    }
                                } catch (IOException e) {
                                    // ignored
                                }
                            }
                        }
                    };
                }

            }
        }
    }

    @Override
    public String getHelpUrl() {
        return "https://docs.example/android/?q=node/2529";
    }
}
