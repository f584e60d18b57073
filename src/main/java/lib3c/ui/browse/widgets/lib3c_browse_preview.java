/*
 * Exposes only the two framework constructors of lib3c_browse_item, so the base class's three-part
 * constructor never builds its row, icon or name.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;

import ccc71.browse.ui.BrowseTag;

public class lib3c_browse_preview extends lib3c_browse_item implements BrowseTag {
    
    public lib3c_browse_preview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_browse_preview(Context context) {
        super(context);
    }
}
