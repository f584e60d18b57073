package ccc71.browse.ui;

import app.prefs.AppPrefs;
import app.storage.AbstractFileEntry;
import app.storage.FileEntry;
import app.storage.ResourceIds;

import lib3c.ui.browse.ilib3c_browse_listener;

/**
 * Browse listener that gives the file-type icons of the current theme. The selection is left to
 * subclasses; a cancel does nothing unless they override it.
 */
public abstract class BrowseIconProvider implements ilib3c_browse_listener {

    @Override
    public void onCancelled() {
    }

    @Override
    public int getIcon(boolean isDir, String ext) {
        // A dark theme takes the light icons, as AbstractFileEntry.getIconId does.
        boolean dark = !AppPrefs.isLightTheme();
        if (isDir)
            return dark ? ResourceIds.collections_collection_light : ResourceIds.collections_collection;
        for (int i = 0; i < AbstractFileEntry.ALL_EXTENSIONS.length; i++) {
            if (AbstractFileEntry.ALL_EXTENSIONS[i].equalsIgnoreCase(ext))
                return dark ? AbstractFileEntry.ICON_IDS_LIGHT[i] : AbstractFileEntry.ICON_IDS_DARK[i];
        }
        return dark ? ResourceIds.content_paste_light : ResourceIds.content_paste;
    }

    @Override
    public int getIcon(FileEntry node) {
        return ((AbstractFileEntry) node).getIconId(true, !AppPrefs.isLightTheme());
    }
}
