// Stand-in for the Bytedance ad SDK (ad service): one ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot
{
    String mCodeId;
    float mExpressWidth;
    float mExpressHeight;
    String mRewardName;
    int mRewardAmount;

    // Settings the stand-in does not serve by (deep link, image size, count, user, extra,
    // orientation) are accepted and dropped; a banner request is answered with one ad.
    public static class Builder
    {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId)
        {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support)
        {
            return this;
        }

        public Builder setAdCount(int count)
        {
            return this;
        }

        // In dp.
        public Builder setExpressViewAcceptedSize(float width, float height)
        {
            mSlot.mExpressWidth = width;
            mSlot.mExpressHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height)
        {
            return this;
        }

        public Builder setRewardName(String rewardName)
        {
            mSlot.mRewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount)
        {
            mSlot.mRewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userId)
        {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra)
        {
            return this;
        }

        public Builder setOrientation(int orientation)
        {
            return this;
        }

        public AdSlot build()
        {
            return mSlot;
        }
    }
}
