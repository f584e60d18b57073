package ccc71.dragdrop;

import android.widget.ListAdapter;

import com.terlici.dragndroplist.DragNDropListView;

/**
 * List adapter usable by a DragNDropListView.
 */
public interface DragListAdapter extends ListAdapter, DragNDropListView.a {

	/**
	 * Declared here so drag-and-drop views can query it alongside the ListAdapter and
	 * DragNDropListView.a methods.
	 */
	public int getDragCount();
}
