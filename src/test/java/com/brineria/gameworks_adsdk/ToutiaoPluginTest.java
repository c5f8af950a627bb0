/*
 * Robolectric tests of GWADSDK_toutiao. In setUp, TTAdSdk is set to fill and complete for all
 * three ids, and TTNativeExpressAd drives the banner's dislike. The tests cover full-screen and
 * rewarded shows with their immediate reloads, the banner container in the activity's content
 * view, properties that switch slots off, and retry delays after failed loads. Callbacks run on
 * the main looper, so each step is followed by idle(0). banner() returns the first child of
 * android.R.id.content, which is null once the container is removed.
 */
package com.brineria.gameworks_adsdk;

import static com.brineria.gameworks_adsdk.AdLayer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brineria.gameworks_adsdk.gwadsdk_toutiao.GWADSDK_toutiao;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the toutiao plug-in over its SDK stand-in, driven as the game's ad layer drives it. */
@RunWith(RobolectricTestRunner.class)
public class ToutiaoPluginTest {
  /**
   * The tests use IDS[0] for the full-screen slot, IDS[1] for the rewarded video and IDS[2] for
   * the banner.
   */
  private static final String[] IDS = {"945120001", "945120002", "945120003"};

  private final AdLayer layer = new AdLayer();
  private Activity activity;
  private GWADSDK_toutiao plugin;

  @Before
  public void setUp() {
    for (String id : IDS) {
      TTAdSdk.setFill(id, true);
      TTAdSdk.setCompleted(id, true);
    }
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    plugin = layer.listen(new GWADSDK_toutiao());
  }

  @After
  public void tearDown() throws Exception {
    layer.restore();
  }

  private void preload() {
    layer.start(plugin, activity);
    idle(0);
  }

  private FrameLayout banner() {
    return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void preloadsShowsFullScreenAndRewardVideosAndABanner() {
    preload();
    // The preload yields four successes, and each show below adds two more as it reloads within
    // the same idle.
    assertEquals(4, layer.count("onPreloadSuccess"));
    assertTrue(plugin.isInstAdAvaliable() && plugin.isVideoAdAvaliable());

    layer.calls.clear();
    plugin.showAd(activity, "inst");
    idle(0);
    // A full-screen show reports onADComplete before onADClose and gives no reward callback.
    assertEquals(Arrays.asList("onShowSuccess", "onADComplete", "onADClose", "onPreloadSuccess", "onPreloadSuccess"), layer.calls);
    assertTrue(plugin.isInstAdAvaliable());

    layer.calls.clear();
    plugin.showAd(activity, "video");
    idle(0);
    assertEquals(Arrays.asList("onShowSuccess", "onADClose", "onADRewardSuccess", "onPreloadSuccess", "onPreloadSuccess"), layer.calls);
    assertTrue(plugin.isVideoAdAvaliable());

    layer.calls.clear();
    // TOP puts the container at top centre; its params are 320 wide and 48 high.
    plugin.setBannerLayoutGravity(Gravity.TOP);
    plugin.showBanner(activity);
    idle(0);
    FrameLayout banner = banner();
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
    assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
    assertEquals(320, params.width);
    assertEquals(48, params.height);
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertEquals(1, banner.getChildCount());
    // Hiding removes the container from the content view instead of only making it invisible.
    plugin.hideBanner(activity);
    assertNull(banner());

    // reloadBanner loads into a container added as GONE. The later showBanner only makes it
    // visible, still with one child.
    plugin.reloadBanner(activity);
    idle(0);
    assertEquals(View.GONE, banner().getVisibility());
    assertEquals(1, banner().getChildCount());
    plugin.showBanner(activity);
    assertEquals(View.VISIBLE, banner().getVisibility());
    // The dislike removes the container and reports only onBannerClose.
    TTNativeExpressAd.selectDislike(0, "not interested");
    idle(0);
    assertNull(banner());
    assertEquals(Arrays.asList("onBannerClose"), layer.calls);

    plugin.showBanner(activity);
    idle(0);
    // After the destroy the banner is gone, and later shows are dropped without any callback, not
    // even onShowFailed.
    plugin.onActivityDestroy(activity);
    assertNull(banner());
    layer.calls.clear();
    plugin.showAd(activity, "video");
    plugin.showBanner(activity);
    idle(0);
    assertEquals(Arrays.asList(), layer.calls);
    assertNull(banner());
  }

  @Test
  public void skippedVideosGiveNoRewardOnlyTopMovesTheBannerAndAFailedLoadBlocksNoShow() {
    // With completion off, the full-screen ad still shows and closes with no reward callback. The
    // video reports onShowFailed right after onShowSuccess, and both still reload.
    TTAdSdk.setCompleted(IDS[0], false);
    TTAdSdk.setCompleted(IDS[1], false);
    preload();
    layer.calls.clear();
    plugin.showAd(activity, "inst");
    idle(0);
    plugin.showAd(activity, "video");
    idle(0);
    assertEquals(Arrays.asList("onShowSuccess", "onADClose", "onPreloadSuccess", "onPreloadSuccess",
        "onShowSuccess", "onShowFailed", "onPreloadSuccess", "onPreloadSuccess"), layer.calls);

    // Any gravity other than TOP falls back to bottom centre; here CENTER yields BOTTOM |
    // CENTER_HORIZONTAL.
    plugin.setBannerLayoutGravity(Gravity.CENTER);
    plugin.showBanner(activity);
    idle(0);
    assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);

    // after a hide and a failed load, the next show loads anew in place of the failed load's empty container
    plugin.hideBanner(activity);
    TTAdSdk.setFill(IDS[2], false);
    layer.calls.clear();
    plugin.showBanner(activity);
    idle(0);
    TTAdSdk.setFill(IDS[2], true);
    plugin.showBanner(activity);
    idle(0);
    assertEquals(Arrays.asList("onBannerError"), layer.calls);
    // A single child under content shows that the failed load's container was replaced, not
    // stacked.
    ViewGroup root = activity.findViewById(android.R.id.content);
    assertEquals(1, root.getChildCount());
    assertEquals(1, banner().getChildCount());
    assertEquals(View.VISIBLE, banner().getVisibility());
  }

