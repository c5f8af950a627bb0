package com.evsanor.monetize;

import android.app.Activity;
import android.content.Context;

import com.evsanor.monetize.common.Logger;
import com.evsanor.monetize.common.Preconditions;

/**
 * Monetize Android SDK
 */
public class Monetize {

  private static final String TAG = Monetize.class.getSimpleName();

  /**
   * Get the instance of RewardedVideo.
   *
   * @return RewardedVideo
   */
  public static RewardedVideo getRewardedVideoInstance(Context activity, int placementId) {
    // Delegates with no user id, custom data or reward name and a reward amount of 0, so the same
    // initialization and Activity checks apply.
    return getRewardedVideoInstance(activity, placementId, null, null, 0, null);
  }

  /**
   * Get the instance of RewardedVideo.
   * <p>
   * Must used with the method Monetize#init(Context, MonetizeConfig).
   *
   * @return RewardedVideo
   */
  public static RewardedVideo getRewardedVideoInstance(
      final Context activity,
      final int placementId,
      String tapUserId,
      String customData,
      int rewardAmount,
      String rewardName) {
    // [rule] Monetize must be initialized first.
    if (!MonetizeManager.INSTANCE.isInitialized()) {
      // Logged before throwing so the misuse also appears in the SDK log, not only in the stack
      // trace.
      Logger.errorWithTag(TAG, "Monetize must be initialized first.");
      throw new IllegalStateException("Monetize must be initialized first.");
    }

    // Checked before the instanceof test so a null context fails with this message rather than as
    // a non-Activity.
    Preconditions.checkNotNull(activity, "Context could not be null");

    // [rule] context must be an instance of activity.
    if (!(activity instanceof Activity)) {
      // The ad needs a real Activity; an application or service context is rejected here even
      // though the type accepts any Context.
      throw new IllegalStateException("Context must be an instance of activity.");
    }

    return MonetizeManager.INSTANCE.getRewardedVideoInstance(activity, placementId, tapUserId, customData,
        rewardAmount, rewardName);
  }

  /**
   * Initialize Monetize
   * <p>
   * [rule] This method must be called before the method Monetize#getRewardedVideoInstance().
   *
   * @param context context
   * @param config  config
   */
  public static synchronized void init(Context context, MonetizeConfig config) {
    // [rule] Monetize can only be initialized once.
    if (MonetizeManager.INSTANCE.isInitialized()) {
      // A second call is ignored, not an error: settings from the first config stay in effect and
      // this config is dropped.
      Logger.errorWithTag(TAG, "Example Monetize SDK has been initialized.");
      return;
    }

    Preconditions.checkNotNull(context, "Context could not be null");
    Preconditions.checkNotNull(config, "Config could not be null");

    // Only the application context is kept, so the singleton does not hold on to the caller's
    // Activity.
    MonetizeManager.INSTANCE.setApplicationContext(context.getApplicationContext());
    MonetizeManager.INSTANCE.setAppId(config.getAppId());
    MonetizeManager.INSTANCE.setAppName(config.getAppName());
    MonetizeManager.INSTANCE.useTextureView(config.isUseTextureView());
    MonetizeManager.INSTANCE.debug(config.isDebug());

    // Must run after all setters above, because initialize() reads the context, debug flag and
    // other values they store.
    MonetizeManager.INSTANCE.initialize();
  }
}
