/*
 * Gathers one battery-usage snapshot on a background thread and turns it into the rows, totals and
 * summary figures that BatteryStatsFragment shows. doInBackground loads the current sample (and,
 * in reference mode, a saved reference sample), subtracts the reference where present, builds
 * synthetic idle, voice and cell rows, and merges per-app entries. It then derives a scale that
 * maps raw charge units onto the mAh the battery really lost. It sorts, filters and classifies the
 * rows and sums the kept ones into totals. onProgressUpdate then fills the summary text views, and
 * onPostExecute installs the list adapter and the usage chart.
 */
package app.capacity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import app.battery.AppPowerInfo;
import ccc71.bs.R;
import ccc71.bs.settings;
import app.callback.FormatUtils;
import app.fragment.BaseSearchFragment;
import app.model2.CacheRecord;
import ccc71.powerstats.BatteryStats;
import ccc71.powerstats.StatsConstants;
import app.prefs.AppPrefs;
import ccc71.shell.ShellCommand;
import app.task.BackgroundTask;
import ccc71.ui.IconDrawables;
import ccc71.ui.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import lib3c.battery.utils.ccc71_bs_wl;
import lib3c.ui.widgets.lib3c_circle_chart_view;
import lib3c.ui.widgets.lib3c_expandable_list_view;

public class BatteryStatsLoader extends BackgroundTask<Void, Void, Void> {

	/**
	 * Awake time, a difference when a reference sample is used; onPostExecute charts it against
	 * batteryRealtime / 1000, so it shares that unit.
	 */
	public long awakeTime;
	/**
	 * Sum of base and current charge (or level) of the sample, minus the reference's sum when one
	 * is used; onProgressUpdate turns it into mAh via capacityMah.
	 */
	public int consumedPercent;
	public long wifiTime;
	public long btTime;
	/**
	 * Derived from a microsecond clock reading; onProgressUpdate divides the span by 1,000,000
	 * before formatting it as a duration.
	 */
	public long batteryRealtime;
	/**
	 * Only assigned when a reference sample exists, so otherwise it keeps its earlier value (0 for
	 * a new loader).
	 */
	public long previousRealtime;
	public boolean showMah;
	public int statsType;
	public double btCharge;
	public double wifiCharge;
	public final PackageManager packageManager;
	/**
	 * Per-app entries of the reference sample, filled only in reference mode; rows are matched
	 * against it by name to subtract earlier usage.
	 */
	public final ArrayList<ccc71_bs_wl> previousItems;
	public final ArrayList<ccc71_bs_wl> items;
	/**
	 * icons, categories and packageNames grow in step, one entry per non-synthetic item that
	 * passes the usage-mode filter, even when the app filter later skips its row.
	 */
	public final ArrayList<Drawable> icons;
	public final ArrayList<Integer> categories;
	public final ArrayList<String> packageNames;
	public final int systemColor;
	public final int userColor;
	public final int kernelColor;
	/**
	 * Index 0 always holds the header row added first in doInBackground; kept app and synthetic
	 * rows follow in sorted order.
	 */
	public final ArrayList<AppPowerInfo> rows;
	public final BatteryStatsFragment fragment;
	public final boolean forceRefresh;
	public Context context;
	/**
	 * Running sum of every field of the kept rows, passed to the list adapter as the footer
	 * totals.
	 */
	public ccc71_bs_wl totals;

