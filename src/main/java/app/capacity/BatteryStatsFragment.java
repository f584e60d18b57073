/*
 * Shows per-app battery statistics, or app usage statistics when stats.isUsage() is true, as an
 * expandable list under a header of summary rows. Two drop-downs pick the time base (sinceMode)
 * and the value kind (usageMode), and a button takes or clears a reference snapshot (refStats).
 * createStandardView inflates the layout, restores both drop-down positions from preferences and
 * wires their listeners. reloadStats detaches the list adapter, refreshes the header rows and
 * starts a BatteryStatsLoader with this fragment. StatsListAdapter turns AppPowerInfo entries into
 * group rows and their details into child rows, subtracting each entry's lastStats so that rows
 * show growth. saveStats persists refStats to stats.refs in the app data directory.
 */
package app.capacity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import ccc71.bs.R;
import ccc71.bs.settings;
import app.model.ResourceIds;
import app.dialog.ConfirmDialog;
import ccc71.fragment.Filterable;
import app.fragment.BaseSearchFragment;
import ccc71.powerstats.BatteryStats;
import ccc71.powerstats.StatsConstants;
import ccc71.powerstats.UidStatsBase;
import ccc71.ui.UiUtils;
import app.widgets.adapters.GroupedExpandableAdapter;
import app.prefs.AppPrefs;
import app.task.BackgroundTask;
import app.battery.AppPowerInfo;
import app.callback.FormatUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import lib3c.battery.utils.ccc71_bs_wl;
import lib3c.battery.utils.ccc71_bs_wl_details;
import lib3c.ui.widgets.lib3c_drop_down;
import lib3c.ui.widgets.lib3c_expandable_list_view;
import lib3c.ui.widgets.lib3c_progress_bar;
import lib3c.ui.widgets.lib3c_text_view;

/**
 * Most fields are public because StatsListAdapter and the static helpers at the bottom read and
 * write them directly on the fragment instance.
 */
