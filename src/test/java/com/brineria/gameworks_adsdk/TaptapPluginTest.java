/*
 * Robolectric tests of GWADSDK_taptap running over the Monetize SDK, against the Host and AdServer
 * classes of the stubs package; setUp resets both along with the SDK's init flag. Loads are
 * observed as POSTs to the rewarded retrieve path, grouped by the slotId in their JSON body, and
 * as callbacks recorded by AdLayer. Because the SDK also works off the main thread, waits loop on
 * both wall time and the looper clock. A video show needs media info for the cached file and a
 * handed-over surface before playback can advance.
 */
package com.brineria.gameworks_adsdk;

import static com.brineria.gameworks_adsdk.AdLayer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.brineria.gameworks_adsdk.gwadsdk_taptap.GWADSDK_taptap;
import com.evsanor.monetize.TestGame;
import com.evsanor.monetize.common.device.Utils;
import com.evsanor.monetize.reward.VideoCache;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.AdServer;
import stubs.Host;

/** Job 9: the taptap plug-in over the Monetize SDK, driven as the game's ad layer drives it. */
@RunWith(RobolectricTestRunner.class)
public class TaptapPluginTest {
  private final AdLayer layer = new AdLayer();
  private Activity activity;
  private GWADSDK_taptap plugin;

  @Before
  public void setUp() throws Exception {
    Host.setUp();
    AdServer.clear();
    TestGame.resetSdk();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    plugin = layer.listen(new GWADSDK_taptap());
  }

  @After
  public void tearDown() throws Exception {
    layer.restore();
  }

