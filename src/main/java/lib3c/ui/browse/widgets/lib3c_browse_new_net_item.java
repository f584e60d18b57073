/*
 * Browse row for adding a network folder: a New button with a shrunk icon, followed by a drop-down
 * of existing folder names to copy. Pressing New calls the listener's onNew with the button and no
 * name. Picking an entry resets the drop-down to its label and calls onNew with the chosen name.
 * The listener must be a NetFolderManager, and left/right focus ids link the button and the
 * drop-down.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import ccc71.browse.NetFolderManager;
import app.prefs.AppPrefs;
import app.model.ResourceIds;
import app.model.ViewIds;
import ccc71.ui.HueDrawables;
import ccc71.browse.ui.BrowseTag;

import java.util.ArrayList;

import lib3c.ui.widgets.lib3c_button;
import lib3c.ui.widgets.lib3c_drop_down;

public class lib3c_browse_new_net_item extends LinearLayout implements BrowseTag,
        lib3c.ui.widgets.ItemSelectedListener, View.OnClickListener {

    public interface NewListener {
    }

    public AppCompatImageView icon;
    public LinearLayout row;
    public lib3c_button newButton;

    public NewListener newListener = null;

    public lib3c_browse_new_net_item(Context context) {
        // With no data and a res of 0, the drop-down is disabled and the button has no icon, so
        // the shrinking step is skipped.
        this(context, null, 0);
    }

    public lib3c_browse_new_net_item(Context context, NetFolderManager.NetFolderData data, int res) {
        super(context);

        float scale = getResources().getDisplayMetrics().density;

        row = new LinearLayout(context);
        this.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);

        icon = new AppCompatImageView(context);

        //main button
        int pad = (int) (2 * scale);
        // Outer padding is 2 dp; pad is then reused as 5 dp for the margins around the button and
        // the drop-down.
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);

        pad = (int) (5 * scale);
        newButton = new lib3c_button(context);
        newButton.setText(ResourceIds.text_new);
        newButton.setId(ViewIds.menu_new);
        newButton.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        // Unlike the favorites row, the button only wraps its content, and the drop-down takes the
        // rest of the width.
        row.addView(newButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) newButton.getLayoutParams()).gravity = Gravity.CENTER;
        ((LayoutParams) newButton.getLayoutParams()).setMargins(pad, pad, pad, pad);
        newButton.setOnClickListener(this);

        // reduce icon's width
        Drawable d = newButton.getCompoundDrawables()[0];
        if (d != null) {
            Rect bounds = d.getBounds();
            // Trims each side by half the excess over 18 dp, truncated to int; a 48 px icon at
            // density 1 gives x = 15, leaving bounds 15 to 33. A smaller icon gives a negative x,
            // and its bounds grow.
            float x = (bounds.width() - 18 * scale) / 2.0f;
            bounds.right -= x;
            bounds.left += x;
            x = (bounds.height() - 18 * scale) / 2.0f;
            bounds.bottom -= x;
            bounds.top += x;
            d.setBounds(bounds);
            // The relative setter keeps the bounds set above rather than resetting them to the
            // intrinsic size.
            newButton.setCompoundDrawablesRelative(d, null, null, null);
        }

        //drop down menu
        lib3c_drop_down dd = new lib3c_drop_down(context);
        dd.setText(ResourceIds.text_net_duplicate);
        dd.setId(ViewIds.dd_sds);
        // A missing or empty entry list disables the drop-down.
        if (data == null) {
            dd.setEnabled(false);
        }
        else {
            // When data is given, data.names must not be null, since its length is read next.
            dd.setEntries(data.names);
            if (data.names.length == 0) {
                dd.setEnabled(false);
            }
        }
        row.addView(dd, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams) dd.getLayoutParams()).gravity = Gravity.CENTER;
        ((LayoutParams) dd.getLayoutParams()).setMargins(pad, pad, pad, pad);
        dd.setOnItemSelectedListener(this);

        setId(ViewIds.button);

        // These ids let left/right key navigation move between the New button and the drop-down.
        setNextFocusLeftId(ViewIds.menu_new);
        setNextFocusRightId(ViewIds.dd_sds);
        newButton.setNextFocusRightId(ViewIds.dd_sds);
        dd.setNextFocusLeftId(ViewIds.menu_new);

        ArrayList<View> fs = new ArrayList<>();
        fs.add(newButton);
        fs.add(dd);
        this.addFocusables(fs, FOCUS_RIGHT, FOCUSABLES_ALL);
    }

    @Override
    public void onItemSelected(lib3c_drop_down dd, int position) {
        // While no listener is set, the selection stays as chosen and nothing is reported.
        if (newListener != null) {
            // The listener is detached while the selection is cleared, so any callback the clear
            // raises does not re-enter this method.
            dd.setOnItemSelectedListener(null);
            dd.setSelected(-1);
            dd.setOnItemSelectedListener(this);
            // Once the label is restored, the chosen name is read from the drop-down's entries at
            // the selected position.
            dd.setText(ResourceIds.text_net_duplicate);
            ((NetFolderManager)newListener).onNew(dd, dd.getEntries()[position]);
        }
    }

    @Override
    public void onClick(View v) {
        // Reports the button with no name, unlike a drop-down pick, which passes the chosen entry.
        if (newListener != null) {
            ((NetFolderManager)newListener).onNew(v, null);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        row.setBackgroundColor(color);
    }

    public void setIcon(Bitmap bitmap) {
        HueDrawables.clearHueTag(icon);
        icon.setImageBitmap(bitmap);
    }

    public void setOnNewListener(NewListener listener) {
        newListener = listener;
    }

    public void setTextColor(int color) {
        newButton.setTextColor(color);
    }

    public void setTextSize(float size) {
        newButton.setTextSize(size);
    }

    public void setIcon(int res) {
        Context context = getContext();
        if (AppPrefs.isIconTheme34()) {
            HueDrawables.setHueIcon(context, icon, res, 0);
        }
        else {
            icon.setImageResource(res);
        }
    }

}
