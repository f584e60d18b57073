/*
 * Builds and runs a navigation drawer that shows shortcuts as an expandable list of groups. The
 * constructor turns a flat shortcut array into groups, each holding the entries that follow it. It
 * drops hidden entries and marks groups to expand, both from stored preferences. The adapter
 * methods then bind header and item rows, loading labels and icons for component-based shortcuts
 * on background tasks. Static helpers wrap an activity's content in the drawer layout and size the
 * list. createDrawerToggle wires the drawer and list handlers, then loads shortcuts and installs a
 * new adapter. Three shared preferences tie these paths together: the hidden-item list, the
 * expanded groups and the packed checked/first-visible positions.
 */
package app.navbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.BaseActivity;
import app.ui.FragmentHostActivity;
import app.widgets.adapters.GroupedExpandableAdapter;
import app.search.IconCache;
import app.prefs.AppPrefs;
import app.model.LayoutRes;
import app.model.MenuRes;
import app.model.ResourceIds;
import app.model.ViewIds;
import app.task.BackgroundTask;
import ccc71.ui.HueDrawables;
import ccc71.ui.ShortcutInfo2;
import ccc71.ui.UiUtils;
import app.report.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import lib3c.ui.widgets.lib3c_drawer_layout;
import lib3c.ui.widgets.lib3c_image_view;

public class NavBarAdapter extends GroupedExpandableAdapter implements View.OnClickListener {
	/**
	 * Held weakly so the adapter, which the list keeps, does not keep a finished activity alive;
	 * the methods that use the activity check get() for null first.
	 */
	public WeakReference<Activity> activityRef;
    public WeakReference<ExpandableListView> listViewRef;
	/**
	 * Group headers in input order; their indexes are the group positions the list and the
	 * expanded-state preference use.
	 */
	public ShortcutInfo2[] groups = null;
	/**
	 * Every built group gets an entry here, an empty array when no child survives filtering.
	 */
	public HashMap<ShortcutInfo2, ShortcutInfo2[]> childrenByGroup;
	/**
	 * Chooses the icon source in loadIcon: 0 alternate icon, 1 light alternate icon, 2 regular
	 * icon, 3 alternate icon with a color filter, 4 hue-tinted regular icon; 3 and above also tint
	 * component icons.
	 */
	public int iconMode;
	public int tintColor;
	/**
	 * When true setLabel prefers altLabel and falls back to label; when false the order is
	 * reversed.
	 */
	public boolean useAltLabel;
    /**
     * A row whose shortcut id equals this gets the gray highlight; id -1 rows take the transparent
     * branch first, so passing -1 highlights nothing.
     */
    public int selectedId;
    /**
     * Gates hidden-item filtering, header click listeners and group clicks; when false
     * onGroupClick consumes every group click.
     */
    public boolean clickable;
    
    /**
     * Same as the full constructor but with no list view, so the list view reference holds null.
     */
    public NavBarAdapter(Activity activity, ShortcutInfo2 shortcuts[], int selectedId, boolean showAll, boolean useAltLabel, boolean clickable, int iconMode, int tintColor) {
        this(activity, null, shortcuts, selectedId, showAll, useAltLabel, clickable, iconMode, tintColor);
    }
    
