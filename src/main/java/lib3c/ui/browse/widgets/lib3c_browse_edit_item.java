/*
 * Browse row with optional edit and delete buttons. The three-part constructor lets
 * lib3c_browse_item build the icon and name, widens the name to take the spare width, then appends
 * each requested 42 dp button to the end of the row. A click is matched to its button by view id
 * and reported to the matching listener, with this row rather than the button passed as the view.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.prefs.AppPrefs;
import app.model.DrawableRes;
import app.model.ViewIds;

import lib3c.ui.widgets.lib3c_check_box;

public class lib3c_browse_edit_item extends lib3c_browse_item implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    public interface EditListener {
        void onEdit(View v);
    }
    
    public interface DeleteListener {
        void onDelete(View v);
    }
    
    public interface CheckListener {
    }
    
    public EditListener editListener = null;
    public DeleteListener deleteListener = null;
    
	/**
	 * The framework constructors leave row and nameView unset, so setters inherited from
	 * lib3c_browse_item need them assigned first.
	 */
	public lib3c_browse_edit_item(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public lib3c_browse_edit_item(Context context) {
        super(context);
    }
	
	public lib3c_browse_edit_item(Context context, int res, String name, boolean edit, boolean delete) {
	    super(context, res, name);
	    
	    // With weight 1 the name absorbs whatever width is left after the icon and the fixed-size
	    // buttons, which keeps the buttons at the right edge.
	    nameView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
	    
        float scale = getResources().getDisplayMetrics().density;
        
	    //size
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
        // One LayoutParams instance is shared by both buttons, so changing it through one button
        // also resizes the other.
        LinearLayout.LayoutParams params = new LayoutParams(size, size);
	    
	    if (edit) {
	        //edit button
	        AppCompatImageView iedit = new AppCompatImageView(context);
	        iedit.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        // Icon theme 14 picks a light or dark edit icon to match the app theme; any other icon
	        // theme uses a marker image.
	        if (AppPrefs.isIconTheme14()) {
	            if (AppPrefs.isLightTheme())
	                iedit.setImageResource(DrawableRes.ic_action_edit_light);
	            else
	                iedit.setImageResource(DrawableRes.ic_action_edit);
	        } else {
	            iedit.setImageResource(DrawableRes.marker);
	        }
	        // 5 dp converted to pixels, e.g. 10 px at density 2.
	        int pad = (int) (5 * scale);
	        iedit.setPadding(pad, pad, pad, pad);
	        row.addView(iedit, params);
	        //set id and click event
	        iedit.setId(ViewIds.cb_browser_edit);
	        iedit.setOnClickListener(this);
	    }
	    
	    if (delete) {
	        //delete button
            AppCompatImageView idelete = new AppCompatImageView(context);
            idelete.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (AppPrefs.isIconTheme14()) {
                if (AppPrefs.isLightTheme())
                    idelete.setImageResource(DrawableRes.navigation_cancel_light);
                else
                    idelete.setImageResource(DrawableRes.navigation_cancel);
            } else {
                idelete.setImageResource(DrawableRes.exclude_active);
            }
            int pad = (int) (5 * scale);
            idelete.setPadding(pad, pad, pad, pad);
            row.addView(idelete, params);
            //set id and click event
            idelete.setId(ViewIds.cb_browser_delete);
            idelete.setOnClickListener(this);
	    }
    }
   
    @Override
    public void onClick(View v) {
        // Both listeners are optional; a click with no listener set is ignored.
        if (v.getId() == ViewIds.cb_browser_edit) {
            if (editListener != null)
                editListener.onEdit(this);
        } else if (v.getId() == ViewIds.cb_browser_delete) {
            if (deleteListener != null)
                deleteListener.onDelete(this);
        }
     }
    
    public void setChecked(boolean checked) {
        // Does nothing when no view with this id exists in the row.
        lib3c_check_box cb = findViewById(ViewIds.cb_browser_check);
        if (cb != null)
            cb.setChecked(checked);
    }
    
    public void setOnCheckListener(CheckListener listener) {
    }
    
    public void setOnDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }
    
    public void setOnEditListener(EditListener listener) {
        editListener = listener;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
