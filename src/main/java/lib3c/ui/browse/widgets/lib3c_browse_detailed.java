/*
 * Detailed file-browser row showing an icon, name, size, owner, permissions and modified date. Its
 * view fields are assigned from outside, so each must be set before the setter that uses it runs.
 * Size text is formatted with the unit and base stored by setUnit. The owner/permissions row and
 * the size cell are made visible only once data for them is set.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.callback.FormatUtils;
import app.prefs.AppPrefs;
import ccc71.ui.HueDrawables;
import ccc71.ui.UiUtils;
import ccc71.browse.ui.BrowseTag;

import java.util.Date;

public class lib3c_browse_detailed extends LinearLayout implements BrowseTag {
    
    public AppCompatImageView icon;
    public TextView nameView;
    public TextView sizeView;
    public TextView permissionsView;
    public TextView modifiedView;
    public TextView ownerView;
    
    /**
     * Child 0 is the owner-and-permissions row; child 1 is a LinearLayout whose own child 1 is
     * made visible by setFileName.
     */
    public LinearLayout detailRows;
    
    /**
     * Read only by setSize, so changing them with setUnit affects the next size set, not text
     * already shown.
     */
    public int sizeUnit;
    public int sizeBase;
    public int defaultTextColor;
    
    public boolean showModifiedDate;
    
    public lib3c_browse_detailed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_browse_detailed(Context context) {
        super(context);
    }
    
    @Override
    public void setBackgroundColor(int color) {
        // Does not call the superclass, so only the detail rows and the icon take the color and
        // this layout's own background is left unchanged.
        detailRows.setBackgroundColor(color);
        icon.setBackgroundColor(color);
    }
    
    public void setDefaultTextColor() {
        nameView.setTextColor(defaultTextColor);
        sizeView.setTextColor(defaultTextColor);
    }
    
    public void setFileName(String name) {
        nameView.setText(name);
        View rowSize = ((LinearLayout)detailRows.getChildAt(1)).getChildAt(1);
        rowSize.setVisibility(View.VISIBLE);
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
    
    public void setIcon(Bitmap bitmap) {
        HueDrawables.clearHueTag(icon);
        icon.setImageBitmap(bitmap);
    }
    
    public void setModified(long modified) {
        // A time of 0 is treated as unknown; visibility changes only when showModifiedDate is set,
        // otherwise the view keeps whatever visibility it had.
        if (modified == 0) {
            modifiedView.setText("");
            if (showModifiedDate) {
                //hide modified date
                modifiedView.setVisibility(GONE);
            }
        } else {
            modifiedView.setText(FormatUtils.formatDateTime(new Date(modified)));
            if (showModifiedDate) {
                //show modified date
                modifiedView.setVisibility(VISIBLE);
            }
        }
    }
    
    public void setOwner(String owner) {
        View rowPerms = detailRows.getChildAt(0); // Owner and Perms row
        rowPerms.setVisibility(VISIBLE);
        ownerView.setText(owner);
    }
    
    public void setPermissions(String perms) {
        View rowPerms = detailRows.getChildAt(0); // Owner and Perms row
        rowPerms.setVisibility(VISIBLE);
        permissionsView.setText(perms);
    }
    
    public void setSize(long size) {
        // -3 and -2 both leave the size blank here, -1 marks a size still being computed, and any
        // other value, such as 2048, is formatted with sizeUnit and sizeBase.
        if (size == -3) {
            //show without size
            sizeView.setText("");
        } else if (size == -2) {
            //hide size
            sizeView.setText("");
        } else if (size == -1) {
            //show as in process
            sizeView.setText("...");
        } else {
            sizeView.setText(FormatUtils.formatSizeDetailed(size, sizeUnit, sizeBase));
        }
    }
    
    public void setTextColor(int color) {
        nameView.setTextColor(color);
        sizeView.setTextColor(color);
    }
    
    public void setTextItalic(boolean italic) {
        UiUtils.setItalic(nameView, italic);
        UiUtils.setItalic(sizeView, italic);
    }
        
    public void setTextSize(float size) {
        nameView.setTextSize(size);
        // Secondary details use 70% of the given size, so 20 gives 14 for permissions, date and
        // owner.
        permissionsView.setTextSize(size * 0.7f);
        modifiedView.setTextSize(size * 0.7f);
        ownerView.setTextSize(size * 0.7f);
        sizeView.setTextSize(size);
    }
    
    public void setUnit(int sizeUnit, int sizeBase) {
        this.sizeUnit = sizeUnit;
        this.sizeBase = sizeBase;
    }
}