    /**
     * One pass over shortcuts builds the tree: a group entry starts a new group, and each later
     * non-group entry belongs to the most recent group. Null entries and entries before the first
     * group are skipped.
     */
    public NavBarAdapter(Activity activity, ExpandableListView listView, ShortcutInfo2 shortcuts[], int selectedId, boolean showAll, boolean useAltLabel, boolean clickable, int iconMode, int tintColor) {
		super(activity.getApplicationContext(), false);
	    this.activityRef = new WeakReference<Activity>(activity);
	    this.listViewRef = new WeakReference<ExpandableListView>(listView);
	    this.useAltLabel = useAltLabel;
        this.clickable = clickable;
        // Group expand indicators are shown only in the clickable form.
        this.showIndicator = this.clickable;
        this.selectedId = selectedId;
        this.iconMode = iconMode;
        this.tintColor = tintColor;
        
        // get hidden items
        int[] hidden;
        // Hidden ids are stored negated and joined by '_' (see hideItem); for example "-3_-7"
        // yields {-3, -7}, which hides shortcuts 3 and 7.
        String shiddenItems = AppPrefs.getString2("PREFS.NAV.BAR.HIDDEN.ITEMS", null);
        if (shiddenItems == null || shiddenItems.length() == 0) hidden = new int[0];
        else {
	        String[] sshiddenItems = CommonUtils.splitString(shiddenItems, '_');
	        ArrayList<Integer> hiddenList = new ArrayList<Integer>();
	        for (String sitem : sshiddenItems) {
	        	try {
	        		int nitem = Integer.parseInt(sitem);
	        		// Only negative values are kept; non-negative numbers are dropped here, and
	        		// non-numeric segments such as the "*" marker from removeNavBar fail to parse
	        		// and are skipped.
	        		if (nitem < 0) hiddenList.add(nitem);
	        	}
	        	catch (NumberFormatException e) {
	        		// ignore, bad preference
	        	}
	        }
	        hidden = new int[hiddenList.size()];
	        for (int i=0; i<hidden.length; i++) hidden[i] = hiddenList.get(i);
        }

        // count groups
        int group_count = 0;
        // This first pass only counts groups so the groups array can be sized and then filled by
        // ++group_idx below.
        for (ShortcutInfo2 shortcut : shortcuts) {
        	if (shortcut == null) continue;
        	if (shortcut.isGroup) group_count++;
        }

        // load default expand state
        String sexpand = AppPrefs.getString2("PREFS.NAV.BAR.HIDDEN.EXPANDED", null);
        // Expanded groups are stored as comma-separated group positions; an entry that does not
        // parse becomes -1, which matches no group index.
        int[] expand;
        if (sexpand == null || sexpand.length() == 0)
        	expand = new int[0];
        else {
        	String[] ssexpand = CommonUtils.splitString(sexpand, ',');
        	expand = new int[ssexpand.length];
        	for (int i=0; i<expand.length; i++) {
        		try {
        			expand[i] = Integer.parseInt(ssexpand[i]);
        		}
        		catch (NumberFormatException e) {
        			expand[i] = -1;
        		}
        	}	
        }
        
        // create groups and children
        int group_idx = -1;
        groups = new ShortcutInfo2[group_count];
        HashMap<ShortcutInfo2, ArrayList<ShortcutInfo2>> children_build = new HashMap<ShortcutInfo2, ArrayList<ShortcutInfo2>>();
        childrenByGroup = new HashMap<ShortcutInfo2, ShortcutInfo2[]>();
        for (ShortcutInfo2 shortcut : shortcuts) {
        	if (shortcut == null) continue;
        	if (shortcut.isGroup) {
        		groups[++group_idx] = shortcut;
        		// group_idx is now this group's position, so a stored "0,2" expands the first and
        		// third groups.
        		for (int n : expand) {
        			if (n == group_idx) {
        				shortcut.expanded = true;
        				break;
        			}
        		}
        		continue;
        	}
        	// Non-group entries that come before any group have nowhere to go and are dropped.
        	if (group_idx < 0) continue;
        	ArrayList<ShortcutInfo2> children = children_build.get(groups[group_idx]);
        	if (children == null) {
        		children = new ArrayList<ShortcutInfo2>();
        		children_build.put(groups[group_idx], children);
        	}
        	// check if this item is hidden or not
            boolean hide = false;
	        // The stored hidden list applies only to the clickable adapter.
	        if (clickable) {
	        	for (int ipos : hidden) {
	        		if (-ipos == shortcut.id) {
	        			hide = true;
	        			break;
	        		}
	        	}
	        }
	        // showAll overrides both the hidden list and flag bit 1; without it, bit 1 hides the
	        // item even when clickable is false.
	        if (showAll) hide = false;
	        // hidden for other reasons
	        else if ((shortcut.flags & 1) != 0)
	        	hide = true;
        	if (!hide)
        		children.add(shortcut);
        }
        // Groups with no kept children still get an empty array, so getChildrenCount reports 0 and
        // onGroupClick treats the group as a launchable shortcut.
        for (ShortcutInfo2 group : groups) {
        	ArrayList<ShortcutInfo2> children = children_build.get(group);
        	if (children != null)
        		childrenByGroup.put(group, children.toArray(new ShortcutInfo2[0]));
        	else
        		childrenByGroup.put(group, new ShortcutInfo2[0]);
        }
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are found through the group object; childPosition must be below
		// getChildrenCount for that group.
		ShortcutInfo2[] children = childrenByGroup.get(groups[groupPosition]);
		return children == null ? null : children[childPosition];
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		ShortcutInfo2[] children = childrenByGroup.get(groups[groupPosition]);
		// Child ids come from the shortcut's hashCode, and hasStableIds below declares them
		// stable.
		return children == null ? 0 : children[childPosition].hashCode();
	}
	
