/*
 * Saves one favorite off the UI thread and then refreshes the adapter's lists. doInBackground
 * loads all favorites, removes the entry under the old name and adds the edited one. It then
 * copies the full name and path arrays into fields. onPostExecute hands those arrays to the
 * adapter.
 */
package ccc71.browse;

import android.widget.EditText;

import app.files.db.FavoritesDb;
import app.task.BackgroundTask;

public class FavoriteSaveTask extends BackgroundTask {
    public final FavoritesAdapter adapter;
    public final String name;
    public final boolean uriMode;
    public final boolean sdMode;
    public final EditText nameField;
    public final EditText pathField;

    /**
     * Filled in doInBackground and read in onPostExecute, so they hold the whole list after the
     * change, not only the edited entry.
     */
    public String[] savedNames;
    public String[] savedPaths;

    public FavoriteSaveTask(FavoritesAdapter adapter, String name, boolean uriMode, boolean sdMode, EditText nameField, EditText pathField) {
        super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.adapter = adapter;
        this.name = name;
        this.uriMode = uriMode;
        this.sdMode = sdMode;
        this.nameField = nameField;
        this.pathField = pathField;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        FavoritesDb favorites = new FavoritesDb(adapter.activity);
        favorites.loadFavorites();
        // The old name is passed with its prefix still on, so an edit replaces the entry instead
        // of adding a second one.
        favorites.removeFavorite(name);
        // The prefix comes from the flags, not the text field: uriMode gives "URI:Docs", sdMode
        // alone gives "SD:Docs", and neither gives "Docs".
        favorites.addFavorite((uriMode?"URI:":sdMode? "SD:" : "") + nameField.getText().toString(), pathField.getText().toString());
        // Update all
        savedNames = favorites.getNames();
        savedPaths = favorites.getPaths();
        favorites.close();
        return null;
    }

    @Override
    public void onPostExecute(Object data) {
        adapter.data.names = savedNames;
        adapter.data.paths = savedPaths;
        adapter.notifyDataSetChanged();
    }
}
