/*
 * RewardItem that always gives an amount of 1 and a fixed type string.
 */
package ccc71.reward;

import com.google.android.gms.ads.rewarded.RewardItem;

public final class DefaultRewardItem implements RewardItem
{
    @Override
    public final int getAmount()
    {
        return 1;
    }

    @Override
    public final String getType()
    {
        return "";
    }
}
