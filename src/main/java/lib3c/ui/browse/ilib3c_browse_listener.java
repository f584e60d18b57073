/*
 * Callbacks a browser uses to report a chosen entry or a cancel, and to look up icon resources.
 */
package lib3c.ui.browse;

import app.storage.FileEntry;

public interface ilib3c_browse_listener {
	void onSelected(FileEntry path);
	void onCancelled();

	int getIcon(boolean isDir, String ext);
	int getIcon(FileEntry node);
}