  /** Runs the main looper, its clock 100 ms a step, until the condition holds. */
  static void await(BooleanSupplier condition) throws InterruptedException {
    // Ten seconds of wall time at most. Each pass also moves the looper clock 100 ms, so a wait of
    // 50 passes moves scheduled reloads 5 s closer, which matters when counting reloads.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("Timed out waiting", System.currentTimeMillis() < end);
      idle(100);
      // The pause lets the SDK's other threads post their results before the next check.
      Thread.sleep(10);
    }
  }

  private static long retrieves(int slotId) {
    // optInt yields 0 when a body has no slotId, so such a request is counted as slot 0.
    return AdServer.requests("/sales/retrieve/game/rewarded").stream()
        .filter(post -> post.optJSONObject("body").optInt("slotId") == slotId).count();
  }

  private void preload() throws Exception {
    layer.start(plugin, activity);
    await(() -> layer.count("onInstADLoaded") == 1 && layer.count("onVideoADLoaded") == 1);
    assertTrue(plugin.isVideoAdAvaliable() && plugin.isInstAdAvaliable());
  }

  /** Shows the video, gives the dialog its surface as the window would, and plays for millis. */
  private void play(long millis) throws Exception {
    String video = VideoCache.getCachedVideoPath("https://cdn.monetize.example/media/video.mp4");
    // MediaInfo(5000, 0) gives a 5000 ms duration with no preparation delay. idle(5100) therefore
    // plays the video to the end, while idle(2600) stops about halfway.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
    plugin.showAd(activity, "video");
    TestGame.await(() -> ShadowDialog.getLatestDialog() != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    TestGame.createSurface(dialog);
    idle(millis);
    // Callbacks from during playback are discarded; as the assertions show, onShowSuccess arrives
    // only after the close click.
    layer.calls.clear();
    dialog.findViewById(Utils.getViewId(activity, "close_ib")).performClick();
  }

  @Test
  public void preloadsShowsAndRewardsTheVideoThenReloads() throws Exception {
    preload();
    assertEquals(2, layer.count("onPreloadSuccess"));
    assertTrue(retrieves(2001) >= 1 && retrieves(2002) >= 1);

    play(5100);
    TestGame.await(() -> layer.count("onADRewardSuccess") > 0);
    assertEquals(Arrays.asList("onShowSuccess", "onADClose", "onADRewardSuccess"), layer.calls);
    assertFalse(plugin.isVideoAdAvaliable());
    long before = retrieves(2002);
    // The reload is due 5 s after the close. At 4900 ms no new retrieve has gone out; the await
    // then steps the clock until the video is back, which takes exactly one more retrieve.
    idle(4900);
    assertEquals(before, retrieves(2002));
    await(plugin::isVideoAdAvaliable);
    assertEquals(before + 1, retrieves(2002));

    // After the activity is destroyed, both shows fail at once with onShowFailed, without any
    // idle.
    plugin.onActivityDestroy(activity);
    layer.calls.clear();
    plugin.showAd(activity, "video");
    plugin.showAd(activity, "inst");
    assertEquals(Arrays.asList("onShowFailed", "onShowFailed"), layer.calls);
  }

  @Test
  public void closingEarlyFailsTheShowAndTheReward() throws Exception {
    preload();
    play(2600);
    // Closing at 2600 ms of 5000 raises an alert. Its negative button ends the show, which reports
    // onShowFailed and then onADRewardFailed, with no close.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    TestGame.await(() -> layer.count("onADRewardFailed") > 0);
    assertEquals(Arrays.asList("onShowFailed", "onADRewardFailed"), layer.calls);
  }

  @Test
  public void lowPrioritiesZeroIdsAndAppIdZeroSwitchSlotsOff() throws Exception {
    // Inst priority 1, and then inst id "0", each switch off only the inst slot; the video still
    // loads.
    layer.set("taptap.inst.priority", "1");
    preloadVideoOnly();
    layer.restore();
    layer.set("taptap.inst.id", "0");
    preloadVideoOnly();
    layer.restore();
    // For an empty or "0" appid, calls are cleared after start, so the list holds only the video
    // show's onShowFailed.
    for (String appId : new String[] {"", "0"}) {
      TestGame.resetSdk();
      layer.set("taptap.appid", appId);
      GWADSDK_taptap off = layer.listen(new GWADSDK_taptap());
      layer.start(off, activity);
      layer.calls.clear();
      off.showAd(activity, "video");
      assertEquals(Arrays.asList("onShowFailed"), layer.calls);
      assertFalse(off.isVideoAdAvaliable());
    }
    // Only the two video-only preloads reach the server, both for slot 2002. Six more seconds
    // bring no retrieve for 2001.
    await(() -> AdServer.requests("/sales/retrieve/game/rewarded").size() == 2);
    idle(6000);
    assertEquals(0, retrieves(2001));
    assertEquals(2, retrieves(2002));
  }

  private void preloadVideoOnly() throws Exception {
    plugin = layer.listen(new GWADSDK_taptap());
    layer.start(plugin, activity);
    await(plugin::isVideoAdAvaliable);
    assertFalse(plugin.isInstAdAvaliable());
  }

  @Test
  public void loadErrorsReloadFiveSecondsLaterFiveTimes() throws Exception {
    layer.set("taptap.inst.priority", "1");
    // Inst is off and the video points at slot 404, whose loads the assertions show failing and
    // being retried.
    layer.set("taptap.video.id", "404");
    layer.start(plugin, activity);
    // Each pass waits for the nth request and then idles 4900 ms, so the next retry is not yet due
    // and the count stays n. The next pass's await moves the clock past 5000. Six requests are the
    // first load plus five retries, and 10 s more bring no seventh.
    for (int n = 1; n <= 6; n++) {
      final int requests = n;
      await(() -> AdServer.requests("/sales/retrieve/game/rewarded").size() == requests);
      // Gives the SDK's worker time to handle the failed response and schedule its retry before
      // the clock moves.
      Thread.sleep(300);
      idle(4900);
      assertEquals(n, retrieves(404));
    }
    idle(10000);
    Thread.sleep(300);
    assertEquals(6, retrieves(404));
  }
}
