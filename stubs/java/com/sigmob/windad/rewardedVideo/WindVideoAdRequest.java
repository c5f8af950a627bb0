// Stand-in for the Sigmob ad SDK (ad service): one ad request for a placement.
package com.sigmob.windad.rewardedVideo;

import java.util.Map;

public class WindVideoAdRequest
{
    final String mPlacementId;

    // The stand-in serves by placement only; the user id, reward flag and options are not used.
    public WindVideoAdRequest(String placementId, String userId, boolean rewarded, Map<String, Object> options)
    {
        mPlacementId = placementId;
    }
}
