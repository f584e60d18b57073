/*
 * Converts millisecond intervals to whole seconds by truncation (1999 gives 1), passing -1
 * through.
 */
package app.system;

public final class TimeUnits
{
    public static int toSeconds(int ms_interval)
    {
        if (ms_interval == -1)
            return -1;
        else
            return ms_interval / 1000;
    }
}
