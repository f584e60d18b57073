package com.terlici.dragndroplist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the outside drag-and-drop list view library, which no registry serves: a plain
 * ListView with the nested adapter type that ccc71.dragdrop.DragListAdapter extends. Nothing in
 * the app shows it.
 */
public class DragNDropListView extends ListView {
    /** The drag adapter type; the app's adapters add their own members. */
    public interface a {
    }

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
