/*
 * An ExpandableListView with the group indicator removed and its bounds set to zero, so group rows
 * show no default arrow.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class lib3c_expandable_list_view extends ExpandableListView {

    public lib3c_expandable_list_view(Context context) {
        this(context, null);
    }

    public lib3c_expandable_list_view(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGroupIndicator(null);
        setIndicatorBounds(0,0);
    }
}
