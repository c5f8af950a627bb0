package com.evsanor.monetize;

/**
 * RewardedVideo Interface
 */
public interface RewardedVideo {

  /**
   * Set RewardedVideoListener
   *
   * @param rewardedVideoListener listener
   */
  void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener);

  /**
   * Check a rewarded video is ready to show or not
   *
   * @return true OR false
   */
  boolean isLoaded();

  /**
   * Starts loading the rewarded video.
   */
  void load();

  /**
   * Call show() after the RewardedVideo isLoaded is true.
   */
  void show();

  /**
   * Callbacks are reported through this listener; an ad closes with rewarded set to true or false.
   */
  interface RewardedVideoListener {

    /**
     * Called when an error occurred.
     *
     * @param errorCode The error code.
     * @param errorMsg  The error message.
     */
    void onRewardedVideoError(int errorCode, String errorMsg);

    /**
     * Called when the ad is loaded.
     */
    void onRewardedVideoLoaded();

    /**
     * Called when the ad is played.
     */
    void onRewardedVideoPlayed();

    /**
     * Called when the ad is closed.
     *
     * @param rewarded whether the user has been rewarded or not
     */
    void onRewardedVideoClosed(boolean rewarded);
  }
}
