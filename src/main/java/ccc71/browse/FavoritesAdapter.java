/*
 * List adapter for favorite folders with editing, deleting and adding. Position 0 is always the
 * fixed "new favorite" item, and positions 1..n map to index position-1 in the parallel
 * names/paths arrays. A name prefixed "SD:" or "URI:" selects the row icon, and the prefix is
 * hidden when the name is shown. Edits are saved through FavoriteSaveTask. Deletes update the
 * arrays at once and remove the database row through RemoveFavoriteTask. openDocumentTree adds a
 * "URI:" favorite from a document-tree pick.
 */
package ccc71.browse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import app.callback.ArrayStateListener;
import app.report.CommonUtils;
import app.files.db.FavoritesDb;
import app.dialog.ConfirmDialog;
import app.dialog.ThemedDialogBuilder;
import app.prefs.AppPrefs;
import app.model.Confirmation;
import app.model.DrawableRes;
import app.model.LayoutRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import ccc71.text.Strings;

import lib3c.ui.browse.widgets.lib3c_browse_edit_item;
import lib3c.ui.browse.widgets.DeleteListener;
import lib3c.ui.browse.widgets.EditListener;
import lib3c.ui.browse.widgets.lib3c_browse_new_fav_item;
import lib3c.ui.browse.widgets.NewListener;

public class FavoritesAdapter extends BaseAdapter implements EditListener, DeleteListener, NewListener {
    /**
     * Shared with the save task, which replaces names and paths as a pair; both arrays must keep
     * the same length and order.
     */
    public FavoritesData data;
    public Activity activity;
    public lib3c_browse_new_fav_item newFavItem;
    public boolean iconTheme14;
    /**
     * Theme flags are read once here so getView does not query preferences for every row; a theme
     * change needs a new adapter.
     */
    public boolean lightMode;
    public int themeColor;

    public static class FavoritesData {
        public String[] names;
        public String[] paths;
    }

    public FavoritesAdapter(Activity activity, FavoritesData favorites) {
        data = favorites;
        this.activity = activity;
        final int icon = AppPrefs.isIconTheme14() ?
                AppPrefs.isLightTheme() ? DrawableRes.ic_action_edit_light : DrawableRes.ic_action_edit :
                DrawableRes.marker;
        newFavItem = new lib3c_browse_new_fav_item(activity.getApplicationContext(), icon);
        newFavItem.setOnNewListener(this);
        newFavItem.setFocusable(true);
        newFavItem.setSelected(true);
        iconTheme14 = AppPrefs.isIconTheme14();
        lightMode = AppPrefs.isLightTheme();

        /* Background color for odd rows */
        themeColor = AppPrefs.getGraphAlpha();
    }

    /**
     * Expects the stored, prefixed name. The dialog shows it without the prefix, for example
     * "URI:Photos" as "Photos". On OK the original name and both flags go to FavoriteSaveTask,
     * which removes the old entry and puts the prefix back.
     */
    public final void showEditDialog(String name, String path) {
        boolean isSdAccess = name.startsWith("SD:");
        boolean isUriAccess = name.startsWith("URI:");

        LayoutInflater inflater = activity.getLayoutInflater();

        ViewGroup layout = (ViewGroup) inflater.inflate(LayoutRes.at_explorer_favs_edit, null, false);
        EditText nameEdit = layout.findViewById(ViewIds.edit_name);
        nameEdit.setText(isUriAccess?name.substring(4):isSdAccess?name.substring(3):name);
        EditText pathEdit = layout.findViewById(ViewIds.edit_path);
        pathEdit.setText(path);
        ThemedDialogBuilder alert = CommonUtils.newProgressDialog(activity);
        alert.setCancelable(true);

        alert.setView(layout);
        alert.setCancelable(true);

        int icon = AppPrefs.isIconTheme14() ?
                AppPrefs.isLightTheme() ? DrawableRes.collections_collection_light : DrawableRes.collections_collection :
                DrawableRes.shortcut_folder;
        alert.setIcon(icon);
        alert.setTitle(ResourceIds.text_favs);

        alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> new FavoriteSaveTask(FavoritesAdapter.this,
                name, isUriAccess, isSdAccess, nameEdit, pathEdit).executeParallel(new Void[0]));

