/*
 * Robolectric tests of GWADSDK_sigmob, with WindRewardedVideoAd's fill and completion set per
 * placement id before each preload. Each test wires an AdLayer into a fresh plug-in; setUp resets
 * the ad class's static state and tearDown restores changed properties. preload runs start and
 * then idle(0), so callbacks posted to the main looper run. The assertions check callback order,
 * the availability flags, and reload timing by advancing the looper clock.
 */
package com.brineria.gameworks_adsdk;

import static com.brineria.gameworks_adsdk.AdLayer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brineria.gameworks_adsdk.gwadsdk_sigmob.GWADSDK_sigmob;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the sigmob plug-in over its SDK stand-in, driven as the game's ad layer drives it. */
@RunWith(RobolectricTestRunner.class)
public class SigmobPluginTest {
  private static final String INST = "e6f2a0c81b4";
  private static final String VIDEO = "e6f2a0c81b5";

  private final AdLayer layer = new AdLayer();
  private Activity activity;
  private GWADSDK_sigmob plugin;

  @Before
  public void setUp() {
    // Fill and completion are static, so without this reset an earlier test's settings would carry
    // over.
    WindRewardedVideoAd.reset();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    plugin = layer.listen(new GWADSDK_sigmob());
  }

  @After
  public void tearDown() throws Exception {
    layer.restore();
  }

  private void preload() {
    layer.start(plugin, activity);
    idle(0);
  }

  @Test
  public void preloadsShowsVideoAndInstAndRewardsACompletedClose() {
    WindRewardedVideoAd.setFill(INST, true);
    WindRewardedVideoAd.setFill(VIDEO, true);
    preload();
    assertEquals(Arrays.asList("onPreloadSuccess", "onVideoADLoaded", "onPreloadSuccess", "onVideoADLoaded"), layer.calls);
    assertTrue(plugin.isInstAdAvaliable() && plugin.isVideoAdAvaliable());

    layer.calls.clear();
    plugin.showAd(activity, "inst");
    idle(0);
    // showAd with "inst" records no callback and, as the later checks show, leaves the inst ad
    // available.
    assertEquals(Arrays.asList(), layer.calls);
    plugin.showAd(activity, "video");
    idle(0);
    assertEquals(Arrays.asList("onShowSuccess", "onADClose", "onADRewardSuccess"), layer.calls);
    assertTrue(plugin.isInstAdAvaliable());
    assertFalse(plugin.isVideoAdAvaliable());

    layer.calls.clear();
    // With the inst placement not completed, showInstAd still reports show and close, followed by
    // onADRewardFailed.
    WindRewardedVideoAd.setCompleted(INST, false);
    plugin.showInstAd(activity);
    idle(0);
    assertEquals(Arrays.asList("onShowSuccess", "onADClose", "onADRewardFailed"), layer.calls);
    assertFalse(plugin.isInstAdAvaliable());

    // Both reloads are due 5000 ms after their shows, since idle(0) never moved the clock. At 4900
    // ms neither ad is back; at 5100 ms both are.
    idle(4900);
    assertFalse(plugin.isInstAdAvaliable() || plugin.isVideoAdAvaliable());
    idle(200);
    assertTrue(plugin.isInstAdAvaliable() && plugin.isVideoAdAvaliable());
  }

  @Test
  public void lowPrioritiesSkipInitAndZeroIdsSkipAPlacement() throws Exception {
    WindRewardedVideoAd.setFill(INST, true);
    WindRewardedVideoAd.setFill(VIDEO, true);
    // With both priorities low, nothing initializes: the video show reports only onShowFailed, and
    // no preload callback is recorded.
    layer.set("sigmob.inst.priority", "1");
    layer.set("sigmob.video.priority", "0");
    preload();
    plugin.showAd(activity, "video");
    assertEquals(Arrays.asList("onShowFailed"), layer.calls);
    assertFalse(plugin.isVideoAdAvaliable());

    layer.restore();
    // An id of "0" skips only that placement: the video still loads, but INST is never loaded even
    // though its fill is still on.
    layer.set("sigmob.inst.id", "0");
    plugin = layer.listen(new GWADSDK_sigmob());
    preload();
    assertTrue(plugin.isVideoAdAvaliable());
    assertFalse(WindRewardedVideoAd.sharedInstance().isReady(INST));
  }

  @Test
  public void loadErrorsReloadFiveSecondsLaterWhileTheSharedBudgetLasts() {
    preload();
    // errors at 0 s (budget 5 -> 3), 5 s (-> 1), 10 s (inst -> 0, video none left), 15 s (inst)
    idle(12000);
    // Fill is turned on at 12 s. Only inst still has a retry pending (the one at 15 s), so inst
    // loads while video, whose share is spent, stays unavailable.
    WindRewardedVideoAd.setFill(INST, true);
    WindRewardedVideoAd.setFill(VIDEO, true);
    idle(20000);
    assertTrue(plugin.isInstAdAvaliable());
    assertFalse(plugin.isVideoAdAvaliable());
  }
}
