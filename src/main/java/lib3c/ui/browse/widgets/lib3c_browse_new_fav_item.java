/*
 * Browse row offering two equal-width buttons: one creates a favorite and the other picks a folder
 * from a document provider. Clicks go to a listener that must be a FavoritesAdapter. The first
 * button opens its edit dialog with empty values, and the second opens the document tree. The new
 * button's icon is shrunk to an 18 dp square centered in its original bounds.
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

import ccc71.browse.FavoritesAdapter;
import app.prefs.AppPrefs;
import app.model.ResourceIds;
import ccc71.ui.HueDrawables;
import ccc71.browse.ui.BrowseTag;

import lib3c.ui.widgets.lib3c_button;

public class lib3c_browse_new_fav_item extends LinearLayout implements BrowseTag, View.OnClickListener {

    public interface NewListener {
    }

    public AppCompatImageView icon;
    public LinearLayout row;
    public lib3c_button newButton;
    public lib3c_button providerButton;

    /**
     * Cast to FavoritesAdapter on each click, so it must be one; while it is null, clicks do
     * nothing.
     */
    public NewListener newListener = null;

    public lib3c_browse_new_fav_item(Context context, int res) {
        super(context);

        float scale = getResources().getDisplayMetrics().density;

        icon = new AppCompatImageView(context);
        row = new LinearLayout(context);
        this.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);

        // main button
        int pad = (int) (5 * scale);
        // This padding plus the same margin on each button gives 10 dp from each outer edge and 10
        // dp between the two buttons.
        setPadding(pad, pad, pad, pad);

        newButton = new lib3c_button(context);
        newButton.setText(ResourceIds.text_new);
        newButton.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
        // Width 0 with weight 1 on both buttons splits the row's width evenly between them.
        row.addView(newButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        ((LayoutParams)newButton.getLayoutParams()).setMargins(pad, pad, pad, pad);
        ((LayoutParams)newButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        newButton.setOnClickListener(this);

        // reduce icon's width
        Drawable d = newButton.getCompoundDrawables()[0];
        // There is no drawable when res is 0, and the resizing is then skipped.
        if (d != null) {
            Rect bounds = d.getBounds();
            // Each side moves in by half the excess over 18 dp, truncated to int. At density 1.5 a
            // 72 px icon gives x = 22.5, so left becomes 22 and right 49, which is 27 px wide. An
            // icon smaller than 18 dp gives a negative x, and the bounds grow instead.
            float x = (bounds.width() - 18 * scale) / 2.0f;
            bounds.right -= x;
            bounds.left += x;
            x = (bounds.height() - 18 * scale) / 2.0f;
            bounds.bottom -= x;
            bounds.top += x;
            d.setBounds(bounds);
            // The relative setter keeps the bounds just set, whereas the intrinsic-bounds call
            // above would reset them.
            newButton.setCompoundDrawablesRelative(d, null, null, null);
        }

        // provider button
        providerButton = new lib3c_button(context);
        providerButton.setText(ResourceIds.from_provider);
        row.addView(providerButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        ((LayoutParams)providerButton.getLayoutParams()).setMargins(pad, pad, pad, pad);
        ((LayoutParams)providerButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        providerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (newListener != null) {
            // Views are matched by identity to the two buttons; any other view is ignored.
            if (v == newButton) {
                ((FavoritesAdapter) newListener).showEditDialog("", "");
            }
            else if (v == providerButton) {
                ((FavoritesAdapter) newListener).openDocumentTree(v);
            }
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
