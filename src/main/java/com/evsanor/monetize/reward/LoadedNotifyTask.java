/*
 * Main-thread task that tells the listener, if one is set, that the ad finished loading.
 */
package com.evsanor.monetize.reward;

final class LoadedNotifyTask implements Runnable {
    private final RewardedVideoAd ad;

    LoadedNotifyTask(RewardedVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        if (ad.listener != null) {
            ad.listener.onRewardedVideoLoaded();
        }
    }
}
