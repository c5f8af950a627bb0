// Stand-in for the Sigmob ad SDK (ad service): how a shown video ended.
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo
{
    private final boolean mComplete;

    public WindRewardInfo(boolean complete)
    {
        mComplete = complete;
    }

    public boolean isComplete()
    {
        return mComplete;
    }
}
