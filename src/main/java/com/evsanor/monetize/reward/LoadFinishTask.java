/*
 * Finishes an ad load on a background thread. It downloads the video and the two overlay images
 * through VideoCache, points the response at the cached copies, fills both html templates, and
 * publishes the result on the RewardedVideoAd. Every outcome clears the ad's loading flag. Success
 * then posts LoadedNotifyTask to the main thread, while a cache failure or any exception reports
 * ERR_INTERNAL. It also queues a main-thread idle task that tops up WebViewPool.
 */
package com.evsanor.monetize.reward;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.evsanor.monetize.MonetizeConstants;
import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.TaskExecutor;
import com.evsanor.monetize.common.WebViewPool;

final class LoadFinishTask implements Runnable {
    private final RewardedVideoAd ad;
    private final AdResponse response;

    LoadFinishTask(RewardedVideoAd ad, AdResponse response) {
        this.ad = ad;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            final Context applicationContext = ad.context.getApplicationContext();
            // keep up to two web views prepared while the main thread is idle
            TaskExecutor.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Returning false removes the handler after one run, so each load adds at most
                    // one view and only while fewer than two are pooled.
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            if (WebViewPool.pool.size() < 2) {
                                WebViewPool.pool.push(WebViewPool.createWebView(applicationContext.getApplicationContext()));
                            }
                            return false;
                        }
                    });
                }
            });

            // The && chain stops at the first failed download, so if the video fails, neither
            // image is attempted.
            boolean isSuccess = VideoCache.cacheVideo(response.videoMeta.url);
            isSuccess = isSuccess && VideoCache.cacheVideo(response.overlay.backgroundImage);
            isSuccess = isSuccess && VideoCache.cacheVideo(response.overlay.iconImage);

            if (isSuccess) {
                response.videoMeta.url = VideoCache.getCachedVideoPath(response.videoMeta.url);
                response.overlay.backgroundImage = VideoCache.getCachedVideoPath(response.overlay.backgroundImage);
                response.overlay.iconImage = VideoCache.getCachedVideoPath(response.overlay.iconImage);

                // String.replace swaps every occurrence of each placeholder for the local path.
                response.overlay.endHtml = response.overlay.endHtml.replace("{{background}}", response.overlay.backgroundImage).replace("{{icon}}", response.overlay.iconImage);
                response.overlay.overlayHtml = response.overlay.overlayHtml.replace("{{background}}", response.overlay.backgroundImage).replace("{{icon}}", response.overlay.iconImage);

                ad.loadedAd = response;
                // response.durationSeconds sets the expiry offset. For example, 1800 keeps the ad
                // valid until 1,800,000 ms after now.
                ad.expireTime = ad.loadedAd.durationSeconds * 1000 + System.currentTimeMillis();
                // loading is cleared only after loadedAd and expireTime are set, because isLoaded
                // needs loading to be false and reads both.
                ad.loading.set(false);
                TaskExecutor.runOnMain(new LoadedNotifyTask(ad));
            } else {
                ad.loadedAd = null;
                ad.loading.set(false);
                ad.notifyError(MonetizeConstants.ERR_INTERNAL, "Cache ad error");
            }
        } catch (Exception ex) {
            Logger.error("Finish loading error " + ex.getMessage());
            ex.printStackTrace();
            ad.loadedAd = null;
            ad.loading.set(false);
            ad.notifyError(MonetizeConstants.ERR_INTERNAL, ex.getMessage());
        }
    }
}
