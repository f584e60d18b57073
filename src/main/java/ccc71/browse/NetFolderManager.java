/*
 * A list adapter for saved network folders: row 0 is a fixed "new" item, and row n shows
 * data.names[n-1], whose folder is data.folders[n-1]. The new, edit and delete callbacks from the
 * row widgets open either an edit dialog or a delete confirmation. In the dialog, updateButtons
 * checks the fields on every change, OK saves through NetFolderClickListener, and the neutral
 * button starts a NetFolderTestTask. Deleting shrinks both arrays in memory and refreshes the
 * list, then hands the database removal to NetFolderDeleteTask, which ends by calling
 * refreshRoots.
 */
package ccc71.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import app.dialog.ConfirmDialog;
import app.dialog.ThemedDialogBuilder;
import ccc71.net.NetFolder;
import app.prefs.AppPrefs;
import app.model.ArrayRes;
import app.model.Confirmation;
import app.model.DrawableRes;
import app.model.LayoutRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import app.report.CommonUtils;

import lib3c.lib3c_2;
import lib3c.ui.browse.widgets.lib3c_browse_edit_item;
import lib3c.ui.browse.widgets.lib3c_browse_new_net_item;
import lib3c.ui.widgets.lib3c_drop_down;

public class NetFolderManager extends BaseAdapter implements lib3c.ui.browse.widgets.DeleteListener, lib3c.ui.browse.widgets.EditListener, lib3c.ui.browse.widgets.NewListener {

    /**
     * Parallel arrays in which names[i] labels folders[i]. onDelete rebuilds both together so that
     * they stay the same length.
     */
    public static class NetFolderData {
        public String[] names;
        public NetFolder[] folders;
    }

    public Activity activity;
    public Context appContext;
    public lib3c_browse_new_net_item newItem;
    public boolean iconTheme14;
    public boolean lightTheme;
    /**
     * Used as the background colour of odd rows in getView.
     */
    public int graphAlpha;

    /**
     * The same object is given to newItem in the constructor. onDelete swaps the arrays inside it
     * but never replaces the object itself.
     */
    public NetFolderData data;

    public NetFolderManager(Activity activity, NetFolderData data) {
        this.data = data;
        this.activity = activity;
        appContext = activity.getApplicationContext();

        // With the 14-style icon theme this picks the light or dark edit icon; otherwise it uses
        // the marker drawable.
        int icon = AppPrefs.isIconTheme14() ?
                (AppPrefs.isLightTheme() ? DrawableRes.ic_action_edit_light : DrawableRes.ic_action_edit) :
                DrawableRes.marker
        ;

        // build the "new" component
        newItem = new lib3c_browse_new_net_item(appContext, data, icon);
        newItem.setOnNewListener(this);

        // The theme values are read once here, and getView uses only these cached copies, so a
        // theme change does not show until a new adapter is built.
        iconTheme14 = AppPrefs.isIconTheme14();
        lightTheme = AppPrefs.isLightTheme();
        graphAlpha = AppPrefs.getGraphAlpha();
    }

    @Override
    public void onEdit(View view) {
        // getView sets the tag to the adapter position, which counts the "new" row, so tag 3 maps
        // to folders[2].
        int position = (Integer) view.getTag();

        showEditDialog(this, data.folders[position-1]);
    }

    @Override
    public int getCount() {
        // An empty folder list still gives a count of 1, for the "new" row.
        return 1 + data.names.length;
    }

    @Override
    public Object getItem(int pos) {
        // Row 0 is the "new" item.
        return pos == 0 ? null : data.names[pos - 1];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning a separate type for row 0 means a recycled folder row is always one of the
        // edit items built below, never newItem.
        if (position == 0)
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        View res = convertView;
        // Row 0 always returns the same newItem instance and ignores convertView.
        if (position == 0) {
            // the first is the new button
            res = newItem;
        } else {
            // A recycled view already has its delete and edit listeners, so only the file name is
            // refreshed.
            if (res == null) {
                int icon = iconTheme14 ? (lightTheme ? DrawableRes.collections_collection_light : DrawableRes.collections_collection) : DrawableRes.shortcut_folder;
                lib3c_browse_edit_item viewItem = new lib3c_browse_edit_item(activity, icon, data.names[position-1], true, true);
                res = viewItem;
                viewItem.setOnDeleteListener(this);
                viewItem.setOnEditListener(this);
            } else {
                ((lib3c_browse_edit_item) res).setFileName(data.names[position-1]);
            }
            // The tag has to be reset on every bind because a recycled view still carries the
            // position of the row it last showed.
            res.setTag(position);
        }

        // Positions 1, 3, 5 and so on get graphAlpha, while even positions, including the "new"
        // row, stay transparent.
        if (position % 2 != 0) {
            res.setBackgroundColor(graphAlpha);
        } else {
            res.setBackgroundColor(Color.TRANSPARENT);
        }

        // The row itself takes no clicks or focus; all actions come in through the listeners set
        // on the item widgets.
        res.setClickable(false);
        res.setFocusable(false);

        return res;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        super.registerDataSetObserver(dataSetObserver);
        Log.w("3c.ui.browse", "Received observer: " + dataSetObserver);
    }