	@Override
	public int getGroupCount() {
		return groups.length;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		ShortcutInfo2[] children = childrenByGroup.get(groups[groupPosition]);
		return children == null ? 0 : children.length;
	}

	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child counts as selectable, including id -1 rows; onChildClick is what ignores
		// those.
		return true;
	}

	/**
	 * Serves header rows only, since getGroupContentView attaches it to launchable headers when
	 * clickable. It launches the shortcut and turns off window and transition animations. It then
	 * saves the list position before closing the drawer.
	 */
	@Override
	public void onClick(View v) {
		Activity activity = activityRef.get();
		if (activity == null) return;
		
		ExpandableListView listView = listViewRef.get();
		
		ShortcutInfo2 info = (ShortcutInfo2) v.getTag();
		if (info != null && info.id != -1) {
			// perform click action
			CommonUtils.launchShortcut(activity, info.id);
			// remove animation
			activity.getWindow().setWindowAnimations(0);
			activity.overridePendingTransition(0, 0);
			// save drawer state
			saveItemPositions(activity);
			// close drawer
			lib3c_drawer_layout drawer = activity.findViewById(ViewIds.drawer_layout);
			if (drawer != null) drawer.closeDrawer(listView);
		}
	}
	
	/**
	 * Wraps content in the navigation-bar layout for ordinary activities; a null activity, the
	 * main popup activity class and FragmentHostActivity get the content back unchanged with the
	 * action bar untouched.
	 */
	@SuppressLint("InflateParams")
	public static View wrapContent(AppCompatActivity activity, View content) {
	    Class<?> clazz = UiUtils.getActivityProvider().getMainActivityPopupClass();
	    if (activity != null && (clazz == null || clazz.isInstance(activity) == false) && !(activity instanceof FragmentHostActivity)) {
           	ActionBar actionBar = activity.getSupportActionBar();
    		// Shows title and home and clears logo and up, before the hidden-items check decides
    		// whether a drawer is added.
    		if (actionBar != null) actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

    		String shiddenItems = AppPrefs.getString2("PREFS.NAV.BAR.HIDDEN.ITEMS", "");
    		// The "_*" suffix is the marker written by removeNavBar; the home icon is then cleared
    		// and the content returned without a drawer.
    		if (shiddenItems.endsWith("_*")) {
    			// no nav bar support
    			if (actionBar != null) actionBar.setDisplayOptions(0, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
    			return content;
    		}
    		
			View root;
	        // BaseActivity subclasses get the plain layout, all others the variant with a shadow.
	        if (activity instanceof BaseActivity)
		        root = activity.getLayoutInflater().inflate(LayoutRes.at_navigation_bar, null, false);
	        else
		        root = activity.getLayoutInflater().inflate(LayoutRes.at_navigation_bar_with_shadow, null, false);
	        // The content goes in at index 0 of the frame and the inflated root becomes the
	        // returned view; without that frame a warning is logged and the original content is
	        // returned.
	        FrameLayout fl = root.findViewById(ViewIds.content_frame);
    		if (fl != null) {
                // add our content
                fl.addView(content, 0);
    		    // new root
    		    content = root;
    		}
    		else {
            	Log.w("acme.ui", "NOT in content frame = " + fl);
    		}
	    }
		return content;
	}

	/**
	 * Sizes the drawer list and colors it by theme, then wires it through createDrawerToggle. It
	 * returns null when the activity has no drawer list; the toggle is also null when the drawer
	 * layout is missing.
	 */
	public static ActionBarDrawerToggle setupDrawer(final AppCompatActivity activity) {
		lib3c_drawer_layout drawer = activity.findViewById(ViewIds.drawer_layout);
        ExpandableListView listView = activity.findViewById(ViewIds.left_drawer);
        if (listView != null) {
		    sizeDrawer(activity.getApplicationContext(), listView);

		    // background color follows the theme
        	if (AppPrefs.isLightTheme())
        		listView.setBackgroundColor(Color.WHITE);
        	else
        		listView.setBackgroundColor(Color.BLACK);

        	return createDrawerToggle(activity, drawer, listView);
        }
        return null;
    }

	/**
	 * Passes a null drawer, so createDrawerToggle sets up no toggle or listeners and only loads
	 * the shortcuts and the adapter into the list.
	 */
	public static void setupNavBar(final AppCompatActivity activity) {
        ExpandableListView listView = activity.findViewById(ViewIds.left_drawer);
        createDrawerToggle(activity, null, listView);
    }
	
	/**
	 * Component shortcuts without a target show their stored label or, if none, load the activity
	 * label in the background; other shortcuts pick label or altLabel according to useAltLabel.
	 */
	public final void setLabel(final Context context, final TextView text, final ShortcutInfo2 info) {
		if (info.componentName != null && info.target == null) {
			if (info.label != null) {
				text.setText(info.label);
			}
			else {
				// The loaded label is written to both label and altLabel, so later binds of the
				// same shortcut take the branch above and skip the lookup.
				new BackgroundTask(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
					String infoName = null;
					@Override
					public Object doInBackground(Object[] params) {
						// componentName is split at the first '/' into package and class; without
						// a slash nothing is loaded and the text keeps what it showed.
						int i = info.componentName.indexOf('/');
						if (i != -1) {
							String packageName = info.componentName.substring(0, i);
							String className = info.componentName.substring(i + 1);
							try {
								ComponentName component = new ComponentName(packageName, className);
								ActivityInfo aInfo = context.getPackageManager().getActivityInfo(component, 0);
								if (aInfo != null) {
									info.altLabel = info.label = infoName = ((String) aInfo.loadLabel(context.getPackageManager())).replace("Acme ", "");
								}
							}
							catch (PackageManager.NameNotFoundException e) {
								Log.e("acme.ui", "Failed to get name for " + packageName + " / " + className, e); 
							}
						}
						return null;
					}

					@Override
					public void onPostExecute(Object nothing) {
						// The row may have been recycled for another shortcut by the time the task
						// ends; the text changes only if its tag is still this shortcut, and
						// callers set that tag right after setLabel.
						if (text.getTag() == info)
							text.setText(infoName);
					}

				}.executeParallel(new Void[0]);
			}
			// This branch sets only the text size and returns, skipping the padding and label
			// choice below.
			text.setTextSize(16);
			return;
		}
        if (text != null) {
	        // default to text
	        text.setPadding(5, 2, 5, 2);
			if (useAltLabel) {
				text.setText(info.altLabel == null ? info.label : info.altLabel);
			}
			else {
				text.setText(info.label == null ? info.altLabel : info.label);
			}
			text.setTextSize(16);
		}
	}

	/**
	 * Reuses convertView or inflates a header row with small padding, binds label and icon, and
	 * tags the row, text and image with the shortcut for the click handlers and the background
	 * tasks.
	 */
	@Override
	public View getGroupContentView(int position, View convertView, ViewGroup parent) {
		Activity activity = activityRef.get();
		ShortcutInfo2 info = groups[position];
		if (activity != null && info != null) {
	        View v;
	        if (convertView != null) v = convertView;
	        else {
		        v = activity.getLayoutInflater().inflate(LayoutRes.at_nav_bar_header, parent, false);
		        v.setPadding(5, 2, 5, 2);
	        }
	        final TextView t = v.findViewById(ViewIds.text);
	    	setLabel(activity, t, info);
	    	t.setTag(info);
	        final lib3c_image_view img = v.findViewById(ViewIds.img);
	        img.setTag(info);
            loadIcon(activity, img, info);
	        v.setTag(info);
        	// id -1 marks a non-launchable row: it is disabled, never highlighted and gets no
        	// click listener.
        	if (info.id == -1) {
        		v.setEnabled(false);
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			else {
        		v.setEnabled(true);
				if (info.id == selectedId) {
					// Half-transparent gray highlight for the selected shortcut.
					v.setBackgroundColor(0x80808080);
				}
				else {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
			}
            // Launchable headers in a clickable adapter use this adapter's onClick; the other rows
            // also lose focus and clickability, so a recycled view does not keep the listener.
            if (info.id != -1 && clickable) v.setOnClickListener(this);
            else {
            	v.setOnClickListener(null);
            	v.setFocusable(false);
            	v.setClickable(false);
            }
            return v;
		}
		// Without an activity or shortcut, the recycled view is returned, or else a new empty
		// view, so the list gets a view whenever a parent exists.
		return convertView != null ? convertView : parent != null ? new View(parent.getContext()) : convertView;
	}
	
	/**
	 * Binds item rows the same way as headers, using the item layout; children get no click
	 * listener of their own, so their clicks reach onChildClick.
	 */
	@Override
	public View getChildContentView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		Activity activity = activityRef.get();
		ShortcutInfo2 info = (ShortcutInfo2) getChild(groupPosition, childPosition);
		if (activity != null && info != null) {
	        View v;
	        if (convertView != null) v = convertView;
	        else {
		        v = activity.getLayoutInflater().inflate(LayoutRes.at_nav_bar_item, parent, false);
		        v.setPadding(5, 2, 5, 2);
	        }
	        // set content
	    	setLabel(activity, v.findViewById(ViewIds.text), info);
	    	v.findViewById(ViewIds.text).setTag(info);
	        final lib3c_image_view img = v.findViewById(ViewIds.img);
	    	// set the icon
	        img.setTag(info);
	        v.setTag(info);
            loadIcon(activity, img, info);
        	if (info.id == -1) {
        		v.setEnabled(false);
				v.setBackgroundColor(Color.TRANSPARENT);
			}
			else {
        		v.setEnabled(true);
				if (info.id == selectedId) {
					v.setBackgroundColor(0x80808080);
				}
				else {
					v.setBackgroundColor(Color.TRANSPARENT);
				}
			}
        	return v;
		}
		return convertView != null ? convertView : parent != null ? new View(parent.getContext()) : convertView;
	}
	
	/**
	 * Component shortcuts without a target get their icon from the icon cache or the package
	 * manager on a background task; all others take a resource chosen by iconMode.
	 */
	public final void loadIcon(final Context context, final lib3c_image_view img, final ShortcutInfo2 info) {
        // set icon
    	if (info.target == null && info.componentName != null) {
    		// Clears the old image first so a recycled row does not show the previous shortcut's
    		// icon while loading.
    		img.setBackgroundResource(0);
    		img.setImageResource(0);
			new BackgroundTask(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
				public Drawable icon = null;

				@Override
				public Object doInBackground(Object[] params) {
					IconCache ic = new IconCache(appContext);
					// The cache key is "hue." plus the component name; a cached icon is used as
					// stored, so tinting applies only when an icon is first fetched.
					icon = ic.loadIcon("hue." + info.componentName);
					if (icon == null) {
						int i = info.componentName.indexOf('/');
						if (i != -1) {
							String packageName = info.componentName.substring(0, i);
							String className = info.componentName.substring(i + 1);
							try {
								ComponentName component = new ComponentName(packageName, className);
								icon = context.getPackageManager().getActivityIcon(component);
								// Modes 3 and 4 tint the fetched icon before it is written to the
								// cache.
								if (iconMode >= 3)
									icon = HueDrawables.tintDrawable(context, icon, tintColor, this);
							}
							catch (PackageManager.NameNotFoundException e) {
							}
						}
						if (icon != null) {
							ic.saveIcon("hue." + info.componentName, icon, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
						}
					}
					ic.close2();
					return null;
				}

				@Override
				public void onPostExecute(Object nothing) {
					// Same recycling guard as in setLabel: the icon is applied only if the image
					// view still belongs to this shortcut.
					if (img.getTag() == info)
						img.setImageDrawable(icon);
				}

			}.executeParallel(new Void[0]);
			return;
		}
		else {
			// Each mode clears background and image when its resource is 0; an iconMode outside 0
			// to 4 changes nothing and leaves what the recycled view showed.
			switch (iconMode) {
			case 0:
				if (info.altIconRes != 0) {
		        	img.setImageResource(info.altIconRes);
				}
	   			else {
	   				img.setBackgroundResource(0);
	   				img.setImageResource(0);
	   			}
				break;
			case 1:
				if (info.altIconLightRes != 0) {
		        	img.setImageResource(info.altIconLightRes);
				}
	   			else {
	   				img.setBackgroundResource(0);
	   				img.setImageResource(0);
	   			}
				break;
			case 2:
				if (info.iconRes != 0) {
		        	img.setImageResource(info.iconRes);
				}
	   			else {
	   				img.setBackgroundResource(0);
	   				img.setImageResource(0);
	   			}
				break;
			case 3:
				if (info.altIconRes != 0) {
		        	img.setImageResource(info.altIconRes);
		        	img.setColorFilter(tintColor);
				}
	   			else {
	   				img.setBackgroundResource(0);
	   				img.setImageResource(0);
	   			}
				break;
			case 4:
				if (info.iconRes != 0)
					HueDrawables.setHueIcon(context, img, info.iconRes, tintColor);
	   			else {
	   				img.setBackgroundResource(0);
	   				img.setImageResource(0);
	   			}
				break;
			}
		}
		// Reached only on the resource path, because the component path returns earlier.
		img.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Long-click handler: it makes the pressed row the only checked item and stores its shortcut
	 * on the list's tag. Returning false leaves the long click unconsumed, so the list goes on to
	 * open its context menu.
	 */
	public static boolean selectItem(AdapterView<?> parent, View v, int position, long id) {
        ListView listView = (ListView) parent;
        if (listView != null) {
	        listView.clearChoices();
		    listView.setItemChecked(position, true);
		    listView.setTag(v.getTag());
        }
        
    	return false;
    }
    
    /**
     * Packs the checked position into the low 16 bits and the first visible position above them;
     * with nothing checked (-1) the low part is 0. For example, checked 5 and first visible 3 give
     * 5 + (3 << 16) = 196613, which the restore code splits back into 5 and 3. Positions above
     * 65535 do not fit the low half.
     */
    public static void saveItemPositions(Activity activity) {
		if (activity != null) {
            ListView listView = activity.findViewById(ViewIds.left_drawer);
            if (listView != null) {
            	int first = listView.getFirstVisiblePosition();
            	if (first != -1)
            		AppPrefs.setIntPref("PREFS.NAV.BAR.ITEM.POSITIONS", Math.max(listView.getCheckedItemPosition(), 0) + (first << 16));
            }
		}
	}
	
	/**
	 * Appends the negated id to the '_'-joined list, so hiding 7 after "-3" gives "-3_-7". It
	 * takes effect the next time a constructor reads the list.
	 */
	public static void hideItem(Activity activity, int id) {
		int value = -id;
		String shiddenItems = AppPrefs.getString2("PREFS.NAV.BAR.HIDDEN.ITEMS", "");
		if (shiddenItems.length() == 0)
			shiddenItems = shiddenItems + value;
		else
			shiddenItems = shiddenItems + "_" + value;
		AppPrefs.setStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", shiddenItems);
        
        saveItemPositions(activity);
	}
	
	/**
	 * Clears only the hidden list; the saved positions are rewritten from the current drawer, not
	 * reset.
	 */
	public static void clearHiddenItems(Activity activity) {
		AppPrefs.setStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", null);       

        saveItemPositions(activity);
	}
	
	/**
	 * Does nothing until shortcuts have been loaded. It stores the "_*" marker so wrapContent
	 * stops adding the drawer, then removes the drawer list from the current layout. The main
	 * activity loses the home icon; other activities show home without logo or up.
	 */
	public static void removeNavBar(Activity activity) {
		if (UiUtils.shortcuts == null) return;
		
		AppPrefs.setStringPref("PREFS.NAV.BAR.HIDDEN.ITEMS", "_*");
		
		// remove existing navigation bar
        ViewGroup drawer = activity.findViewById(ViewIds.drawer_layout);
        if (drawer != null) {
        	// delete list view
        	View listView = activity.findViewById(ViewIds.left_drawer);
        	if (listView != null)
        		drawer.removeView(listView);
        }

        // restore action bar
		if (activity instanceof AppCompatActivity) {
        	AppCompatActivity actionBarActivity = (AppCompatActivity) activity;
    	    Class<?> browser = UiUtils.getActivityProvider().getMainActivityClass();
    	    if (browser != null && browser.isInstance(actionBarActivity)) {
	    		ActionBar actionBar = actionBarActivity.getSupportActionBar();
		    	if (actionBar != null) actionBar.setDisplayOptions(0, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
    	    }
    	    else {
	    		ActionBar actionBar = actionBarActivity.getSupportActionBar();
		    	if (actionBar != null) actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
    	    }
		}
	}
	
	/**
	 * Unlike clearHiddenItems, this also zeroes the packed positions, writing both through a
	 * single editor; the expanded-groups preference is left as it is.
	 */
	public static void resetPrefs() {
        SharedPreferences.Editor pref = AppPrefs.edit2();
        pref.putString("PREFS.NAV.BAR.HIDDEN.ITEMS", null);
        pref.putInt("PREFS.NAV.BAR.ITEM.POSITIONS", 0);
        AppPrefs.saveEditor(pref);        
	}
	
	/**
	 * With both drawer and list, builds the toggle and attaches the context menu, long-click,
	 * group-click, child-click and drawer listeners. With any non-null list it then loads
	 * shortcuts in the background and installs a fresh adapter. It returns null when either view
	 * is missing.
	 */
	public static ActionBarDrawerToggle createDrawerToggle(final AppCompatActivity activity, final lib3c_drawer_layout drawer, final ExpandableListView listView) {
		final Context context = activity.getApplicationContext();
		// The listeners and the background task keep only this weak reference and check it before
		// each use of the activity.
		final WeakReference<AppCompatActivity> activityRef = new WeakReference<AppCompatActivity>(activity);
		ActionBarDrawerToggle toggle = null;
        if (drawer != null && listView != null) {
			// ActionBarDrawerToggle
	        toggle = new ActionBarDrawerToggle(
	                activity, drawer,
	                ResourceIds.text_open_navbar, ResourceIds.text_close_navbar) {

	            /** Called when a drawer has settled in a completely closed state. */
	            @Override
	            public void onDrawerClosed(View view) {
	            	// save drawer state
	            	saveItemPositions(activityRef.get());
	            }

	            /** Called when a drawer has settled in a completely open state. */
	            @Override
	            public void onDrawerOpened(View drawerView) {
	    			// nav bar is open
	                int infos = AppPrefs.getInt2("PREFS.NAV.BAR.ITEM.POSITIONS", 0);
	                // Unpacks the value saved by saveItemPositions: low 16 bits are the checked
	                // row, the rest the first visible row.
	                int pos = infos & 0xFFFF;
	                int first = infos >> 16;
	                // The check and scroll are applied only where they differ from the saved
	                // values.
	                if (listView.getCheckedItemPosition() != pos)
	                	listView.setItemChecked(pos, true);
                	if (listView.getFirstVisiblePosition() != first)
	                	listView.setSelectionFromTop(first, 0);
	            }
	        };
	        
	        // set click handlers
	        listView.setOnCreateContextMenuListener(new android.view.View.OnCreateContextMenuListener() {
				
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					Log.w("acme.ui", "Opening context menu for shortcut " + v.getTag() + " (" + v + ") - ");
					Activity activity = activityRef.get();
					if (activity != null) {
						// The activity handler runs first with the list as the view; its items are
						// then discarded for the nav bar item menu, and the hide entry is removed
						// for id -1 rows.
						activity.onCreateContextMenu(menu, (ListView) v, menuInfo);
						menu.clear();
						activity.getMenuInflater().inflate(MenuRes.at_menu_nav_bar_item, menu);
						// hide hide menu if we can't hide
						ShortcutInfo2 info = (ShortcutInfo2) v.getTag();
						if (info != null && info.id == -1) menu.removeItem(ViewIds.menu_hide_item);
					}
				}
				
			});
            
            listView.setOnItemLongClickListener(NavBarAdapter::selectItem);

            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    Activity activity = activityRef.get();
                    if (activity == null) return false;
                    
                    NavBarAdapter adapter = ((NavBarAdapter)parent.getExpandableListAdapter());
                    // A non-clickable adapter consumes group clicks, so its groups neither launch
                    // nor expand.
                    if (adapter != null && !adapter.clickable) return true;
                    
					ShortcutInfo2 info = (ShortcutInfo2) v.getTag();
        			// A group with a launchable id and no children acts as a plain shortcut; any
        			// other group click toggles the group's expanded flag and saves it by
        			// position.
        			if (info != null && info.id != -1 && adapter != null && adapter.getChildrenCount(groupPosition) == 0) {
	                    NavBarAdapter adapt = (NavBarAdapter) parent.getExpandableListAdapter();
	                    CommonUtils.launchShortcut(activity, info.id);
						// remove animation
						activity.getWindow().setWindowAnimations(0);
						activity.overridePendingTransition(0, 0);                               	
                    	// save drawer state
                    	saveItemPositions(activity);                   	
	                    // close drawer
	                    listView.setSelectedGroup(groupPosition);
	                    // drawer is non-null here because this listener is attached only when both
	                    // views exist.
	                    drawer.closeDrawer(listView);
        			}
        			else if (info != null && info.isGroup) {
        				// toggle, then save
        				info.expanded = !info.expanded;
        				// Expanding appends the position, so "0" becomes "0,2" when group 2 opens.
        				// Collapsing rebuilds a multi-entry list without this position, so "0,2"
        				// becomes "0". With a single stored entry, collapsing stores an empty
        				// string.
        				String value = "";
        				// save expanded
        				String exp = AppPrefs.getString2("PREFS.NAV.BAR.HIDDEN.EXPANDED", "");
        				if (info.expanded) {
        					if (exp.length() != 0) exp = exp + ",";
        					value = exp + groupPosition;
        				}
        				else {
        					if (exp.contains(",")) {
        						StringBuilder kept = new StringBuilder();
        						for (String index : CommonUtils.splitString(exp, ',')) {
        							if (index.equals(String.valueOf(groupPosition))) continue;
        							if (kept.length() != 0) kept.append(',');
        							kept.append(index);
        						}
        						value = kept.toString();
        					}
        				}
        				AppPrefs.setStringPref("PREFS.NAV.BAR.HIDDEN.EXPANDED", value);
        			}
                    // Returning false lets the list perform its own expand or collapse for the
                    // group.
                    return false;
                }
            });
	        
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Activity activity = activityRef.get();
                    if (activity == null) return false;
                    
					ShortcutInfo2 info = (ShortcutInfo2) v.getTag();
        			if (info != null && info.id != -1) {
	                    CommonUtils.launchShortcut(activity, info.id);
						// remove animation
						activity.getWindow().setWindowAnimations(0);
						activity.overridePendingTransition(0, 0);                               	
                    	// save drawer state
                    	saveItemPositions(activity);                   	
	                    // close drawer
	                    listView.setSelectedChild(groupPosition, childPosition, true);
	                    drawer.closeDrawer(listView);
	                    // The click is consumed only when a shortcut was launched; id -1 rows fall
	                    // through.
	                    return true;
        			}
        			return false;
				}
			});
            
            // Set the drawer toggle as the DrawerListener
            drawer.setDrawerListener(toggle);
            
		}

        if (listView != null) {
			// Shortcuts load off the main thread; the adapter is built afterwards only if the
			// activity is still alive and not finishing.
			new BackgroundTask(android.os.Process.THREAD_PRIORITY_BACKGROUND) {

				@Override
				public Object doInBackground(Object[] params) {
					UiUtils.loadShortcuts(context);
					return null;
				}

				@Override
				public void onPostExecute(Object nothing) {
					AppCompatActivity activity = activityRef.get();
					if (activity != null && !activity.isFinishing()) {
						// Maps theme preferences to iconMode: both icon themes give 3, theme 14
						// alone gives 1 on a light theme and 0 otherwise, theme 34 alone gives 4,
						// and neither gives 2.
						int type = 0;
						if (AppPrefs.isIconTheme14()) {
							if (AppPrefs.isIconTheme34())
								type = 3;
							else if (AppPrefs.isLightTheme())
								type = 1;
							else
								type = 0;
						} else if (AppPrefs.isIconTheme34())
							type = 4;
						else
							type = 2;

						// Built with selectedId -1, showAll false, alternate labels and clickable
						// rows, so the stored hidden list applies.
						NavBarAdapter adapt = new NavBarAdapter(activity, listView, UiUtils.shortcuts, -1, false, true, true, type, AppPrefs.getUsageColor());
						adapt.arrowOnLeft = true;
						listView.setAdapter(adapt);
						// Expands the groups the constructor marked from the stored expanded
						// positions.
						for (int i = 0; i < adapt.groups.length; i++) {
							if (adapt.groups[i].expanded)
								listView.expandGroup(i);
						}
						// dividers
						listView.setDividerHeight(1);
						// Uses the theme's list divider drawable at a height of 1; the typed array
						// is recycled once the drawable has been read.
						TypedArray ta = activity.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
						listView.setDivider(ta.getDrawable(0));
						ta.recycle();

						ActionBar actionBar = activity.getSupportActionBar();
						if (actionBar != null)
							actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

						// Restores the checked row and scroll from the packed preference, unpacked
						// the same way as in onDrawerOpened.
						int infos = AppPrefs.getInt2("PREFS.NAV.BAR.ITEM.POSITIONS", 0);
						int pos = infos & 0xFFFF;
						int first = infos >> 16;
						listView.setItemChecked(pos, true);
						listView.setSelectionFromTop(first, 0);
					}
				}

			}.executeParallel(new Void[0]);
        }
        
        return toggle;
	}

	/**
	 * Sets the list width to a fraction of the screen width by screen size class and orientation:
	 * extra-large 0.3 in landscape and 0.4 otherwise, large 0.35 and 0.6, all others 0.4 and 0.8.
	 * For example, a 1080-pixel-wide normal screen that is not in landscape gets (int)(1080 * 0.8)
	 * = 864. The list must already have layout params, which are changed in place.
	 */
	public static void sizeDrawer(Context context, ListView listView) {
        // determine screen size
		int width = context.getResources().getDisplayMetrics().widthPixels;
		double ratio;
	    switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	        	if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	        		ratio = 0.3;
	        	else
	        		ratio = 0.4;
	        	break;
	        case Configuration.SCREENLAYOUT_SIZE_LARGE:
	        	if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	        		ratio = 0.35;
	        	else
	        		ratio = 0.6;
	        	break;
	        default:
	        	if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	        		ratio = 0.4;
	        	else
	        		ratio = 0.8;
	        	break;
	    }
		
		// compute width and set it
		width = (int) (width * ratio);
        ViewGroup.LayoutParams lparams = listView.getLayoutParams(); 
        lparams.width = width;

	}
}
