// Stand-in for the Bytedance ad SDK (ad service): the dislike choice offered on an ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike
{
    interface DislikeInteractionCallback
    {
        void onSelected(int position, String value);

        void onCancel();
    }
}