	/**
	 * Takes the package manager, context and the three category colors from the fragment and
	 * preferences once, so a later preference change only applies to a new loader.
	 */
	public BatteryStatsLoader(BatteryStatsFragment frag, boolean force_refresh) {
		super(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		fragment = frag;
		forceRefresh = force_refresh;
		packageManager = frag.getHostContext().getPackageManager();
		previousItems = new ArrayList<>();
		items = new ArrayList<>();
		icons = new ArrayList<>();
		categories = new ArrayList<>();
		packageNames = new ArrayList<>();
		context = frag.getHostContext();

		systemColor = AppPrefs.getSystemColor();
		userColor = AppPrefs.getUserColor();
		kernelColor = AppPrefs.getKernelColor();
		rows = new ArrayList<>();
		totals = new ccc71_bs_wl(0, "", 0, 0, 0, 0);
	}

	@Override
	public Void doInBackground(Void... params) {
		// Only items is reset here; the loader is built to run once, since rows, previousItems and
		// the parallel lists are appended without clearing.
		items.clear();

		// header row
		AppPowerInfo total = new AppPowerInfo();
		// The header row's color: opaque black on the light theme, white otherwise.
		total.color = AppPrefs.isLightTheme() ? Color.BLACK : Color.WHITE;
		total.stats = null;
		rows.add(total);

		// Load reference stats
		if (fragment.refStats == null) {
			Context context = fragment.getHostContext();
			if (context != null) {
				String ref_name = context.getApplicationInfo().dataDir + "/stats.refs";
				// Reference stats are read from a file in the app's data directory; a failed load
				// leaves refStats null, so the next run tries again.
				if (new File(ref_name).exists()) {
					fragment.refStats = new BatteryStats(context, ref_name, -1L);
					if (!fragment.refStats.load())
						fragment.refStats = null;
				}
			}
		}

		// Load stats
		if (forceRefresh || fragment.stats == null) {
			// With BATTERY_STATS granted, an existing sample is reloaded in place; a new
			// default-source sample is made only when none exists or the reload fails, and is then
			// loaded.
			if (fragment.getHostContext().checkCallingOrSelfPermission("android.permission.BATTERY_STATS") == PackageManager.PERMISSION_GRANTED) {
				boolean loaded = false;
				if (fragment.stats != null)
					loaded = fragment.stats.load();
				if (!loaded) {
					// Reload from the default source
					fragment.stats = new BatteryStats(fragment.getHostContext(), null, -1L);
				}
				fragment.stats.load();
			} else {
				// Without BATTERY_STATS a sample is never reloaded in place: take a new one.
				fragment.stats = new BatteryStats(fragment.getHostContext(), null, -1L);
			}
		}

		// check reference
		BatteryStats start = null;
		// sinceMode -1 means "since the saved reference": the reference becomes the start point
		// and the default flags are used. Any other value is passed straight through as the stats
		// type with no start, so every figure below is absolute.
		if (fragment.sinceMode == -1) {
			start = fragment.refStats;
			statsType = StatsConstants.DEFAULT_FLAGS;
		} else {
			statsType = fragment.sinceMode;
		}

		settings.loadCapacity(context);
		showMah = settings.preferMilliamps();

		// consumed since charge
		if (fragment.sinceMode == StatsConstants.DEFAULT_FLAGS) {
			// Default flags read charge values, other modes read level values; e.g. base 30 +
			// current 10 minus a reference's 5 + 5 gives 30.
			consumedPercent = fragment.stats.getBaseCharge() + fragment.stats.getCurrentCharge();
			if (start != null)
				consumedPercent -= start.getBaseCharge() + start.getCurrentCharge();
		} else {
			consumedPercent = fragment.stats.getBaseLevel() + fragment.stats.getCurrentLevel();
			if (start != null)
				consumedPercent -= start.getBaseLevel() + start.getCurrentLevel();
		}
		// elapsedRealtime is in milliseconds, so this is microseconds: 5,000 ms becomes 5,000,000.
		long realtime = SystemClock.elapsedRealtime() * 1000;

		// now
		batteryRealtime = fragment.stats.getBatteryRealtime(realtime, statsType);
		if (fragment.refStats != null && fragment.sinceMode == -1) {
			fragment.refStats.getBatteryRealtime(realtime, statsType);
			fragment.refStats.getAwakeTime(realtime, statsType);
			fragment.stats.getAwakeTime(realtime, statsType);
		}

		// previous
		if (start != null)
			previousRealtime = start.getBatteryRealtime(realtime, statsType);

		// Misc stats
		if (start != null) {
			// Each metric is the current sample minus the start sample, each read at its own
			// realtime (batteryRealtime versus previousRealtime).
			awakeTime = (fragment.stats.getAwakeTime(realtime, statsType) - start.getAwakeTime(realtime, statsType)) / 1000;
			fragment.screenOnTime = (fragment.stats.getScreenOnTime(batteryRealtime, statsType) - start.getScreenOnTime(previousRealtime, statsType)) / 1000;
			wifiTime = (fragment.stats.getWifiTime(batteryRealtime, statsType) - start.getWifiTime(previousRealtime, statsType)) / 1000;
			// wifiTime / 1000 and batteryRealtime / 1,000,000 land on the same unit, so the
			// fallback source is used when Wi-Fi time reaches or passes the whole battery period.
			if (wifiTime / 1000 >= batteryRealtime / 1000000) {
				wifiTime = (fragment.stats.getWifiTimeFallback(batteryRealtime, statsType) - start.getWifiTimeFallback(previousRealtime, statsType)) / 1000;
			}
			btTime = (fragment.stats.getBluetoothTime(batteryRealtime, statsType) - start.getBluetoothTime(previousRealtime, statsType)) / 1000;
		} else {
			awakeTime = fragment.stats.getAwakeTime(realtime, statsType) / 1000;
			fragment.screenOnTime = fragment.stats.getScreenOnTime(batteryRealtime, statsType) / 1000;
			wifiTime = fragment.stats.getWifiTime(batteryRealtime, statsType) / 1000;
			if (wifiTime / 1000 >= batteryRealtime / 1000000) {
				wifiTime = fragment.stats.getWifiTimeFallback(batteryRealtime, statsType) / 1000;
			}
			btTime = fragment.stats.getBluetoothTime(batteryRealtime, statsType) / 1000;
		}
		Log.w("3c.app.bs", "Getting BT stats " + btTime + " from " + fragment.stats.getBluetoothTime(batteryRealtime, statsType));

		if (start != null)
			BatteryStatsFragment.setScreenCharge(fragment, fragment.stats.getScreenCharge(batteryRealtime, statsType) - start.getScreenCharge(previousRealtime, statsType));
		else
			BatteryStatsFragment.setScreenCharge(fragment, fragment.stats.getScreenCharge(batteryRealtime, statsType));

		if (start != null)
			btCharge = fragment.stats.getBluetoothCharge(batteryRealtime, statsType) - start.getBluetoothCharge(previousRealtime, statsType);
		else
			btCharge = fragment.stats.getBluetoothCharge(batteryRealtime, statsType);

		// update scale
		double totalCapacity = 0;

		// NaN charges are left out, so one missing metric does not turn the whole total into NaN.
		if (!Double.isNaN(fragment.screenCharge))
			totalCapacity += fragment.screenCharge;
		if (!Double.isNaN(btCharge))
			totalCapacity += btCharge;

		// cell stats
		boolean hasPhone = false;
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A device with a phone radio gets the "phone idle" label and two extra rows for voice
		// calls and cell standby.
		if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			hasPhone = true;
		}

		double charge;
		long time;

		// idle stats
		if (start != null)
			charge = fragment.stats.getIdleCharge(batteryRealtime, statsType) - start.getIdleCharge(previousRealtime,
					statsType);
		else
			charge = fragment.stats.getIdleCharge(batteryRealtime, statsType);
		if (start != null)
			time = fragment.stats.getIdleTime(batteryRealtime, statsType) - start.getIdleTime(previousRealtime, statsType);
		else
			time = fragment.stats.getIdleTime(batteryRealtime, statsType);

		// Negative ids -1, -2 and -3 tag the synthetic idle, voice and cell rows; later code
		// recognizes them by object identity, not by id. Idle stores its time in the third slot
		// and its charge as the secondary value.
		ccc71_bs_wl idle = new ccc71_bs_wl(-1, context.getString(hasPhone ? R.string.text_phone_idle : R.string.text_device_idle), time, 0, 0, 0);
		idle.setSecondaryValue(charge);
		items.add(idle);

		// telephony stats
		ccc71_bs_wl voice = null;
		ccc71_bs_wl cells = null;
		if (hasPhone) {
			if (start != null)
				charge = fragment.stats.getVoiceCallCharge(batteryRealtime, statsType) - start.getVoiceCallCharge(
						batteryRealtime, statsType);
			else
				charge = fragment.stats.getVoiceCallCharge(batteryRealtime, statsType);
			if (start != null)
				time = fragment.stats.getVoiceCallTime(batteryRealtime, statsType) - start.getVoiceCallTime(batteryRealtime, statsType);
			else
				time = fragment.stats.getVoiceCallTime(batteryRealtime, statsType);

			// Voice calls put time / 1000 in the fourth slot and the charge as the primary value,
			// unlike idle and cell standby.
			voice = new ccc71_bs_wl(-2, context.getString(R.string.text_voice_calls), 0, time / 1000, 0, 0);
			voice.setPrimaryValue(charge);
			items.add(voice);

			if (start != null)
				charge = fragment.stats.getCellStandbyCharge(batteryRealtime, statsType) - start.getCellStandbyCharge(
						batteryRealtime, statsType);
			else
				charge = fragment.stats.getCellStandbyCharge(batteryRealtime, statsType);
			if (start != null)
				time = fragment.stats.getCellStandbyTime(batteryRealtime, statsType) - start.getCellStandbyTime(batteryRealtime, statsType);
			else
				time = fragment.stats.getCellStandbyTime(batteryRealtime, statsType);

			cells = new ccc71_bs_wl(-3, context.getString(R.string.text_cell_standby), time, 0, 0, 0);
			cells.setSecondaryValue(charge);
			items.add(cells);
		}

		ArrayList<ccc71_bs_wl> appStats;

		// app stats
		appStats = fragment.stats.getAppStats(context, 0, statsType);
		// mergeStats folds the sample's per-app entries into items, alongside the synthetic rows
		// already there.
		BatteryStatsFragment.mergeStats(fragment, items, appStats);

		if (start != null && fragment.sinceMode == -1) {
			appStats = start.getAppStats(context, 0, statsType);
			BatteryStatsFragment.mergeStats(fragment, previousItems, appStats);
		}

		// WIFI STATS
		if (start != null)
			wifiCharge = fragment.stats.getWifiCharge(batteryRealtime, statsType) - start.getWifiCharge(previousRealtime, statsType);
		else
			wifiCharge = fragment.stats.getWifiCharge(batteryRealtime, statsType);

		if (!Double.isNaN(wifiCharge))
			totalCapacity += wifiCharge;

		// Every row's primary and secondary charge, synthetic rows included, adds to the raw total
		// that the scale compares with the real drain.
		for (int i = 0, nmax = items.size(); i < nmax; i++) {
			double value = items.get(i).getPrimaryValue();
			if (!Double.isNaN(value))
				totalCapacity += value;
			value = items.get(i).getSecondaryValue();
			if (!Double.isNaN(value))
				totalCapacity += value;
		}

		// Scale example: raw total 2,400 after /1000, consumedPercent 40 and capacityMah 3000 give
		// maxrawmah 1200 and scale 2.0, so a displayed mAh value is raw / 1000 / 2.
		totalCapacity = totalCapacity / 1000.0D;

		// compute scale
		long maxrawmah = consumedPercent * BatteryDatabase.capacityMah / 100L;

		fragment.scale = totalCapacity / maxrawmah;
		// A zero or negative drain would make the ratio infinite, NaN or negative, so the divisor
		// becomes 1 and the scale is the absolute raw total.
		if (maxrawmah <= 0) {
			maxrawmah = 1;
			fragment.scale = Math.abs((float) totalCapacity / maxrawmah);
		}
		// With a non-zero factor, screen charge is rebuilt from screen-on time (screenOnTime, ms) per
		// hour. The scale is then recomputed, keeping everything except the screen unchanged;
		// screen_ratio holds that non-screen part.
		if (BatteryStatsFragment.getScreenFactor(fragment) != 0) {
			double screen_ratio = totalCapacity - (fragment.screenCharge / 1000D);
			BatteryStatsFragment.setScreenCharge(fragment, (-BatteryStatsFragment.getScreenFactor(fragment)) * fragment.screenOnTime * fragment.scale / 3600D);
			fragment.scale = (float) (fragment.screenCharge / 1000.0D + screen_ratio) / maxrawmah;
		}

		// The comparator is given the final scale and usage mode, so it must be built only after
		// the screen-factor correction.
		final ccc71_bs_wl.SortComparator comparator = new ccc71_bs_wl.SortComparator(fragment.scale, fragment.usageMode);
		Collections.sort(items, comparator);

		for (int i = 0, nmax = items.size(); i < nmax; i++) {
			ccc71_bs_wl wakelock = items.get(i);

			// Usage mode 2 drops rows whose last time is under 1000, mode 1 rows whose duration is
			// under 1000. Mode 3 drops a row only when last plus extra time is under 1000 and its
			// scaled charge is also under 1000; other modes keep all rows.
			if (fragment.usageMode == 2) {
				if (wakelock.getLastTime() < 1000)
					continue;
			} else if (fragment.usageMode == 1) {
				if (wakelock.getDuration() < 1000)
					continue;
			} else if (fragment.usageMode == 3 && wakelock.getLastTime() + wakelock.getExtraTime() < 1000) {
				double wakelockTotal = (wakelock.getPrimaryValue() + wakelock.getSecondaryValue()) / fragment.scale;
				if (wakelockTotal < 1000) {
					continue;
				}
			}
			AppPowerInfo row = new AppPowerInfo();
			row.stats = wakelock;
			// Previous rows are matched by raw package or wakelock name, not by position. Lookup
			// only runs when previousItems has entries.
			if (!previousItems.isEmpty()) {
				for (int j = 0, count = previousItems.size(); j < count; j++) {
					ccc71_bs_wl prevWakestat = previousItems.get(j);
					// The first match by raw name wins; later entries with the same name are
					// ignored.
					if (wakelock.getName().equals(prevWakestat.getName())) {
						row.lastStats = prevWakestat;
						break;
					}
				}
			}
			// Synthetic rows are detected by reference, so they get built-in icons and the kernel
			// color and skip the package lookup.
			if (wakelock == cells) {
				row.icon = IconDrawables.loadDrawable(context, R.drawable.ic_settings_cell_standby);
				row.color = kernelColor;
			} else if (wakelock == idle) {
				row.icon = IconDrawables.loadDrawable(context, R.drawable.ic_settings_phone_idle);
				row.color = kernelColor;
			} else if (wakelock == voice) {
				row.icon = IconDrawables.loadDrawable(context, R.drawable.ic_settings_voice_calls);
				row.color = kernelColor;
			} else {
				try {
					// The row name is treated as a package name; on success it is replaced with
					// the app label, so the name-based matching above must run before this point.
					ApplicationInfo ai = packageManager.getApplicationInfo(wakelock.getName(), 0);
					wakelock.setName(packageManager.getApplicationLabel(ai).toString());
					row.packageName = ai.packageName;
					row.icon = packageManager.getApplicationIcon(ai);
					packageNames.add(ai.packageName);
					icons.add(row.icon);
					// Apps flagged as system get the system color and are hidden under the User
					// filter; others get the user color and are hidden under the System filter.
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
						row.color = systemColor;
						categories.add(systemColor);
						if (fragment.filter == BaseSearchFragment.AppFilter.User)
							continue;
					} else {
						row.color = userColor;
						categories.add(userColor);
						if (fragment.filter == BaseSearchFragment.AppFilter.System)
							continue;
					}
				} catch (final PackageManager.NameNotFoundException e) {
					// Names that are not installed packages are shown as kernel entries, with a
					// null package name kept in the parallel list so its indexes stay aligned.
					row.icon = IconDrawables.loadDrawable(context, R.drawable.kernel_active);
					row.color = kernelColor;
					row.packageName = null;
					icons.add(row.icon);
					categories.add(kernelColor);
					packageNames.add(null);
				}
			}

			// In reference mode, usage and time are the current values minus the matched previous
			// entry's, both truncated to whole thousands of raw units.
			long usage = (long) ((row.stats.getPrimaryValue() + row.stats.getSecondaryValue()) / 1000);
			if (row.lastStats != null) {
				usage -= (long) ((row.lastStats.getPrimaryValue() + row.lastStats.getSecondaryValue()) / 1000);
			}

			long cpu = row.stats.getDuration() + row.stats.getLastTime();
			long time2 = (cpu + row.stats.getExtraTime()) / 1000;
			if (row.lastStats != null) {
				cpu = row.lastStats.getDuration() + row.lastStats.getLastTime();
				time2 -= (cpu + row.lastStats.getExtraTime()) / 1000;
			}

			// A row is kept, and added to totals, only when it shows positive charge or positive
			// time in the period; totals sum the current values, not the differences.
			if (usage > 0 || time2 > 0) {
				rows.add(row);
				totals.setPrimaryValue(totals.getPrimaryValue() + row.stats.getPrimaryValue());
				totals.setSecondaryValue(totals.getSecondaryValue() + row.stats.getSecondaryValue());
				totals.setDuration(totals.getDuration() + row.stats.getDuration());
				totals.setExtraTime(totals.getExtraTime() + row.stats.getExtraTime());
				totals.setCount(totals.getCount() + row.stats.getCount());
				totals.setActivationCount(totals.getActivationCount() + row.stats.getActivationCount());
				totals.setLastTime(totals.getLastTime() + row.stats.getLastTime());
			}
		}
		// Triggers onProgressUpdate to fill the summary fields before the task leaves the
		// fragment's running list.
		publishProgress();
		fragment.runningTasks.remove(this);