    /**
     * A null folder opens an empty form for a new entry. Otherwise the fields are filled from the
     * folder, and that same object receives the edited values.
     */
    public final void showEditDialog(NetFolderManager netFolderManager, final NetFolder folder) {
        final ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(LayoutRes.at_explorer_net_edit, null, false);
        final lib3c_drop_down typeEdit = layout.findViewById(ViewIds.sp_type);

        typeEdit.setEntries(ArrayRes.network_type);

        // actual values
        if (folder != null && folder.type != null) {
            // set type
            typeEdit.setSelected(folder.type.ordinal());
            // Types at ordinals 1 and 3 hide the domain row, matching what the selection listener
            // below does.
            switch (folder.type.ordinal()) {
                case 0:
                    typeEdit.setSelected(0);
                    break;
                case 1:
                    typeEdit.setSelected(1);
                    layout.findViewById(ViewIds.row_domain).setVisibility(View.GONE);
                    break;
                case 2:
                    typeEdit.setSelected(2);
                    break;
                case 3:
                    typeEdit.setSelected(3);
                    layout.findViewById(ViewIds.row_domain).setVisibility(View.GONE);
                    break;
            }
        } else {
            // With no folder, or a folder without a type, the first type in the list is
            // preselected.
            typeEdit.setSelected(0);
        }

        // When editing, this is the caller's own object, which is usually the entry held in
        // data.folders, not a copy.
        NetFolder newFolder = folder != null ? folder : new NetFolder();

        ThemedDialogBuilder builder = CommonUtils.newProgressDialog(activity);
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setIcon(AppPrefs.isIconTheme14() ? (AppPrefs.isLightTheme() ? DrawableRes.location_web_site_light : DrawableRes.location_web_site) : DrawableRes.shortcut_net);
        builder.setTitle(ResourceIds.text_edit_net);

        // The neutral button gets no listener here; it is wired directly on the created dialog's
        // button further down, so a test click runs the task rather than going through the
        // builder's button handling.
        builder.setPositiveButton(android.R.string.ok, new NetFolderClickListener(this, newFolder, layout, typeEdit, netFolderManager));
        builder.setNeutralButton(ResourceIds.button_test, null);

        builder.setNegativeButton(android.R.string.cancel, null);

        final AlertDialog dialog = builder.create(true);

        final EditText pathEdit = layout.findViewById(ViewIds.edit_path);

        // Positions 0 and 2 show the domain row and 1 and 3 hide it. Only position 0 gets the
        // optional-path hint. updateButtons is rerun because its path rule depends on the selected
        // type.
        typeEdit.setOnItemSelectedListener((drop_down, position) -> {
            switch (position) {
                case 0:
                    layout.findViewById(ViewIds.row_domain).setVisibility(View.VISIBLE);
                    break;
                case 1:
                    layout.findViewById(ViewIds.row_domain).setVisibility(View.GONE);
                    break;
                case 2:
                    layout.findViewById(ViewIds.row_domain).setVisibility(View.VISIBLE);
                    break;
                case 3:
                    layout.findViewById(ViewIds.row_domain).setVisibility(View.GONE);
                    break;
            }
            pathEdit.setHint(position == 0 ? ResourceIds.text_net_path_hint : ResourceIds.text_net_path_hint_required);
            updateButtons(dialog, layout);
        });

        final EditText nameEdit = layout.findViewById(ViewIds.edit_name);
        final EditText serverEdit = layout.findViewById(ViewIds.edit_server);

        // A cloned profile arrives with name null, so its name field starts empty and OK stays
        // disabled until a name is typed.
        if (folder != null) {
            nameEdit.setText(folder.name);
            ((EditText) layout.findViewById(ViewIds.edit_domain)).setText(folder.domain);
            ((EditText) layout.findViewById(ViewIds.edit_user)).setText(folder.user);
            ((EditText) layout.findViewById(ViewIds.edit_password)).setText(folder.password);

            pathEdit.setText(folder.path);
            serverEdit.setText(folder.server);
        }

        // Only name, server and path are watched, because they are the only fields that
        // updateButtons checks.
        TextWatcher textWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int st, int bef, int count) {
                updateButtons(dialog, layout);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };

        nameEdit.addTextChangedListener(textWatcher);
        serverEdit.addTextChangedListener(textWatcher);
        pathEdit.addTextChangedListener(textWatcher);


