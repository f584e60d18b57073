/*
 * Browse row showing a name, a progress bar and a size. Its views are assigned from outside and
 * must be set before the setters run.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.callback.FormatUtils;

public class lib3c_browse_sized extends LinearLayout {
    
    public AppCompatImageView icon;
    public LinearLayout row;
    public TextView nameView;
    public ProgressBar progressBar;
    public TextView sizeView;
    
    public lib3c_browse_sized(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_browse_sized(Context context) {
        super(context);
    }
    
    @Override
    public void setBackgroundColor(int color) {
        row.setBackgroundColor(color);
        icon.setBackgroundColor(color);
    }
    
    public void setFileName(String name) {
        nameView.setText(name);
    }

    public void setProgress(long total, long value) {
        // ProgressBar takes int limits, so both numbers are divided by 32 until total fits,
        // keeping their ratio; 100 GiB (107374182400 bytes) needs two rounds to reach 104857600.
        while (total > Integer.MAX_VALUE) {
            total /= 32;
            value /= 32;
        }
        progressBar.setMax((int) total);
        progressBar.setProgress((int) value);
    }
    
    public void setSize(long size) {
        // Row child 1 holds the size; it is hidden only for -2 and shown for every other value.
        if (size == -2) {
            //hide size
            row.getChildAt(1).setVisibility(View.GONE);
            sizeView.setText("");
        } else if (size == -1) {
            //show as in process
            row.getChildAt(1).setVisibility(View.VISIBLE);
            sizeView.setText("...");
        } else {
            row.getChildAt(1).setVisibility(View.VISIBLE);
            sizeView.setText(FormatUtils.formatSize(size));
        }
    }

}
