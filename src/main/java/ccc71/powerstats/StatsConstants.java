/*
 * Holds one shared constant, DEFAULT_FLAGS, set to 2 when the class initializes.
 */
package ccc71.powerstats;

public class StatsConstants
{
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 2;
    }
}
