/*
 * Lets the user walk through folders in a dialog and pick one. show() builds a list backed by this
 * adapter and then opens the starting folder. open() gathers the folder's sorted sub-folders,
 * replaces current and folders, retitles the dialog and refreshes the rows. Row 0 maps to the
 * parent of current, and every other row maps to folders shifted by one. Call show() before
 * open(), because open() uses the dialog.
 */
package ccc71.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.dialog.ThemedDialogBuilder;
import app.report.CommonUtils;
import app.storage.AbstractFileEntry;
import app.storage.FileEntry;
import app.storage.ResourceIds;

import java.util.ArrayList;
import java.util.Collections;

import lib3c.ui.browse.ilib3c_browse_listener;
import lib3c.ui.browse.widgets.lib3c_browse_item;

/**
 * Folder picker dialog. It lists the sub-folders of the shown folder with browse rows; row 0 goes
 * up and a tap on a folder opens it. OK hands the shown folder to the listener's onSelected;
 * cancel, back or an outside touch calls its onCancelled.
 */
public class FolderPicker extends BaseAdapter implements AdapterView.OnItemClickListener {
    public final Activity activity;
    public final ilib3c_browse_listener listener;
    public FileEntry current;
    /**
     * Starts empty so that, before the first open, the list has just the up row.
     */
    public FileEntry[] folders = new FileEntry[0];
    public AlertDialog dialog;

    public FolderPicker(Activity activity, String path, ilib3c_browse_listener listener) {
        this.activity = activity;
        this.listener = listener;
        current = CommonUtils.createFileHandle(path);
    }

    public AlertDialog show() {
        ListView list = new ListView(activity);
        list.setAdapter(this);
        list.setOnItemClickListener(this);
        ThemedDialogBuilder builder = CommonUtils.newProgressDialog(activity);
        builder.setTitle(current.getAbsolutePath());
        builder.setView(list);
        // Passes the folder shown when OK is pressed, which is the last one opened.
        builder.setPositiveButton(android.R.string.ok, (d, which) -> listener.onSelected(current));
        builder.setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancelled());
        builder.setOnCancelListener(d -> listener.onCancelled());
        dialog = builder.show();
        // Must run after dialog is assigned on the previous line, since open() sets its title.
        open(current);
        return dialog;
    }

    public void open(FileEntry folder) {
        ArrayList<AbstractFileEntry> found = new ArrayList<>();
        FileEntry[] children = folder.listFiles(null);
        if (children != null) {
            for (FileEntry child : children) {
                // Only directories are kept, so plain files never become rows.
                if (((AbstractFileEntry) child).isDirectory())
                    found.add((AbstractFileEntry) child);
            }
        }
        // Sorts by AbstractFileEntry's own ordering before the rows are replaced, so the list
        // never shows an unsorted state.
        Collections.sort(found);
        current = folder;
        folders = found.toArray(new FileEntry[0]);
        dialog.setTitle(folder.getAbsolutePath());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the parent; for example, 3 sub-folders give 4 rows.
        return folders.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 is the parent folder, null at the root.
        return position == 0 ? current.getParent() : folders[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past 0 are shifted by one, so position 2 shows folders[1], the second
        // sub-folder.
        int icon = position == 0 ? ResourceIds.up_folder : listener.getIcon(folders[position - 1]);
        String name = position == 0 ? ".." : folders[position - 1].getName();
        // Only the (Context, int, String) constructor builds a row's views, so only such rows are reused.
        if (convertView instanceof lib3c_browse_item) {
            lib3c_browse_item row = (lib3c_browse_item) convertView;
            row.setIcon(icon);
            row.setFileName(name);
            return row;
        }
        return new lib3c_browse_item(activity, icon, name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileEntry folder = (FileEntry) getItem(position);
        // At the root the parent is null, so a tap on ".." leaves the dialog where it is.
        if (folder != null)
            open(folder);
    }
}