@SuppressWarnings("rawtypes")
public class BatteryStatsFragment extends BaseSearchFragment implements Filterable, View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Current statistics. When isUsage() is true, mergeStats keys entries by name only, group rows
     * hide the starts column and the header detail rows are collapsed. onCreateView and
     * restoreQuery replace it with a fresh BatteryStats.
     */
    public BatteryStats stats = null;
    /**
     * Reference snapshot, or null when none exists. It is set from stats by the reset button or by
     * drop-down position 2, and saveStats writes it to disk or deletes the file when it is null.
     */
    public BatteryStats refStats = null;
    /**
     * Wall-clock milliseconds of the last reload triggered by restoreQuery. Setting it to 0, as
     * onCreateView and the permission poll do, makes the next restoreQuery reload, because more
     * than 60000 ms will have passed.
     */
    public long lastRefresh = 0;
    /**
     * Set through setScreenCharge. showDetailsDialog hands it to the dialog after dividing it by
     * 1000 and by scale.
     */
    public double screenCharge = 0;
    /**
     * Time base of the statistics: 0, StatsConstants.DEFAULT_FLAGS, or -1 for "since snapshot".
     * Drop-down positions 0, 1 and 2 map to these values, and showDetailsDialog passes refStats
     * only when it is -1.
     */
    public int sinceMode = 0;
    /**
     * Bit field that selects the values to show. 1 shows the secondary value and keeps only active
     * details. 2 shows the primary value and keeps only inactive details. 3 shows their sum and
     * keeps all details. Drop-down positions 0, 1 and 2 map to 1, 2 and 3.
     */
    public int usageMode = 1;
    public long screenOnTime;
    /**
     * True while the substitute layout from showKitkatDisabledView is shown. restoreQuery then
     * polls for the BATTERY_STATS permission, and createStandardView clears it again.
     */
    public boolean kitkatDisabled = false;
    /**
     * Readable from outside through getScreenFactor.
     */
    public float screenFactor = 0.0f;
    /**
     * Icon edge in pixels, computed in createStandardView as (font size + 6) × density. The first
     * registered group row also adds it to its value column width, so that column lines up with
     * rows that show an icon.
     */
    public int iconSize;
    /**
     * Divisor applied to screenCharge (after dividing by 1000) before it goes to the details
     * dialog.
     */
    public double scale = 1.0;
    /**
     * Dialog currently on screen, or null. It is reset by the dismiss listener only when the
     * dismissed dialog is still this one, and it is rebuilt by onConfigurationChanged.
     */
    public StatsDetailsDialog detailsDialog;
    /**
     * Built in createStandardView. Group rows pass it to addView, so createStandardView must run
     * before any group row is created.
     */
    public LinearLayout.LayoutParams iconParams;
    /**
     * These layout param objects are shared by every row that the adapter builds.
     * createStandardView overwrites their margins and gravity in place, and rows laid out
     * afterwards pick up the new values.
     */
    public LinearLayout.LayoutParams fullRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    public LinearLayout.LayoutParams smallParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    public LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    public LinearLayout.LayoutParams wideParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Adapter for the statistics list. Each AppPowerInfo is a group. An entry with null stats is
     * rendered as a header row that holds column titles and totals from totalStats. Its details,
     * filtered by usageMode and reduced by lastStats, become the children. Column widths grow as
     * wider text is measured and are pushed to every registered group row, so the columns stay
     * aligned.
     */
    public static class StatsListAdapter extends GroupedExpandableAdapter implements View.OnLongClickListener, View.OnClickListener {
        /**
         * Child lists keyed by group, filled once in the constructor. They hold cloned,
         * delta-adjusted and sorted details. Entries with null stats get no key here, so
         * getChildrenCount reports 0 for them.
         */
        public final HashMap<AppPowerInfo, ArrayList<ccc71_bs_wl_details>> childrenMap = new HashMap<>();
        public final ArrayList<AppPowerInfo> groups;
        /**
         * Every raw value is divided by 1000 and then by this divisor before it is compared or
         * shown. For example, weight 450000 with divisor 1.5 gives 300.
         */
        public final double divisor;
        /**
         * Read once at construction. When true, values are shown as whole numbers; otherwise they
         * are shown as a percentage of totalCharge with two decimals.
         */
        public final boolean preferMa;
        /**
         * Denominator of the percentage. value 250 with totalCharge 2000 gives (10000 × 250) /
         * 2000 = 1250, which is displayed as 1250 / 100 = "12.50".
         */
        public final int totalCharge;
        /**
         * Column widths in pixels for time, starts and value. They start at 0 and only grow; group
         * rows update them as text is measured, and child rows copy them when they are created.
         */
        public int timeWidth;
        public int startsWidth;
        public int percentWidth;
        /**
         * Value that corresponds to a full progress bar. It starts from group 1 and is raised by
         * any larger detail weight. While it is 0, progress calls are skipped and bars keep
         * whatever they held before.
         */
        public double maxValue;
        public final ccc71_bs_wl totalStats;

        /**
         * Held weakly so that the adapter does not keep the fragment reachable. Each view method
         * returns convertView unchanged once the fragment is gone.
         */
        public final WeakReference<BatteryStatsFragment> fragmentRef;
        /**
         * Measures column text. The constructor sets its size to font size × scaledDensity, so the
         * widths it measures are in pixels, like setWidth.
         */
        public final Paint paint;
        public final float textSize;
        /**
         * Weak references to the inner row layout of each created group row, in creation order.
         * The width update loops walk this list, and index 0 gets the extra icon width. Child rows
         * are not added to it.
         */
        public final ArrayList<WeakReference<LinearLayout>> rowLayouts;

        /**
         * All filtering, lastStats subtraction and sorting happen here once. Later usageMode
         * changes need a new adapter, which reloadStats arranges by detaching this one and
         * starting the loader.
         */
        public StatsListAdapter(BatteryStatsFragment fragment, ArrayList<AppPowerInfo> groups, ccc71_bs_wl totals, int totalCharge, double divisor) {
            super(fragment.getFragmentContext(), true);

            paint = new Paint();
            rowLayouts = new ArrayList<>();

            fragmentRef = new WeakReference<>(fragment);
            this.groups = groups;
            this.totalCharge = totalCharge;
            this.divisor = divisor;
            totalStats = totals;

            preferMa = settings.preferMilliamps();
            textSize = AppPrefs.getFontSize();

            // get max value
            if (groups.size() > 1) {
                UidStatsBase usage = groups.get(1).stats;
                if ((fragment.usageMode & 3) == 3) {
                    maxValue = (usage.getPrimaryValue() + usage.getSecondaryValue()) / 1000d / divisor;
                } else if ((fragment.usageMode & 1) == 1) {
                    maxValue = usage.getSecondaryValue() / 1000d / divisor;
                } else {
                    maxValue = usage.getPrimaryValue() / 1000d / divisor;
                }
            }

            // process data
            for (AppPowerInfo group : groups) {
                ArrayList<ccc71_bs_wl_details> details = new ArrayList<>();
                // A group with null stats has no details and gets no childrenMap entry.
                if (group.stats == null) {
                    continue;
                }

                for (ccc71_bs_wl_details detail : group.stats.m_details) {
                    // Mode 1 keeps only active details and mode 2 keeps only inactive ones. Mode 3
                    // matches neither test and keeps all of them.
                    if ((fragment.usageMode == 1 && !detail.active) ||
                        (fragment.usageMode == 2 && detail.active))
                        continue;

                    // maxValue is raised with the full weight, before any lastStats subtraction,
                    // so bars are scaled to absolute rather than delta values.
                    double value = detail.weight / 1000d / divisor;
                    if (maxValue < value) {
                        maxValue = value;
                    }
                    // The cast truncates, so weight 800 with divisor 1 gives 0.8, then 0, and that
                    // detail is dropped unless it has a nonzero duration.
                    if (((long) value != 0) || (detail.duration != 0)) {
                        // clone detail
                        ccc71_bs_wl_details newDetail = new ccc71_bs_wl_details(detail.active, detail.name, detail.duration, detail.count, detail.weight);

                        // adjust value
                        if (group.lastStats != null) {
                            // The same mode filter is applied to the old details. Every old detail
                            // with the same name and active flag is subtracted from the clone, so
                            // the source detail stays untouched. If two old details match, both
                            // are subtracted.
                            for (ccc71_bs_wl_details oldDetail : group.lastStats.m_details) {
                                if ((fragment.usageMode == 1 && !oldDetail.active) ||
                                    (fragment.usageMode == 2 && oldDetail.active))
                                    continue;

                                if (oldDetail.name.equals(newDetail.name) && oldDetail.active == newDetail.active) {
                                    newDetail.count -= oldDetail.count;
                                    newDetail.weight -= oldDetail.weight;
                                    newDetail.duration -= oldDetail.duration;
                                }
                            }
                        }
                        // After subtraction all three values can be zero or negative. Such a
                        // detail has not grown since lastStats and is left out.
                        if (newDetail.count > 0 || newDetail.duration > 0 || newDetail.weight > 0) {
                            details.add(newDetail);
                        }
                    }
                }
                // Ordering comes from ccc71_bs_wl.DetailsComparator, which receives the same
                // divisor used for display.
                Collections.sort(details, new ccc71_bs_wl.DetailsComparator(divisor));

                childrenMap.put(group, details);
            }
            // Set after the loop, because the paint is only used later, when view methods measure
            // column text.
            paint.setTextSize(textSize * fragment.getResources().getDisplayMetrics().scaledDensity);
        }

        /**
         * Builds or refills a child row: a vertical layout holding a horizontal row (marquee name,
         * time, count, value) and a progress bar under it. The reuse branch fetches views by child
         * index, so the build order here and the getChildAt indexes must change together. Widths
         * are copied from the adapter only when the row is created.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public View getChildContentView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
            BatteryStatsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return convertView;
            }
            Context context = fragment.getFragmentContext();

            ArrayList<ccc71_bs_wl_details> groupChildren = childrenMap.get(getGroup(groupPosition));
            ccc71_bs_wl_details detail = groupChildren != null ? groupChildren.get(childPosition) : null;

            LinearLayout v;
            lib3c_progress_bar progress;
            LinearLayout l;
            TextView n;
            TextView t;
            TextView c;
            TextView p;

            if (convertView == null) {
                v = new LinearLayout(context);
                v.setOrientation(LinearLayout.VERTICAL);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                l = new LinearLayout(context);
                v.addView(l, fragment.fullRowParams);

                n = new lib3c_text_view(context);
                n.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                n.setMarqueeRepeatLimit(-1);
                n.setLines(1);
                n.setHorizontallyScrolling(true);
                n.setSelected(true);
                n.setTextSize(textSize);
                l.addView(n, fragment.weightParams);

                t = new lib3c_text_view(context);
                t.setGravity(Gravity.END);
                t.setTextSize(textSize);
                l.addView(t, fragment.smallParams);

                c = new lib3c_text_view(context);
                c.setGravity(Gravity.END);
                c.setTextSize(textSize);
                l.addView(c, fragment.smallParams);

                p = new lib3c_text_view(context);
                p.setGravity(Gravity.END);
                p.setTextSize(textSize);
                l.addView(p, fragment.smallParams);

                // Child rows take the column widths current at creation. Because they are not in
                // rowLayouts, later growth made by group rows does not reach them.
                t.setWidth(timeWidth);
                c.setWidth(startsWidth);
                p.setWidth(percentWidth);

                progress = new lib3c_progress_bar(context, null);
                progress.setMax(100);

                v.addView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            } else {
                v = (LinearLayout) convertView;
                l = (LinearLayout) v.getChildAt(0);
                progress = (lib3c_progress_bar) v.getChildAt(1);
                n = (TextView) l.getChildAt(0);
                t = (TextView) l.getChildAt(1);
                c = (TextView) l.getChildAt(2);
                p = (TextView) l.getChildAt(3);
            }

            if (detail == null) {
                return convertView;
            }
            // Time is formatted from detail.duration / 1000, and the count is printed as is. The
            // value column uses the same whole-number or percentage rule as group rows, but
            // without the blank-on-zero case.
            n.setText(detail.name);
            double weight = detail.weight / 1000d / divisor;
            t.setText(FormatUtils.formatDuration(detail.duration / 1000));
            c.setText(String.valueOf(detail.count));
            if (preferMa) {
                p.setText(String.valueOf((long) weight));
            } else {
                long uh = (long) ((10000 * weight) / totalCharge);
                p.setText(String.format("%.02f", uh / 100f));
            }
            // Active details fill the secondary progress and inactive ones fill the primary, and
            // the other bar is zeroed so that a reused view shows no stale fill. weight 50 with
            // maxValue 200 gives 25.
            if (maxValue != 0) {
                if (detail.active) {
                    progress.setSecondaryProgress((int) (100 * weight / maxValue));
                    progress.setProgress(0);
                } else {
                    progress.setProgress((int) (100 * weight / maxValue));
                    progress.setSecondaryProgress(0);
                }
            }
            // Both the outer view and the inner row carry the detail as their tag, so a listener
            // attached to either can read it.
            v.setTag(detail);

            // Odd child positions get the graph background colour from AppPrefs, which gives
            // alternating stripes. Even positions are reset to transparent, because views are
            // reused.
            if (childPosition % 2 != 0) {
                v.setBackgroundColor(AppPrefs.getGraphAlpha());
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }

            l.setTag(detail);

            return v;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Performs the same childrenMap lookup as getChildContentView.
            AppPowerInfo group = (AppPowerInfo) getGroup(groupPosition);
            return group != null ? childrenMap.get(group).get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Derived from the child object's hashCode rather than from its position.
            return getChild(groupPosition, childPosition).hashCode();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            AppPowerInfo group = (AppPowerInfo) getGroup(groupPosition);
            if (group != null) {
                ArrayList<ccc71_bs_wl_details> children = childrenMap.get(group);
                return children != null ? children.size() : 0;
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Groups are addressed directly by list position; position 0 is the first element of
            // the list passed to the constructor.
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group position doubles as its id, so ids only stay valid while the groups list
            // keeps its order.
            return groupPosition;
        }

        @Override
        public boolean onLongClick(View v) {
            // The tag is the AppPowerInfo set by getGroupContentView. The click is reported as
            // handled only when that group, the fragment and its activity all exist and the group
            // has a package name.
            AppPowerInfo group = (AppPowerInfo) v.getTag();
            if (group == null) {
                return false;
            }
            BatteryStatsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return false;
            }
            if (fragment.getActivity() == null) {
                return false;
            }
            // The long click is consumed only for groups with a package name.
            return group.packageName != null;
        }

        /**
         * Builds or refills a group row. The inner row holds icon, name, time, starts and value at
         * child indexes 0 to 4, and the outer layout holds the row and the progress bar. The width
         * loops rely on indexes 2, 3 and 4, so the add order must not change. A group with null
         * stats becomes the header row, with smaller text and no progress bar.
         */
        @SuppressLint({"SetTextI18n", "DefaultLocale"})
        @Override
        public View getGroupContentView(int groupPosition, View convertView, ViewGroup parent) {
            BatteryStatsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return convertView;
            }
            Context context = fragment.getFragmentContext();

            LinearLayout v;
            ProgressBar progress;
            TextView n;
            TextView t;
            TextView s;
            TextView c;
            LinearLayout l;
            AppCompatImageView i;
            if (convertView == null) {
                v = new LinearLayout(context);
                v.setOrientation(LinearLayout.VERTICAL);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                l = new LinearLayout(context);
                // Registered before any text is set, so that the width growth below also reaches
                // this new row.
                rowLayouts.add(new WeakReference<>(l));
                v.addView(l, fragment.fullRowParams);
                i = new AppCompatImageView(context);
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                l.addView(i, fragment.iconParams);

                n = new lib3c_text_view(context);
                n.setSingleLine();
                n.setEllipsize(TextUtils.TruncateAt.END);
                l.addView(n, fragment.weightParams);

                float textSize = AppPrefs.getFontSize();
                t = new lib3c_text_view(context);
                t.setGravity(Gravity.END);
                t.setTextSize(textSize);
                l.addView(t, fragment.smallParams);

                s = new lib3c_text_view(context);
                s.setGravity(Gravity.END);
                s.setTextSize(textSize);
                l.addView(s, fragment.smallParams);
                // INVISIBLE keeps the starts column's space, so the value column stays in the same
                // place for usage statistics. This is decided only when the row is created.
                if (fragment.stats != null && fragment.stats.isUsage()) {
                    s.setVisibility(View.INVISIBLE);
                }

                c = new lib3c_text_view(context);
                c.setGravity(Gravity.END);
                c.setTextSize(textSize);
                l.addView(c, fragment.smallParams);

                progress = new lib3c_progress_bar(context, null);
                progress.setMax(100);

                v.addView(progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            } else {
                v = (LinearLayout) convertView;
                l = (LinearLayout) v.getChildAt(0);
                progress = (ProgressBar) v.getChildAt(1);
                i = (AppCompatImageView) l.getChildAt(0);
                n = (TextView) l.getChildAt(1);
                t = (TextView) l.getChildAt(2);
                s = (TextView) l.getChildAt(3);
                c = (TextView) l.getChildAt(4);
                // Drops a third child from the outer layout, so that the reused view holds only
                // the row and the progress bar this method expects.
                if (v.getChildCount() > 2)
                    v.removeViewAt(2);
            }

            // The first position gets no background and no padding.
            if (groupPosition == 0) {
                v.setBackground(null);
                v.setPadding(0, 0, 0, 0);
            }

            AppPowerInfo group = (AppPowerInfo) getGroup(groupPosition);

            if (group.stats != null) {
                n.setText(group.stats.getName());
                n.setTextSize(textSize);
                n.setTextColor(group.color);
                progress.setVisibility(View.VISIBLE);
            } else {
                // The header names the column and shows the entry count, which is getGroupCount()
                // - 1 because the header itself is one of the groups.
                n.setText(context.getString(R.string.text_name) + " (" + (getGroupCount() - 1) + ")");
                n.setTextSize(0.8f * textSize);
                n.setTextColor(group.color);
                progress.setVisibility(View.GONE);
            }

            int count;
            int lastCount;
            long time;
            double weight;
            double current;
            double value;

            // With lastStats present, each figure becomes the difference from it. Without
            // lastStats, the absolute figures are used.
            if (group.stats != null) {
                long lastTime;
                long extraTime;
                if (group.lastStats != null) {
                    count = group.stats.getCount() - group.lastStats.getCount();
                    lastCount = group.stats.getActivationCount() - group.lastStats.getActivationCount();
                    lastTime = group.stats.getLastTime() - group.lastStats.getLastTime();
                    time = group.stats.getDuration() - group.lastStats.getDuration();
                    extraTime = group.stats.getExtraTime() - group.lastStats.getExtraTime();
                    weight = group.stats.getPrimaryValue() - group.lastStats.getPrimaryValue();
                    current = group.stats.getSecondaryValue() - group.lastStats.getSecondaryValue();
                } else {
                    count = group.stats.getCount();
                    lastCount = group.stats.getActivationCount();
                    lastTime = group.stats.getLastTime();
                    time = group.stats.getDuration();
                    extraTime = group.stats.getExtraTime();
                    weight = group.stats.getPrimaryValue();
                    current = group.stats.getSecondaryValue();
                }

                // The same scaling as everywhere else in the adapter: first divided by 1000, then
                // by divisor.
                weight /= 1000;
                weight /= divisor;
                current /= 1000;
                current /= divisor;

                // combine the values according to the selected usage type
                if ((fragment.usageMode & 3) == 3) {
                    time = lastTime + extraTime + time;
                    value = weight + current;
                } else if ((fragment.usageMode & 1) == 1) {
                    value = current;
                } else {
                    time = lastTime + extraTime;
                    value = weight;
                }
            } else {
                // The header shows totals from totalStats combined by the same mode rules, and it
                // has no time or count.
                if ((fragment.usageMode & 3) == 3) {
                    value = (totalStats.getPrimaryValue() + totalStats.getSecondaryValue()) / 1000d / divisor;
                } else if ((fragment.usageMode & 1) == 1) {
                    value = totalStats.getSecondaryValue() / 1000d / divisor;
                } else {
                    value = totalStats.getPrimaryValue() / 1000d / divisor;
                }
                count = 0;
                lastCount = 0;
                time = 0;
                weight = 0;
                current = 0;
            }
            // Deltas can turn negative when the current figures are below lastStats, so each one
            // is clamped to 0 before it is displayed or used for a bar.
            if (time < 0) time = 0;
            if (value < 0) value = 0;
            if (count < 0) count = 0;
            if (lastCount < 0) lastCount = 0;

            if (group.stats != null) {
                t.setText(FormatUtils.formatDuration(time / 1000));
                t.setTextSize(textSize);
            } else {
                t.setText(R.string.text_time);
                t.setTextSize(0.8f * textSize);
            }
            t.setTextColor(group.color);
            // Column widths only ever grow. The text is measured with the adapter's paint plus 5
            // px. When it is wider than the current width, every registered row is
            // widened at once, so columns stay aligned across rows. The current row also gets the
            // width from the setWidth call after the loop.
            float len = paint.measureText(t.getText().toString()) + 5;
            if (len > timeWidth) {
                timeWidth = (int) len;
                int size = rowLayouts.size();
                for (int idx = 0; idx < size; idx++) {
                    LinearLayout row = rowLayouts.get(idx).get();
                    if (row != null) {
                        ((TextView) row.getChildAt(2)).setWidth(timeWidth);
                        row.requestLayout();
                    }
                }
            }
            t.setWidth(timeWidth);

            if (group.stats != null) {
                if ((fragment.usageMode & 3) == 3) {
                    s.setText(String.valueOf((lastCount + count)));
                } else if ((fragment.usageMode & 1) == 1) {
                    s.setText(String.valueOf(count));
                } else {
                    s.setText(String.valueOf(lastCount));
                }
                s.setTextSize(textSize);
            } else {
                s.setText(R.string.text_stats_starts);
                s.setTextSize(0.8f * textSize);
            }
            s.setTextColor(group.color);
            // The starts column follows the same grow-only width rule as the time column, at child
            // index 3.
            len = paint.measureText(s.getText().toString()) + 5;
            if (len > startsWidth) {
                startsWidth = (int) len;
                int size = rowLayouts.size();
                for (int idx = 0; idx < size; idx++) {
                    LinearLayout row = rowLayouts.get(idx).get();
                    if (row != null) {
                        ((TextView) row.getChildAt(3)).setWidth(startsWidth);
                        row.requestLayout();
                    }
                }
            }
            s.setWidth(startsWidth);

            // Entries whose value truncates to 0 get an empty cell. The header instead adds the
            // "mAh" unit or uses FormatUtils.formatPercentage. In percentage mode, value 5 with
            // totalCharge 2000 gives 25, which displays as "0.25".
            if (value != 0) {
                long uw;
                if (preferMa) {
                    uw = (long) value;
                    if (group.stats != null) {
                        if (uw == 0) {
                            c.setText("");
                        } else {
                            c.setText(String.valueOf(uw));
                        }
                    } else {
                        c.setText(uw + "mAh");
                    }
                } else {
                    uw = (long) ((10000 * value) / totalCharge);
                    if (group.stats != null) {
                        if (uw == 0) {
                            c.setText("");
                        } else {
                            c.setText(String.format("%.02f", uw / 100f));
                        }
                    } else {
                        c.setText(FormatUtils.formatPercentage(uw));
                    }
                }
            } else {
                c.setText("");
            }
            if (group.stats != null) {
                c.setTextSize(textSize);
            } else {
                c.setTextSize(0.8f * textSize);
            }
            c.setTextColor(group.color);
            len = paint.measureText(c.getText().toString()) + 5;
            if (group.stats == null) {
                Log.w("3c.app.bs", "Checking size of " + c.getText() + " = " + len);
            }
            // Value column at child index 4. The first registered row also gets iconSize plus both
            // icon margins; for example 40 + 6 + 6 adds 52 px. This row's own width is set below
            // without that extra.
            if (len > percentWidth) {
                percentWidth = (int) len;
                int size = rowLayouts.size();
                for (int idx = 0; idx < size; idx++) {
                    LinearLayout row = rowLayouts.get(idx).get();
                    if (row != null) {
                        // special case, increase text view width to accommodate missing icon
                        ((TextView) row.getChildAt(4)).setWidth(percentWidth + (idx == 0 ? fragment.iconSize + fragment.iconParams.leftMargin + fragment.iconParams.rightMargin : 0));
                        row.requestLayout();
                    }
                }
            }
            c.setWidth(percentWidth);

            i.setImageDrawable(group.icon);

            // In mode 3 the primary bar shows the weight share and the secondary bar the combined
            // share, so the difference between them is the current part. For example weight 30,
            // current 20 and maxValue 100 give 30 and 50.
            if (maxValue != 0) {
                if ((fragment.usageMode & 3) == 3) {
                    progress.setProgress((int) (100 * weight / maxValue));
                    progress.setSecondaryProgress((int) (100 * value / maxValue));
                } else if ((fragment.usageMode & 1) == 1) {
                    progress.setProgress((int) (100 * current / maxValue));
                } else {
                    progress.setProgress((int) (100 * value / maxValue));
                }
            }

            // The tag is the AppPowerInfo read back by onLongClick and onItemLongClick.
            v.setTag(group);

            return v;
        }

        @Override
        public void onClick(View v) {
        }
    }


    /**
     * While the substitute layout is shown, a background task checks the BATTERY_STATS permission
     * up to 10 times, 100 ms apart. If the permission is granted, the standard view is rebuilt and
     * reloaded on the main thread. Independently of that task, this method reloads when more than
     * 60 s have passed since the last reload or no stats exist yet.
     */
    @Override
    public void restoreQuery() {
        super.restoreQuery();
        if (kitkatDisabled) {
            new BackgroundTask<Void, Void, Void>(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
                @Override
                public Void doInBackground(Void... params) {
                    int delay = 10;
                    // The post-decrement allows exactly 10 checks, so the poll lasts at most about
                    // one second.
                    while (delay-- > 0 && getFragmentContext().checkCallingOrSelfPermission(Manifest.permission.BATTERY_STATS) == PackageManager.PERMISSION_DENIED) {
                        SystemClock.sleep(100);
                    }
                    // update flag if permission has been granted
                    if (getFragmentContext().checkCallingOrSelfPermission(Manifest.permission.BATTERY_STATS) == PackageManager.PERMISSION_GRANTED) {
                        kitkatDisabled = false;
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    // if now enabled, setup the thing
                    if (!kitkatDisabled) {
                        // A fresh BatteryStats is created, and lastRefresh is zeroed so that the
                        // next restoreQuery reloads as well.
                        stats = new BatteryStats(getFragmentContext(), null, -1);
                        lastRefresh = 0;
                        buildStandardView(BatteryStatsFragment.this, null, null);
                        refreshDetailsRows(BatteryStatsFragment.this);
                        reloadStats(true);
                    }
                }
            }.executeParallel();
        }


        // Wall-clock time, compared with a window of 60000 ms.
        long now = new Date().getTime();
        if (now - lastRefresh > 60000 || stats == null) {
            lastRefresh = now;
            refreshDetailsRows();
            reloadStats(true);
        }
    }

    /**
     * Filter changes only reload, without forcing.
     */
    @Override
    public void onFilterChanged() {
        reloadStats(false);
    }

    /**
     * Writes refStats to stats.refs in the application data directory. When refStats is null the
     * file is deleted. Usage statistics use version 1, laid out as an 8-hex-digit version,
     * 16-hex-digit start and end times, then for each package an 8-hex-digit name byte length, the
     * name bytes, an 8-hex-digit parcel length and the marshalled UsageStats. Otherwise version 0
     * is written, followed by the marshalled BatteryStatsImpl. Any reader must match this layout.
     */
    public final void saveStats() {
        Context context = getFragmentContext();
        if (context == null) return;
        context = context.getApplicationContext();
        String fname = context.getApplicationInfo().dataDir + "/stats.refs";

        if (refStats == null) {
            new File(fname).delete();
        } else if (refStats.isUsage()) {
            // save as usage stats
            BufferedOutputStream fout = null;
            Parcel p = null;
            try {
                int version = 1;
                fout = new BufferedOutputStream(new FileOutputStream(fname), 8192);
                // The version number is written as 8 hex digits; version 1 becomes "00000001".
                fout.write(String.format("%08x", version).getBytes());
                // write times
                fout.write(String.format("%016x", refStats.startTime).getBytes());
                fout.write(String.format("%016x", refStats.endTime).getBytes());

                Iterator iterator = refStats.usageMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String pkg = (String) iterator.next();
                    UsageStats stats = refStats.usageMap.get(pkg);

                    // A new Parcel is obtained for each package and recycled right after use. p is
                    // then nulled, so the finally block only recycles a parcel left behind by a
                    // failure partway through an entry.
                    p = Parcel.obtain();
                    stats.writeToParcel(p, 0);
                    byte[] b = p.marshall();
                    // The length written is the byte count from getBytes, not the character count,
                    // so a reader must read that many bytes.
                    byte[] bname = pkg.getBytes();

                    fout.write(String.format("%08x", bname.length).getBytes());
                    fout.write(bname);
                    fout.write(String.format("%08x", b.length).getBytes());
                    fout.write(b);
                    p.recycle();
                    p = null;
                }

            } catch (Exception e) {
                Log.e("3c.stats", "Failed to save battery stats references", e);
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException ignored) {
                    }
                }
                if (p != null) {
                    p.recycle();
                }
            }
        } else {
            // Loads the internal statistics on demand. If they are still null afterwards, nothing
            // is written and any earlier file is kept.
            if (refStats.statsImpl == null) {
                refStats.load();
            }
            if (refStats.statsImpl != null) {
                BufferedOutputStream fout = null;
                Parcel p = null;
                try {
                    // BatteryStatsImpl is resolved through the snapshot context's class loader,
                    // and its writeToParcel(Parcel, int) is called by reflection with flags 0.
                    ClassLoader classLoader = refStats.context.getClassLoader();
                    Class statsClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl");
                    Method writeMethod = statsClass.getMethod("writeToParcel", Parcel.class, int.class);
                    p = Parcel.obtain();
                    writeMethod.invoke(refStats.statsImpl, p, 0);
                    byte[] b = p.marshall();
                    int version = 0;
                    fout = new BufferedOutputStream(new FileOutputStream(fname), 8192);
                    fout.write(String.format("%08x", version).getBytes());
                    fout.write(b);
                } catch (Exception e) {
                    Log.e("3c.stats", "Failed to save battery stats references", e);
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (p != null) {
                        p.recycle();
                    }
                }
            }
        }
    }

    /**
     * Marks the fragment as waiting for permission and replaces the content with the substitute
     * layout. restoreQuery then polls for the permission.
     */
    public final void showKitkatDisabledView() {
        Log.w("3c.app.bs", "Setting KITKAT (fail) view");
        kitkatDisabled = true;
        inflateContent(R.layout.at_kitkat_disabled);
    }

    /**
     * No dialog is shown until stats exist.
     */
    public final void showDetailsDialog() {
        if (stats == null) {
            return;
        }

        // The reference stats are passed only in snapshot mode (sinceMode -1). screenCharge is
        // divided by 1000 and by scale.
        detailsDialog = new StatsDetailsDialog(getActivity(), stats, (sinceMode == -1) ? refStats : null, screenCharge / 1000. / scale, sinceMode);
        detailsDialog.show();
        detailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // The field captures the dialog this listener belongs to. When onConfigurationChanged
            // dismisses one dialog and opens another, the late dismissal of the old dialog then
            // leaves the new reference in place.
            public StatsDetailsDialog dialog = detailsDialog;

            @Override
            public void onDismiss(DialogInterface iface) {
                if (dialog == detailsDialog) {
                    detailsDialog = null;
                }
            }
        });
    }

    /**
     * Shows or hides header rows 2 to 4 from the uiStatsDetails preference (default true) and sets
     * the matching arrow icon. Row 5 is hidden in both branches. Usage statistics collapse the
     * rows and hide the arrow and the usage-type control. Any exception, such as a view missing
     * from the current layout, is swallowed.
     */
    public final void refreshDetailsRows() {
        // setup the rows
        try {
            View row1 = contentView.findViewById(R.id.stat_row_1);
            View row2 = contentView.findViewById(R.id.stat_row_2);
            View row3 = contentView.findViewById(R.id.stat_row_3);
            View row4 = contentView.findViewById(R.id.stat_row_4);
            View row5 = contentView.findViewById(R.id.stat_row_5);

            // Nothing happens unless rows 1 and 2 exist in the current content view.
            if (row2 != null && row1 != null) {
                AppCompatImageView arrow = contentView.findViewById(R.id.up_down_arrow1);
                boolean isUsage = stats != null && stats.isUsage();
                Button usageType = contentView.findViewById(R.id.usage_type);
                if (isUsage) {
                    usageType.setVisibility(View.GONE);
                }
                Log.w("3c.app.bs", "Updating stats details, usage: " + isUsage);
                if ((isUsage) || !AppPrefs.getPrefs().getBoolean("uiStatsDetails", true)) {
                    row2.setVisibility(View.GONE);
                    row3.setVisibility(View.GONE);
                    row4.setVisibility(View.GONE);
                    row5.setVisibility(View.GONE);

                    if (isUsage) {
                        arrow.setVisibility(View.GONE);
                    } else {
                        arrow.setImageResource(AppPrefs.isLightTheme() ? R.drawable.ic_selector_collapsed_light : R.drawable.ic_selector_collapsed);
                    }
                } else {

                    row2.setVisibility(View.VISIBLE);
                    row3.setVisibility(View.VISIBLE);
                    row4.setVisibility(View.VISIBLE);
                    row5.setVisibility(View.GONE);

                    arrow.setImageResource(AppPrefs.isLightTheme() ? R.drawable.ic_selector_expanded_light : R.drawable.ic_selector_expanded);
                }
                // Every header row and the arrow send clicks to onClick, where row 3 opens the
                // details dialog and the others toggle the expanded state.
                row1.setOnClickListener(this);
                row2.setOnClickListener(this);
                row3.setOnClickListener(this);
                row4.setOnClickListener(this);
                row5.setOnClickListener(this);
                arrow.setOnClickListener(this);
                AppCompatImageView screenArrow = contentView.findViewById(R.id.up_down_screen_arrow1);
                screenArrow.setImageResource(AppPrefs.isLightTheme() ? R.drawable.action_search_light : R.drawable.action_search);

                // Layout is requested on the rows' parent, the circle chart and the details block,
                // so their sizes follow the changed visibilities.
                row2.getParent().requestLayout();
                contentView.findViewById(R.id.circle_chart).requestLayout();
                contentView.findViewById(R.id.stats_details).requestLayout();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.screen_on_pt ||
                id == R.id.wifi_on_pt ||
                id == R.id.bt_on_pt ||
                id == R.id.battery_pt) {
            // Inverts settings.preferMilliamps() and stores the result under prefer_ma.
            // StatsListAdapter reads the setting only in its constructor, which is why a reload
            // follows.
            boolean doMa = !settings.preferMilliamps();

            SharedPreferences.Editor edit = AppPrefs.getPrefs().edit();
            edit.putBoolean("prefer_ma", doMa); //toggle
            AppPrefs.saveEditor(edit);

            reloadStats(false);
        } else if (id == R.id.button_reset) {
            // The reset button toggles between two states. When a snapshot exists it is dropped
            // and its file deleted, and the drop-down returns from position 2 to 0. When none
            // exists, a snapshot is taken, the drop-down moves to its last entry and sinceMode
            // becomes -1. The icon shows which action comes next.
            AppCompatImageButton button = (AppCompatImageButton) v;

            if (refStats != null) {
                refStats = null;
                if (AppPrefs.isLightTheme()) {
                    button.setImageResource(R.drawable.ic_action_accept_light);
                } else {
                    button.setImageResource(R.drawable.ic_action_accept);
                }

                saveStats();

                lib3c_drop_down spinner = contentView.findViewById(R.id.stat_type);
                int selected = spinner.getSelected();
                // sinceMode is reset only when the drop-down was at position 2. At another
                // position the current time base is kept.
                if (selected == 2) {
                    spinner.setSelected(0);
                    sinceMode = 0;
                }
                reloadStats(true);

                // Preference 0 makes createStandardView start with sinceMode 0 next time.
                AppPrefs.setIntPref("ui.stats.since", 0);

            } else {
                lib3c_drop_down spinner = contentView.findViewById(R.id.stat_type);
                if (spinner != null) {
                    spinner.setSelected(spinner.getEntries().length - 1);
                }

                // refStats holds the same object as stats, and saveStats writes it at once.
                refStats = stats; // take snapshot
                saveStats();

                sinceMode = -1;
                if (AppPrefs.isLightTheme()) {
                    button.setImageResource(R.drawable.navigation_cancel_light);
                } else {
                    button.setImageResource(R.drawable.navigation_cancel);
                }

                reloadStats(true);

                // The preference index stored here is what createStandardView maps next time: 1
                // becomes DEFAULT_FLAGS and 2 becomes -1.
                if (stats != null && stats.isUsage()) {
                    AppPrefs.setIntPref("ui.stats.since", 1);
                } else {
                    AppPrefs.setIntPref("ui.stats.since", 2);
                }
            }
        } else if (id == R.id.stat_row_3) {
            showDetailsDialog();
        } else if (id == R.id.stat_row_1 ||
                id == R.id.stat_row_2 ||
                id == R.id.stat_row_4 ||
                id == R.id.stat_row_5 ||
                id == R.id.up_down_arrow1) {
            // toggle
            boolean val = contentView.findViewById(R.id.stat_row_2).getVisibility() != View.VISIBLE;
            SharedPreferences.Editor edit = AppPrefs.getPrefs().edit();
            edit.putBoolean("uiStatsDetails", val);
            AppPrefs.saveEditor(edit);

            refreshDetailsRows();
        }
    }

    /**
     * An open details dialog is dismissed and built again, so that it picks up the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (detailsDialog != null && detailsDialog.isShowing()) {
            detailsDialog.dismiss();
            showDetailsDialog();
        }
    }

    /**
     * lastRefresh is zeroed so that the first restoreQuery reloads. When BATTERY_STATS is denied,
     * stats are loaded in the background to test whether they are still readable. If they are not,
     * the substitute layout is shown; otherwise the standard view is rebuilt and loaded. When the
     * permission is granted, nothing loads here, and restoreQuery finds stats null and reloads.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lastRefresh = 0;

        createStandardView(inflater, container);
        // first check if we can have the stats without the new permission
        if (getFragmentContext().checkCallingOrSelfPermission(Manifest.permission.BATTERY_STATS) == PackageManager.PERMISSION_DENIED) {
            new BackgroundTask<Void, Void, Void>(android.os.Process.THREAD_PRIORITY_BACKGROUND) {
                @Override
                public Void doInBackground(Void... params) {
                    stats = new BatteryStats(getFragmentContext(), null, -1);
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    // we were not able to get the stats, it means we need the permission
                    if (!stats.isAvailable()) {
                        showKitkatDisabledView();
                    } else {
                        buildStandardView(BatteryStatsFragment.this, null, null);
                        reloadStats(true);
                    }
                }
            }.executeParallel();
        }

        return contentView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {
        // Group rows carry their AppPowerInfo as the tag. The process name passed to the app
        // manager is the group's package name.
        AppPowerInfo group = (AppPowerInfo) view.getTag();
        if (group == null) {
            return false;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        String processName = group.packageName;

        // The target activity is looked up by class name at runtime. If that class is absent, a
        // "coming soon" dialog is shown instead, and nothing is launched.
        Intent appManager = new Intent("lib3c.manage_app");
        Class amClass;
        try {
            amClass = Class.forName("lib3c.app.app_manager.activities.manage_apps");
        } catch (ClassNotFoundException e) {
            new ConfirmDialog(activity, ResourceIds.text_coming_soon, null, false);
            return group.packageName != null;
        }

        appManager.setClass(activity, amClass);
        appManager.putExtra("lib3c.process", processName);
        appManager.putExtra("lib3c.show.open", false);
        try {
            // The activity starts with request code 100. If the start throws, UiUtils.openUrl
            // opens a fixed store page instead.
            activity.startActivityForResult(appManager, 100);
        } catch (Exception e) {
            // App not found
            UiUtils.openUrl(activity, "http://play.google.com/store/apps/details?id=ccc71.at");
        }

        // The long click counts as handled only when the group has a package name, even when an
        // activity was started.
        return group.packageName != null;
    }

    /**
     * Folds stats into groups, which is changed in place. For each new entry a display key is
     * picked: the name for usage statistics, otherwise the uid name, replaced by uidNamePackage
     * when that is non-empty. The key falls back to the entry name when it is null, is just the
     * uid digits or is "UID". The key is cut at the first '/', so "pkg/.Svc" becomes "pkg". The
     * entry is then accumulated into the first group with the same uid or key, or appended.
     */
    public final void mergeStats(ArrayList<ccc71_bs_wl> groups, ArrayList<ccc71_bs_wl> stats) {
        for (int right = 0; right < stats.size(); right++) {
            ccc71_bs_wl newStats = stats.get(right);
            String key;
            if (this.stats.isUsage()) {
                key = newStats.getName();
            } else {
                key = newStats.getUidName(getFragmentContext());
                String label = newStats.getUidInfo() != null ? newStats.getUidInfo().uidNamePackage : key;
                if (label != null && label.length() != 0) {
                    key = label;
                }
                // A key equal to the uid number, for example "1000" for uid 1000, carries no
                // label, so the entry's own name is used.
                if (key == null || key.equals(String.valueOf(newStats.getUid())) || key.equals("UID")) {
                    key = newStats.getName();
                }
            }
            // A key still null after the fallbacks becomes "unknown-uid-" followed by the uid.
            if (key == null) {
                key = "unknown-uid-" + newStats.getUid();
            } else {
                int slash = key.indexOf('/');
                if (slash != -1) {
                    key = key.substring(0, slash);
                }
            }

            // The name is replaced before matching, so the comparison below uses the normalized
            // key. Entries that differ only after the '/' therefore merge.
            newStats.setName(key);
            for (int left = 0; left < groups.size(); left++) {
                ccc71_bs_wl oldStats = groups.get(left);
                // Either a matching uid or an equal name is enough. The first match takes the
                // values through accumulate, and the new entry is then discarded.
                if (newStats.getUid() == oldStats.getUid() || newStats.getName().equals(oldStats.getName())) {
                    oldStats.accumulate(newStats);
                    newStats = null;
                    break;
                }
            }
            if (newStats != null) {
                groups.add(newStats);
            }
        }
    }

    /**
     * Static accessor that returns the fragment's screenFactor.
     */
    public static float getScreenFactor(BatteryStatsFragment fragment) {
        return fragment.screenFactor;
    }

    /**
     * Stores the screen charge on the fragment and returns it unchanged, for use inside an
     * expression.
     */
    public static double setScreenCharge(BatteryStatsFragment fragment, double screenCharge) {
        fragment.screenCharge = screenCharge;
        return screenCharge;
    }

    /**
     * Static pass-through to the instance mergeStats.
     */
    public static void mergeStats(BatteryStatsFragment fragment, ArrayList<ccc71_bs_wl> groups, ArrayList<ccc71_bs_wl> stats) {
        fragment.mergeStats(groups, stats);
    }

    /**
     * Static pass-through to the instance refreshDetailsRows.
     */
    public static void refreshDetailsRows(BatteryStatsFragment fragment) {
        fragment.refreshDetailsRows();
    }

    /**
     * Static pass-through. With null arguments, createStandardView replaces the content through
     * inflateContent.
     */
    public static void buildStandardView(BatteryStatsFragment fragment, LayoutInflater inflater, ViewGroup parent) {
        fragment.createStandardView(inflater, parent);
    }


    /**
     * Sets up the statistics layout. With null arguments it calls the base inflateContent;
     * otherwise it inflates at_past_stats itself, styles it and sets the base flags deferred and
     * ready. It then rebuilds icon and row params, restores sinceMode and usageMode from
     * preferences, and attaches the reset button and both drop-down listeners. It must run before
     * any list rows are built.
     */
    @SuppressLint("NonConstantResourceId")
    public final void createStandardView(LayoutInflater inflater, ViewGroup parent) {
        Log.w("3c.app.bs", "Setting standard view");

        if (inflater == null || parent == null) {
            inflateContent(R.layout.at_past_stats);
        } else {
            Activity activity = getActivity();
            LayoutInflater li;
            if (activity != null) {
                li = activity.getLayoutInflater();
            } else {
                li = inflater;
            }
            contentView = (ViewGroup) li.inflate(R.layout.at_past_stats, parent, false);
            // style everything
            UiUtils.styleViewsScaled(getFragmentContext(), contentView, false);
            if (AppPrefs.isIconTheme14()) {
                UiUtils.applyIcons(getFragmentContext(), contentView, null);
            }
            // When the base fragment was already marked ready, the ready state is moved to
            // deferred, because contentView has just been replaced.
            if (ready) {
                deferred  = true;
                ready = false;
            }
            getMenuResId();
        }
        // The standard layout is showing again, so restoreQuery stops polling for permission.
        kitkatDisabled = false;

        // This local scale is the display density and shadows the field of the same name. With
        // font size 14 and density 2, iconSize is (14 + 6) × 2 = 40 px, with margins of 6 px on
        // each side.
        float scale = getResources().getDisplayMetrics().density;
        iconSize = (int) ((AppPrefs.getFontSize() + 6) * scale);
        iconParams = new TableRow.LayoutParams(iconSize, iconSize);
        iconParams.setMargins((int) (3 * scale), (int) (3 * scale), (int) (3 * scale), (int) (3 * scale));
        iconParams.gravity = Gravity.CENTER;

        //init and change the ui based on screen size
        Configuration config = getFragmentContext().getResources().getConfiguration();
        // Screens in the small size class or below get tighter margins. These shared params are
        // overwritten on every call.
        boolean isScreenSmall = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_SMALL);
        if (isScreenSmall) {
            wideParams.setMargins((int) (5 * scale), (int) (1 * scale), (int) (1 * scale), (int) (1 * scale));
            smallParams.setMargins((int) (2 * scale), 0, (int) (2 * scale), 0);
        } else {
            wideParams.setMargins((int) (20 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
            smallParams.setMargins((int) (5 * scale), 0, (int) (5 * scale), 0);
        }
        smallParams.gravity = Gravity.CENTER_VERTICAL;
        weightParams.gravity = Gravity.CENTER_VERTICAL;
        // These two margins are raw pixels and are not scaled by density.
        fullRowParams.rightMargin = 5;
        fullRowParams.leftMargin = 0;

        // Preference indexes 0, 1 and 2 map to sinceMode 0, DEFAULT_FLAGS and -1. Any other value
        // leaves sinceMode unchanged.
        int index = AppPrefs.getInt2("ui.stats.since", 0);
        switch (index) {
            case 0:
                sinceMode = 0;
                break;
            case 1:
                sinceMode = StatsConstants.DEFAULT_FLAGS;
                break;
            case 2:
                sinceMode = -1;
                break;
        }
        // With the default index 1, usageMode is 2. Index 2 gives 3, and index 0 or any other
        // value gives 1.
        int usageModeIndex = AppPrefs.getInt2("ui.stats.type", 1);
        switch (usageModeIndex) {
            case 1:
                usageMode = 2;
                break;
            case 2:
                usageMode = 3;
                break;
            default:
                usageMode = 1;
                break;
        }

        // The button shows cancel while a snapshot is in use (sinceMode -1) and accept otherwise,
        // matching the two branches of onClick.
        final AppCompatImageButton button = contentView.findViewById(R.id.button_reset);
        if (button != null) {
            button.setOnClickListener(this);
            if (sinceMode == -1) {
                if (AppPrefs.isLightTheme()) {
                    button.setImageResource(R.drawable.navigation_cancel_light);
                } else {
                    button.setImageResource(R.drawable.navigation_cancel);
                }
            } else {
                // reset to default
                if (AppPrefs.isLightTheme()) {
                    button.setImageResource(R.drawable.ic_action_accept_light);
                } else {
                    button.setImageResource(R.drawable.ic_action_accept);
                }
            }
        }

        lib3c_drop_down spinner = contentView.findViewById(R.id.stat_type);
        if (spinner != null) {
            spinner.setSelected(index);
            spinner.setOnItemSelectedListener((parent1, pos) -> {
                switch (pos) {
                    case 0:
                        // The left operand is read before the assignment, so old and new values
                        // are compared and the reload happens only on a real change. Going from
                        // DEFAULT_FLAGS to 0 reloads; choosing 0 again does not.
                        if (sinceMode != (sinceMode = 0)) {
                            reloadStats(false);
                        }
                        break;
                    case 1:
                        if (sinceMode != (sinceMode = StatsConstants.DEFAULT_FLAGS)) {
                            reloadStats(false);
                        }
                        break;
                    case 2:
                        // set reference stats
                        if (refStats != null && stats != null) {
                            long elapsedUs = SystemClock.elapsedRealtime() * 1000;
                            // drop old stats
                            if (refStats.timeSince(elapsedUs, sinceMode) > stats.timeSince(elapsedUs, sinceMode)) {
                                refStats = null;
                            }
                        }
                        if (refStats == null && stats != null) {
                            refStats = stats; // take snapshot
                            saveStats();
                        }
                        // Position 2 always reloads with force and shows the cancel icon, whether
                        // the snapshot is new or kept.
                        sinceMode = -1;
                        if (button != null) {
                            if (AppPrefs.isLightTheme()) {
                                button.setImageResource(R.drawable.navigation_cancel_light);
                            } else {
                                button.setImageResource(R.drawable.navigation_cancel);
                            }
                        }
                        reloadStats(true);
                        break;
                }

                //save
                AppPrefs.setIntPref("ui.stats.since", pos);

                refreshDetailsRows();
            });
        }

        lib3c_drop_down spinner2 = contentView.findViewById(R.id.usage_type);
        if (spinner2 != null) {
            spinner2.setSelected(usageModeIndex);
            // Same change-detection pattern as the time-base drop-down. Positions 0, 1 and 2 set
            // usageMode to 1, 2 and 3, and reload only when the value changes.
            spinner2.setOnItemSelectedListener((parent2, pos) -> {
                switch (pos) {
                    case 0:
                        if (usageMode != (usageMode = 1)) {
                            reloadStats(false);
                        }
                        break;
                    case 1:
                        if (usageMode != (usageMode = 2)) {
                            reloadStats(false);
                        }
                        break;
                    case 2:
                        if (usageMode != (usageMode = 3)) {
                            reloadStats(false);
                        }
                        break;
                }

                //save
                AppPrefs.setIntPref("ui.stats.type", pos);
            });
        }
    }

    /**
     * Shows the progress indicator, detaches the list adapter, refreshes the header rows and
     * starts a BatteryStatsLoader, which is tracked in runningTasks. Presentation-only changes
     * pass false for forceReload; snapshot, permission and periodic refreshes pass true. It does
     * nothing before a content view exists.
     */
    @SuppressWarnings("unchecked")
    public void reloadStats(boolean forceReload) {
        if (contentView == null) {
            return;
        }

        // start progress
        final View progress = contentView.findViewById(R.id.progress_indicator);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }

        View list = contentView.findViewById(R.id.stat_table);

        if (list != null) {
            // make sure we are not hooked up
            ((lib3c_expandable_list_view) list).setAdapter((ExpandableListAdapter) null);
        }

        refreshDetailsRows();

        // actually do it
        BackgroundTask<Void, Void, Void> loader = new BatteryStatsLoader(this, forceReload);
        loader.executeParallel();
        // The loader is recorded in runningTasks, the base fragment's list of running tasks.
        runningTasks.add(loader);
    }
}