		return null;
	}

	@Override
	public void onPostExecute(Void result) {

		// UI work is skipped once the fragment is detached, and also when the progress indicator
		// is not in the layout.
		if ((!fragment.isDetachedState())) {
			View progress = fragment.contentView.findViewById(R.id.progress_indicator);
			if (progress != null) {
				progress.setVisibility(View.GONE);
				lib3c_expandable_list_view statTable = fragment.contentView.findViewById(R.id.stat_table);
				// The scroll position is saved before the adapter is replaced and restored
				// afterward, so a refresh does not jump back to the top.
				Bundle state = UiUtils.saveScrollState(statTable);
				statTable
						.setAdapter(new BatteryStatsFragment.StatsListAdapter(fragment, rows, totals, BatteryDatabase.capacityMah, fragment.scale));
				statTable.setOnGroupClickListener((expandableListView, view, i, l) -> {
					ExpandableListAdapter adapter = expandableListView.getExpandableListAdapter();
					// Groups with children toggle open or closed and consume the click; childless
					// groups fall through to the fragment's long-click handler.
					if (adapter.getChildrenCount(i) != 0) {
						if (expandableListView.isGroupExpanded(i)) {
							expandableListView.collapseGroup(i);
						} else {
							expandableListView.expandGroup(i, true);
						}
						return true;
					}
					fragment.onItemLongClick(expandableListView, view, i, l);
					return false;
				});
				// Long-press actions are only wired up when shell commands are enabled.
				if (ShellCommand.enabled) {
					statTable.setOnItemLongClickListener(fragment);
				}
				if (state != null) {
					statTable.onRestoreInstanceState(state.getParcelable("state"));
					int position = state.getInt("index");
					int top = state.getInt("top");
					// A saved position at 0 with offset 0 is already the default, so no selection
					// call is needed then.
					if (position > 0 || top > 0) {
						statTable.setSelectionFromTop(position, top);
					}
				}

				lib3c_circle_chart_view chart = fragment.contentView.findViewById(R.id.circle_chart);
				CacheRecord ac_bat = new CacheRecord(-1, awakeTime, fragment.getString(R.string.text_stat_awake));
				CacheRecord ac_sc = new CacheRecord(-1, fragment.screenOnTime, fragment.getString(R.string.text_stat_screen));
				CacheRecord ac_wif = new CacheRecord(-1, wifiTime, fragment.getString(R.string.text_stat_wifi));
				CacheRecord ac_bt = new CacheRecord(-1, btTime, fragment.getString(R.string.text_stat_bt));

				// Only awake, screen and Wi-Fi go into the chart; the Bluetooth record is built so
				// its color can be read for its label.
				ArrayList<CacheRecord> chartRecords = new ArrayList<>();
				chartRecords.add(ac_bat);
				chartRecords.add(ac_sc);
				chartRecords.add(ac_wif);

				chart.setMax(batteryRealtime / 1000);
				chart.setData(chartRecords, true);
				((TextView) fragment.contentView.findViewById(R.id.tv_battery_for)).setTextColor(ac_bat.color);
				((TextView) fragment.contentView.findViewById(R.id.tv_screen_on_for)).setTextColor(ac_sc.color);
				((TextView) fragment.contentView.findViewById(R.id.tv_wifi_on_for)).setTextColor(ac_wif.color);
				((TextView) fragment.contentView.findViewById(R.id.tv_bt_on_for)).setTextColor(ac_bt.color);
			}
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onProgressUpdate(Void... values) {

		TextView tv;

		if ((!fragment.isDetachedState())) {
			// The detail rows are refreshed before the summary fields are filled in.
			BatteryStatsFragment.refreshDetailsRows(fragment);

			// keep a non-empty time range
			if (batteryRealtime == 0) {
				batteryRealtime = 1;
				previousRealtime = 0;
			}
			if (batteryRealtime == previousRealtime) {
				previousRealtime = batteryRealtime - 1;
			}

			tv = fragment.contentView.findViewById(R.id.battery_since);
			if (tv != null) {
				tv.setText(FormatUtils.formatDuration((batteryRealtime - previousRealtime) / 1000000));
				tv = fragment.contentView.findViewById(R.id.battery_consumed);
				// In mAh mode, e.g. consumedPercent 40 with capacityMah 3000 shows "1200mAh";
				// otherwise the raw percent is formatted.
				tv.setText(showMah ? consumedPercent * BatteryDatabase.capacityMah / 100 + "mAh" : FormatUtils.formatPercentRaw(consumedPercent));
				tv = fragment.contentView.findViewById(R.id.battery_for);
				tv.setText(FormatUtils.formatDuration(awakeTime / 1000));
				tv = fragment.contentView.findViewById(R.id.battery_pt);
				tv.setOnClickListener(fragment);
				tv = fragment.contentView.findViewById(R.id.screen_on_for);
				tv.setText(FormatUtils.formatDuration(fragment.screenOnTime / 1000));
				tv = fragment.contentView.findViewById(R.id.screen_on_pt);
				tv.setOnClickListener(fragment);
				if (showMah)
					tv.setText((long) (fragment.screenCharge / 1000D / fragment.scale) + "mAh");
				else
					tv.setText(FormatUtils.formatPercentage((long) (fragment.screenCharge / fragment.scale * 10D / BatteryDatabase.capacityMah)));
				tv = fragment.contentView.findViewById(R.id.wifi_on_for);
				tv.setText(FormatUtils.formatDuration(wifiTime / 1000));
				tv = fragment.contentView.findViewById(R.id.wifi_on_pt);
				tv.setOnClickListener(fragment);
				if (showMah)
					tv.setText((long) (wifiCharge / 1000D / fragment.scale) + "mAh");
				else
					tv.setText(FormatUtils.formatPercentage((long) (wifiCharge / fragment.scale * 10D / (double) BatteryDatabase.capacityMah)));
				tv.setOnClickListener(fragment);
				tv = fragment.contentView.findViewById(R.id.bt_on_for);
				tv.setText(FormatUtils.formatDuration(btTime / 1000));
				tv = fragment.contentView.findViewById(R.id.bt_on_pt);
				tv.setOnClickListener(fragment);
				if (showMah)
					tv.setText((long) (btCharge / 1000D / fragment.scale) + "mAh");
				else
					tv.setText(FormatUtils.formatPercentage((long) (btCharge / fragment.scale * 10D / (double) BatteryDatabase.capacityMah)));
				tv.setOnClickListener(fragment);
			}
		}
	}
}
