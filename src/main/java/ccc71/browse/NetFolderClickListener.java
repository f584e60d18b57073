/*
 * Dialog button listener for a network folder. It holds the folder, its form container, type
 * drop-down and two manager references. On click it passes them, with the dialog and button index,
 * to the manager's onSaveClicked, which does the saving.
 */
package ccc71.browse;

import android.content.DialogInterface;
import android.view.ViewGroup;

import ccc71.net.NetFolder;

import lib3c.ui.widgets.lib3c_drop_down;

public final class NetFolderClickListener implements DialogInterface.OnClickListener {

    private final NetFolderManager manager;
    private final NetFolder folder;
    private final ViewGroup container;
    private final lib3c_drop_down dropDown;
    private final NetFolderManager browser;

    public NetFolderClickListener(
            final NetFolderManager manager, final NetFolder folder, final ViewGroup viewGroup, final lib3c_drop_down drop_down, final NetFolderManager browser) {
        this.manager = manager;
        this.folder = folder;
        this.container = viewGroup;
        this.dropDown = drop_down;
        this.browser = browser;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Both manager references are passed through unchanged, each in its own argument slot.
        this.manager.onSaveClicked(
                this.folder,
                this.container,
                this.dropDown, this.browser, dialogInterface, n);
    }
}
