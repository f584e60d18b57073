/*
 * Basic browse row: a horizontal strip holding an icon and a single-line name. The three-part
 * constructor builds and fills both views. The framework constructors leave icon, row and nameView
 * null, so these must be set before any setter runs. The name's starting text color is saved so
 * that setDefaultTextColor can restore it after setTextColor changes it.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.prefs.AppPrefs;
import ccc71.ui.HueDrawables;
import ccc71.ui.UiUtils;
import ccc71.browse.ui.BrowseTag;

import lib3c.ui.widgets.lib3c_text_view;

public class lib3c_browse_item extends LinearLayout implements BrowseTag {
    public AppCompatImageView icon;
    public TextView nameView;
    
    public int defaultTextColor;
    
    public LinearLayout row;
    
    public lib3c_browse_item(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_browse_item(Context context) {
        super(context);
    }
    
    public lib3c_browse_item(Context context, int res, String name) {
        super(context);
        
        // Density is pixels per dp, so multiplying by it turns the 5 dp padding into pixels, e.g.
        // 7 px at density 1.5 after truncation.
        float scale = getResources().getDisplayMetrics().density;
        
    	row = new LinearLayout(context);
    	this.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	row.setOrientation(LinearLayout.HORIZONTAL);
    	this.setGravity(Gravity.CENTER_VERTICAL);
        
        //create icon. Use the scale type for FIT_CENTER
        icon = new AppCompatImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With icon theme 34 the resource goes through the hue helper; otherwise the plain image
        // is used, and setIcon(int) repeats the same choice.
        if (AppPrefs.isIconTheme34()) {
            HueDrawables.setHueIcon(context, icon, res, 0);
        } else {
            icon.setImageResource(res);
        }
        int pad = (int) (5 * scale);
        icon.setPadding(pad, pad, pad, pad);
        
        //set icon size to 42 dip
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,
                getResources().getDisplayMetrics());
        // 42 dp becomes 63 px at density 1.5; using it for both width and height keeps the icon
        // square.
        LinearLayout.LayoutParams params = new LayoutParams(size, size);
        row.addView(icon, params);
        ((LayoutParams)icon.getLayoutParams()).gravity = Gravity.CENTER;
        
        //textView
        nameView = new lib3c_text_view(context);
        nameView.setSingleLine();
        // Middle truncation keeps both the start of the name and its extension visible, e.g.
        // "holiday_photos_…_final.jpg".
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        nameView.setText(name);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Read after setText but before any setTextColor call, so it holds the theme's default
        // color.
        defaultTextColor = nameView.getTextColors().getDefaultColor();
    }
    
    @Override
    public void setBackgroundColor(int color) {
        // Only the inner row is colored; the superclass is not called, so the outer layout's own
        // background stays unchanged.
        row.setBackgroundColor(color);
    }
    
    public void setDefaultTextColor() {
        nameView.setTextColor(defaultTextColor);
    }
    
    public void setFileName(String name) {
        nameView.setText(name);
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
    
    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }
    
    public void setTextItalic(boolean italic) {
        UiUtils.setItalic(nameView, italic);
    }
        
    public void setTextSize(float size) {
        nameView.setTextSize(size);
    }
}
