/*
 * Turns raw numbers and dates into short display strings: byte sizes, memory in kB, durations in
 * seconds, hundredths of a percent, frequencies, voltages and date-times. All methods are static.
 * They read shared public static formatters and unit strings, so reassigning those changes every
 * later result. Decimal output goes through String.format with the default locale, so separators
 * follow the device setting.
 */
package app.callback;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * helper methods for formatting data
 *
 */
public class FormatUtils {

    /**
     * Medium date style of the default locale, fixed when the class loads; formatDateTime pairs it
     * with timeFormat.
     */
    public static DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    /**
     * formatDuration trims one character past the first hourUnit, so these suffixes are expected
     * to stay single characters.
     */
    public static String dayUnit = "d";
    public static String hourUnit = "h";
    public static String minuteUnit = "m";
    public static Collator collator = Collator.getInstance(Locale.getDefault());
    // for java.util.Calendar
    public static int[] weekDays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    static {
        new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    }

    /**
     * 24-hour time without a padded hour, e.g. 9:05:07; timeFormat12 prints the same time as
     * 9:05:07 AM.
     */
    public static DateFormat timeFormat = new SimpleDateFormat("H:mm:ss", Locale.US);
    public static DateFormat timeFormat12 = new SimpleDateFormat("h:mm:ss aa", Locale.US);

    @SuppressLint("DefaultLocale")
    public static String formatSize(long size) {
        // Unit is chosen automatically with two decimals: 1536 gives 1.50KB.
        return formatSizeDetailed(size, 0, 2);
    }

    @SuppressLint("DefaultLocale")
    public static String formatMemory(long kb) {
        // Input is in kilobytes: 2097152 gives 2.00GB and 512 gives 0.50MB.
        if (kb > 1024 * 1024) {
            return String.format("%.2f", (float) kb / (1024 * 1024)) + "GB";
        } else {
            return String.format("%.2f", (float) kb / 1024) + "MB";
        }
    }

    public static String formatDuration(long seconds) {
        StringBuilder sb = new StringBuilder();
        boolean negative = false;

        // Zero and Long.MAX_VALUE both print n/a.
        if ((seconds == 0) || (seconds == Long.MAX_VALUE)) return "n/a";

        if (seconds < 0) {
            seconds = -seconds;
            negative = true;
        }
        long sec = seconds;

        // From one minute up, seconds are dropped and the text grows by inserting at the front:
        // 3725 gives 2m, then 02m once hours exist, then 1h02m.
        if (sec >= 60) {

            long minutes = sec / 60;
            long mins = minutes % 60;

            sb.append(mins);
            sb.append(minuteUnit);

            long hours = minutes / 60;
            if (hours != 0) {

                if (mins < 10) sb.insert(0, "0");

                sb.insert(0, hourUnit);
                sb.insert(0, hours % 24);

                // day
                long days = hours / 24;
                // With whole days only days and hours stay: 90061 builds 1d1h01m, which is trimmed
                // after the hour suffix to 1d1h.
                if (days != 0) {
                    sb.insert(0, dayUnit);
                    sb.insert(0, days);

                    // keep only days and hours
                    sb.delete(sb.indexOf(hourUnit) + 1, sb.length());
                }
            }

        } else {
            sb.append(sec);
            sb.append('s');
        }

        if (negative) sb.insert(0, "-");

        return sb.toString();
    }


    public static String formatPercentage(long value) {
        // Float printing drops a trailing zero, so it is added back: 1250 gives 12.50% and 1234
        // gives 12.34%.
        if ((value % 10) == 0) return value / 100f + "0%";
        else
            return value / 100f + "%";
    }

    public static String formatPercentRaw(long value) {
        return value + "%";
    }

    @SuppressLint("DefaultLocale")
    public static String formatSizeDetailed(long size, int unit, int digits) {
        // Thresholds are strictly greater, so exactly 1048576 prints as 1024.00KB; any unit other
        // than 2 or 3 falls through to KB.
        if (unit == 0) {
            if (size > 1024 * 1024 * 1024) unit = 3;
            else if (size > 1024 * 1024) unit = 2;
            else unit = 1;
        }

        switch (unit) {
            default:
            case 1:
                return String.format("%." + digits + "f", (float) size / 1024) + "KB";
            case 2:
                return String.format("%." + digits + "f", (float) size / (1024 * 1024)) + "MB";
            case 3:
                return String.format("%." + digits + "f", (float) size / (1024 * 1024 * 1024)) + "GB";
        }
    }

    @SuppressLint("DefaultLocale")
    public static String formatFrequency(int freq) {
        // Zero means unknown; any input above 1000 is taken as kHz and divided to MHz, so 1800000
        // becomes 1800.
        if (freq == 0) return "n/a";

        //begin solving evil conversions to kHz
        if (freq > 1000) freq = freq / 1000;
        //end solving evil conversions to kHz

        if (freq >= 1000)//MHz
        {
            // MHz become hundredths of a GHz and trailing zeros are dropped: 1800 prints 1.8GHz,
            // 2000 prints 2GHz, 2450 prints 2.45GHz.
            freq = freq / 10;
            if ((freq % 100) == 0) return (freq / 100) + "GHz";
            else if ((freq % 10) == 0) return String.format("%.1f", freq / 100f) + "GHz";
            else return String.format("%.2f", freq / 100f) + "GHz";
        } else {
            return freq + "MHz";
        }

    }

    public static String[] getDaysOfWeek() {
        String[] weekDaysNames = new String[7];
        // Long localized names in the Monday-first order of weekDays.
        for (int i = 0; i < 7; i++)
            weekDaysNames[i] = DateUtils.getDayOfWeekString(weekDays[i], DateUtils.LENGTH_LONG);
        return weekDaysNames;
    }

    @SuppressLint("DefaultLocale")
    public static String formatVoltage(int microvolts) {
        // Zero means unknown; inputs below 10000 are taken as mV and scaled to µV first, so 3700
        // becomes 3700000.
        if (microvolts == 0) return "n/a";

        //begin solving evil conversions to mV
        if (microvolts < 10000) microvolts = microvolts * 1000;
        //end solving evil conversions to mV

        if (microvolts >= 1000)
        {
            // Dividing by 10 and then by 100 turns µV into mV with two decimals: 3712345 gives
            // 371234, printed 3712.34mV.
            microvolts = microvolts / 10;
            if ((microvolts % 100) == 0) return (microvolts / 100) + "mV";
            else if ((microvolts % 10) == 0)
                return String.format("%.1f", microvolts / 100f) + "mV";
            else return String.format("%.2f", microvolts / 100f) + "mV";
        } else {
            return microvolts + "mV";
        }

    }

    public static String formatDateTime(final Date date) {
        String ret = null;
        try {
            // If either formatter throws ArrayIndexOutOfBoundsException, the current time is
            // formatted instead of the given date.
            ret = dateFormat.format(date) + " " + timeFormat.format(date);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            Date correctDate = new Date();
            ret = dateFormat.format(correctDate) + " " + timeFormat.format(correctDate);
        }
        return ret;
    }

}
