package ccc71.powerstats;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Wraps a per-process stats object through reflection. Lookups happen once, on the first non-null
 * object.
 */
public class ProcessReader {
    public Method userTimeMethod;
    public Method systemTimeMethod;
    public Method timeAtCpuSpeedStepMethod;
    public Method startsMethod;
    public Object stats;

    public void setStats(Object stats) {
        this.stats = stats;
        // Lookup failures are ignored silently. Fields resolved before the failing one stay set,
        // and because userTimeMethod is looked up first, the rest are not retried.
        if (this.stats != null && userTimeMethod == null) {
            // Get the process class
            Class<?> cl = this.stats.getClass();
            try {
                userTimeMethod = cl.getDeclaredMethod("getUserTime", int.class);                // get the user time
                systemTimeMethod = cl.getDeclaredMethod("getSystemTime", int.class);                // get the system time
                startsMethod = cl.getDeclaredMethod("getStarts", int.class);                // get the amount of starts
                // Only exists before API 23. From 23 on getTimeAtCpuSpeedStep returns 0, and
                // UidReader resolves getTimeAtCpuSpeed instead on those versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    timeAtCpuSpeedStepMethod = cl.getDeclaredMethod("getTimeAtCpuSpeedStep", int.class, int.class);    // get the time at cpu speed step
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
    }

    /**
     * Failures are swallowed without logging and give 0.
     */
    public long getTimeAtCpuSpeedStep(int speedStep, int statsType) {
        // get the time at speed step
        if (this.timeAtCpuSpeedStepMethod != null) {
            try {
                return (long) timeAtCpuSpeedStepMethod.invoke(stats, speedStep, statsType);
            } catch (Exception ignored) {
            }
        }
        // default
        return 0;
    }
}