  @Test
  public void lowPrioritiesAndMissingIdsSwitchSlotsOff() throws Exception {
    // Priority 0, an empty id and priority 1 each switch off their slot. No callback is recorded,
    // yet the plug-in still initializes, so the video show reports onShowFailed.
    layer.set("toutiao.inst.priority", "0");
    layer.set("toutiao.video.id", "");
    layer.set("toutiao.banner.priority", "1");
    preload();
    plugin.showBanner(activity);
    idle(0);
    assertFalse(plugin.isInstAdAvaliable() || plugin.isVideoAdAvaliable() || plugin.isBannerAdAvaliable());
    assertNull(banner());
    assertEquals(Arrays.asList(), layer.calls);
    plugin.showAd(activity, "video");
    idle(0);
    assertEquals(Arrays.asList("onShowFailed"), layer.calls);

    // every slot off: no init, so shows are dropped
    layer.set("toutiao.video.priority", "0");
    layer.set("toutiao.banner.priority", "0");
    plugin = layer.listen(new GWADSDK_toutiao());
    preload();
    plugin.showAd(activity, "video");
    idle(0);
    // calls is not cleared, so its single entry is the earlier failure: without init, the show
    // adds nothing.
    assertEquals(Arrays.asList("onShowFailed"), layer.calls);
  }

  @Test
  public void loadErrorsRetryAfterTheirDelayWhileTheSharedBudgetLasts() {
    // With the video unfilled, a failed load is retried after 25 s: still one failure at 24.9 s
    // and two at 25.1 s. After that, failures stop at six in all while inst stays available.
    TTAdSdk.setFill(IDS[1], false);
    preload();
    assertEquals(1, layer.count("onPreloadFailed"));
    idle(24900);
    assertEquals(1, layer.count("onPreloadFailed"));
    idle(200);
    assertEquals(2, layer.count("onPreloadFailed"));
    idle(200000);
    assertEquals(6, layer.count("onPreloadFailed"));
    assertTrue(plugin.isInstAdAvaliable());

    // For the new plug-in, the failed inst load is retried after 15 s, sooner than the video's 25
    // s.
    TTAdSdk.setFill(IDS[0], false);
    TTAdSdk.setFill(IDS[1], true);
    plugin = layer.listen(new GWADSDK_toutiao());
    layer.calls.clear();
    preload();
    idle(14900);
    assertEquals(1, layer.count("onPreloadFailed"));
    idle(200);
    assertEquals(2, layer.count("onPreloadFailed"));
  }
}