        alert.setNegativeButton(android.R.string.cancel, null);
        alert.create(true);
    }

    @Override
    public void onEdit(View view) {
        // The tag is the data index set in getView, already reduced by one, so it indexes the
        // arrays directly.
        int i = (Integer) view.getTag();
        showEditDialog(data.names[i], data.paths[i]);
    }

    @Override
    public void onDelete(View view) {
        final int i = (Integer) view.getTag();
        // Only the confirmation text uses the stripped name. The callback re-reads the full
        // prefixed name, because that is the database key.
        String name = data.names[i];
        if (name.startsWith("SD:"))
            name = name.substring(3);
        // "SD:" is stripped first, so a name that began with "SD:" is checked for "URI:" on what
        // follows it.
        final boolean isUriAccess = name.startsWith("URI:");
        if (isUriAccess)
            name = name.substring(4);

        new ConfirmDialog(activity, isUriAccess ? Confirmation.DELETE_FAVS_URI : Confirmation.DELETE_FAVS,
                activity.getString(isUriAccess ? ResourceIds.text_confirm_favs_uri_delete : ResourceIds.text_confirm_favs_delete) + "\n" + name,
                confirmed -> {
                    if (confirmed) {
                        String favName = data.names[i];
                        String path = data.paths[i];
                        if (isUriAccess) {
                            Log.w("acme.ui.browse", "Removing grant for " + path + " = " + Uri.parse(path));
                            // For URI favorites the persisted read/write grant on the tree is
                            // released. A failure is only logged, so the favorite is still
                            // deleted.
                            try {
                                activity.getContentResolver().releasePersistableUriPermission(Uri.parse(path),
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } catch (Throwable e) {
                                Log.e("acme.ui.browse", "Failed to remove grant for " + path);
                            }
                        }
                        // Builds arrays one shorter with index i skipped. For length 3 and i=1,
                        // new slot 0 takes old 0 and new slot 1 takes old 2.
                        String names[] = new String[data.names.length - 1];
                        String paths[] = new String[data.names.length - 1];
                        for (int ii = 0; ii < names.length; ii++) {
                            if (ii >= i) {
                                names[ii] = data.names[ii + 1];
                                paths[ii] = data.paths[ii + 1];
                            } else {
                                names[ii] = data.names[ii];
                                paths[ii] = data.paths[ii];
                            }
                        }
                        data.names = names;
                        data.paths = paths;
                        notifyDataSetChanged();
                        // Delete from database in task
                        new RemoveFavoriteTask( FavoritesAdapter.this, favName);
                    }
                }, true, false, false);
    }

    public void openDocumentTree(View view) {
        try {
            // The picked tree comes back through this shared callback, not through this method. It
            // acts only when value is true and exactly one argument is given, which it casts to a
            // Uri.
            CommonUtils.pendingUriCallback = new ArrayStateListener() {
                @Override
                public void onChangedWithArgs(boolean value, Object[] args) {
                    if (value && args != null && args.length == 1) {
                        Uri uri = (Uri) args[0];
	                    /* Save in database */
                        FavoritesDb db = new FavoritesDb(activity);
                        // The display name is "URI:" plus the Uri's last path segment, and the
                        // full Uri string is the path.
                        String name = Strings.newBuilder("URI:").append(uri.getLastPathSegment()).toString();
                        String path = uri.toString();
                        // Favorites are loaded only if the in-memory list is empty, so the arrays
                        // read below hold every entry and not just the new one.
                        if (db.favorites.size() == 0)
                            db.loadFavorites();
                        db.storeFavorite(name, path);
	                    /* Add to list */
                        data.names = db.getNames();
                        data.paths = db.getPaths();
                        db.close2();
	                    /* Update display */
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public void onChanged(boolean value) {
                }
            };

            // Request code 10001 is what the result handler must match in order to call
            // pendingUriCallback. Any exception while setting the callback or launching is logged
            // and nothing else happens.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            activity.startActivityForResult(intent, 10001);
        } catch (Exception e) {
            Log.e("acme.ui.browse", "Failed to open document tree");
        }
    }

    @Override
    public int getCount() {
        // One extra row for the fixed "new favorite" item at position 0.
        return data.names.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : data.names[position-1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int positon) {
        // Two view types let the list recycle only edit items into positions above 0, so the casts
        // of convertView in getView always see that type.
        return positon == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        if (position == 0) {
            view = newFavItem;
        } else {
            // From here position is the data index, which is also what the tag, the edit and
            // delete handlers and the odd-row shading use.
            position--;
            String name = data.names[position];
            /* Check for SD access */
            final boolean isSdAccess = name.startsWith("SD:");
            final boolean isUriAccess = name.startsWith("URI:");
            if (isSdAccess)
                name = name.substring(3);
            else if (isUriAccess)
                name = name.substring(4);
                /* Get icon */
            int icon;
            if (iconTheme14) {
                if (lightMode)
                    icon = isUriAccess ? DrawableRes.holo_android_light : isSdAccess ?
                            DrawableRes.device_access_sd_storage_light :
                            DrawableRes.collections_collection_light;
                else
                    icon = isUriAccess ? DrawableRes.holo_android : isSdAccess ?
                            DrawableRes.device_access_sd_storage :
                            DrawableRes.collections_collection;
            } else {
                icon = isUriAccess ? DrawableRes.shortcut_android_blue : isSdAccess ?
                        DrawableRes.shortcut_microsd :
                        DrawableRes.shortcut_folder;
            }
            // A recycled row only gets a new name and icon; its listeners and tag are set again
            // below for every row.
            if (convertView == null) {
                view = new lib3c_browse_edit_item(activity, icon, name, true, true);
            } else {
                view = convertView;
                ((lib3c_browse_edit_item) (convertView)).setFileName(name);
                ((lib3c_browse_edit_item) (convertView)).setIcon(icon);
            }
            // Shading goes by data index. List position 1 (index 0) is transparent, and list
            // position 2 (index 1) gets themeColor.
            if (position % 2 != 0) {
                view.setBackgroundColor(themeColor);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            ((lib3c_browse_edit_item) (view)).setOnEditListener(this);
            ((lib3c_browse_edit_item) (view)).setOnDeleteListener(this);
            view.setTag(position);

            // Disable default handler
            view.setClickable(false);
            view.setFocusable(false);
        }

        return view;
    }
}
