/*
 * List adapter for a single-choice drop-down of text items. Each row is a horizontal layout with a
 * text view and, when the owning drop-down's pending flag is set, a leading image. getView builds
 * or reuses rows, highlights the row at index selected and colors text per item. Tapping the image
 * opens a ConfirmDialog when the drop-down has an activity and reports the row to the
 * SelectListener only on a true result; without an activity it reports the row directly. The
 * drop-down is held weakly, and rows become blank views once it is collected.
 */
package app.widgets.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.dialog.ConfirmDialog;
import app.model.DrawableRes;
import app.prefs.AppPrefs;

import ccc71.ui.UiUtils;

import java.lang.ref.WeakReference;

import lib3c.ui.widgets.lib3c_drop_down;
import lib3c.ui.widgets.lib3c_text_view;

public class DropDownAdapter extends BaseAdapter {
	/**
	 * Held weakly so the adapter does not keep the widget alive; both getView and the image click
	 * handler re-check it.
	 */
	public WeakReference<lib3c_drop_down> dropDown;
    public String[] items;
    public int[] colors;
    public int textColor;
    public float textSize;
    /**
     * Index of the highlighted row; the default of 0 highlights the first row until it is changed.
     */
    public int selected;
    /**
     * Receives positions from the image click path; while null, taps have no effect beyond the
     * dialog.
     */
    public SelectListener listener;
    
    /**
     * Callback taking the position of the chosen row.
     */
    public interface SelectListener {
    	public void onSelected(int position);
    }

	public DropDownAdapter(lib3c_drop_down drop, String[] strings, int[] clr) {
        dropDown = new WeakReference<>(drop);
        Context ctxt = drop.getContext();
        textColor = drop.getTextColors().getDefaultColor();
        // The row text color comes from the theme: the dark background color on a light theme, the
        // light one otherwise.
        if (AppPrefs.isLightTheme())
            textColor = ctxt.getResources().getColor(android.R.color.background_dark);
        else
            textColor = ctxt.getResources().getColor(android.R.color.background_light);

        // A null item array becomes empty, so getCount returns 0.
        if (strings != null)
            items = strings;
        else
            items = new String[0];
        // colors is indexed by position in getView, so when present it needs at least as many
        // entries as items.
        colors = clr;
        textSize = drop.getTextSize();
    }

	@Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout ll;
        TextView text = null;

        lib3c_drop_down drop = dropDown.get();
        if (drop == null) {
            if (convertView == null && parent != null)
                return new View(parent.getContext());
            return convertView;
        }

        Context ctxt = drop.getContext();
        if (ctxt == null) {
            if (convertView == null && parent != null)
                return new View(parent.getContext());
            return convertView;
        }

        if (convertView != null) {
            ll = (LinearLayout) convertView;
            
            // Child order depends on drop.pending: with it, child 0 is the icon and child 1 the
            // text; without it, the text is child 0.
            if (drop.pending) {
                AppCompatImageView icon = (AppCompatImageView) ll.getChildAt(0);
                // Re-tagging the recycled icon makes its click handler report this row rather than
                // the row it was built for.
                icon.setTag(position);
            }
            text = (TextView) ll.getChildAt(drop.pending ? 1 : 0);
            text.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            // Recycled rows take their size from the app font size scaled by 0.7 in sp, so a font
            // size of 20 gives 14 sp.
            text.setTextSize(AppPrefs.getFontSize() * 0.7f);
        } else {
            ll = new LinearLayout(drop.getContext());
            
            if (drop.pending) {
            	LinearLayout.LayoutParams viewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // These margins are raw pixels, not scaled by density.
                viewLP.setMargins(5, 2, 5, 2);
            	
                AppCompatImageView b = new AppCompatImageView(ctxt);
                b.setImageResource(DrawableRes.exclude_active);
                b.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ll.addView(b, viewLP);
                b.setTag(position);
                // The position is read from the tag at click time rather than captured, so the
                // re-tagging of recycled rows keeps it correct.
                b.setOnClickListener(v -> {
                    final int pos = (Integer) v.getTag();
                    // The click can arrive long after binding, so the weak reference is checked
                    // again here.
                    lib3c_drop_down current = dropDown.get();
                    if (current == null)
                        return;
                    Activity activity = current.getActivity();
                    if (activity != null) {
                        // The theme is applied to the activity before the dialog is created from
                        // it.
                        activity.setTheme(UiUtils.getThemeId());
                        new ConfirmDialog(activity, drop.helper, drop.pendingIndex,
                                result -> {
                                    if (result) {
                                        if (listener != null) {
                                            listener.onSelected(pos);
                                        }
                                    }
                                });
                    } else {
                        // Without an activity no dialog is shown and the selection is reported
                        // directly.
                        if (listener != null) {
                            listener.onSelected(pos);
                        }
                    }
                });
            }
            
            text = new lib3c_text_view(ctxt);
            ViewGroup.LayoutParams textLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.addView(text, textLP);

            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            float density = ctxt.getResources().getDisplayMetrics().density;
            int small = (int) (5.0f * density);
            // Horizontal padding is 5 dp and vertical padding 15 dp; at density 3 that is 15 px
            // and 45 px.
            text.setPadding(small,
                    (int) (15.0f * density),
                    small,
                    (int) (15.0f * density));
            text.setGravity(Gravity.CENTER);
            ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (selected == position) {
            ll.setBackgroundColor(AppPrefs.getGraphAlpha());
        } else {
            // Color value 1 has an alpha of 0, so unselected rows get a transparent background.
            ll.setBackgroundColor(1);
        }
        text.setText(items[position]);
        // A zero entry in colors falls back to the theme text color.
        if (colors != null && colors[position] != 0) {
            text.setTextColor(colors[position]);
        } else {
            text.setTextColor(textColor);
        }
        return ll;
    }
}
