/*
 * Builds a table of screen-on time at each of the five brightness levels, with each level's share
 * of the screen charge either in mAh or as a percentage. The constructor reads the times from
 * BatteryStats, minus a reference snapshot when one is given, then fills one row per level through
 * addCell. Shares weight each level's time by its brightness, so brighter levels count for more of
 * the charge.
 */
package app.capacity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.callback.FormatUtils;
import app.dialog.ThemedDialog;
import app.model.ResourceIds;
import ccc71.bs.settings;
import ccc71.powerstats.BatteryStats;
import ccc71.powerstats.StatsConstants;
import lib3c.ui.widgets.lib3c_text_view;

/**
 * The screen row's details: time at each of the 5 brightness levels and its share of the screen
 * charge, weighted by brightness. With a reference, the differences since it are shown.
 */
public class StatsDetailsDialog extends ThemedDialog {

    /**
     * Order matters: index i is both the brightness level passed to getScreenBrightnessTime and
     * the row label, and it sets the weight i + 0.5.
     */
    public static final int[] LEVELS = {ResourceIds.screen_stat_lowest, ResourceIds.screen_stat_low,
            ResourceIds.screen_stat_medium, ResourceIds.screen_stat_high, ResourceIds.screen_stat_highest};

    public StatsDetailsDialog(Activity activity, BatteryStats stats, BatteryStats ref, double screenMah, int sinceMode) {
        super(activity);
        // A sinceMode of -1 means no mode was chosen, so the default stats flags apply.
        int which = sinceMode == -1 ? StatsConstants.DEFAULT_FLAGS : sinceMode;
        // elapsedRealtime is in milliseconds; times 1000 gives the microseconds the stats calls
        // take.
        long now = SystemClock.elapsedRealtime() * 1000;
        long realtime = stats.getBatteryRealtime(now, which);
        long refRealtime = ref != null ? ref.getBatteryRealtime(now, which) : 0;
        long[] times = new long[LEVELS.length];
        double weighted = 0;
        for (int i = 0; i < LEVELS.length; i++) {
            times[i] = stats.getScreenBrightnessTime(i, realtime, which);
            if (ref != null) {
                times[i] -= ref.getScreenBrightnessTime(i, refRealtime, which);
            }
            // Clamped so a reference holding more time than the current stats yields zero, not a
            // negative time or share.
            if (times[i] < 0) times[i] = 0;
            // Weights run 0.5 to 4.5. One hour at level 0 and one at level 4 give 0.5 and 4.5
            // hour-weights out of 5, so the shares are 10% and 90%.
            weighted += times[i] * (i + 0.5d);
        }

        boolean showMah = settings.preferMilliamps();
        TableLayout table = new TableLayout(activity);
        table.setColumnStretchable(0, true);
        for (int i = 0; i < LEVELS.length; i++) {
            // With no time at any level, weighted is 0 and every share is 0, which avoids a
            // division by zero.
            double share = weighted > 0 ? times[i] * (i + 0.5d) / weighted : 0;
            TableRow row = new TableRow(activity);
            addCell(row, activity.getString(LEVELS[i]), Gravity.START);
            // Microseconds divided by 1,000,000 gives whole seconds for formatDuration.
            addCell(row, FormatUtils.formatDuration(times[i] / 1000000), Gravity.END);
            // The mAh value is truncated to whole units. The percentage passes share × 10000, so a
            // share of 0.1 is passed as 1000.
            addCell(row, showMah ? (long) (screenMah * share) + "mAh" : FormatUtils.formatPercentage((long) (share * 10000)), Gravity.END);
            table.addView(row);
        }
        setTitle(ResourceIds.text_brightness);
        setContentView(table);
    }

    public final void addCell(TableRow row, String text, int gravity) {
        TextView cell = new lib3c_text_view(getContext());
        cell.setText(text);
        cell.setGravity(gravity);
        cell.setPadding(8, 4, 8, 4);
        row.addView(cell);
    }
}
