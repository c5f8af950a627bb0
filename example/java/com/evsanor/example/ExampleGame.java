/*
 * Activity that initializes the Monetize SDK, loads a rewarded video and shows it as soon as it
 * loads. It also drives Gameworks ad plug-ins handed to it through startPlugin and the show and
 * hide methods. Each callback, whether from the Monetize listener this activity implements or from
 * the anonymous plug-in listeners, appends one text line to the shared received list, so the list
 * holds events in arrival order. A plug-in must go through startPlugin before showVideo, because
 * only startPlugin attaches the listeners that record results.
 */
package com.evsanor.example;

import android.app.Activity;
import android.os.Bundle;

import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.evsanor.monetize.Monetize;
import com.evsanor.monetize.MonetizeConfig;
import com.evsanor.monetize.RewardedVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * An example game: it shows a rewarded video through the Monetize SDK and, in place of the
 * Gameworks core's loader, drives the ad plug-ins. Every callback it receives is kept in order.
 */
public class ExampleGame extends Activity implements RewardedVideo.RewardedVideoListener {
  /**
   * Public so ExampleRun can read and search it; entries read like "monetize: loaded" or "taptap:
   * reward success".
   */
  public final List<String> received = new ArrayList<>();
  private RewardedVideo rewardedVideo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Monetize is initialized before any ad instance is requested from it.
    Monetize.init(this, new MonetizeConfig.Builder().appId("1001").appName("Example Game").build());
    rewardedVideo = Monetize.getRewardedVideoInstance(this, 1, "player-7", "level=3", 50, "coins");
    // The listener is attached before load() so that the load's loaded or error callback lands in
    // this activity.
    rewardedVideo.setRewardedVideoListener(this);
    rewardedVideo.load();
  }

  @Override
  public void onRewardedVideoLoaded() {
    received.add("monetize: loaded");
    // Showing from the loaded callback makes each load lead to one show; the later closed entry
    // records whether the reward was granted.
    rewardedVideo.show();
  }

  @Override
  public void onRewardedVideoPlayed() {
    received.add("monetize: played");
  }

  @Override
  public void onRewardedVideoClosed(boolean rewarded) {
    received.add("monetize: closed, rewarded " + rewarded);
  }

  @Override
  public void onRewardedVideoError(int errorCode, String errorMsg) {
    received.add("monetize: error " + errorCode + " " + errorMsg);
  }

  /** The host's part for a plug-in: set its listeners, init it and preload its ads. */
  public void startPlugin(IGameworksADTemplate plugin) {
    // Read once and captured, so every entry carries the plug-in's own name, for example "sigmob:
    // close", whatever pluginName the callback passes.
    final String name = plugin.getPluginName();
    plugin.setAdListener(new IGameworksADShowListener() {
      @Override
      public void onShowSuccess(String pluginName) {
        received.add(name + ": show success");
      }

      @Override
      public void onShowFailed(String pluginName, String message) {
        received.add(name + ": show failed " + message);
      }

      @Override
      public void onADClick(String pluginName) {
        received.add(name + ": click");
      }

      @Override
      public void onADClose(String pluginName) {
        received.add(name + ": close");
      }

      @Override
      public void onADComplete(String pluginName) {
        received.add(name + ": complete");
      }
    });
    plugin.setAdRewardListener(new IGameworksADRewardListener() {
      @Override
      public void onADRewardSuccess(String pluginName) {
        received.add(name + ": reward success");
      }

      @Override
      public void onADRewardFailed(String pluginName, String message) {
        received.add(name + ": reward failed " + message);
      }
    });
    plugin.setBannerListener(new IGameworksADBannerListener() {
      @Override
      public void onBannerError(String message) {
        received.add(name + ": banner error " + message);
      }

      @Override
      public void onBannerClose(String pluginName) {
        received.add(name + ": banner closed");
      }
    });
    // Listeners are set before initComponents and preloadAd, so events raised during init or
    // preload already have a receiver.
    plugin.initComponents(this);
    plugin.preloadAd(this, new IGameworksADPreloadListener() {
      @Override
      public void onPreloadSuccess(String pluginName) {
        received.add(name + ": preload success");
      }

      @Override
      public void onPreloadFailed(String pluginName, String message) {
        received.add(name + ": preload failed " + message);
      }

      @Override
      public void onVideoADLoaded(String pluginName) {
        received.add(name + ": video loaded");
      }

      @Override
      public void onInstADLoaded(String pluginName) {
        received.add(name + ": inst loaded");
      }
    });
  }

  public void showVideo(IGameworksADTemplate plugin) {
    // The ad type is one of "inst", "video" or "banner"; the outcome arrives through the listeners
    // set in startPlugin, not as a return value.
    plugin.showAd(this, "video");
  }

  public void showBanner(IGameworksADTemplate plugin) {
    plugin.showBanner(this);
    // Logged after showBanner returns, not from a callback, so the entry records the call rather
    // than a banner on screen.
    received.add(plugin.getPluginName() + ": banner shown");
  }

  public void hideBanner(IGameworksADTemplate plugin) {
    plugin.hideBanner(this);
    received.add(plugin.getPluginName() + ": banner hidden");
  }
}
