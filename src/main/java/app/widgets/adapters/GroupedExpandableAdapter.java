/*
 * Base for expandable-list adapters that wraps content supplied by a subclass in a shared group
 * row with an expand indicator and optional drop-shadow backgrounds. Subclasses provide group and
 * child content through the two abstract methods. The final getGroupView and getChildView call
 * those methods, then apply the arrow side, indicator visibility and theme-dependent backgrounds
 * set in the public fields. Changes to those fields take effect on the next bind.
 */
package app.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.appcompat.widget.AppCompatImageView;

import app.model.DrawableRes;
import app.model.LayoutRes;
import app.model.ViewIds;
import app.prefs.AppPrefs;

public abstract class GroupedExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Chooses which of the layout's two image views shows the arrow, and whether navigation or
	 * selector icons are used.
	 */
	public boolean arrowOnLeft;
    public boolean showIndicator;
    public boolean dropShadow;
    /**
     * The application context is kept rather than the context passed in.
     */
    public Context appContext;

	public GroupedExpandableAdapter(Context context, boolean drop) {
        arrowOnLeft = false;
        showIndicator = true;

        dropShadow = drop;
		appContext = context.getApplicationContext();
	}
	
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    @Override
    public boolean hasStableIds() {
    	return true;
    }
    
    public abstract View getGroupContentView(int groupPosition, View view, ViewGroup viewGroup);
    public abstract View getChildContentView(int groupPosition, int childPosition, View convertView, ViewGroup parent);
    
    @Override
    public final View getChildView(final int groupPosition, final int childPosition,
    					final boolean last, View convertView, final ViewGroup parent) {
        // The subclass must return a non-null view, since its background is set directly below.
        View view = getChildContentView(groupPosition, childPosition, convertView, parent);

        if (dropShadow) {
            // The last child of a group gets a different shadow drawable from the children above
            // it.
            if (last) {
                view.setBackgroundResource(AppPrefs.isLightTheme() ? DrawableRes.drop_shadow_child_light : DrawableRes.drop_shadow_child_dark);
            } else {
                view.setBackgroundResource(AppPrefs.isLightTheme() ? DrawableRes.drop_shadow_childs_light : DrawableRes.drop_shadow_childs_dark);
            }
        }
        return view;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View root = convertView;
        if (root == null) {
            // New group rows are inflated from the shared group layout; recycled rows reuse it.
            root = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.at_expandable_group, parent, false);
        }

        AppCompatImageView icon = null; 
        // The image view on the unused side is hidden first, and icon then refers to the active
        // side for the rest of the method.
        icon = root.findViewById(arrowOnLeft ? ViewIds.group_img_right : ViewIds.group_img_left);
        icon.setVisibility(View.GONE);
        icon = root.findViewById(arrowOnLeft ? ViewIds.group_img_left : ViewIds.group_img_right);
        icon.setVisibility(showIndicator ? View.VISIBLE : View.GONE);

        ViewGroup groupContent = root.findViewById(ViewIds.group_content);
        // The content container holds one child at most. For a recycled row the return value is
        // ignored, so subclasses must update the view they are passed in place; a new row adds the
        // view the subclass creates.
        if (groupContent.getChildCount()==1)
        	getGroupContentView(groupPosition, groupContent.getChildAt(0), groupContent);
        else
        	groupContent.addView(getGroupContentView(groupPosition, null, groupContent));
        
        // The content view's tag is copied to the row, so code reading the row's tag sees the
        // subclass's tag.
        root.setTag(groupContent.getChildAt(0).getTag());
        boolean light = AppPrefs.isLightTheme();

        if (dropShadow) {
            // An expanded group with children gets the parent drawable; a collapsed group or one
            // with no children gets the standalone shadow.
            if (isExpanded && getChildrenCount(groupPosition) > 0) {
                root.setBackgroundResource(light ? DrawableRes.drop_shadow_parent_light : DrawableRes.drop_shadow_parent_dark);
            } else {
                root.setBackgroundResource(light ? DrawableRes.drop_shadow_light : DrawableRes.drop_shadow_dark);
            }
        }
        
        // Left arrows use navigation icons and right arrows use selector icons, each with light
        // and dark variants.
        if (arrowOnLeft) {
            if (isExpanded) {
                icon.setImageResource(light ? DrawableRes.navigation_collapse_light : DrawableRes.navigation_collapse);
            } else {
                icon.setImageResource(light ? DrawableRes.navigation_expand_light : DrawableRes.navigation_expand);
            }
        } else {
            if (isExpanded) {
                icon.setImageResource(light ? DrawableRes.ic_selector_expanded_light : DrawableRes.ic_selector_expanded);
            } else {
                icon.setImageResource(light ? DrawableRes.ic_selector_collapsed_light : DrawableRes.ic_selector_collapsed);
            }
        }
        
        if (showIndicator) {
	        // Groups without children keep the arrow's space but hide it, so their content lines
	        // up with groups that have an arrow.
	        if (getChildrenCount(groupPosition) == 0)
	        	icon.setVisibility(View.INVISIBLE);
	        else
	        	icon.setVisibility(View.VISIBLE);
        }
        
        return root;
    }
}