        // Sets the initial button state before any typing. For a new folder the name is empty, so
        // OK and Test both start disabled.
        textWatcher.onTextChanged("", 0, 0, 0);
        final NetFolder finalFolder = newFolder;
        // This copies the typed values into finalFolder, which is the same object as an edited
        // folder, so a test changes it in memory even if the dialog is then cancelled.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> {
            // The name stays as saved: NetFolderSaveTask removes the old row by it.
            finalFolder.type = NetFolder.Type.values()[typeEdit.getSelected()];
            finalFolder.domain = ((EditText) layout.findViewById(ViewIds.edit_domain)).getText().toString();
            finalFolder.user = ((EditText) layout.findViewById(ViewIds.edit_user)).getText().toString();
            finalFolder.password = ((EditText) layout.findViewById(ViewIds.edit_password)).getText().toString();
            finalFolder.server = serverEdit.getText().toString();
            finalFolder.path = pathEdit.getText().toString();

            // All three buttons stay disabled while the test runs; NetFolderTestTask enables them
            // again when it finishes or is cancelled.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

            NetFolderTestTask testTask = new NetFolderTestTask(this, activity, ResourceIds.button_test, DrawableRes.loading, true, true, finalFolder, dialog);
            testTask.executeParallel(new Void[0]);
        });
    }

    /**
     * Notifies observers of the roots URI for the authority built from the package name plus
     * ".shares", so clients of that documents provider reload its root list. Any exception is
     * logged and swallowed. The method is static and is called from NetFolderDeleteTask's worker
     * thread.
     */
    public static void refreshRoots() {
        Context appContext = lib3c_2.getAppContext();
        String authority = appContext.getPackageName() + ".shares";
        int sdkInt = Build.VERSION.SDK_INT;

        try {
            Uri rootsUri = DocumentsContract.buildRootsUri(authority);
            appContext.getContentResolver().notifyChange(rootsUri, null);
        } catch (Exception e) {
            Log.e("3c.ui.browse", "Failed to refresh provider's roots");
        }
    }

    /**
     * Runs the save in the background with the folder object and the dialog layout it reads the
     * fields from; the dialog and which arguments are not used.
     */
    public void onSaveClicked(NetFolder folder, ViewGroup layout, lib3c_drop_down typeEdit, NetFolderManager netFolderManager, DialogInterface dialog, int which) {
        new NetFolderSaveTask(this, folder, layout, typeEdit, netFolderManager).executeParallel(new Void[0]);
    }

    /**
     * OK and Test are enabled only when the name and server are non-empty and, for type 2, the
     * path is non-empty too; the Cancel button is never changed here. For example, type 2 with
     * name "a", server "s" and an empty path disables both.
     */
    public final void updateButtons(AlertDialog dialog, ViewGroup networkDialogView) {
        EditText nameEdit = networkDialogView.findViewById(ViewIds.edit_name);
        EditText serverEdit = networkDialogView.findViewById(ViewIds.edit_server);
        EditText pathEdit = networkDialogView.findViewById(ViewIds.edit_path);
        lib3c_drop_down typeEdit = networkDialogView.findViewById(ViewIds.sp_type);

        String path = pathEdit.getText().toString();
        // The first failed rule disables both buttons and returns, so the later checks never run.
        if (typeEdit.getSelected() == 2 && path.length() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
            return; // don't need to check others
        }

        String name = nameEdit.getText().toString();
        if (name.length() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
            return; // don't need to check others
        }
        String server = serverEdit.getText().toString();
        if (server.length() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
            return;
        }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
    }

    @Override
    public void onDelete(View view) {
        // The position is read now, while the tag still matches the row shown in the confirmation.
        final int position = (Integer) view.getTag();
        new ConfirmDialog(activity, Confirmation.DELETE_NET, activity.getString(ResourceIds.text_confirm_net_delete) + "\n" + data.names[position - 1], confirmed -> {
            if (confirmed) {
                // The name is taken before the arrays are replaced, because the delete task needs
                // it to find the database row.
                String name = data.names[position - 1];
                // now remove it from memory to update display
                String[] keys = new String[data.names.length - 1];
                NetFolder[] values = new NetFolder[data.names.length - 1];
                for (int i = 0; i < keys.length; i++) {
                    if (i >= position - 1) {
                        keys[i] = data.names[i + 1];
                        values[i] = data.folders[i + 1];
                    } else {
                        keys[i] = data.names[i];
                        values[i] = data.folders[i];
                    }
                }
                data.names = keys;
                data.folders = values;
                // The list redraws at once, before the database row is actually removed.
                notifyDataSetChanged();

                // Only the constructor is called; that alone starts the worker, which deletes by
                // the saved name off the UI thread.
                new NetFolderDeleteTask(this, name);
            }
        }, true, false, false);
    }

    @Override
    public void onNew(View view, String profile) {
        // A non-null profile clones the first folder whose name matches, with the name cleared so
        // it is saved as a new entry. If no name matches, no dialog opens.
        if (profile != null) {
            // clone
            for (NetFolder folder : data.folders) {
                if (folder.name.equals(profile)) {
                    NetFolder newProfile = new NetFolder(folder);
                    newProfile.name = null;
                    showEditDialog(this, newProfile);
                    return;
                }
            }
        } else {
            showEditDialog(this, null);
        }
    }
}
